package com.vs98.tsapp.manager;

import org.a.c_2;
import org.a.f.f_2;

public class HttpHelper {

    public static String fetchText(String url, String charset) throws Exception {
        try {
            f_2 request = new f_2();
            request.a(5 * 1000);
            request.b(5 * 1000);
            request.a("Content-Type", "text/plain; charset=utf-8");
            request.c(url);
            return c_2.d().a(request, String.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
