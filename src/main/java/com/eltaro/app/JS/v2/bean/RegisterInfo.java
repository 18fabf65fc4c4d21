/*
 * Plain holder for registration form input; nothing here compares password with confirm_pwd.
 */
package com.eltaro.app.JS.v2.bean;

/**
 * 用户注册（技师注册）
 */
public class RegisterInfo {

	public String userName;

	public String password;
	
	public String confirm_pwd;

	public String tel_num;

	public String smscode;

	public int sex; 

}
