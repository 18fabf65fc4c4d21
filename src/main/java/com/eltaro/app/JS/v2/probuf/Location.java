/*
 * Decodes the REG_USER reply body as an Op.cs_rq_reguser message into obj, after printing a trace
 * line and recording the code. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 上传位置信息
 */

public class Location extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {

        System.out.println("location");
        this.code=code;
        try {
            Op.cs_rq_reguser msg=Op.cs_rq_reguser.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            // A parse failure becomes status -20001, a deserialization-error desc and a null obj.
            // The same instance is still returned to the factory.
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
