// Stand-in for the WeChat SDK: makes the API object. No network and no WeChat app: sendReq keeps
// the request in SENT and opens the app's wxapi.WXEntryActivity, as WeChat does when it is done;
// handleIntent then hands that activity a SendMessageToWX.Resp with errCode 0.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";

    /** Every request sent through any API object, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true, whereas the SDK checks that the WeChat package is installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SENT.add(req);
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = 0;
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                // Any intent yields a success Resp, whereas the SDK returns false for an intent
                // that WeChat did not send.
                handler.onResp(resp);
                return true;
            }
        };
    }
}
