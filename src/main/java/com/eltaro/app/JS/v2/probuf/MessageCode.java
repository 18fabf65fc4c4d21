/*
 * Decodes the SMS_CODE reply body as an Op.cs_rq_sms message into obj, after a trace line and
 * recording the code. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 发送验证码
 */

public class MessageCode extends ProBuf {
    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {

        System.out.println("location");
        this.code=code;
        try {
            Op.cs_rq_sms msg=Op.cs_rq_sms.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            // Malformed bytes give status -20001, the deserialization-error desc and a null obj
            // rather than an exception.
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
