/*
 * Base for screens with a sliding menu from the SlidingMenu library. It starts statistics and
 * drops the system title before the library's onCreate. It tracks resume and pause in Baidu
 * statistics and BaseApplication.isPaused, and offers the same title, right-tip and back helpers
 * as the other base screens.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.util.BaiduCensus;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
	public static Context mCtx = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BaiduCensus.initCensus(this);
		// Requested before super.onCreate because the window feature has to be set before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.w("百度统计",
				new StringBuilder(String.valueOf(getClass().getSimpleName()))
						.append(".OnResume()").toString());
		StatService.onResume(this);
		// This is the same static flag the other base activities set, so all of them share one
		// paused state.
		BaseApplication.isPaused = false;
		System.out.println("isPaused:" + BaseApplication.isPaused);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.w("百度统计",
				new StringBuilder(String.valueOf(getClass().getSimpleName()))
						.append(".OnResume()").toString());
		StatService.onPause(this);
		BaseApplication.isPaused = true;
		System.out.println("isPaused:" + BaseApplication.isPaused);
		super.onPause();
	}

	public void back(View v) {
		finish();
	}

	public void setTitleName(String name) {
		TextView tv = (TextView) findViewById(R.id.tv_base_title_name);
		if (tv != null) {
			tv.setText(name);
		}
	}

	/**
	 * 头标题栏最右侧的提示
	 * 
	 * @param tipsName
	 *            提示文字
	 * @param listener
	 *            点击事件处理
	 */
	public void setRightTips(String tipsName, View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.tv_base_title_right_tip);
		if (tv != null) {
			tv.setClickable(true);
			tv.setText(tipsName);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(listener);
		}
	}

	/**
	 * 设置返回键文字以及返回监听事件
	 * 
	 * @param back
	 *            返回键文字
	 * @param listener
	 *            点击事件处理
	 */

	public void setBack(String back, View.OnClickListener listener) {
		// Does nothing when the current layout has no view with the back id.
		TextView tv = (TextView) findViewById(R.id.back);
		if (tv != null) {
			tv.setText(back);
			tv.setClickable(true);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(listener);
		}
	}
}
