/*
 * Loads the about page from Constants.ABOUT into a WebView with JavaScript turned on, so scripts
 * on the page can call into the app through a JSKit object.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.webkit.WebView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.JSKit;

/**
 * 关于：网页 Constants.ABOUT，JSKit 作为页面的 JavaScript 接口
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleName("关于");
		WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.getSettings().setDefaultTextEncodingName("UTF8");
		webView.getSettings().setJavaScriptEnabled(true);
		// Scripts on the page reach this JSKit instance under the name JSKit, and the instance
		// holds this activity as its context.
		webView.addJavascriptInterface(new JSKit(this), "JSKit");
		webView.loadUrl(Constants.ABOUT);
	}
}
