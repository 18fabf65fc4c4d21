package com.eltaro.app.JS.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The main content inside a DragLayout. While the drawer is not closed it keeps touches from its
 * children, and a tap on it closes the drawer.
 */
public class MainContentLayout extends LinearLayout {
	private DragLayout mDragLayout;

	public MainContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragLayout(DragLayout dragLayout) {
		mDragLayout = dragLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragLayout != null && mDragLayout.getStatus() != DragLayout.Status.Close) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDragLayout != null && mDragLayout.getStatus() != DragLayout.Status.Close) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mDragLayout.close();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
