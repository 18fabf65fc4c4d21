/*
 * A TextView styled in code as a rounded red pill with bold white text. Its
 * FrameLayout.LayoutParams place it at the top right of whichever FrameLayout holds it.
 * setTargetView moves it between parents, and setBadgeMargin relies on it still holding those
 * FrameLayout params.
 */
package com.eltaro.app.JS.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge drawn over the top-right corner of a target view. setTargetView puts the badge
 * into the target's FrameLayout parent, or wraps the target in a new FrameLayout first.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These top-right FrameLayout params are what place the badge in the corner, and they only
		// take effect inside a FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(params);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#FF2B53"));
		bg.setCornerRadius(dip2Px(9));
		setBackgroundDrawable(bg);
	}

	/**
	 * null shows the badge without a number, as a plain red dot.
	 */
	public void setBadgeCount(Integer count) {
		setText(count == null ? "" : String.valueOf(count));
		if (count == null) {
			setMinimumWidth(dip2Px(10));
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
		}
	}

	/**
	 * Margins are in dip.
	 */
	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(dip2Px(left), dip2Px(top), dip2Px(right), dip2Px(bottom));
		setLayoutParams(params);
	}

	public void setTargetView(View target) {
		// Detaches from any earlier target first, so a second call moves the badge instead of
		// failing because it already has a parent.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		// A null target only removes the badge.
		if (target == null) {
			return;
		}
		// A target that is not yet inside any ViewGroup is left without a badge.
		ViewParent parent = target.getParent();
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			// 用FrameLayout包住目标view，badge叠在它上面
			ViewGroup parentContainer = (ViewGroup) parent;
			// The index and the target's own params are kept so the wrapper takes the target's
			// exact place and size in the old parent.
			int index = parentContainer.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parentContainer.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parentContainer.addView(container, index, targetParams);
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

	private int dip2Px(float dip) {
		// Rounds to the nearest pixel, so 5 dip at density 1.5 gives (int)(7.5 + 0.5) = 8.
		return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
