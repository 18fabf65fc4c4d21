/*
 * Plain holder pairing an existence flag with an oid and a timestamp.
 */
package com.eltaro.app.JS.v2.bean;

public class HaveHistory {
	public boolean isExisted;
	public long oid;
	public long timestamp;
}
