/* Stand-in for xUtils 3 (org.xutils): HttpManager, synchronous HTTP requests over HttpURLConnection. */
package org.xutils;

import org.xutils.http.RequestParams;

public final class HttpManager {

    public <T> T getSync(RequestParams entity, Class<T> resultType) throws Throwable {
        return resultType.cast(entity.request("GET"));
    }

    public <T> T postSync(RequestParams entity, Class<T> resultType) throws Throwable {
        return resultType.cast(entity.request("POST"));
    }
}
