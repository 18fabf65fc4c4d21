/*
 * Serializable holder for one work entry; User keeps a list of these in wklist.
 */
package com.eltaro.app.JS.v2.bean;

import java.io.Serializable;

public class Experience implements Serializable {
	public String address;
	public String dept;
	public String stime;
	public String etime;
	public int img;
}
