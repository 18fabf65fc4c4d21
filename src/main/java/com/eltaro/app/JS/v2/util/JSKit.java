/*
 * Stores the AboutActivity passed in at construction and does nothing else.
 */
package com.eltaro.app.JS.v2.util;

import com.eltaro.app.JS.v2.activtiy.AboutActivity;

public class JSKit {
	private AboutActivity activity;

	public JSKit (AboutActivity context){
		activity = context;
	}
}
