/*
 * Turns a reply body into a Data.user_info in obj and returns this same object. code is stored
 * before parsing, so a failed parse still carries it, and CheckUtil.checkStatusOk reports the
 * negative status as failed.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Data;

/**
 * Decodes the body as Data.user_info (protocol 32472).
 * A parse error sets status -20001 and a null obj. Encode returns null.
 */
public class UserInfoDto extends ProBuf {
	@Override
	public ProBuf executeDecode(int code, byte[] content) {
		this.code = code;
		try {
			Data.user_info info = Data.user_info.parseFrom(content);
			this.obj = info;
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			this.status = -20001;
			this.desc = "反序列化异常";
			this.obj = null;
		}
		return this;
	}

	@Override
	public byte[] executeEncode(Object obj) {
		return null;
	}
}
