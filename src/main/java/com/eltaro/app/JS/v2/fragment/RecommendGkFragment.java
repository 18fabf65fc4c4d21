/*
 * Lets the user recommend the app to someone, either by SMS to a typed or picked phone number or
 * by sharing a short link through WeChat (chat or timeline) or Weibo. When the view is created it
 * inflates the layout, wires every button to onClick, starts an asynchronous short-link request
 * and registers the WeChat API. All share paths read the link from mShortUrl, which stays empty
 * until a short-link response arrives. The SMS path fetches the link again, then checks the number
 * and sends; a broadcast receiver held in mSentReceiver reports the result. That receiver is
 * unregistered when a result arrives, when another send starts, or when the fragment is destroyed.
 */
package com.eltaro.app.JS.v2.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.ComfirmActivity;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.CheckUtil;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecommendGkFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private EditText mNumber;
	private ImageView mTo_contact;
	private Button enter_intro;
	/**
	 * 微博分享平台
	 */
	private static final String REDIRECT_URL = "http://web.shop.example/to-project-order.html";
	/**
	 * Permission list handed to AuthInfo in weiboAuth together with REDIRECT_URL.
	 */
	private static final String SCOPE = ""
			+ "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private AuthInfo mAuthInfo;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	private ImageView friends, wechat;

	IWeiboShareAPI mWeiboShareAPI;
	private IWXAPI wxApi;
	private ImageView weibo;
	/**
	 * Empty until a short-link request succeeds; written by the handlers in getShortUrl and
	 * checkandsend, read by sendMsg, wechatShare and weibo.
	 */
	private String mShortUrl = "";
	/** 等待短信发送结果的接收器，收到结果、再次发送或页面销毁时注销 */
	private BroadcastReceiver mSentReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment host attaches the returned view.
		mView = View.inflate(getActivity(), R.layout.fragment_reword_opp_gk,
				null);
		initView();
		// The response comes back later, so a share tapped before it arrives still sees an empty
		// mShortUrl.
		getShortUrl();
		wxApi = WXAPIFactory.createWXAPI(getActivity(), ContantsUtil.WX_APP_ID,
				true);
		wxApi.registerApp(ContantsUtil.WX_APP_ID);
		return mView;
	}

	private void initView() {
		mNumber = (EditText) mView.findViewById(R.id.edt_num);
		mTo_contact = (ImageView) mView.findViewById(R.id.get_contact);
		enter_intro = (Button) mView.findViewById(R.id.enter_intro);
		friends = (ImageView) mView.findViewById(R.id.iv_friends);
		wechat = (ImageView) mView.findViewById(R.id.iv_wechat);
		weibo = (ImageView) mView.findViewById(R.id.iv_weibo);
		mTo_contact.setOnClickListener(this);
		enter_intro.setOnClickListener(this);
		friends.setOnClickListener(this);
		wechat.setOnClickListener(this);
		weibo.setOnClickListener(this);
	}

	/**
	 * 获取短链接
	 */
	private void getShortUrl() {

		// Posts the long page address as "url" to Constants.SHORT_URL_API and expects a JSON reply
		// with a "tinyurl" string.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://web.shop.example/to-project-order.html";
		params.put("url", url);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Only a toast is shown; mShortUrl keeps its previous value.
				Toast.makeText(getActivity(), "分享失败,请检查网络", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] heads, byte[] data) {
				try {
					String json = new String(data, "UTF-8");
					System.out.println(json);
					JSONObject jsonObject = new JSONObject(json);
					// getString throws if "tinyurl" is missing, so the catch below leaves
					// mShortUrl as it was.
					mShortUrl = jsonObject.getString("tinyurl");
					System.out.println("shortUrl:" + mShortUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		client.post(Constants.SHORT_URL_API, params, handler);
	}

	private void getContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Request code 0 is the one onActivityResult matches to read the picked contact.
		startActivityForResult(intent, 0);
	}

	// 选择联系人获取联系人手机号
	private String getContactPhone(Cursor cursor) {
		// 取得电话号码(可能存在多个号码)
		int phoneCount = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		// A value of zero skips the phone query, so the method returns "" and the number field is
		// cleared.
		int phoneNum = cursor.getInt(phoneCount);
		String number = "";
		if (phoneNum > 0) {
			// 得到联系人ID
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// Fetches every phone row for the contact id; the loop overwrites number each time, so
			// with rows "111" then "222" the result is "222".
			Cursor phones = getActivity().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);

			while (phones.moveToNext()) {
				// 遍历所有的电话号码，保留最后一个
				int phoneColumn = phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String phoneNumber = phones.getString(phoneColumn);
				number = phoneNumber;
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return number;

	}

	/**
	 * 短信分享
	 */
	public void checkandsend() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only an absent SIM is rejected; every other SIM state goes on to the network request.
		int simState = mTelephonyManager.getSimState();

		if (simState == TelephonyManager.SIM_STATE_ABSENT) {
			Toast.makeText(getActivity(), "请插入手机卡", Toast.LENGTH_SHORT).show();
		} else {
			// The short link is fetched again before each SMS, so the message carries a link even
			// if the first fetch in getShortUrl failed; sendMsg runs only after a successful
			// reply.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://web.shop.example/to-project-order.html";
			params.put("url", url);
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] heads,
						byte[] data, Throwable arg3) {
					Toast.makeText(getActivity(), "分享失败,请检查网络",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] arg1, byte[] data) {
					try {
						String json = new String(data, "UTF-8");
						System.out.println(json);
						JSONObject jsonObject = new JSONObject(json);
						mShortUrl = jsonObject.getString("tinyurl");

						sendMsg();

					} catch (Exception e) {
						// Also catches anything thrown by sendMsg, which then shows the same
						// network-failure toast.
						e.printStackTrace();
						Toast.makeText(getActivity(), "分享失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			client.post(Constants.SHORT_URL_API, params, handler);

		}
	}

	public void sendMsg() {

		String shortmsg = "静树大师APP，拥有最专业的理疗技师团队，随时随地为你带来优质的上门理疗服务。 "
				+ mShortUrl;
		// The number is checked only after the short-link round trip, so an empty or invalid
		// number still costs one request.
		String number = mNumber.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (!CheckUtil.checkNumber(number)) {
			Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getActivity(), "短信发送中", Toast.LENGTH_SHORT).show();

			// Stays disabled until the receiver below gets a result and restores the label.
			enter_intro.setEnabled(false);
			enter_intro.setText("发送中...");
			String SENT_SMS_ACTION = "SENT_SMS_ACTION";
			Intent sentIntent = new Intent(SENT_SMS_ACTION);
			// Every message part uses this same PendingIntent (request code 0, no flags), so each
			// part reports through the same action string.
			PendingIntent sendIntent = PendingIntent.getBroadcast(getActivity(),
					0, sentIntent, 0);
			BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					// RESULT_OK shows success and opens ComfirmActivity; every other code, generic
					// failure included, falls through to the failure toast.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getActivity(), "短信发送成功",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(),
								ComfirmActivity.class);
						startActivity(intent);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					default:
						Toast.makeText(getActivity(), "短信发送失败",
								Toast.LENGTH_SHORT).show();
						break;
					}
					enter_intro.setEnabled(true);
					enter_intro.setText("确认推荐");
					// The receiver removes itself after the first result and clears mSentReceiver,
					// so onDestroy or a later send won't unregister it a second time, which would
					// throw IllegalArgumentException.
					getActivity().unregisterReceiver(this);
					mSentReceiver = null;
				}
			};
			// A receiver still waiting from an earlier send is dropped first, so at most one is
			// ever registered.
			if (mSentReceiver != null) {
				getActivity().unregisterReceiver(mSentReceiver);
			}
			mSentReceiver = broadcastReceiver;
			getActivity().registerReceiver(broadcastReceiver,
					new IntentFilter(SENT_SMS_ACTION));
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits the text into parts that each fit one SMS; each part is sent on
			// its own.
			ArrayList<String> divideMessage = smsManager
					.divideMessage(shortmsg);
			for (String text : divideMessage) {
				smsManager.sendTextMessage(number, null, text, sendIntent, null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receiver was registered on the activity, so it must be removed here or the activity
		// keeps it after the fragment is gone.
		if (mSentReceiver != null) {
			getActivity().unregisterReceiver(mSentReceiver);
			mSentReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// The contact Uri from the picker is queried and moved to its first row before
				// getContactPhone reads its columns.
				Uri contactData = data.getData();
				ContentResolver cr = getActivity().getContentResolver();
				Cursor cursor = cr.query(contactData, null, null, null, null);
				cursor.moveToFirst();
				String num = getContactPhone(cursor);
				mNumber.setText(num);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * flag 0 shares to a WeChat chat with a short title; any other value shares to the timeline,
	 * with the link also put in the title.
	 */
	private void wechatShare(int flag) {
		try {
			if (wxApi != null) {
				if (!wxApi.isWXAppInstalled()) {
					Toast.makeText(getActivity(), "您还未安装微信客户端",
							Toast.LENGTH_SHORT).show();
				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = mShortUrl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					if (flag == 0) {
						msg.title = "静树大师";
					} else {
						msg.title = "讲真，选我，你不会后悔的。我没法给你更多的，唯有舒适，便捷与健康。"
								+ mShortUrl;
					}
					msg.description = "你的健康，让我来承包，我的事业，就是把最专业最舒适的理疗推拿带给你。";

					Bitmap thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.android_user);
					msg.setThumbImage(thumb);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds serves as the transaction id of the
					// request.
					req.transaction = String.valueOf(System
							.currentTimeMillis());
					req.message = msg;
					req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
					if (wxApi.sendReq(req)) {
						System.out.println("微信失败");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds AuthInfo from the key, REDIRECT_URL and SCOPE, then starts SSO authorisation; the
	 * outcome arrives in AuthListener.
	 */
	private void weiboAuth() {
		mAuthInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY",
				REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
		mSsoHandler.authorize(new AuthListener());
	}

	public void weibo() {
		// Authorisation is only started here; the share request below is built and sent at once,
		// without waiting for the AuthListener callback.
		weiboAuth();
		String content = "静树大师APP，拥有最专业的理疗技师团队，随时随地为你带来优质的上门理疗服务。"
				+ mShortUrl;
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(getActivity(), ContantsUtil.WX_APP_ID);
			wxApi.registerApp(ContantsUtil.WX_APP_ID);
		}
		System.out.println(content);
		// A Weibo share API is created and registered on every call before the request is sent.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(),
				ContantsUtil.APP_KEY);
		mWeiboShareAPI.registerApp();

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = content;
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// A true result means the request was handed to the Weibo client.
		if (mWeiboShareAPI.sendRequest(getActivity(), request)) {
			System.out.println("发送请求消息到微博，唤起微博分享界面");
		}

	}

	@Override
	public void onClick(View v) {
		// iv_friends maps to the timeline share (flag 1) and iv_wechat to the chat share (flag 0).
		switch (v.getId()) {
		case R.id.get_contact:
			getContact();
			break;
		case R.id.enter_intro:
			checkandsend();
			break;
		case R.id.iv_friends:
			wechatShare(1);
			break;
		case R.id.iv_wechat:
			wechatShare(0);
			break;
		case R.id.iv_weibo:
			weibo();
			break;
		default:
			break;
		}

	}

	/**
	 * 微博认证授权回调类。
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid session shows the success toast; otherwise the error toast includes the
			// returned "code" when one is present.
			if (mAccessToken.isSessionValid()) {
				System.out.println(mAccessToken.toString());

				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				String code = values.getString("code");
				String message = "签名错误";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is shown directly in a long toast.
			Toast.makeText(getActivity(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

}
