/*
 * Plain holder for an order's time slot, state code and state text, keyed by oid and uid.
 */
package com.eltaro.app.JS.v2.bean;

public class Notify {
	public long oid;
	public long ordertime;
	public int startHour;
	public int endHour;
	public int state;
	public String stateDesc;
	public String uid;
}
