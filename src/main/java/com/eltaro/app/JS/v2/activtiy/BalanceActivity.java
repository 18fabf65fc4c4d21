/*
 * Shows the user's wallet balance and payout account. Each resume asks the server for the wallet,
 * saves the reply through BankInfoDao and redraws the views from it. Until that reply arrives,
 * bank is the empty Bank made in onCreate. The title's right tip opens the withdrawal records. The
 * withdraw and edit handlers pass the current card number and bank name on as BANK_CARD_NUM and
 * BANK_CARD_NAME extras.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Bank;
import com.eltaro.app.JS.v2.dao.BankInfoDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 余额界面
 */
public class BalanceActivity extends BaseActivity{

	private ImageView mPayicon;
	private TextView mPaywayEn;
	/**
	 * Each server reply replaces this with a fresh object, so the click handlers read whatever the
	 * latest reply held.
	 */
	private Bank bank;
	private TextView bankNameTv;
	private TextView balance;
	private TextView bankcard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		setTitleName("余额");
		setRightTips("提现记录",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				record(v);
			}
		});
		balance=(TextView) findViewById(R.id.balance_tv);
		bankcard=(TextView) findViewById(R.id.pay_account);
		bankNameTv=(TextView) findViewById(R.id.pay_way);
		mPayicon=(ImageView) findViewById(R.id.pay_icon);
		mPaywayEn=(TextView) findViewById(R.id.pay_way_en);
		bank = new Bank();
	}
	
	/**
	 * The card block is shown only when bankCard is non-empty and bank is exactly "支付宝". Every
	 * other case, including an empty card, hides it and shows the tip_no_cashier hint instead.
	 */
	private void initPayWayView(){
		// Concatenating with "" turns the float into text, so a balance of 12.5 shows as "12.5"
		// and a whole 12 shows as "12.0".
		balance.setText(bank.balance+"");
		if(!TextUtils.isEmpty(bank.bankCard)){
			findViewById(R.id.bank_card).setVisibility(View.VISIBLE);
			findViewById(R.id.tip_no_cashier).setVisibility(View.GONE);
			
			bankNameTv.setText(bank.bank);
			if("支付宝".equals(bank.bank)){
				mPayicon.setBackgroundResource(R.drawable.wdrl_icon_alipay);
				mPaywayEn.setText("alipay");
			}else{
				/**
				 * 暂时处理成没有填写收款方式的情况
				 */
				findViewById(R.id.bank_card).setVisibility(View.GONE);
				findViewById(R.id.tip_no_cashier).setVisibility(View.VISIBLE);
				
			}
			bankcard.setText(bank.bankCard);

		}else{
			/**
			 * 暂时处理成没有填写收款方式的情况
			 */
			findViewById(R.id.bank_card).setVisibility(View.GONE);
			findViewById(R.id.tip_no_cashier).setVisibility(View.VISIBLE);
			
		}
	}
	
	public void record(View v){
		Intent intent = new Intent(this, ObtainCashRecordActivity.class);
		startActivity(intent);
	}
	
	public void onWidthdrawal(View view){
		if(bank == null){
			Toast.makeText(mCtx, "收款信息为空", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, WidthdrawalActivity.class);
			intent.putExtra("BANK_CARD_NUM", bank.bankCard);
			intent.putExtra("BANK_CARD_NAME", bank.bank);
			startActivity(intent);
		}
	}
	
	public void onEdit(View v){
		Intent intent = new Intent(this, CashierActivity.class);
		intent.putExtra("BANK_CARD_NUM", bank.bankCard);
		intent.putExtra("BANK_CARD_NAME", bank.bank);
		startActivity(intent);
	}

	 /**
	  * Builds a cs_action_qy query holding the current UID and prepends the MONEY request code
	  * with byteMerger. It then posts the bytes to SERVANT; the reply arrives in callback, and
	  * failures reach err, which does nothing.
	  */
	 private void getBalenceInfo(){
			Op.cs_action_qy.Builder op = Op.cs_action_qy.newBuilder();
			op.setId(BaseApplication.UID);
			byte[] resualt = op.build().toByteArray();
		      byte[] param =  ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.MONEY, resualt);
		      HttpUtil.request(ContantsUtil.SERVANT, "post", 
		    		  param, new HttpUtil.CallBack() {
					
					@Override
					public void err(ProBuf dto) {
						
					}
					
					@Override
					public void callback(ProBuf dto) {
						// A reply whose object is not a wallets_info is ignored, leaving the
						// screen as it was.
						if (dto.getObj() instanceof Data.wallets_info) {
							Data.wallets_info op = (Data.wallets_info) dto.getObj();
							bank = new Bank();
							bank.alipay = op.getAlipay();
							bank.weixin = op.getWeixin();
							// The server balance is cast to float to fit Bank.balance.
							bank.balance = (float) op.getBalance();
							bank.bank = op.getBank();
							bank.bankCard = op.getBankcard();
							bank.uid = BaseApplication.UID;
							BankInfoDao.addBank(bank);
							initPayWayView();
						}
					}
				});
	 }

	 @Override
	   protected void onResume() {
	    // Fetching here rather than in onCreate refreshes the balance every time the screen comes
	    // back to the front, for example after a withdrawal screen closes.
	    getBalenceInfo();
		super.onResume();
	   }
}
