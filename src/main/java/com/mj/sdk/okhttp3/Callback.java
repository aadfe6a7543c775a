/*
 * Receives a request's outcome: onFailure with the IOException, or onResponse with the response.
 */
package com.mj.sdk.okhttp3;

import java.io.IOException;

/**
 * 请求结果回调，
 * 实现此接口，
 * 则对服务器的响应做相关处理
 */
public interface Callback {
    void onFailure(Call call, IOException e);
    void onResponse(Call call, Response response) throws IOException;
}
