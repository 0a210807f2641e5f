/* Stand-in for xUtils 3 (org.xutils): RequestParams, a request's address and timeouts; it sends itself over
   HttpURLConnection and gives the reply's text, or throws HttpException for an error status. The servers the app
   asks are the server stand-in: the request goes there (standin.ServerStandIn.redirect), with its path and query. */
package org.xutils.http;

import org.xutils.ex.HttpException;

import standin.ServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class RequestParams extends BaseParams {
    private String uri;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private long cacheMaxAge;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /** How long a GET reply may be kept in the library's cache; synchronous requests do not read that cache. */
    public void setCacheMaxAge(long cacheMaxAge) {
        this.cacheMaxAge = cacheMaxAge;
    }

    public String request(String method) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) ServerStandIn.redirect(uri).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(cacheMaxAge > 0);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bodyContent == null ? new byte[0] : bodyContent.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 300 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            String text = body.toString("UTF-8");
            if (code >= 300) {
                throw new HttpException(code, text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
