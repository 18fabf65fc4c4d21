/*
 * Withdraws balance to a bank card. onCreate reads the card name and number from intent extras and
 * the balance from the bank record UserDao holds for BaseApplication.UID. onSure checks the
 * entered amount, then sends a cs_cashmoney request to ContantsUtil.ORDER. A return code of 1
 * lowers the local balance by the amount and closes the screen, while other codes or network
 * errors re-enable the button.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Bank;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Op;

/**
 * 余额提现
 */
public class WidthdrawalActivity extends BaseActivity {

	/**
	 * Null when UserDao has no record for the current UID; onSure then does nothing.
	 */
	private Bank bank;
	private String bankCardNum = "";
	private String bankCardName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		setTitleName("余额");
		setRightTips("提现记录", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WidthdrawalActivity.this,
						ObtainCashRecordActivity.class);
				startActivity(intent);
			}
		});

		// Missing extras give null, which String.valueOf and append render as the text null;
		// onSure rejects such values through its contains("null") check.
		bankCardNum = getIntent().getStringExtra("BANK_CARD_NUM");
		bankCardName = getIntent().getStringExtra("BANK_CARD_NAME");
		bank = new UserDao(getBaseContext())
				.findBankInfo(BaseApplication.UID);
		if (bank != null) {
			TextView bank_card_tips = (TextView) findViewById(R.id.bank_card_tips);
			bank_card_tips.setText(new StringBuilder(String.valueOf(bankCardName))
					.append(" (").append(bankCardNum).append(") ").toString());
			TextView textView = (TextView) findViewById(R.id.to_cash);
			textView.setText(new StringBuilder(bank.balance + "").append("  元")
					.toString());
		}
	}

	public void onSure(final View v) {
		if (bank != null) {
			try {

				EditText editText = (EditText) findViewById(R.id.edt_tixian);
				// Empty input is ignored silently; non-numeric text makes parseFloat throw, and
				// the outer catch only logs it.
				if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
					final float amount = Float.parseFloat(editText.getText()
							.toString().trim());
					// Checks run in order: over balance, then card details missing, then under
					// 100. For example, balance 80 and amount 90 shows the over-balance toast,
					// while balance 500 and amount 50 passes the card check and then stops at the
					// minimum.
					if (bank.balance < amount) {
						Toast.makeText(this, "提现金额不能大于余额",
								Toast.LENGTH_SHORT).show();
					} else {
						String name = BaseApplication.servantInfo.getSrinfo()
								.getName();
						final Op.cs_cashmoney.Builder op = Op.cs_cashmoney
								.newBuilder();
						if (TextUtils.isEmpty(bankCardName)
								|| bankCardName.contains("null")
								|| TextUtils.isEmpty(bankCardNum)
								|| bankCardNum.contains("null")) {
							Toast.makeText(this, "支付方式未填写完善，请填写",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (amount < 100) {
							Toast.makeText(this, "提现不能少于100",
									Toast.LENGTH_SHORT).show();
							return;
						}
						op.setUid(BaseApplication.UID);
						op.setMoney(amount);
						op.setBank(bankCardName);
						op.setBankcard(bankCardNum);
						op.setPhone(BaseApplication.servantInfo.getSrinfo()
								.getPhone());
						op.setName(name);
						op.setCashdate(System.currentTimeMillis());
						byte[] res = op.build().toByteArray();
						// 等这次请求回来前不能再点，免得重复提现
						v.setEnabled(false);
						HttpUtil.request(ContantsUtil.ORDER, "post",
								ProtoBufUtil.byteMerger(
										ContantsUtil.Request_Code.GET_CASH, res),
								new HttpUtil.CallBack() {

									@Override
									public void err(ProBuf proBuf) {
										// Re-enabled so the user can retry after a network
										// failure; the request may be sent again.
										v.setEnabled(true);
										Toast.makeText(mCtx, "网络异常",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void callback(ProBuf proBuf) {
										if (proBuf.getObj() instanceof Op.sc_code) {
											Op.sc_code code = (Op.sc_code) proBuf
													.getObj();

											if (code.getReturncode()
													.getReturncode() == 1) {
												Toast.makeText(
														getBaseContext(),
														"提现请求已提交",
														Toast.LENGTH_SHORT)
														.show();
												// The new balance comes from the value loaded in
												// onCreate, e.g. 500 − 150 = 350, and is written to
												// UserDao without re-reading it from the server.
												float balance = bank.balance
														- amount;
												new UserDao(getBaseContext())
														.updatebalance(balance,
																BaseApplication.UID);
												finish();
											} else {
												v.setEnabled(true);
												Toast.makeText(
														mCtx,
														"申请提现请求出现异常:"
																+ code.getReturncode()
																		.getReturncode(),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
