/*
 * Decodes socket protocol 1004 bodies as a Msg.sc_notiflylist message into obj and records the
 * code. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.chat.Msg;

/**
 * 消息类型 未读消息通知
 */

public class MsgSc_notiflylist extends ProBuf {
    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {

        this.code=code;
        try {
            Msg.sc_notiflylist msg =Msg.sc_notiflylist.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {

            // A parse failure is reported via status -20001 and desc, with obj cleared to null.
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
