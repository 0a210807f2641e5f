/* Stand-in for xUtils 3 (org.xutils): BaseParams, a request's headers and body. */
package org.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseParams {
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected String bodyContent;

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBodyContent(String content) {
        bodyContent = content;
    }
}
