/*
 * Decodes socket protocol 1002 bodies as a Msg.sc_notifymsg message into obj and records the code.
 * Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.chat.Msg;

/**
 * 消息 类型  查看消息
 */

public class Msgsc_notifymsg extends ProBuf {

    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {
        this.code=code;
        try {
            Msg.sc_notifymsg msg=Msg.sc_notifymsg.parseFrom(target_bbody);
            obj=msg;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            // Printing the array object shows its type and identity hash, not its bytes. The
            // failure then sets status -20001, the error desc and a null obj.
            System.out.println(target_bbody);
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
