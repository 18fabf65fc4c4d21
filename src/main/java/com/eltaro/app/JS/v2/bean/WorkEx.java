package com.eltaro.app.JS.v2.bean;

public class WorkEx {
	public String dept;
	public String address;
	public String stime;
	public int position;
	public int time2;
	public int del;
	public int price;
	public int all;
	public int time;
}
