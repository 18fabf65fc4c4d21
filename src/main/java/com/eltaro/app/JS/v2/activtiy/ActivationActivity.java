/*
 * Screen for an account that is waiting to be activated. Its only action opens a call dialog for
 * customer service and, when the user confirms, dials the service number.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.util.DialogUtil;

/**
 * 开通账号：审核通过后联系客服开通
 */
public class ActivationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);
		setTitleName("开通账号");
	}

	/**
	 * 按钮：联系客服
	 */
	public void callService(View v) {
		// The listener runs only when the dialog's confirm button is pressed, and ACTION_CALL
		// places the call directly instead of opening the dialer.
		DialogUtil.show_call(this, null, "4000000000", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
	}
}
