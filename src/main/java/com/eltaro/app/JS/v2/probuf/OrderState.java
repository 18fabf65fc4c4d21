/*
 * Decodes the GETORDER_STATE reply body as an Op.sc_order_log message into obj, recording the code
 * and printing trace lines first. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 用户订单操作记录返回
 */

public class OrderState extends ProBuf {
    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {
        System.out.println("location");
        this.code=code;
        try {
            System.out.println(target_bbody);
            Op.sc_order_log msg=Op.sc_order_log.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            // A parse failure sets status -20001, the deserialization-error desc and a null obj.
            e.printStackTrace();
            this.status=-20001;
            this.desc="反序列化异常";
            this.obj=null;
        }
        return this;
    }

    @Override
    public byte[] executeEncode(Object data) {
        return null;
    }
}
