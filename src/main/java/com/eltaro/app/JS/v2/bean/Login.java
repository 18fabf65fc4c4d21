/*
 * Plain holder for a username and password pair; nothing here validates them.
 */
package com.eltaro.app.JS.v2.bean;

public class Login {
	public String username;

	public String password;
}
