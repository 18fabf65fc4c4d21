/*
 * Plain field holder for one chat message and its order context; the flags isSelf and havaLooked
 * are kept as ints rather than booleans.
 */
package com.eltaro.app.JS.v2.bean;

public class ChatMessage {
	/**
	 * 用户id
	 */
	public String uid;
	/**
	 * 信息发送者id
	 */
	public String sid;
	public String oid;
	/**
	 * 订单类型
	 */
	public int orderType;
	/**
	 * 聊天信息
	 */
	public String message;
	/**
	 * 该信息是否为自己发送
	 */
	public int isSelf;
	public int msgType;
	/**
	 * 本地时间
	 */
	public String time;
	/**
	 * 是否已查看
	 */
	public int havaLooked;
	
	public long ordertime;
}
