/*
 * Holder for a URL and a form body; a null body makes Call send a GET, and any non-null one, even
 * an empty one, a POST.
 */
package com.garmevex.sdklib.utils.network.request;

/**
 * 请求数据：地址和表单内容（表单为空时用GET）
 */
public class Request {
    private final String url;
    private final String body;

    public Request(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
