/*
 * Row model for the chatmsg table used by ChatMsgDao; hasSent defaults to 1 and orderstate to -1,
 * a value findChatGroupByOrderId filters out.
 */
package com.eltaro.app.JS.v2.bean;

public class ChatMsg {
	public int mid;
	public String sid;
	public String uid;
	public String msgContent;
	public long orderId;
	public String customerName;
	public long messageTime;
	public String avatar;
	public long ordertime;
	public int orderstate = -1;
	public int startHour;
	public int endHour;
	/**
	 * -1：服务端没有接受到  1：服务端接收到
	 */
	public int hasSent = 1;
}
