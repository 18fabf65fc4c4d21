// Stand-in for the Weibo SDK: sign-in. No network: authorize hands the listener a valid token Bundle.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", "1");
        values.putString("access_token", "token" + System.currentTimeMillis());
        values.putString("expires_in", "86400");
        // The listener runs before authorize returns, whereas the SDK answers only after the
        // sign-in screen has come back.
        listener.onComplete(values);
    }
}
