/*
 * Decodes the TECHNICIAN_LOGIN reply body as an Op.sc_loginrst message into obj. The code field is
 * not assigned in this method. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * 登录返回信息
 */

public class LoginInfo extends ProBuf{

    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {
        try {
            Op.sc_loginrst msg=Op.sc_loginrst.parseFrom(target_bbody);
            this.obj=msg;

        } catch (InvalidProtocolBufferException e) {
            // On failure it prints a console marker, then sets status -20001, the error desc and a
            // null obj.
            e.printStackTrace();
            this.status=-20001;
            System.out.println("异常");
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
