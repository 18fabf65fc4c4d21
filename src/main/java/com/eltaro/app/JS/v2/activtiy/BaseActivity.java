/*
 * Sets up the custom title bar, the statistics init and a per-screen EventBus before the
 * framework's onCreate. It also offers helpers that fill the title, right tip and back text. A
 * barrage event posted to the bus is handed to mBaseHandler, which scrolls a welcome line across
 * the title and then puts the old title back. The bus is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.MsgEvent;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.BaiduCensus;
import com.eltaro.app.JS.v2.util.JsV2Hepler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Base for screens with the shared title bar. Each screen keeps its own titleName, mCtx and
 * mEventBus.
 */
public class BaseActivity extends Activity {
	public TextView titleName;
	public Context mCtx = null;
	/** 事件通讯 **/
	public EventBus mEventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mCtx = this;
		BaiduCensus.initCensus(mCtx);
		// The window feature must be requested before any setContentView, so these steps come
		// ahead of everything that adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_base_title);//自定义TtileBar去覆盖title栏
		// Each activity gets a new bus rather than a shared default, so only code holding this
		// screen's mEventBus can post to it.
		mEventBus = new EventBus();
		mEventBus.register(this);
		titleName = (TextView) findViewById(R.id.tv_base_title_name);
		super.onCreate(savedInstanceState);
	}


	public void back(View v) {
		finish();
	}

	/**
	 * Looks the view up again instead of using titleName. This keeps it working after a subclass
	 * calls setContentView with a layout that has the same id. If no such view exists, it does
	 * nothing.
	 */
	public void setTitleName(String name) {
		TextView tv = (TextView) findViewById(R.id.tv_base_title_name);
		if (tv != null) {
			tv.setText(name);
		}
	}

	/**
	 * 头标题栏最右侧的提示
	 * 
	 * @param tipsName提示文字
	 * @param listener点击事件处理
	 */
	public void setRightTips(String tipsName, View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.tv_base_title_right_tip);
		if (tv != null) {
			tv.setClickable(true);
			tv.setText(tipsName);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(listener);
		}
	}

	/**
	 * 设置返回键文字以及返回监听事件
	 * 
	 * @param back返回键文字
	 * @param listener点击事件处理
	 */

	public void setBack(String back, View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.back);
		if (tv != null) {
			tv.setText(back);
			tv.setClickable(true);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(listener);
		}
	}

	/**
	 * 事件通讯处理 异步通讯
	 * 
	 * @param event
	 */
	public void onEvent(MsgEvent event) {
		// EventBus runs onEvent on the posting thread. Sending message 1 to mBaseHandler moves the
		// title animation to the thread that created the activity.
		if (event.type == MsgEvent.Event_Barrage) {
			mBaseHandler.sendEmptyMessageDelayed(1, 0);
		}
	}

	/**
	 * 事件通讯处理UI变化
	 * 
	 * @param event
	 */
	public void onEventMainThread(MsgEvent event) {

	}

	public Handler mBaseHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The current title is captured before the text changes, so onAnimationEnd can put
				// it back.
				final String str=titleName.getText().toString();
				titleName.requestFocus();
				titleName.setTextColor(Color.parseColor("#EA2000"));
				titleName.setText("欢迎使用91沐足!");
				// The title slides from 200dp right of its place to 200dp left of it over 5000 ms
				// at constant speed. With fillAfter false, the view ends at its normal place.
				TranslateAnimation mTranslateAnimation = new TranslateAnimation(
						JsV2Hepler.Dp2Px(mCtx, 200), -JsV2Hepler.Dp2Px(mCtx,
								200), 0, 0);
				mTranslateAnimation.setFillAfter(false);
				mTranslateAnimation.setDuration(5000);
				mTranslateAnimation.setInterpolator(new LinearInterpolator());
				mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The color is reset to black, not to whatever it was before the
						// animation.
						titleName.setTextColor(Color.BLACK);
						titleName.setText(str);
					}
				});
				titleName.setAnimation(mTranslateAnimation);
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});;
	
	
	/**
	 * 截短链接
	 */
	private void getJSShortUrl(String url){
		// Posts the url to SHORT_URL_API and stores the reply's tinyurl field in
		// BaseApplication.js_shorturl. A body that is not UTF-8 JSON with that key is only
		// printed, so the stored value stays as it was.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("url", url);
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] head, byte[] data,
					Throwable error) {
				Toast.makeText(BaseActivity.this, "分享失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] head, byte[] data) {
				String json;
				try {
					json = new String(data, "UTF-8");
					JSONObject joObject = new JSONObject(json);
					String shorturl = joObject.getString("tinyurl");
					BaseApplication.js_shorturl = shorturl;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		client.post(Constants.SHORT_URL_API, params, responseHandler);
	}
	
	public BaseApplication getBaseApplication() {
		return BaseApplication.BASE_CONTEXT;
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy makes the bus drop its reference to this activity.
		mEventBus.unregister(this);
		super.onDestroy();
	}
}
