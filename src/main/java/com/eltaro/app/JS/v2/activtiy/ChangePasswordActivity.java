/*
 * Sets a new password for a phone number. onCreate takes the phone and SMS code from the tel and
 * authCode intent extras, and the submit button runs updatePwd. updatePwd requires both fields to
 * be filled and equal, then sends a repwd_info wrapped in cs_rq_repwd to the REG endpoint under
 * RE_PWD. On return code 1 the login screen opens and the saved login info is deleted, and
 * Hint.hint reports each returned code.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.Hint;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 修改密码
 *
 */
public class ChangePasswordActivity extends BaseActivity{
	
	private String phone;
	private EditText pwd;
	private EditText twoPwd;
	private String newPwd;
	private String confPwd = "";
	private String authCode;
	private Button submit;
	private TextView error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android refuses window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		Intent intent = getIntent();
		phone = intent.getStringExtra("tel");
		authCode = intent.getStringExtra("authCode");
		init();	
	}
	
	public void init() {
		error = (TextView) findViewById(R.id.error);
		submit = (Button) findViewById(R.id.sumbit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePwd();				
			}
		});
	}
	
	public void updatePwd() {
		pwd = (EditText) findViewById(R.id.newPwd);
		twoPwd = (EditText) findViewById(R.id.confPwd);
		newPwd = pwd.getText().toString().trim();
		confPwd = twoPwd.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(getApplicationContext(),"密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(confPwd)) {
			Toast.makeText(getApplicationContext(),"确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(confPwd)) {
			// A mismatch shows the error view instead of a toast; the next matching submit hides
			// it again.
			error.setVisibility(View.VISIBLE);
		} else {
			error.setVisibility(View.INVISIBLE);
			Op.cs_rq_repwd.Builder op = Op.cs_rq_repwd.newBuilder();
			Data.repwd_info.Builder data = Data.repwd_info.newBuilder();
			data.setPhone(phone);
			// authCode must hold a decimal integer, because parseInt throws NumberFormatException
			// on null or non-digit text before any request is sent.
			data.setSmscode(Integer.parseInt(authCode));
			data.setNewpwd(newPwd);
			op.setPbdata(data);

			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.REG,"post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.RE_PWD, result),new HttpUtil.CallBack() {
				
				@Override
				public void err(ProBuf proBuf) {
					Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void callback(ProBuf probuf) {
					if(probuf.getObj() instanceof Op.sc_code){
						Op.sc_code acode = (Op.sc_code) probuf.getObj();
						System.out.println(acode.getReturncode().getReturncode());
						int code = acode.getReturncode().getReturncode();
						// Hint.hint below still runs after this branch, so it sees every code,
						// success included.
						if(code == 1){
							Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
							startActivity(intent);
							new LoginInfoDao(getApplicationContext()).delete();
							finish();
						}
						Hint.hint(code,getApplicationContext());
					}else{
						// Any response that is not an sc_code gets the same failure toast as a
						// transport error.
						err(probuf);
					}
				}
			});
		}
	}

	@Override
	public void back(View view) {
		finish();
	}
}
