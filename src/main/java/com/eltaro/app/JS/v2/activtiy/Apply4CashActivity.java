/*
 * Submits a cash-withdrawal request for the current user. onCreate reads the cached bank record
 * for BaseApplication.UID and the amount passed in the intent, and shows both. onComfirmCash
 * checks the payment details and a minimum of 100, then posts a cs_cashmoney protobuf to the ORDER
 * endpoint. On return code 1 it stores the cached balance minus the amount as the new local
 * balance, broadcasts a refresh to the personal center, and finishes.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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

public class Apply4CashActivity extends BaseActivity {
	private TextView bankcard;
	/**
	 * Withdrawal amount from the amount intent extra, 0 when absent.
	 */
	private float amount;
	String bankName;
	String cardNum;
	private TextView cashCountTv;
	/**
	 * Balance cached with the bank record, used to compute the new local balance after a
	 * successful request.
	 */
	float yuer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to be called before any content is set, so it
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal6_details_activity);
		UserDao dao = new UserDao(getApplicationContext());
		Bank bank = new Bank();
		// The returned Bank is read field by field below, so findBankInfo must give a non-null
		// record.
		bank = dao.findBankInfo(BaseApplication.UID);
		amount = getIntent().getFloatExtra("amount", 0);
		cardNum = bank.bankCard;
		bankName = bank.bank;
		yuer = bank.balance;
		// A null bank name becomes empty, so the check in onComfirmCash rejects it.
		if (bankName == null) {
			bankName = "";
		}
		bankcard = (TextView) findViewById(R.id.tv_bank_card_apply);
		bankcard.setText(cardNum);
		cashCountTv = (TextView) findViewById(R.id.tv_cash_count);
		cashCountTv.setText(amount + "");
	}

	public void onComfirmCash(View v) {
		// Read before validation, so servantInfo must already be loaded even when the request is
		// then refused.
		String name = BaseApplication.servantInfo.getSrinfo().getName();
		Op.cs_cashmoney.Builder op = Op.cs_cashmoney.newBuilder();
		// Rejects an empty bank name or card, or one containing the text null. isEmpty is tested
		// first, so a null cardNum never reaches contains.
		if (TextUtils.isEmpty(bankName) || bankName.contains("null")
				|| TextUtils.isEmpty(cardNum) || cardNum.contains("null")) {
			Toast.makeText(getApplicationContext(), "支付方式未填写完善，请填写",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, 99.5 is refused and 100 passes.
		if (this.amount < 100) {
			Toast.makeText(getApplicationContext(), "提现不能少于100",
					Toast.LENGTH_SHORT).show();
			return;
		}
		op.setUid(BaseApplication.UID);
		op.setMoney(this.amount);
		op.setBank(bankName);
		op.setBankcard(cardNum);
		op.setPhone(BaseApplication.servantInfo.getSrinfo().getPhone());
		op.setName(name);
		System.out.println(bankName);
		op.setCashdate(System.currentTimeMillis());
		byte[] res = op.build().toByteArray();
		HttpUtil.request(ContantsUtil.ORDER, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.GET_CASH, res),
				new HttpUtil.CallBack() {

					// Transport errors are ignored, leaving the screen open with no message.
					@Override
					public void err(ProBuf proBuf) {

					}

					/**
					 * 请求后处理结果
					 * @param probuf
					 */
					@Override
					public void callback(ProBuf probuf) {
						if (probuf.getObj() instanceof Op.sc_code) {
							Op.sc_code code = (Op.sc_code) probuf.getObj();
							if (code.getReturncode().getReturncode() == 1) {
								Toast.makeText(getBaseContext(), "提现请求已提交",
										Toast.LENGTH_SHORT).show();
								UserDao dao = new UserDao(
										getApplicationContext());
								// The new balance is computed locally, e.g. a cached 500 with an
								// amount of 120 stores 380.
								float balance = yuer - amount;
								// 更改本地账户信息
								dao.updatebalance(balance, BaseApplication.UID);
								// 广播通知个人中心刷新
								Intent intent = new Intent(
										"com.eltaro.app.JS.activtiy.PersonalMainActivity");
								sendBroadcast(intent);
								finish();
							} else {
								// Other return codes are shown with their value; a response that
								// is not sc_code is ignored.
								Toast.makeText(
										mCtx,
										"申请提现请求出现异常:"
												+ code.getReturncode()
														.getReturncode(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	public void back(View v) {
		finish();
	}


}
