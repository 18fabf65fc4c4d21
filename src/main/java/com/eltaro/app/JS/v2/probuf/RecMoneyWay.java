/*
 * Decodes the RECMONEYWAY reply body as an Op.sc_code message into obj and records the code.
 * Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 设置收款方式
 */

public class RecMoneyWay extends ProBuf {
    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {

        this.code=code;
        try {
            Op.sc_code msg=Op.sc_code.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            // A parse failure sets status -20001, the deserialization-error desc and a null obj,
            // and this instance is still returned.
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
