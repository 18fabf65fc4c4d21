/*
 * Event object built one of two ways: a named event tied to an order id, or a request code
 * carrying raw bytes. Each constructor sets type; the fields only the other constructor sets stay
 * null or zero.
 */
package com.eltaro.app.JS.v2.bean;

public class MsgEvent {
    public static final int SEND_TO_DATA_FOR_SOEKET = 255;

    public String event;

    public int type = -1;

    public long orderId;

    public int requestCode;

    public byte[] data;

    public static final int Event_Barrage = 100;

    public static final int Event_Chat = 101;

    public MsgEvent(String event, int type, long orderId) {
        this.event = event;
        this.type = type;
        this.orderId = orderId;
    }

    public MsgEvent(int requestCode, byte[] data, int type) {
        this.requestCode = requestCode;
        this.data = data;
        this.type = type;
    }

    public String getEvent() {
        return this.event;
    }
}
