/*
 * Decodes the MONEY reply body as a Data.wallets_info message into obj, after a console trace, and
 * records the code. Encoding returns null.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Data;

/**
 * 钱包信息
 */

public class Money extends ProBuf {
    @Override
    public ProBuf executeDecode(int code, byte[] target_bbody) {
        this.code=code;
        try {
            System.out.println("进入 了");
            Data.wallets_info msg =  Data.wallets_info.parseFrom(target_bbody);
            obj=msg;

        } catch (InvalidProtocolBufferException e) {
            // If wallets_info parsing fails, status becomes -20001, desc the deserialization
            // error, and obj null.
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
