/*
 * Waiting-for-review screen with no way back to earlier screens: both the title button and the
 * back key open LoginActivity and finish this activity.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.eltaro.app.JS.v2.R;

/**
 * 资料已提交，等待审核界面
 */
public class ExamineActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examine);
		setTitleName("等待审核");
	}

	/*
	 * 返回按钮——回到登录界面并结束当前的activity
	 */
	@Override
	public void back(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through back, so it opens login instead of the previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
