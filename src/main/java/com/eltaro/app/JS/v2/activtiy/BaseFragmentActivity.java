/*
 * Gives fragment screens the shared title bar and a two-tab switch bar that swaps fragments into
 * fragment_content. Each resume and pause is logged, reported to Baidu statistics and written to
 * the shared BaseApplication.isPaused flag. setNavSwitchBar has to run before toggleBar, because
 * it finds the leftbar and rightbar underline views that toggleBar shows and hides.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.util.BaiduCensus;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	public Context mCtx;
	/**
	 * toggleBar replaces this on every switch; the transaction begun in onCreate is not committed
	 * there.
	 */
	public FragmentTransaction transaction;
	public View nav;
	public View leftbar, rightbar;
	public Fragment[] fragments;

	@Override
	protected void onCreate(Bundle arg0) {
		BaiduCensus.initCensus(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		// This is still ahead of setContentView, where a window feature request has to be.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口特征为：无标题
		setContentView(R.layout.layout_base_title);// 自定义TtileBar去覆盖title栏
		mCtx = this;
		transaction = getSupportFragmentManager().beginTransaction();
	}

	public void setTitleName(String name) {
		TextView tv = (TextView) findViewById(R.id.tv_base_title_name);
		if (tv != null) {
			tv.setText(name);
		}
	}

	/**
	 * 设置标题栏文本不可见
	 */
	public void setTVisibility() {
		// Unlike setTitleName there is no null check here. INVISIBLE keeps the title's space in
		// the layout.
		TextView tv = (TextView) findViewById(R.id.tv_base_title_name);
		tv.setVisibility(View.INVISIBLE);
	}

	public void back(View v) {
		finish();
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
			tv.setText(tipsName);
			tv.setClickable(true);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(listener);
		}
	}

	/**
	 * When a tab gains focus, it is selected with the array passed here. Clicks go through
	 * onClick, which uses the fragments field instead.
	 */
	@SuppressWarnings("deprecation")
	public void setNavSwitchBar(String leftTitle, String rightTitle,
			final Fragment[] fragments) {
		nav = findViewById(R.id.nav_switch_bar);
		if (nav != null) {
			if (nav != null) {
				// 标题上面的线
				leftbar = nav.findViewById(R.id.left_bar);
				rightbar = nav.findViewById(R.id.right_bar);
			}
			TextView tv_left = (TextView) nav.findViewById(R.id.text_left);
			tv_left.setText(leftTitle);
			tv_left.setOnClickListener(this);
			tv_left.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						toggleBar(true, fragments);
					}
				}
			});
			TextView tv_right = (TextView) nav.findViewById(R.id.text_right);
			tv_right.setText(rightTitle);
			tv_right.setOnClickListener(this);
			tv_right.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						toggleBar(false, fragments);
					}
				}
			});
		}
	}

	/**
	 * fragments must hold at least two entries: true puts fragments[0] into fragment_content, and
	 * false puts fragments[1]. A new transaction is begun each time because a committed one cannot
	 * be reused.
	 */
	@SuppressWarnings("deprecation")
	public void toggleBar(boolean left, Fragment[] fragments) {
		if (left) {
			leftbar.setVisibility(View.VISIBLE);
			rightbar.setVisibility(View.INVISIBLE);

			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_content, fragments[0]);
			transaction.commit();
		} else {
			leftbar.setVisibility(View.INVISIBLE);
			rightbar.setVisibility(View.VISIBLE);

			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_content, fragments[1]);
			transaction.commit();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_left:
			toggleBar(true, fragments);
			break;
		case R.id.text_right:
			toggleBar(false, fragments);
			break;
		}
	}

	@Override
	protected void onResume() {
		Log.w("百度统计",
				new StringBuilder(String.valueOf(getClass().getSimpleName()))
						.append(".OnResume()").toString());
		StatService.onResume(this);
		// The flag is static and set by every base activity, so whichever of them resumed or
		// paused last decides its value.
		BaseApplication.isPaused = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.w("百度统计",
				new StringBuilder(String.valueOf(getClass().getSimpleName()))
						.append(".onPause()").toString());
		StatService.onPause(this);
		BaseApplication.isPaused = true;
		super.onPause();
	}

}
