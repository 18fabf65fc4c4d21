/*
 * Lets the user recommend a technician by SMS or share a sign-up link through WeChat and Weibo. On
 * creation it asks a short-URL service to shorten a fixed sign-up page address and stores the
 * reply in mShortUrl. The SMS text, both WeChat messages and the Weibo text all append that value.
 * The confirm button fetches a fresh short URL and, once it arrives, checks the typed number and
 * sends the SMS. A broadcast receiver then reports the sent result, restores the button and, on
 * success, opens a confirmation screen. A contact picker can fill in the number.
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
import android.widget.TextView;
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

public class RecommendJsFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private EditText mNumber;
	private ImageView mTo_contact;
	/**
	 * Empty until a short-URL reply with a "tinyurl" field arrives, so a share made before that
	 * appends an empty string.
	 */
	private String mShortUrl = "";
	/** The receiver waiting for the SMS's sent result; unregistered on the result, a resend or destroy. */
	private BroadcastReceiver mSentReceiver;

	private Button enter_intro;
	private ImageView friends;
	private ImageView wechat;
	private IWXAPI wxApi;
	private ImageView weibo;
	private AuthInfo mAuthInfo;

	private SsoHandler mSsoHandler;


	private Oauth2AccessToken mAccessToken;

	IWeiboShareAPI mWeiboShareAPI;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and it must exist before initView, which looks
		// up every view in mView.
		mView = View.inflate(getActivity(), R.layout.fragment_reword_opp_gk, null);
		initView();
		getShortUrl();
		// The WeChat API is created and registered once here, before any wechatShare call can use
		// it; weibo() creates it again only if it is still null.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), ContantsUtil.WX_APP_ID, true);
		wxApi.registerApp(ContantsUtil.WX_APP_ID);
		setlayoutText();
		return mView;
	}


	public void setlayoutText() {
		TextView jsorgkTv = (TextView) mView.findViewById(R.id.jsorgk_tv);
		jsorgkTv.setText("成功推荐一位技师,(该技师服务满5星的20单)\n即可获得100元奖励");
		TextView fillPhone = (TextView) mView.findViewById(R.id.fill_phone);
		fillPhone.setText("需填写被推荐技师的手机号码，方便我们核查");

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
	 * Posts the page address as the "url" form field to Constants.SHORT_URL_API. On success the
	 * body is read as UTF-8 JSON and its "tinyurl" string is stored. If parsing fails, only the
	 * stack trace is printed and mShortUrl keeps its old value; a network failure shows a toast.
	 */
	private void getShortUrl() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://web.recommend.example/jishizhuce.html";
		params.put("url", url);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] head, byte[] data, Throwable arg3) {
				Toast.makeText(getActivity(), "分享失败,请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] head, byte[] data) {
				String json;
				try {
					json = new String(data, "UTF-8");
					System.out.println(json);
					JSONObject jsonObject = new JSONObject(json);
					mShortUrl = jsonObject.getString("tinyurl");
					System.out.println("shortUrl:" + mShortUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		client.post(Constants.SHORT_URL_API, params, handler);

	}

	@SuppressWarnings("deprecation")
	private void getContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	/**
	 * Reads HAS_PHONE_NUMBER from the picked contact row. If it is above zero, queries the phone
	 * table for that contact id and keeps the last number returned; for example, numbers A then B
	 * give B. Returns "" when the contact has no number or the query yields no rows.
	 */
	private String getContactPhone(Cursor cursor) {
		int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {
			// Phone._ID names the same "_id" column as the contact row, so this reads the picked
			// contact's own id.
			int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			String contactId = cursor.getString(idColumn);
			Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			// The last number of the contact wins
			while (phones.moveToNext()) {
				int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String phoneNumber = phones.getString(index);
				result = phoneNumber;
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return result;
	}

	/**
	 * Checks the SIM first: when no card is present, a toast is shown and nothing is requested.
	 * Otherwise it fetches a new short URL and calls sendMsg only from the success callback, so
	 * the SMS carries the fresh link. A parse error shows the network toast and sends nothing.
	 */
	public void checkandsend() {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			Toast.makeText(getActivity(), "请插入手机卡", Toast.LENGTH_SHORT).show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://web.recommend.example/jishizhuce.html";
			params.put("url", url);
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] head, byte[] data, Throwable arg3) {
					Toast.makeText(getActivity(), "分享失败,请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] head, byte[] data) {
					String json;
					try {
						json = new String(data, "UTF-8");
						System.out.println(json);
						JSONObject jsonObject = new JSONObject(json);
						mShortUrl = jsonObject.getString("tinyurl");
						sendMsg();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "分享失败,请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
			};
			client.post(Constants.SHORT_URL_API, params, handler);

		}
	}

	/**
	 * Builds the message with the current short URL, then validates the number. An empty number or
	 * one rejected by CheckUtil.checkNumber only shows a toast. A valid number disables the button
	 * until the sent-result broadcast arrives.
	 */
	public void sendMsg() {
		String content = "稳定的客源，多样化的宣传，优质的团队管理。手艺人创业，就从静树大师APP开始。" + mShortUrl;
		
		String telNum = mNumber.getText().toString().trim();
		if (TextUtils.isEmpty(telNum)) {
			Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			boolean checkTel = CheckUtil.checkNumber(telNum);
			if(!checkTel){
				Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();	
			}else{
				Toast.makeText(getActivity(), "短信发送中", Toast.LENGTH_SHORT).show();
				enter_intro.setEnabled(false);
				enter_intro.setText("发送中...");

				String SENT_SMS_ACTION = "SENT_SMS_ACTION";
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				// Request code 0 and flags 0 are used on every call, and the same PendingIntent is
				// given to every message part.
				PendingIntent sendIntent = PendingIntent.getBroadcast(getActivity(), 0, sentIntent, 0);
				// A receiver left from an earlier send is unregistered first, so at most one
				// listens for the sent action.
				if (mSentReceiver != null) {
					getActivity().unregisterReceiver(mSentReceiver);
				}
				getActivity().registerReceiver(mSentReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context _context, Intent _intent) {
						// The SMS service sets this result code on the pending broadcast:
						// RESULT_OK means sent, and any other code is reported as a failure.
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							Toast.makeText(getActivity(), "短信发送成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getActivity(), ComfirmActivity.class);
							startActivity(intent);
							break;
						default:
							Toast.makeText(getActivity(), "短信发送失败", Toast.LENGTH_SHORT).show();
							break;
						}
						// The button is restored whatever the result. The receiver then
						// unregisters itself and clears the field, so neither onDestroy nor the
						// next send unregisters it a second time. With a multi-part message, only
						// the first broadcast to arrive is handled.
						enter_intro.setEnabled(true);
						enter_intro.setText("确认推荐");
						getActivity().unregisterReceiver(this);
						mSentReceiver = null;
					}
				}, new IntentFilter(SENT_SMS_ACTION));
				SmsManager smsManager = SmsManager.getDefault();
				// divideMessage splits the text into parts that each fit in one SMS, and each part
				// is sent separately to the same number.
				ArrayList<String> texts = smsManager.divideMessage(content);
				for (String text : texts) {
					smsManager.sendTextMessage(telNum, null, text, sendIntent, null);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes a receiver still waiting for a result so it does not outlive the fragment.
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
				Uri contactData = data.getData();
				ContentResolver cr = getActivity().getContentResolver();
				Cursor cursor = cr.query(contactData, null, null, null, null);
				cursor.moveToFirst();
				String num = getContactPhone(cursor);
				mNumber.setText(num);
			}
			break;
		}
	}

	/**
	 * Flag 0 sends to a chat session with a short title; any other flag sends to the timeline,
	 * with a title that carries the pitch and the short URL. Both messages link to mShortUrl with
	 * the same description and a drawable thumbnail. The transaction id is the current time in
	 * milliseconds, and any exception is only printed.
	 */
	private void wechatShare(int flag) {
		try {
			if (wxApi != null) {
				if (!wxApi.isWXAppInstalled()) {
					Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = mShortUrl;

					WXMediaMessage msg = new WXMediaMessage(webpage);
					if (flag == 0) {
						msg.title = "静树大师";
					} else {
						msg.title = "讲真，选我，你不会后悔的。我没法给你更多的，唯有舒适，便捷与健康。" + mShortUrl;
					}
					msg.description = "你的健康，让我来承包，我的事业，就是把最专业最舒适的理疗推拿带给你。";

					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.android_template);
					msg.setThumbImage(thumb);


					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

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
	 * Builds the Weibo auth info from the app key, redirect address and scope list, then starts
	 * SSO authorization; the outcome is delivered to AuthListener.
	 */
	private void weiboAuth() {
		mAuthInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "http://web.recommend.example/jishizhuce.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * Starts authorization and then, without waiting for it, builds a text message with the short
	 * URL and sends it through the Weibo share API. Authorization and sharing therefore proceed
	 * independently.
	 */
	public void weibo() {
		weiboAuth();
		String content = "稳定的客源，多样化的宣传，优质的团队管理。手艺人创业，就从静树大师APP开始。" + mShortUrl;
		if(wxApi == null){
			wxApi = WXAPIFactory.createWXAPI(getActivity(), ContantsUtil.WX_APP_ID);
			wxApi.registerApp(ContantsUtil.WX_APP_ID);
		}
		System.out.println(content);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), ContantsUtil.APP_KEY);
		mWeiboShareAPI.registerApp();
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = content;
		weiboMessage.textObject = textObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The transaction id is the current time in milliseconds, as in wechatShare.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;




		if (mWeiboShareAPI.sendRequest(getActivity(), request)) {

			System.out.println("发送请求消息到微博，唤起微博分享界面");
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the friends icon shares to the WeChat timeline (flag 1), and the
		// WeChat icon shares to a chat session (flag 0).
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

		}
	}


	/**
	 * Handles the authorization result. A valid parsed token shows a success toast. An invalid one
	 * shows an error that includes the returned "code" value when it is non-empty. Cancel and
	 * exceptions each show their own toast.
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = "签名错误";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getActivity(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
