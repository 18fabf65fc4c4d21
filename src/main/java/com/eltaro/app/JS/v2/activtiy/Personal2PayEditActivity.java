/*
 * Lets the user change their bank card and bank and sends them to the server as a cs_wallets
 * protobuf. onCreate builds the title bar and bank spinner, then fills the card field and spinner
 * from the "bankId" and "bankName" extras. save accepts only a 19-digit card and a chosen bank. On
 * return code 1 it stores both through UserDao, sends a broadcast and reopens Personal2PayActivity
 * with the new values.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Op;

public class Personal2PayEditActivity extends BaseActivity {
	/** 储存从前面获取的银行名字 */
	private String bankName;
	private Spinner sp_bank;
	/** 银行卡号 */
	private EditText tv_bank_card;
	/** 用户填写的卡号和选择的银行名字 */
	String cardId, bank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal2_pay_edit_activity);
		// inti must run before the bank-name match below, because setSpinner assigns sp_bank.
		inti();
		tv_bank_card = (EditText) findViewById(R.id.tv_bank_card);
		Intent intent = getIntent();
		String bankId = "null";
		try {
			// 从信息里面得到银行卡号
			bankId = intent.getStringExtra("bankId") + "";
			bankName = intent.getStringExtra("bankName") + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 如果个人银行卡已设置则显示
		if (!bankId.contains("null")) {
			tv_bank_card.setText(bankId);
		} else {
			// The placeholder is real text rather than a hint, so saving it unchanged fails the
			// 19-digit check.
			tv_bank_card.setText("你还未设置");
		}

		// 显示银行名称
		if ("农业银行".equals(bankName)) {
			sp_bank.setSelection(1);
		} else if ("工商银行".equals(bankName)) {
			sp_bank.setSelection(2);
		} else if ("建设银行".equals(bankName)) {
			sp_bank.setSelection(3);
		} else if ("中国银行".equals(bankName)) {
			sp_bank.setSelection(4);
		}
	}

	/**
	 * 初始化各项组件
	 */
	public void inti() {
		changeTitle();
		// 设置银行下拉列表框
		setSpinner();
	}

	/**
	 * 设置下拉列表
	 */
	public void setSpinner() {
		sp_bank = (Spinner) findViewById(R.id.sp_bank);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.entries_bank, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp_bank.setAdapter(adapter);
		// The listener does nothing; save reads the current selection directly.
		sp_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * 保存银行信息
	 */
	public void save() {
		Spinner sp_bank = (Spinner) findViewById(R.id.sp_bank);
		bank = sp_bank.getSelectedItem().toString();
		TextView bankCardTv = (TextView) findViewById(R.id.tv_bank_card);
		cardId = bankCardTv.getText().toString().trim();
		// Exactly 19 digits and nothing else; for example, a 16-digit number or one with spaces is
		// rejected.
		String reg = "^\\d{19}$";
		if (!cardId.matches(reg)) {
			Toast.makeText(this, "请填写正确的银行卡号", Toast.LENGTH_SHORT).show();
		} else if (bank.equals("请选择银行")) {
			Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
		} else {

			// 进行拼接
			Op.cs_wallets.Builder op = Op.cs_wallets.newBuilder();
			String uid = BaseApplication.UID;
			op.setUid(uid);
			op.setBankcard(cardId + "");
			System.out.println(bank);
			op.setBank(bank);

			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.SERVANT, "post",
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATE_MONEY, result),
					new HttpUtil.CallBack() {
						@Override
						public void callback(ProBuf probuf) {
							if (probuf.getObj() instanceof Op.sc_code) {
								Op.sc_code acode = (Op.sc_code) probuf.getObj();
								System.out.println("返回码"
										+ acode.getReturncode().getReturncode());
								// Any other return code shows no message and leaves the screen
								// open.
								if (acode.getReturncode().getReturncode() == 1) {
									Toast.makeText(getApplicationContext(),
											"修改成功", Toast.LENGTH_SHORT).show();
									// 如果成功了 将银行卡，银行名字保存
									UserDao dao = new UserDao(
											getApplicationContext());
									dao.updateBankInfo(bank, cardId,
											BaseApplication.UID);
									// 发送广播
									Intent intent1 = new Intent(
											"com.eltaro.app.JS.activtiy.PersonalMainActivity");
									// Notifies receivers registered for this action that the bank
									// info changed.
									sendBroadcast(intent1);
									// 返回
									Intent intent = new Intent(
											getApplicationContext(),
											Personal2PayActivity.class);
									intent.putExtra("bankId", cardId);
									intent.putExtra("bankName", bank);
									startActivity(intent);
									// Closing after starting the display screen keeps the back
									// button from returning to this editor.
									finish();
								}
							} else {
								err(probuf);
							}
						}

						@Override
						public void err(ProBuf proBuf) {
							Toast.makeText(getApplicationContext(), "失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * 设置标题栏
	 */
	public void changeTitle() {
		TextView return_tv = (TextView) findViewById(R.id.return_tv);
		return_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		TextView edit = (TextView) findViewById(R.id.edit);
		edit.setText("保存");
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		return_tv.setText("取消");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("收款方式");

	}

	@Override
	public void onResume() {
		// StatService.onResume and onPause are paired so the analytics library can time each visit
		// to this screen.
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
