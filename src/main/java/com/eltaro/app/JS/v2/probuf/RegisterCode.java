/*
 * Decodes the REGISTER_TECH reply body as an Op.sc_loginrst message, the same message type
 * LoginInfo reads, into obj and records the code. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 注册成功返回信息
 */

public class RegisterCode extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {
        this.code=code;
        try {
            Op.sc_loginrst msg=Op.sc_loginrst.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            // On malformed bytes, status becomes -20001, desc the deserialization error, and obj
            // null; the instance is returned either way.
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
