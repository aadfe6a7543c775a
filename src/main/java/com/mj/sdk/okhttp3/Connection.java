package com.mj.sdk.okhttp3;

import java.net.Socket;

/**
 * 已建立的连接
 */
public interface Connection {
    // 实际用于承载连接
    Socket socket();
    // 用于建立此连接的路由。
    Route route();
    // 在此建立连接使用握手
    Handshake handshake();
    /**
     * 为此连接选择的应用层协议。
     */
    Protocol protocol();
}
