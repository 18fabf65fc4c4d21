/*
 * Turns a socket body into a Packet.sc_msg in obj and returns this same object. code is stored
 * before parsing, so a failed parse still carries it, and CheckUtil.checkStatusOk reports the
 * negative status as failed.
 */
package com.eltaro.app.JS.v2.probuf;

import com.google.protobuf.InvalidProtocolBufferException;

import msg.protobuf.im.Packet;

/**
 * Decodes the body as Packet.sc_msg (socket 1006, chat message acknowledged).
 * A parse error sets status -20001 and a null obj. Encode returns null.
 */
public class ScMsg extends ProBuf {
	@Override
	public ProBuf executeDecode(int code, byte[] content) {
		this.code = code;
		try {
			Packet.sc_msg info = Packet.sc_msg.parseFrom(content);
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
