/*
 * Immutable: the message is fixed in the constructor and can only be read back through getMsg.
 */
package com.eltaro.app.JS.v2.bean;

/**
 * EventBus event that carries a short message, such as "message" when an order changed.
 */
public class FirstEvent {
    private String mMsg;

    public FirstEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
