/*
 * Loads the help page from Constants.HELP into a WebView. JavaScript keeps the WebView default and
 * no interface is added, unlike the about screen.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.webkit.WebView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.util.Constants;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setTitleName("帮助");
		WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.getSettings().setDefaultTextEncodingName("UTF8");
		webView.loadUrl(Constants.HELP);
	}
}
