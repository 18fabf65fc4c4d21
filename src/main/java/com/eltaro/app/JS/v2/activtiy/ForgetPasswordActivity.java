/*
 * Resets a forgotten password using a phone number, an SMS code and a new password. onCreate
 * builds a 120-second countdown and wires the rows and buttons to onClick, which dispatches to
 * getAuthCode, updatePwd, a focus change or the show/hide password toggle. getAuthCode validates
 * the phone, starts the countdown and requests an SMS. From onStart onward, an SMS broadcast
 * receiver writes incoming message text into the code field. updatePwd validates all three inputs
 * and posts the reset; on success it opens LoginActivity and deletes the stored login info.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.CheckUtil;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.Hint;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.PhoneWatcher;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.SMSBroadcastReceiver;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView check; // 密码校验提示信息的文本
	private EditText tel_num, smscode, password;
	private TimeCount time;
	private FrameLayout look_parent;
	private ImageView look, error_img;
	private Button getCode, submit;
	/**
	 * Tracks whether the password is shown in plain text; it starts false (hidden) and flips on
	 * each tap of look_parent.
	 */
	private boolean lookBool = false;
	/**
	 * Holds the last phone number read by getAuthCode; updatePwd reads the field again rather than
	 * using this value.
	 */
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);

		try {
			// Runs 120,000 ms in total with a tick every 1,000 ms, so the code button counts down
			// for two minutes.
			time = new TimeCount(120000, 1000);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "异常请检查数据", Toast.LENGTH_SHORT).show();
		}

		// init must run after setContentView, because it looks up views in the inflated layout.
		init();
	}

	/**
	 * 注册短信监听
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 回到本页时先注销上次注册的监听，只留一个，onDestroy 注销的就是它
		if (mSMSBroadcastReceiver != null) {
			this.unregisterReceiver(mSMSBroadcastReceiver);
		}
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();

		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Gives the receiver the highest priority, so it is among the first to get the ordered SMS
		// broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);

		this.registerReceiver(mSMSBroadcastReceiver, intentFilter);

		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

			@Override
			public void onReceived(String message) {
				// Runs for each received SMS and overwrites the code field with the message text
				// the receiver passes on.
				smscode.setText(message);
			}
		});
	}

	/**
	 * 取消注册
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mSMSBroadcastReceiver);
	}

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private SMSBroadcastReceiver mSMSBroadcastReceiver;

	/**
	 * 查找控件ID 以及 监听方法
	 */
	public void findId() {
		tel_num = (EditText) findViewById(R.id.tel_num);
		error_img = (ImageView) findViewById(R.id.error_img);

		password = (EditText) findViewById(R.id.password);
		look = (ImageView) findViewById(R.id.look_pwd);
		check = (TextView) findViewById(R.id.check_pwd);
		check.setOnClickListener(this);

		smscode = (EditText) findViewById(R.id.smscode);

		look_parent = (FrameLayout) findViewById(R.id.look_parent);
		getCode = (Button) findViewById(R.id.getcode_bt);

	}

	/**
	 * 生成控件
	 */
	public void init() {
		findId();
		getCode.setOnClickListener(this);
		// submit is looked up here rather than in findId; every other view that onClick uses is
		// bound in findId, which has to run first.
		submit = (Button) findViewById(R.id.subfmit);
		submit.setOnClickListener(this);
		// 密码行
		View pwd_row = findViewById(R.id.pwd_row);
		pwd_row.setOnClickListener(this);
		// 手机号码行
		View phone_row = findViewById(R.id.phone_row);
		phone_row.setOnClickListener(this);

		smscode.setOnClickListener(this);
		PhoneWatcher.textWatcher(tel_num, error_img);
		// 密码查看密码
		look_parent.setOnClickListener(this);

		PhoneWatcher.pwdWatcher(password, check);

	}

	// 更新密码
	public void updatePwd() {
		String newPwd = password.getText().toString().trim();
		
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			

			String phone = tel_num.getText().toString().trim();
			if (TextUtils.isEmpty(newPwd)) {
				Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (newPwd.length() < 6 || newPwd.length() > 18) {
				Toast.makeText(getApplicationContext(), "密码格式错误", Toast.LENGTH_SHORT).show();
			} else {

				// 验证手机号
				if (!CheckUtil.isMobileNO(phone)) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					String authCode = smscode.getText().toString().trim();
					if (TextUtils.isEmpty(authCode)) {
						Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();

					} else {
						Op.cs_rq_repwd.Builder op = Op.cs_rq_repwd.newBuilder();
						Data.repwd_info.Builder data = Data.repwd_info.newBuilder();
						data.setPhone(phone);
						// The code must be digits within int range; otherwise Integer.parseInt
						// throws NumberFormatException, and nothing here catches it.
						data.setSmscode(Integer.parseInt(authCode));
						data.setNewpwd(newPwd);
						op.setPbdata(data);
						byte[] result = op.build().toByteArray();
						HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.RE_PWD, result), new HttpUtil.CallBack() {

							@Override
							public void err(ProBuf proBuf) {
								Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void callback(ProBuf probuf) {
								if (probuf.getObj() instanceof Op.sc_code) {
									Op.sc_code acode = (Op.sc_code) probuf.getObj();
									System.out.println(acode.getReturncode().getReturncode());
									int code = acode.getReturncode().getReturncode();
									if (code == 1) {
										// 修改成功，回到登录界面
										Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(intent);
										// On success, LoginActivity is started, the saved login
										// record is cleared through LoginInfoDao and this screen
										// closes, in that order.
										new LoginInfoDao(getApplicationContext()).delete();
										finish();
									}
									// Code 5 clears the code_err text view; every code, including
									// 1 and 5, is then passed to Hint.hint.
									if (code==5) {
										((TextView)findViewById(R.id.code_err)).setText("");
									}
									Hint.hint(code, getApplicationContext());
								} else {
									// A reply that is not an sc_code is handled by err, which
									// shows the same failure toast as a request error.
									err(probuf);
								}
							}
						});
					}
				}
			}
		}
	}

	public void getAuthCode() {

		System.out.println("进入获取验证码方法");
		tel = tel_num.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();

		} else if (!CheckUtil.checkNumber(tel)) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// 开始计时
			time.start();
			// 发送获取验证码请求
			Op.cs_rq_sms.Builder op = Op.cs_rq_sms.newBuilder();
			Data.sms_code.Builder data = Data.sms_code.newBuilder();
			data.setPhone(tel);
			System.out.println(tel);
			op.setCode(data);
			op.setCodetype(1);
			byte[] result = op.build().toByteArray();
			HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.SMS_CODE, result), new HttpUtil.CallBack() {

				@Override
				public void callback(ProBuf probuf) {
					if (probuf.getObj() instanceof Op.sc_code) {
						Op.sc_code acode = (Op.sc_code) probuf.getObj();
						int code = acode.getReturncode().getReturncode();
						Hint.hint(code, getApplicationContext());
					} else {
						// A reply that is not an sc_code is routed to err, which shows a generic
						// failure toast.
						err(probuf);
					}
				}

				@Override
				public void err(ProBuf proBuf) {
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps on a row or field only move focus to the matching input; the two buttons run the
		// requests, and look_parent toggles password visibility.
		switch (v.getId()) {
		case R.id.pwd_row:
			password.requestFocus();
			break;
		case R.id.smscode:
			smscode.requestFocus();
			break;
		case R.id.phone_row:
			tel_num.requestFocus();
			break;
		case R.id.subfmit:
			updatePwd();
			break;
		case R.id.getcode_bt:
			getAuthCode();
			break;
		case R.id.check_pwd:
			password.requestFocus();
			break;
		case R.id.look_parent:
			lookBool = !lookBool;
			if (lookBool) {
				look.setImageResource(R.drawable.com_bth_view_sel);
				// 显示密码
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Both branches swap the transformation method and then set the selection to the
				// text length, so the caret sits after the last character.
				CharSequence text = password.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			} else {
				look.setImageResource(R.drawable.com_bth_view_def);
				// 隐藏密码
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				CharSequence text = password.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}

			}
			break;
		}
	}

	/**
	 * 获取验证码按钮的倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * When the countdown ends, the button becomes clickable again so a new code can be
		 * requested.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			getCode.setText("重新验证");
			getCode.setBackgroundResource(R.drawable.selector_login_btn);
			getCode.setTextColor(R.drawable.selector_login_text_color);
			getCode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button unclickable and shows the whole seconds left: 45,600 ms
			// remaining displays "45秒", because integer division drops the remainder.
			getCode.setClickable(false);
			getCode.setBackgroundResource(R.drawable.shape_evaluate_btn);
			getCode.setTextColor(Color.parseColor("#A2BCC7"));
			getCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
