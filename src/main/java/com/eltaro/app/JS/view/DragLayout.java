package com.eltaro.app.JS.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Drawer layout: child 0 is the menu, child 1 the main content (a MainContentLayout) lying on top
 * of it. Opening slides the content to the right by 60% of the width and uncovers the menu. The
 * drawer moves with a horizontal drag or with open()/close().
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	public interface OnLayoutDragingListener {
		void onOpen();

		void onDraging(float percent);

		void onClose();
	}

	private static final int DURATION = 200;
	private Status mStatus = Status.Close;
	/**
	 * Whether a drag may open the closed drawer. An open drawer can always be dragged shut.
	 */
	private boolean isDrag = true;
	private OnLayoutDragingListener mListener;
	private View mMainView;
	private int mRange;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private float mStartTranslation;
	private boolean mDragging;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMainView = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRange = (int) (w * 0.6f);
		if (mStatus == Status.Open && mMainView != null) {
			mMainView.setTranslationX(mRange);
		}
	}

	public void setOnLayoutDragingListener(OnLayoutDragingListener listener) {
		mListener = listener;
	}

	public void setDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	public Status getStatus() {
		return mStatus;
	}

	/** A new gesture starts where the finger went down, from where the content lies now. */
	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartTranslation = mMainView.getTranslationX();
		mDragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (mStatus != Status.Close || (isDrag && dx > 0))) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging) {
				if (Math.abs(dx) <= mTouchSlop || (mStatus == Status.Close && (!isDrag || dx < 0))) {
					return true;
				}
				mDragging = true;
			}
			float t = Math.max(0, Math.min(mRange, mStartTranslation + dx));
			mMainView.setTranslationX(t);
			mStatus = Status.Drag;
			if (mListener != null) {
				mListener.onDraging(mRange == 0 ? 0 : t / mRange);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// 拖过一半就打开，否则关上
				if (mMainView.getTranslationX() > mRange / 2) {
					open();
				} else {
					close();
				}
			}
			return true;
		}
		return true;
	}

	public void open() {
		mMainView.animate().translationX(mRange).setDuration(DURATION);
		if (mStatus != Status.Open) {
			mStatus = Status.Open;
			if (mListener != null) {
				mListener.onOpen();
			}
		}
	}

	public void close() {
		close(true);
	}

	/**
	 * @param animate true slides the content back, false puts it back at once
	 */
	public void close(boolean animate) {
		if (animate) {
			mMainView.animate().translationX(0).setDuration(DURATION);
		} else {
			mMainView.animate().cancel();
			mMainView.setTranslationX(0);
		}
		if (mStatus != Status.Close) {
			mStatus = Status.Close;
			if (mListener != null) {
				mListener.onClose();
			}
		}
	}
}
