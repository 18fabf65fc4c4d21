/*
 * Decodes a body as a Packet.cs_sc_logout message into obj and records the protocol code. Encoding
 * returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.im.Packet;

public class PacketLoginOut extends ProBuf {
    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {
        this.code=code;
        try {
            Packet.cs_sc_logout msg=Packet.cs_sc_logout.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            // Malformed bytes leave obj null and set status -20001 with the deserialization-error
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
