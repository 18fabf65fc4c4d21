/*
 * Base class for the protocol codecs. Callers read the decoded message through getObj and check
 * its type with instanceof, as the registration screens do.
 */
package com.eltaro.app.JS.v2.probuf;

/**
 * 协议解析结果的基类
 * A decoder sets code to the protocol number and obj to the parsed message. A failure leaves obj
 * null and sets a negative status with its desc; status stays 0 when all went well.
 */
public abstract class ProBuf {
    /** 协议号 */
    public int code;
    /** 0, or a negative error status */
    public int status;
    /** 错误描述 */
    public String desc;
    /** 解析出的 protobuf 对象 */
    public Object obj;

    /**
     * Returns null after a failed decode, so an instanceof check also rejects failures.
     */
    public Object getObj() {
        return obj;
    }

    public int getCode() {
        return code;
    }

    /**
     * 反序列化
     */
    public abstract ProBuf executeDecode(int code, byte[] target_bbody);

    /**
     * 序列化
     */
    public abstract byte[] executeEncode(Object data);
}
