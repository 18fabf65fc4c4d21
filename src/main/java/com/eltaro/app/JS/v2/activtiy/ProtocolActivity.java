/*
 * Loads the service agreement page from Constants.PROTOCOL into a WebView with UTF8 as the default
 * text encoding, without any JavaScript settings or interface.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.webkit.WebView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.util.Constants;

/**
 * 服务协议
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		setTitleName("服务协议");
		WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.getSettings().setDefaultTextEncodingName("UTF8");
		webView.loadUrl(Constants.PROTOCOL);
	}
}
