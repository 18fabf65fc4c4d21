/*
 * Decodes a body as a Msg.cs_msgtolist message into obj and records the protocol code. Encoding
 * returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.chat.Msg;

/**
 * 查看历史消息
 */

public class MsgToMsgList extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {

        this.code=code;
        try {

            Msg.cs_msgtolist msg =Msg.cs_msgtolist.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {

            // A malformed body yields status -20001, the deserialization-error desc and a null
            // obj; this instance is still returned.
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
