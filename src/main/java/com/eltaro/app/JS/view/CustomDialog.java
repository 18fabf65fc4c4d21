/*
 * The Builder collects texts, a view and listeners, and create then assembles a vertical
 * LinearLayout in code: the title, then the message or content view, then a button row with the
 * negative button on the left. create returns the dialog without showing it, and each button
 * closes it through the shared makeButton handler.
 */
package com.eltaro.app.JS.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * White dialog with an optional title, a message or a content view, and one or two buttons. Built
 * with CustomDialog.Builder. A button runs its listener, if any, and then closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * The setters only store values and nothing is built until create, so the order of setter
	 * calls does not matter.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Shown in place of the message when no message is set.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, because requestWindowFeature fails once content has
			// been set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int pad = dip2Px(16);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// A minimum of 280 dp keeps a short message from producing a narrow dialog.
			layout.setMinimumWidth(dip2Px(280));
			if (title != null) {
				TextView titleTv = new TextView(context);
				titleTv.setText(title);
				titleTv.setTextSize(18);
				titleTv.setTypeface(Typeface.DEFAULT_BOLD);
				titleTv.setTextColor(Color.parseColor("#333333"));
				titleTv.setGravity(Gravity.CENTER);
				titleTv.setPadding(pad, pad, pad, 0);
				layout.addView(titleTv);
			}
			if (message != null) {
				TextView msgTv = new TextView(context);
				msgTv.setText(message);
				msgTv.setTextSize(16);
				msgTv.setTextColor(Color.parseColor("#333333"));
				msgTv.setGravity(Gravity.CENTER);
				msgTv.setPadding(pad, pad, pad, pad);
				layout.addView(msgTv);
			} else if (contentView != null) {
				// A view can have only one parent, so it is detached from any earlier one before
				// being added; this lets the same view be reused in a later dialog.
				if (contentView.getParent() != null) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				// Whatever padding the view had is replaced by 16 dp on every side.
				contentView.setPadding(pad, pad, pad, pad);
				layout.addView(contentView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// A button appears only when its text is set; with neither text set, the row stays
			// empty.
			if (negativeButtonText != null) {
				buttons.addView(makeButton(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE, "#9ca0a2"));
			}
			if (positiveButtonText != null) {
				buttons.addView(makeButton(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE, "#50C0EE"));
			}
			layout.addView(buttons);
			dialog.setContentView(layout);
			// The transparent window background drops the default frame around the white layout.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			return dialog;
		}

		private Button makeButton(final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which, String color) {
			Button button = new Button(context);
			button.setText(text);
			button.setTextColor(Color.WHITE);
			button.setBackgroundColor(Color.parseColor(color));
			// Width 0 with weight 1 splits the row equally, so two buttons each take half and a
			// single button fills the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(dip2Px(8), dip2Px(8), dip2Px(8), dip2Px(8));
			button.setLayoutParams(params);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve both
					// buttons, and dismiss follows whether or not a listener is set.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			return button;
		}

		private int dip2Px(float dip) {
			// Rounds like BadgeView, so 16 dip at density 2.75 gives (int)(44 + 0.5) = 44.
			return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
