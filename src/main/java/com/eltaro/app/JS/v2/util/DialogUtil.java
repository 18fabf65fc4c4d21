/*
 * Shows a translucent, untitled call dialog inflated from a layout. msg and content fill two text
 * views when non-empty, the call button runs the caller's listener, and the cancel button
 * dismisses the dialog.
 */
package com.eltaro.app.JS.v2.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;

public class DialogUtil {
    /**
     * 弹出客服电话窗口
     * 
     * @param context
     */
    public static void show_call(Context context, String msg, String content, OnClickListener lisenter) {
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_phone_v2, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        TextView descTv = (TextView) view.findViewById(R.id.desc);
        if (!TextUtils.isEmpty(msg)) {
            descTv.setText(msg);
        }
        // The content view becomes visible only when text is given; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(content)) {
            TextView contentTv = (TextView) view.findViewById(R.id.content);
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        }
        Button callBt = (Button) view.findViewById(R.id.call_bt);
        // This listener receives only the button view, not the dialog. The dialog stays open after
        // a call tap unless the user touches outside it or presses back.
        callBt.setOnClickListener(lisenter);

        Button cancelBt = (Button) view.findViewById(R.id.cancel_bt);
        cancelBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
