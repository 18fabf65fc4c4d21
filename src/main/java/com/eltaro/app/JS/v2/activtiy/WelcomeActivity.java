/*
 * Shows the welcome screen and sends first-time users to GuideActivity. Otherwise it shows a
 * splash image that a background thread hides after two seconds through mHandler, which then
 * checks for an update at Constants.UPDATE_URL. The login button calls checkLogined, which either
 * opens LoginActivity or sends the stored phone and password as a protobuf login request. A
 * successful reply fills BaseApplication's shared static fields (token, user and servant info,
 * UID, score, volume), refills the ProductDao table, and opens LeftActivity or LoginActivity
 * depending on the servant state. Back presses go through exit, which needs two presses within two
 * seconds.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.dao.ProductDao;
import com.eltaro.app.JS.v2.dao.TokenDao;
import com.eltaro.app.JS.v2.dao.VersionDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.service.MsgService;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.v2.util.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

import org.apache.http.Header;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Created during construction on the UI thread, so it handles messages on the main looper and
	 * may change views; message what == 1 comes only from the splash thread in onCreate.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 1) {
				mImg.setVisibility(View.GONE);
				isUpdated();

			}

			return false;
		}
	});
	private ImageView mImg;
	private Button loginBtn;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		VersionDao vDao = new VersionDao(this);
		// After starting the guide and calling finish, onCreate still runs to the end, so the
		// views below are still looked up, and firstIn marks the guide as seen for the next
		// launch.
		if (!vDao.isFirstIn()) {
			Intent intent = new Intent(this,GuideActivity.class);
			startActivity(intent);
			finish();
			vDao.firstIn();
		}
		mImg = (ImageView) findViewById(R.id.iv_defoult);
		// A caller passing isSkip=true hides the splash at once, and the update check then does
		// not run, because only the delayed message calls isUpdated.
		if (getIntent().getBooleanExtra("isSkip", false)) {
			mImg.setVisibility(View.GONE);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The 2000 ms sleep is how long the splash stays up; the result is posted
						// to mHandler rather than touching mImg here, since views may only change
						// on the UI thread.
						Thread.sleep(2000);
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		loginBtn = (Button) findViewById(R.id.btn_login_wel);

	}

	public void onLogin(View v) {

		checkLogined();

	}

	public void onRegister(View v) {

		Intent intent = new Intent(this, RegisterMainActivity.class);
		startActivity(intent);

	}

	/**
	 * 检查更新
	 */
	public void isUpdated() {
		// Captured by the anonymous handler, filled with the server's version and url, and passed
		// to UpdateManager, whose checkUpdate decides what to show.
		final HashMap<String, String> map = new HashMap<String, String>();
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a 200 reply whose JSON has both version and url reaches checkUpdate; a
				// missing key throws and is only logged, and onFailure does nothing, so the
				// welcome screen simply stays.
				if (statusCode == 200) {
					try {
						String json = new String(responseBody, "UTF-8");
						JSONObject jsonObject = new JSONObject(json);
						String version = jsonObject.getString("version");

						String url = jsonObject.getString("url");

						map.put("version", version);
						map.put("url", url);
						UpdateManager updateManager = new UpdateManager(
								WelcomeActivity.this, map);

						updateManager.checkUpdate();
					} catch (Exception e) {

						e.printStackTrace();

					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		};
		client.post(Constants.UPDATE_URL, handler);
	}

	/**
	 * 验证用户是否已登录，若已登录连入服务器
	 */
	public void checkLogined() {
		// Not logged in, or stored info missing phone or password, leads to LoginActivity; only
		// complete stored credentials trigger the network login.
		if (BaseApplication.isLogined()) {// 已登录过
			Map<String, String> map = new LoginInfoDao(this).findLoginInfo();
			if (map.size() == 0 || map.get("phone") == null
					|| map.get("password") == null) {// 本地登录信息为空
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				loginBtn.setText("正在登录...");
				// Builds cs_rq_login around login_info (phone, password, and location from
				// BaseApplication.lonlat); byteMerger prefixes the bytes with the TECHNICIAN_LOGIN
				// request code before they are posted to ContantsUtil.REG.
				Op.cs_rq_login.Builder op = Op.cs_rq_login.newBuilder();
				Data.login_info.Builder loginInfo = Data.login_info.newBuilder();
				loginInfo.setPhone(map.get("phone"));
				loginInfo.setPwd(map.get("password"));

				Data.location_info.Builder locationInfo = Data.location_info
						.newBuilder();

				locationInfo.setEAngle(BaseApplication.lonlat.Longi);
				locationInfo.setNAngle(BaseApplication.lonlat.Lati);
				loginInfo.setLocation(locationInfo);
				op.setPbdata(loginInfo);
				System.out.println("经纬度：" + locationInfo);
				byte[] resualt = op.build().toByteArray();
				HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil
						.byteMerger(ContantsUtil.Request_Code.TECHNICIAN_LOGIN, resualt),
						new HttpUtil.CallBack() {

							@Override
							public void err(ProBuf proBuf) {
								loginBtn.setText("登 录");
								Toast.makeText(getBaseContext(), "服务器连接失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void callback(ProBuf proBuf) {
								loginBtn.setText("登 录");
								loginBtn.setEnabled(true);
								// Any reply type other than sc_loginrst sends the user to
								// LoginActivity; for sc_loginrst, navigation happens only inside
								// the getSinfo() != null branch.
								if (proBuf.getObj() instanceof Op.sc_loginrst) {

									Op.sc_loginrst op = (Op.sc_loginrst) proBuf
											.getObj();
									TokenDao tDao = new TokenDao(
											getBaseContext());
									// The token is stored in TokenDao only when non-empty;
									// BaseApplication.TOKEN takes the reply's token either way.
									if (!TextUtils.isEmpty(op.getToken())) {
										tDao.addToken(op.getToken());
										BaseApplication.TOKEN = op.getToken();
									}
									BaseApplication.userInfo = op.getUinfo();
									BaseApplication.TOKEN = op.getToken();
									BaseApplication.servantInfo = op.getSinfo();
									if (op.getSinfo() != null) {
										
										ProductDao proDao = new ProductDao(
												mCtx);

										// Cleared before the loop so the local product table
										// matches exactly this reply's list; products with an
										// empty imgurl are not stored.
										proDao.deleteAll();

										for (Data.servant_product_info proInfo : op
												.getSinfo().getSvprdsList()) {

											if (!"".equals(proInfo.getImgurl())) {

												proDao.addPro(
														proInfo.getId(),
														(int) proInfo
																.getPricingunit(),
														proInfo.getPricingbase(),
														proInfo.getDesctxt(),
														proInfo.getName(),
														proInfo.getPrice(),
														proInfo.getUid(),
														proInfo.getImgurl());
											}

										}
										// UID, score and volume are global state read by other
										// screens; WidthdrawalActivity, for example, looks up its
										// bank record by BaseApplication.UID.
										BaseApplication.UID = op.getSinfo()
												.getSrinfo().getId();
										BaseApplication.user.score = op
												.getSinfo().getSrinfo()
												.getScore();
										BaseApplication.user.volume = (int) op
												.getSinfo().getSrinfo()
												.getCmvol();
										String address = op.getSinfo()
												.getSrinfo().getAddress();
										if (!TextUtils.isEmpty(address)) {
											JsV2Hepler.reversecode(address);
										}
										Intent intent;
										// Only state 8 opens LeftActivity and starts MsgService;
										// any other state returns to LoginActivity.
										if (op.getSinfo().getSrinfo()
												.getState() == 8) {
											intent = new Intent(
													WelcomeActivity.this,
													LeftActivity.class);
											startService(new Intent(
													WelcomeActivity.this,
													MsgService.class));
										} else {
											intent = new Intent(
													WelcomeActivity.this,
													LoginActivity.class);
										}
										startActivity(intent);
										finish();
										return;
									}
								} else {
									Intent intent = new Intent(
											WelcomeActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
									return;
								}
							}

						});
			}
		} else {// 未登录过，跳转到登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Time of the last back press that showed the prompt; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;// 退出应用标志

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for the back key, so exit alone decides what a back press
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void exit() {
		// Example: exitTime 0, press at 10000 ms shows the toast and sets exitTime to 10000; a
		// press at 11500 (gap 1500) leaves; a press at 12500 instead would show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();

		} else {

			// As task root the activity is kept alive and the task goes to the background;
			// otherwise finish returns to the activity beneath.
			if (isTaskRoot()) {
				// 退到后台
				this.moveTaskToBack(false);
			} else {
				// 关闭界面
				finish();

			}

		}

	}
}
