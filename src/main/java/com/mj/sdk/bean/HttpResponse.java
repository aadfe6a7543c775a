/*
 * Holds one parsed server reply: numeric state, message, optional JSON data and the raw text;
 * controllers check isSuccess before reading message or data.
 */
package com.mj.sdk.bean;

import org.json.JSONObject;

/**
 * 描述：网络响应结果
 */
public class HttpResponse {
    private int state;
    private String message;
    private JSONObject data;
    private String originalString;

    /**
     * Message-only reply: state 0, so isSuccess returns false.
     */
    public HttpResponse(String message) {
        this(0, message, null, null);
    }

    public HttpResponse(int state, String msg, JSONObject data, String originalString) {
        this.state = state;
        this.message = msg;
        this.data = data;
        this.originalString = originalString;
    }

    public boolean isSuccess() {
        // Only state 1 counts as success.
        return state == 1;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public String getOriginalString() {
        return originalString;
    }
}
