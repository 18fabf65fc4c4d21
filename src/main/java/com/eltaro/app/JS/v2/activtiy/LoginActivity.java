/*
 * Runs the login screen: it prefills the phone and saved password from local storage, checks the
 * input, and posts a protobuf login request that carries the current location through HttpUtil.
 * The request body is the TECHNICIAN_LOGIN request code merged with the serialized cs_rq_login
 * bytes. The callback tells a result object (sc_loginrst) from an error-code object (sc_code). On
 * a result it stores the session in BaseApplication statics and local DAOs, then routes by the
 * account's state code. The login button is disabled while a request is pending and re-enabled on
 * each failure path. logout sends a similar message, and isServiceWork scans running services by
 * class name.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.Login;
import com.eltaro.app.JS.v2.bean.LonLat;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.dao.ProductDao;
import com.eltaro.app.JS.v2.dao.TokenDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.service.MsgService;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.Hint;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.NetworkUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.UToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class LoginActivity extends BaseActivity {
	private EditText username;
	private EditText password;
	private Button loginBtn;
	private View mPassWrong;
	/**
	 * Holds the trimmed phone and password of the latest attempt; the success callback reads them
	 * back to save credentials, so they must be set before the request is sent.
	 */
	private Login login = new Login();
	/**
	 * Created in onCreate and used there only to read the stored user's phone.
	 */
	private UserDao mDao = null;

	/**
	 * 进入程序的时候的获取本地登陆信息
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mDao = new UserDao(this);
		loginBtn = (Button) findViewById(R.id.btn_login);
		username = (EditText) findViewById(R.id.edt_login_user_name);
		password = (EditText) findViewById(R.id.edt_login_password);
		// 把登录信息读出来
		if ((mDao.findUser().phone) != null) {
			String phone = mDao.findUser().phone;

			username.setText(phone);

			LoginInfoDao loginInfoDao = new LoginInfoDao(this);
			Map<String, String> map = loginInfoDao.findLoginInfo();
			if (map.get("password") != null) {
				password.setText(map.get("password"));
			}

		}

		mPassWrong = findViewById(R.id.tv_password_wrong_tip);
		TextView forgetPwd = (TextView) findViewById(R.id.forgetPwd);// 忘记密码
		forgetPwd.setOnClickListener(new View.OnClickListener() {//点击事件
					@Override
					public void onClick(View v) {
						// Unlike register, this keeps the login screen in the back stack.
						Intent intent = new Intent(getApplicationContext(),ForgetPasswordActivity.class);
						startActivity(intent);
					}
				});

	}

	/**
	 * 注册
	 * 
	 * @param v
	 */
	public void register(View v) {
		// Opens registration with a bean extra of "11" and finishes this screen, so it is no
		// longer in the back stack.
		Intent intent = new Intent(this, RegisterMainActivity.class);
		intent.putExtra("bean", "11");
		startActivity(intent);
		finish();
	}

	/**
	 * 登陆
	 * 
	 * @param v
	 */
	public void login(View v) {
		/* 清空token */
		BaseApplication.TOKEN = "";

		// 如果有网络就开始联网
		if (NetworkUtil.checkNetWork(this) != 0) {
			// A nonzero checkNetWork result counts as connected; the button is disabled so a
			// second tap cannot send a duplicate request, and each rejecting branch below restores
			// its label and enables it again.
			loginBtn.setText("正在登录...");
			loginBtn.setEnabled(false);

			mPassWrong.setVisibility(View.INVISIBLE);

			// Trimmed values go into the shared login field so the callback can persist exactly
			// what was sent.
			login.username = username.getText().toString().trim();
			login.password = password.getText().toString().trim();

			if (TextUtils.isEmpty(login.username)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
				loginBtn.setText("登 录");
				loginBtn.setEnabled(true);
				return;
			} else if (login.username.length() != 11) {
				// The phone must be exactly 11 characters; e.g. a 10-character entry gets this
				// toast, and no request is sent because the if-chain ends the method.
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
				loginBtn.setText("登 录");
				loginBtn.setEnabled(true);
			} else if (TextUtils.isEmpty(login.password)) {
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				loginBtn.setText("登 录");
				loginBtn.setEnabled(true);
				return;
			} else {
				/** 用户登录接口 */
				Op.cs_rq_login.Builder op = Op.cs_rq_login.newBuilder();
				Data.login_info.Builder data = Data.login_info.newBuilder();

				data.setPhone(login.username);
				data.setPwd(login.password);

				Data.location_info.Builder location = Data.location_info
						.newBuilder();

				// The location block carries whatever UID is currently in BaseApplication; the
				// success callback replaces it with the id the server returns.
				location.setUid(BaseApplication.UID);// uid
				LonLat lonlat = BaseApplication.lonlat;

				// An exception while setting coordinates is only logged, and building the request
				// continues.
				try {
					location.setEAngle(lonlat.Longi);// 经度
					location.setNAngle(lonlat.Lati);// 纬度
				} catch (Exception e) {
					e.printStackTrace();

				}

				// An empty or null city or address falls back to a fixed default string, so these
				// location fields are never sent empty.
				if (!TextUtils.isEmpty(lonlat.city)) {
					location.setCity(lonlat.city);// 城市
				} else {
					location.setCity("广州");
				}

				if (!TextUtils.isEmpty(lonlat.address)) {
					location.setArea(lonlat.address);// 地区
				} else {
					location.setArea("广州");
				}
				data.setLocation(location);
				op.setPbdata(data);
				// The serialized message is prefixed with the request code by byteMerger and
				// posted to ContantsUtil.REG; logout uses the same endpoint with its own code.
				byte[] result = op.build().toByteArray();

				HttpUtil.request(ContantsUtil.REG, "post",
						ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.TECHNICIAN_LOGIN, result),
						new HttpUtil.CallBack() {
							// 回调函数
					@Override
					public void callback(ProBuf probuf) {
						// 如果产生的对象是sc_loginrst的实例
						if (probuf.getObj() instanceof Op.sc_loginrst) {
							// Success path: the returned user and servant info become the app-wide
							// session, and UID is taken from the servant record's id.
							Op.sc_loginrst op = (Op.sc_loginrst) probuf.getObj();

							BaseApplication.userInfo = op.getUinfo();
							BaseApplication.servantInfo = op.getSinfo();
							BaseApplication.UID = "";
							BaseApplication.UID = op.getSinfo().getSrinfo()
									.getId();

							/** 保存token */
							TokenDao tDao = new TokenDao(getBaseContext());
							// The token is kept both in memory and in TokenDao, so later requests
							// and later launches can use it.
							BaseApplication.TOKEN = op.getToken();

							tDao.addToken(op.getToken());

							loginBtn.setText("登 录");
							loginBtn.setEnabled(true);

							/** 保存个人信息在数据库 */
							UserDao dao = new UserDao(getApplicationContext());
							// Clears the previous account's local rows (user, cart list, labels,
							// experience, bank cards) before writing the new ones; a failure is
							// only logged so the rest of the save still runs.
							try {
								dao.delete();

								dao.delCart();
								dao.delete();
								dao.delLbl();
								dao.delEx();
								dao.deleteBankCard();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Filled field by field from the servant record and published to
							// BaseApplication.user only after its lists are built.
							User user = new User();

							user.uid = op.getSinfo().getSrinfo().getId();
							user.name = op.getSinfo().getSrinfo().getName();
							user.flag = op.getSinfo().getSrinfo().getFlag();
							user.state = op.getSinfo().getSrinfo().getState();
							user.lot = op.getSinfo().getSrinfo().getLot();
							user.lon = op.getSinfo().getSrinfo().getLon();
							user.volume = (int) op.getSinfo().getSrinfo()
									.getCmvol();
							user.score = op.getSinfo().getSrinfo()
									.getScore();
							user.price = op.getSinfo().getSrinfo()
									.getPrice();
							user.gender = op.getSinfo().getSrinfo()
									.getGender();
							user.address = op.getSinfo().getSrinfo()
									.getAddress();
							user.phone = op.getSinfo().getSrinfo().getPhone();
							user.selfdesc = op.getSinfo().getSrinfo()
									.getSelfdesc();
							user.workage = op.getSinfo().getSrinfo()// 工作年限
									.getWorkage();
							user.realname = op.getSinfo().getSrinfo()
									.getRealname();
							user.age = op.getSinfo().getSrinfo().getAge();
							user.timekeep = op.getSinfo().getSrinfo()
									.getTimekeep();

							// 获取银行卡并保存
							user.bankcard = op.getSinfo().getBankcard();
							dao.addBankCard(user.bankcard);

							user.avatar = op.getSinfo().getSrinfo().getAvatar();
							
							dao.updateInfo(user.workage);
							dao.updateInfo(user.selfdesc);
							// Only the listed fields go into the stored profile row; the others
							// stay in the in-memory User.
							dao.add(user.uid, user.name, user.workage,
									user.phone, user.address, user.selfdesc,
									user.avatar, user.score, user.volume);

							

							// Start and end times are multiplied by 1000 before formatting, so a
							// value of 1 is passed as 1000; with zero records insertEx still
							// receives an empty list.
							int wklistCount = op.getSinfo().getWklistCount();
							user.wklist = new ArrayList<>();
							
							//experience可能为空，作下判断
							List<Experience> wk = new ArrayList<Experience>();
							if (wklistCount != 0) {
								for (int k = 0; k < wklistCount; k++) {
									Data.worksrd_info wklist = op.getSinfo()
											.getWklist(k);
									Experience experience = new Experience();

									experience.stime = JsV2Hepler
											.getDateToStr(wklist.getWorktime() * 1000L);
									experience.address = wklist.getWorkname();
									experience.dept = wklist.getPost();
									experience.etime = JsV2Hepler
											.getDateToStr(wklist
													.getWorktimeend() * 1000L);
									wk.add(experience);
									user.wklist.add(experience);

								}
							}
							dao.insertEx(wk);

							// Copies category strings in order; with none, an empty list is passed
							// to insertCart.
							int calistCount = op.getSinfo().getCalistCount();
							user.calist = new ArrayList<>();
							for (int i = 0; i < calistCount; i++) {
								String calist = op.getSinfo().getCalist(i);

								user.calist.add(calist);
							}
							dao.insertCart(user.calist);

							user.taglist = new ArrayList<>();
							// Tags are inserted only when at least one is present, so an account
							// without tags keeps the label table as cleared above.
							if (op.getSinfo().getTaglistList().size() != 0) {

								for (int j = 0; j < op.getSinfo()
										.getTaglistList().size(); j++) {
									String taglist = op.getSinfo()
											.getTaglist(j);

									user.taglist.add(taglist);
								}
								if (user.taglist.size() != 0) {
									dao.insertlbl(user.taglist);
								}
							}
							BaseApplication.user = user;

							String address = op.getSinfo().getSrinfo()
									.getAddress();

							// Only a non-empty address is passed to JsV2Hepler.reversecode.
							if (!TextUtils.isEmpty(address)) {
								JsV2Hepler.reversecode(address);
							}
							LoginInfoDao loginInfoDao = new LoginInfoDao(
									getApplicationContext());
							// Saves the phone and password that were sent; onCreate reads them to
							// prefill the form next time.
							loginInfoDao.add(login.username, login.password);
							int state = op.getSinfo().getSrinfo().getState();
							Intent intent = null;
							//开启服务
							try {
								// MsgService is started before routing; a failure to start it is
								// logged and does not stop the login.
								startService(new Intent(LoginActivity.this,MsgService.class));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// 根据审核状态跳转到对应页面
							switch (state) {
							// States 0, 1, 9 and 14 open RegisterStep1Activity, 2 and 10
							// RegisterStep3Activity, 3 and 11 RegisterStep2Activity, 7 and 12
							// RegisterStep4Activity, 4 to 6 ExaminePassActivity and 8
							// LeftActivity; 9 to 12 and 14 also pass isRejected=true. State 13
							// only shows a toast and leaves intent null, as does any unlisted
							// value.
							case 0:
								intent = new Intent(LoginActivity.this,
										RegisterStep1Activity.class);
								break;
							case 1:
								intent = new Intent(LoginActivity.this,
										RegisterStep1Activity.class);
								break;
							case 2:
								intent = new Intent(LoginActivity.this,
										RegisterStep3Activity.class);
								break;
							case 3:
								intent = new Intent(LoginActivity.this,
										RegisterStep2Activity.class);
								break;
							case 4:
								intent = new Intent(LoginActivity.this,
										ExaminePassActivity.class);
								break;
							case 5:
								intent = new Intent(LoginActivity.this,
										ExaminePassActivity.class);
								break;
							case 6:
								intent = new Intent(LoginActivity.this,
										ExaminePassActivity.class);
								break;
							case 7:
								intent = new Intent(LoginActivity.this,
										RegisterStep4Activity.class);
								break;
							case 8:
								intent = new Intent(LoginActivity.this,
										LeftActivity.class);
								break;
							case 9:
								intent = new Intent(LoginActivity.this,
										RegisterStep1Activity.class);
								intent.putExtra("isRejected", true);
								break;
							case 10:
								intent = new Intent(LoginActivity.this,
										RegisterStep3Activity.class);
								intent.putExtra("isRejected", true);
								break;
							case 11:
								intent = new Intent(LoginActivity.this,
										RegisterStep2Activity.class);
								intent.putExtra("isRejected", true);
								break;
							case 12:
								intent = new Intent(LoginActivity.this,
										RegisterStep4Activity.class);
								intent.putExtra("isRejected", true);
								break;
							case 13:
								Toast
										.makeText(
												LoginActivity.this,
												"非常抱歉，您的账号已被停止使用，若要恢复账号，请联系客服:020-00000000",
												Toast.LENGTH_LONG).show();
								break;
							case 14:
								intent = new Intent(LoginActivity.this,RegisterStep1Activity.class);
								intent.putExtra("isRejected", true);
								break;
							}

							// 保存技能
							ProductDao proDao = new ProductDao(mCtx);
							// The product table is emptied and refilled from svprdsList on every
							// successful reply, whatever the state, so it holds only the account
							// just logged in.
							proDao.deleteAll();
							for (Data.servant_product_info proInfo: op.getSinfo()
									.getSvprdsList()) {
								proDao.addPro(
										proInfo.getId(),// 技能id
										(int) proInfo.getPricingunit(),// 单位
										proInfo.getPricingbase(),// 底价
										proInfo.getDesctxt(),// 简介
										proInfo.getName(),// 技能名字
										proInfo.getPrice(),// 技能单价
										proInfo.getUid(),// uid
										proInfo.getImgurl()// 服务图
								);
							}
							// Only a routed state shows the success toast and closes this screen;
							// otherwise the user stays here with the button already re-enabled.
							if (intent != null) {
								Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT)
										.show();
								startActivity(intent);
								finish();
							}
						} else if (probuf.getObj() instanceof Op.sc_code) {
							// Error path: the button is re-enabled and the code goes to Hint.hint;
							// code 0 also shows a network toast, and 9 shows the mPassWrong view
							// hidden at the start of login.
							loginBtn.setText("登 录");
							loginBtn.setEnabled(true);
							Op.sc_code op = (Op.sc_code) probuf.getObj();

							int code = op.getReturncode().getReturncode();
							Hint.hint(code, getApplicationContext());

							switch (op.getReturncode().getReturncode()) {
							case 0:
								Toast.makeText(LoginActivity.this, "网络连接失败，请重新连接",
										Toast.LENGTH_SHORT).show();
								break;
							case 9:
								mPassWrong.setVisibility(View.VISIBLE);
								break;

							}

						}

					}

					@Override
					public void err(ProBuf proBuf) {
						// Transport failure: label and enabled state are restored so the user can
						// retry.
						loginBtn.setText("登 录");
						Toast.makeText(getApplicationContext(), "服务器连接失败",
								Toast.LENGTH_SHORT).show();
						loginBtn.setEnabled(true);
					}
				});

			}
		} else {
			UToast.show(getApplicationContext(), "没有网络连接");

		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@Override
	public void back(View v) {
		this.finish();
	}

	// 监听返回键按下
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens WelcomeActivity with isSkip=true and finishes this screen; the key event is
		// still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("isSkip", true);
			startActivity(intent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用户注销接口
	 * 
	 */
	public void logout() {
		// Builds a logout message with the current location, sending empty strings for a null city
		// or address, plus the stored user's phone; if reading the phone throws, an empty phone is
		// sent.
		Op.cs_rq_logout.Builder op = Op.cs_rq_logout.newBuilder();
		Data.logout_info.Builder data = Data.logout_info.newBuilder();

		Data.location_info.Builder location = Data.location_info.newBuilder();
		LonLat lonlat = BaseApplication.lonlat;

		if (lonlat.city != null) {
			location.setCity(lonlat.city);
		} else {
			location.setCity("");
		}

		if (lonlat.address != null) {
			location.setArea(lonlat.address);
		} else {
			location.setArea("");
		}
		location.setEAngle(lonlat.Longi);
		location.setNAngle(lonlat.Lati);

		data.setLocation(location);
		try {
			data.setPhone(new UserDao(this).findUser().phone);
		} catch (Exception e) {
			data.setPhone("");
		}

		op.setPbdata(data);
		op.setPbdata(data);
		byte[] result = op.build().toByteArray();

		// An sc_code reply only goes through Hint.hint; any other reply object is ignored, and a
		// transport error shows a toast.
		HttpUtil.request(ContantsUtil.REG, "post",
				ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.LOGOUT, result),
				new HttpUtil.CallBack() {

					@Override
					public void callback(ProBuf probuf) {
						if (probuf.getObj() instanceof Op.sc_code) {

							Op.sc_code op = (Op.sc_code) probuf.getObj();

							int code = op.getReturncode().getReturncode();
							Hint.hint(code, getApplicationContext());

						}
					}

					@Override
					public void err(ProBuf proBuf) {
						Toast.makeText(getApplicationContext(), "注销失败",
								Toast.LENGTH_SHORT).show();
					}
				}

		);

	}

	// 判断服务是否开启
	public boolean isServiceWork(Context mContext, String serviceName) {
		// True when any of up to 40 running services reported by ActivityManager has exactly the
		// given class name; an empty list returns false.
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	public void protocol(View v) {
		// Opens ProtocolActivity on top of this screen without finishing it.
		Intent intent = new Intent(getApplicationContext(),ProtocolActivity.class);
		startActivity(intent);
	}

}
