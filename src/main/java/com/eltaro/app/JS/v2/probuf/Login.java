/*
 * Decodes socket protocol 1001 bodies as a Packet.sc_logined message into obj and keeps the
 * protocol code. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.im.Packet;

public class Login extends ProBuf {
    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {
        this.code=code;
        try {
            Packet.sc_logined msg=Packet.sc_logined.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            // A malformed body leaves obj null and sets status -20001 with a deserialization-error
            // desc instead of throwing.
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
