/*
 * Collects a bank choice and a 19-digit card number as the fourth registration step and submits
 * them. onCreate reads isRejected, draws the step indicator and fills the bank spinner. onComfirm
 * validates through choice(), which also stores bank and cardNum in fields, then posts a protobuf
 * request and, on return code 1, opens ExamineActivity and finishes. save() sends the same stored
 * fields under the UPDATE_MONEY request code and only toasts on success, so it depends on choice()
 * having filled them first.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

public class RegisterStep4Activity extends BaseActivity {
	private EditText mBankCard;//设置银行卡号  
	/**
	 * Set by choice() and read by save and onComfirm.
	 */
	String bank;
	String cardNum;
	private Spinner mBank;
	private View  mIndicatorView;
	/**
	 * From the isRejected intent extra; sent as isreject 1 or 0.
	 */
	private boolean isRejected = false;//是否被拒绝
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resigter_step4);
		mIndicatorView = findViewById(R.id.view_in);
		mBankCard = (EditText) findViewById(R.id.tv_bank_card);
		isRejected = getIntent().getBooleanExtra("isRejected", false);
		setIndicator(mIndicatorView);
		setSpinner();
		Toast.makeText(this, "请填上您的收款方式", Toast.LENGTH_SHORT).show();
	}

	public void setSpinner(){
		mBank = (Spinner) findViewById(R.id.sp_bank);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.entries_bank, R.layout.spinner_item);
		// 指定用于选择列表时所用的布局时
		adapter.setDropDownViewResource(R.layout.spinner_item);
		mBank.setAdapter(adapter);
	}
	
	private void setIndicator(View view) {
		Op.sc_servant_info servantInfo = BaseApplication.servantInfo;
		// Without servant info the indicator keeps its layout look.
		if (null == servantInfo)
			return;
		List<ImageView> imgs = new ArrayList<ImageView>();
		ImageView step1Iv = (ImageView) view.findViewById(R.id.iv_step1);
		ImageView step2Iv = (ImageView) view.findViewById(R.id.iv_step2);
		ImageView step3Iv = (ImageView) view.findViewById(R.id.iv_step3);
		ImageView step4Iv = (ImageView) view.findViewById(R.id.iv_step4);
		imgs.add(step1Iv);
		imgs.add(step2Iv);
		imgs.add(step3Iv);
		imgs.add(step4Iv);

		List<TextView> tvs = new ArrayList<TextView>();
		TextView step1Tv = (TextView) view.findViewById(R.id.tv_step1);
		TextView step2Tv = (TextView) view.findViewById(R.id.tv_step2);
		TextView step3Tv = (TextView) view.findViewById(R.id.tv_step3);
		TextView step4Tv = (TextView) view.findViewById(R.id.tv_step4);
		tvs.add(step1Tv);
		tvs.add(step2Tv);
		tvs.add(step3Tv);
		tvs.add(step4Tv);

		Drawable complete = getResources().getDrawable(
				R.drawable.icon_complete);
		// Steps 1 to 3 get the complete icon and enabled labels; step 4 is left as the layout has
		// it.
		for (int i = 0; i < 4; i++) {
			if (i < 3) {
				imgs.get(i).setBackground(complete);
				tvs.get(i).setEnabled(true);
			} else if (i > 3) {
				imgs.get(i).setEnabled(false);
				tvs.get(i).setEnabled(true);
			}
		}
		if(null != BaseApplication.servantInfo ){
			int state = BaseApplication.servantInfo.getSrinfo().getState();
			// A server state of 0 to 2 disables that step's icon.
			if(state < 3)
				imgs.get(state).setEnabled(false);
		}

	}
	
	public boolean choice(){
		bank = mBank.getSelectedItem().toString().trim();
		boolean result = false;
		// "请选择银行" is the spinner's placeholder entry and counts as no bank.
		if(bank==null||"".equals(bank)||"请选择银行".equals(bank)){
			Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
		}else{
			
			cardNum = mBankCard.getText().toString().trim();
			if("".equals(cardNum)||cardNum==null){
				Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
			}
			else{
				// Exactly 19 digits and nothing else; a 16-digit number or one with spaces fails.
				String reg="^\\d{19}$";
				if(!cardNum.matches(reg)){
					Toast.makeText(this, "请填写正确的银行卡号", Toast.LENGTH_SHORT).show();
				}
				else{
					result = true;
				}
			}
		}
		
		// True only when a bank is chosen and the card matches; each failure shows its own toast
		// and returns false.
		return result;
	}
	
	public void save(){
		
		Op.cs_wallets.Builder op = Op.cs_wallets.newBuilder();
		String uid = BaseApplication.UID;
		op.setUid(uid);
		op.setBankcard(cardNum);
		op.setBank(bank);
		byte[] result = op.build().toByteArray();
		// Posts to the SERVANT endpoint rather than REG, using the UPDATE_MONEY request code.
		HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATE_MONEY,
				result), new HttpUtil.CallBack() {
			
			@Override
			public void err(ProBuf probuf) {
				
				
			}
			
			@Override
			public void callback(ProBuf probuf) {
				if(probuf.getObj() instanceof Op.sc_code){
					 Op.sc_code acode =(Op.sc_code)probuf.getObj();
					 System.out.println("返回码"+acode.getReturncode().getReturncode());
					 if(acode.getReturncode().getReturncode()==1){
						 Toast.makeText(mCtx, "提交成功", Toast.LENGTH_SHORT).show();
					 }
					
				}else{
					// A reply that is not sc_code goes to err, which does nothing here.
					this.err(probuf);
				}
				
			}
		});
		
		
	}
	
	//返回上一页按钮
	@Override
	public void back(View v) {
		// Opens step 3 again and finishes this screen.
		Intent intent = new Intent(this, RegisterStep3Activity.class);
		startActivity(intent);
		finish();
	}
	//确定银行信息
	public void onComfirm(View v){
		
		// choice() must run first, since it fills bank and cardNum read just below.
		if(choice()==true){
			Op.cs_recmoney.Builder op = Op.cs_recmoney.newBuilder();
			op.setBank(bank);
			op.setBankcard(cardNum);
			if(isRejected){
				op.setIsreject(1);
			} else {
				op.setIsreject(0);
			}
			System.out.println(BaseApplication.UID);
			op.setUid(BaseApplication.UID);
			byte[] resualt = op.build().toByteArray();
			System.out.println(bank);
			HttpUtil.request(ContantsUtil.REG, "post", 
					ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.RECMONEYWAY, resualt), new HttpUtil.CallBack() {
						
						@Override
						public void err(ProBuf proBuf) {
							
							
						}
						
						@Override
						public void callback(ProBuf proBuf) {
							
							if(proBuf.getObj() instanceof Op.sc_code){
								Op.sc_code code = (Op.sc_code)proBuf.getObj();
								
								  // Both branches open ExamineActivity, so isRejected here only
								  // changes the isreject value sent.
								  if(code.getReturncode().getReturncode() ==1){
									  Toast.makeText(RegisterStep4Activity.this, "提交成功", Toast.LENGTH_SHORT).show();
									  if(isRejected){//如果是被拒绝的话，转向详情界面
											Intent intent = new Intent(getApplicationContext(), ExamineActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(RegisterStep4Activity.this, ExamineActivity.class);
											startActivity(intent);
									}
									  finish();
								  }
								  else{
									  // Any other code is shown in a toast and the screen stays
									  // open.
									  Toast.makeText(RegisterStep4Activity.this, 
											  			"提交出错：" + code.getReturncode().getReturncode(), 
											  			Toast.LENGTH_SHORT).show();
								  }
							}
						}
					});
		}
		
	}

}
