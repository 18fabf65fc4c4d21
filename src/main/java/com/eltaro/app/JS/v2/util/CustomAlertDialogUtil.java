/*
 * Builds and shows a modal two-button dialog in a single call. One method uses the app's
 * CustomDialog builder and the other the platform AlertDialog. Both turn off dismissal by touching
 * outside and set the window type to TYPE_SYSTEM_ALERT before show(). That window type requires
 * the SYSTEM_ALERT_WINDOW permission.
 */
package com.eltaro.app.JS.v2.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.eltaro.app.JS.view.CustomDialog;
import com.eltaro.app.JS.view.CustomDialog.Builder;

/**
 * 自定义的AlertDialog的Util类 请使用CustomDialog（自定义dialog）
 * 
 * 
 */
public class CustomAlertDialogUtil {

    /**
     * 供使用 CustomDialog的 AlertDialog
     * 
     * @param context
     * @param title
     * @param contentView
     * @param msg
     */
    public final static void createSimlpleDialog(Context context, String title, View contentView, String msg,
            OnClickListener leftLinstener, OnClickListener rightLinstener) {
        Builder customBuilder = new Builder(context);
        customBuilder.setTitle(title);
        // A non-empty msg takes precedence. contentView is used only when msg is null or empty,
        // and when both are missing neither is set.
        if (!TextUtils.isEmpty(msg)) {
            customBuilder.setMessage(msg);
        } else if (contentView != null) {
            customBuilder.setContentView(contentView);

        }
        // leftLinstener is wired to the positive "确定" button and rightLinstener to "取消".
        customBuilder.setPositiveButton("确定", leftLinstener);
        customBuilder.setNegativeButton("取消", rightLinstener);
        CustomDialog mAlertDialog = customBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        // The window type has to be set before show(). Without overlay permission, adding a
        // TYPE_SYSTEM_ALERT window makes show() throw.
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mAlertDialog.show();
    }

    /**
     * 供使用系统AlertDialog的 AlertDialog
     * 
     * @param context
     * @param title
     * @param contentView
     * @param msg
     * @param btnNames
     * @param adapter
     * @param listener
     */
    public final static void createAlertDialog(Context context,

    String title, View contentView, String msg, String btnNames[], ArrayAdapter<String> adapter,
            OnClickListener... listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Adapter rows get a null listener, so selecting a row reports nothing back to the caller.
        builder.setAdapter(adapter, null);
        builder.setTitle(title);
        // Same precedence as createSimlpleDialog: non-empty text wins, otherwise contentView is
        // set, even if it is null.
        if (TextUtils.isEmpty(msg)) {
            builder.setView(contentView);
        } else {
            builder.setMessage(msg);
        }

        // With two listeners, the first goes to "取消" and the second to "确定". With one, it goes to
        // "确定". Zero listeners, or three or more, add no buttons at all.
        if (listener.length != 0) {
            if (listener.length == 2) {
                builder.setNegativeButton("取消", listener[0]);
                builder.setPositiveButton("确定", listener[1]);
            }
            if (listener.length == 1) {
                builder.setPositiveButton("确定", listener[0]);
            }
        }
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mAlertDialog.show();
    }
}
