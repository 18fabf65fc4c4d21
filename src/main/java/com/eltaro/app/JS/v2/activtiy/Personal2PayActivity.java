/*
 * Shows the user's stored bank name and card number, read from UserDao for BaseApplication.UID.
 * inti sets up the title bar and then fills the two text views. The edit button passes the loaded
 * values as "bankId" and "bankName" extras to Personal2PayEditActivity and closes this screen.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Bank;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.view.DialogLoading;

/** 显示支付方式 */
public class Personal2PayActivity extends BaseActivity {
	TextView bankName_tv, bankCard_tv;
	/**
	 * Set by setText and forwarded to the edit screen; they stay null if setText throws before
	 * assigning them.
	 */
	private String bankId, bankName;
	/** 缓冲框 */
	DialogLoading dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal2_pay_activity);
		inti();
	}

	/**
	 * 初始化各项组件
	 */
	public void setText() {
		try {
			bankName_tv = (TextView) findViewById(R.id.bankName_tv);
			bankCard_tv = (TextView) findViewById(R.id.bankCard_tv);
			// 从数据库里面取值
			UserDao dao = new UserDao(getApplicationContext());
			Bank bank = new Bank();
			bank = dao.findBankInfo(BaseApplication.UID);
			bankId = bank.bankCard;
			bankName = bank.bank;
			// A non-blank value containing "null" shows the unset placeholder; any other value,
			// blank included, is shown as it is.
			if (bankName.contains("null") && !TextUtils.isEmpty(bankName.trim())) {
				bankName_tv.setText("您还未设置");
			} else {
				bankName_tv.setText(bankName);
			}
			if (bankId.contains("null") && !TextUtils.isEmpty(bankId.trim())) {
				bankCard_tv.setText("您还未设置");
			} else {
				bankCard_tv.setText(bankId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void inti() {
		changeTitle();
		setText();
	}

	// 设置标题栏
	public void changeTitle() {
		TextView return_tv = (TextView) findViewById(R.id.return_tv);
		return_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final TextView edit = (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Personal2PayEditActivity.class);
				intent.putExtra("bankId", bankId);
				intent.putExtra("bankName", bankName);
				startActivity(intent);
				// Closing here lets the edit screen open a fresh instance with the new values
				// after a successful save.
				finish();

			}
		});
		return_tv.setText("返回");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("收款方式");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计分析
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计分析
		StatService.onPause(this);
	}

}
