/*
 * Plain holder for a notification id, title, content and notify time.
 */
package com.eltaro.app.JS.v2.bean;

public class SysNotify {
	public int nid;
	public String title;
	public String content;
	public long notifytime;
}
