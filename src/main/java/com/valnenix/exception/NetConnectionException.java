/*
 * A checked exception with a message and a cause; the activities here catch it from network calls
 * and print its stack trace.
 */
package com.valnenix.exception;

/**
 * 网络请求失败：连接不上服务器或服务器返回错误状态
 */
public class NetConnectionException extends Exception {

    public NetConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
