package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.data.Op;

/**
 * Decodes the body as Op.sc_code (protocol 6302).
 * A parse error sets status -20001 and a null obj. Encode returns null.
 */
public class SendFeedBack extends ProBuf {
	@Override
	public ProBuf executeDecode(int code, byte[] content) {
		this.code = code;
		try {
			Op.sc_code info = Op.sc_code.parseFrom(content);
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
