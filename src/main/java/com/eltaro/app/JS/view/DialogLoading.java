package com.eltaro.app.JS.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 缓冲框: a spinning wheel with "加载中..." that the back key and outside touches leave open.
 */
public class DialogLoading extends Dialog {

	public DialogLoading(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setPadding(pad, 0, 0, 0);
		layout.addView(tv);
		setContentView(layout);
		setCancelable(false);
	}
}
