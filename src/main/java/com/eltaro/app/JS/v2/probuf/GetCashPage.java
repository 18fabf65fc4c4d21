/*
 * Decodes a body into an Op.cs_sc_cashmoney stored in obj. Unlike the other decoders here, a parse
 * failure prints no stack trace; it only sets status -20001, a description and a null obj.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

public class GetCashPage extends ProBuf {
	@Override
	public ProBuf executeDecode(int code, byte[] content) {
		this.code = code;
		try {
			Op.cs_sc_cashmoney info = Op.cs_sc_cashmoney.parseFrom(content);
			this.obj = info;
		} catch (InvalidProtocolBufferException e) {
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
