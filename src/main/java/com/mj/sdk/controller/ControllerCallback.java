package com.mj.sdk.controller;

/**
 * 描述：功能回调统一接口
 */
public interface ControllerCallback<T> {
    /**
     * The controllers call exactly one of these two methods for each request.
     */
    void onSuccess(T data);

    void onFail(String message);
}
