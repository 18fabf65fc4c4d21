// Stand-in for the Weibo SDK: makes the share API. No network: sendRequest keeps the request in
// SENT and reports it done.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
    /** Every request sent through any share API, oldest first. */
    public static final List<SendMultiMessageToWeiboRequest> SENT = new ArrayList<>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                // Always true, whereas the SDK's registerApp fails when no supporting Weibo client
                // is installed.
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                SENT.add(request);
                return true;
            }
        };
    }
}
