/*
 * Receives WeChat SDK callbacks. onCreate builds the API object with the app id and hands the
 * launching intent to handleIntent. onResp logs the result, toasts the raw code and then a message
 * for it, and finishes the activity.
 */
package com.eltaro.app.JS.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.UToast;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private final String TAG = WXEntryActivity.class.getName();
	
	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {

		api = WXAPIFactory.createWXAPI(this, ContantsUtil.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		LogUtil.e(TAG, "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
		UToast.show(getApplicationContext(),resp.errCode+"");
		// Codes 0 to -5 map to fixed messages, and any other code shows the raw code with errStr.
		// Each response ends with finish().
		switch (resp.errCode) {
		
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case -1:
			Toast.makeText(this, "一般错误", Toast.LENGTH_LONG).show();
			break;
		case -2:
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case -3:
			Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
			break;
		case -4:
			Toast.makeText(this, "分享拒绝", Toast.LENGTH_LONG).show();
			break;
		case -5:
			Toast.makeText(this, "不支持错误", Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(this, "分享失败" + resp.errCode + "," + resp.errStr, Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}

}
