/*
 * Holder for one detail line; hintColor starts as a two-slot array whose slots are null.
 */
package com.eltaro.app.JS.v2.bean;

public class OrderDetail {
	public String time;
	public String project;
	public String[] hintColor = new String[2]; 
	public String colorT;
}
