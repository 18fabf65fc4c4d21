/*
 * Shows the feedback-sent confirmation screen, whose back action simply closes it.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.eltaro.app.JS.v2.R;

public class FeedbackFinishActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_finish);
		setTitleName("反馈");

	}

	@Override
	public void back(View v) {
		finish();
	}
}
