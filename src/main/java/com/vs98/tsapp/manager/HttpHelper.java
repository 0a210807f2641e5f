/*
 * Performs a blocking HTTP GET through xUtils with 5-second connect and read timeouts and returns
 * the body as a string.
 */
package com.vs98.tsapp.manager;

import org.xutils.x;
import org.xutils.http.RequestParams;

public class HttpHelper {

    public static String fetchText(String url, String charset) throws Exception {
        try {
            RequestParams request = new RequestParams();
            request.setConnectTimeout(5 * 1000);
            request.setReadTimeout(5 * 1000);
            request.setHeader("Content-Type", "text/plain; charset=utf-8");
            request.setUri(url);
            return x.http().getSync(request, String.class);
        } catch (Throwable e) {
            e.printStackTrace();
            // Every failure, timeouts included, comes back as an empty string instead of an
            // exception.
            return "";
        }
    }
}
