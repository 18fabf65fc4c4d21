/*
 * Plain holder for a profile, with List fields for taglist, calist and Experience entries, plus a
 * position as the doubles lon and lot.
 */
package com.eltaro.app.JS.v2.bean;

import java.util.List;

public class User {
	public String uid;
	public String faceid;
	public String avatar;
	public String selfdesc;
	public int workage = 0;
	public String address;
	public String phone;
	public String realname;
	public List<String> taglist;
	public List<Experience> wklist;
	public List<String> calist;
	public float price;
	public int flag;
	public int state;
	public String idCard_name;
	public String idCard_num;
	public float timekeep;
	public float score;
	public int volume;
	public int gender;
	public int age;
	public double lon;
	public double lot;
    public String name;
    public String bankcard;
    public String idcdimg;
    public String idcdimgbk;
	@Override
	public String toString() {
		// Prints only uid, workage, phone, address, name (labelled userName) and selfdesc; a null
		// field shows as the text null.
		return "User [uid=" + uid + ", workage=" + workage + ", phone="
				+ phone + ", address=" + address + ", userName=" + name
				+ ", selfdesc=" + selfdesc + "]";
	}

}
