/*
 * Loads a project's page from the html extra and shows a price line built from the price and
 * IngUnit extras, each of which is 0 when absent.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

/**
 * 项目详情：extra "html" is the page of the project, shown with its price per "IngUnit" minutes.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setTitleName("项目详情");
		float price = getIntent().getFloatExtra("price", 0);
		int unit = getIntent().getIntExtra("IngUnit", 0);
		((TextView) findViewById(R.id.tv_price)).setText("￥" + (int) price + "/" + unit + "分钟");
		WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.getSettings().setDefaultTextEncodingName("UTF8");
		webView.loadUrl(getIntent().getStringExtra("html"));
	}
}
