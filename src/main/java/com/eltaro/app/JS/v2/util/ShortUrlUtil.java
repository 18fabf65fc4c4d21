/*
 * Posts a URL to the short-link service at Constants.SHORT_URL_API and reads the tinyurl field
 * from the JSON reply. The short link is only printed and is neither returned nor passed on. A
 * reply that is not JSON, or lacks the field, is logged.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShortUrlUtil {
    public static void getShortUrl(String url,final Context context){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("url", url);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    String str = new String(binaryData, "UTF-8");
                    System.out.println(str);
                    JSONObject json = new JSONObject(str);
                    String shortUrl = json.getString("tinyurl");
                    System.out.println("shortUrl:"+shortUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // A toast is shown only on network failure.
                Toast.makeText(context, "分享失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        };
        client.post(Constants.SHORT_URL_API, params, responseHandler);
    }
}
