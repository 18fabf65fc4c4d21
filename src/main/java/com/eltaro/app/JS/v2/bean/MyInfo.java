/*
 * Pairs an int image value with a title string, with no behaviour.
 */
package com.eltaro.app.JS.v2.bean;

public class MyInfo {
	public int image;
	public String title;
}
