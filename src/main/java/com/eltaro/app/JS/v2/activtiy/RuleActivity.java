/*
 * Shows a rules page in a WebView. The int extra choice selects the page and title: 0, which is
 * also the default when the extra is absent, loads Constants.WORK_AWARD, and any other value loads
 * Constants.INVITE_AWARD. In both cases the back button finishes the activity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.util.Constants;

/**
 * 邀请奖励规则 
 *
 */
public class RuleActivity extends BaseActivity{

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_rule);
		
		int choice = getIntent().getIntExtra("choice", 0);
		
		webView = (WebView) findViewById(R.id.wv_content);
		
		//支持使用缩放
		webView.getSettings().setBuiltInZoomControls(true);
		//设置不启用缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultTextEncodingName("UTF8");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setDomStorageEnabled(true);

		// These later calls override the zoom settings enabled above, so the page ends up with no
		// zoom and no zoom buttons.
		WebSettings ws = webView.getSettings();
		 
		ws.setSupportZoom(false);//画面缩放开关
		ws.setBuiltInZoomControls(false);//设置显示缩放按钮
		
		//加载的地址
		if(choice == 0){
			setTitleName("奖惩规则");
			webView.loadUrl(Constants.WORK_AWARD);
			setBack("返回", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			setTitleName("邀请奖励规则");
			webView.loadUrl(Constants.INVITE_AWARD);
			setBack("返回", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}		
	}
}
