/*
 * Plain holder whose taglist, calist and wklist are flat strings, unlike the List fields of User.
 */
package com.eltaro.app.JS.v2.bean;

/**
 * 技师端个人基本信息json
 */
public class Personage {
	public String uid;

	public String address;
	public int workage;
	public String phone;
	public String price;
	public String taglist;
	public String calist;
	public String wklist;
	public String selfdesc;
	
}
