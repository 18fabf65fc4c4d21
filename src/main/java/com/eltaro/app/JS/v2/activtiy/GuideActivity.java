/*
 * Reuses the guide pages and layout of IndexGuideActivity and adds only the click action of
 * tv_i_know. The button is looked up after super.onCreate has set the content.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltaro.app.JS.v2.R;

/**
 * 首次进入的引导页: IndexGuideActivity's pages; "我知道了" goes on to WelcomeActivity without the
 * splash.
 */
public class GuideActivity extends IndexGuideActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this, WelcomeActivity.class);
				intent.putExtra("isSkip", true);
				startActivity(intent);
				// Finishing removes the guide from the back stack.
				finish();
			}
		});
	}
}
