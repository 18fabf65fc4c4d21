/*
 * Shows the account-approved screen, where one button opens ActivationActivity. Both the title-bar
 * back action and the hardware back key open LoginActivity and finish this screen.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.eltaro.app.JS.v2.R;

/**
 * 账号审核通过界面
 */
public class ExaminePassActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examine_pass);
	}

	/**
	 * 按钮：立即开通
	 * 
	 * @param v
	 */
	public void checkActivation(View v) {

		Intent intent = new Intent(this,ActivationActivity.class);
		startActivity(intent);
	}
	/*
	 * 返回按钮——回到登录界面并结束当前的activity
	 */
	@Override
	public void back(View v) {
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/* 按返回键会回到登录界面 */
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			// Returns without calling super, so the default back handling does not run; finish
			// above has already closed the screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
