package com.eltaro.app.JS.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. Five rows show, the middle one is the selection. Dragging moves the
 * list row by row and reports each new middle row to selecting; letting go settles on it and
 * reports it to endSelect.
 */
public class WheelView extends View {
	private static final int SHOW_COUNT = 5;
	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	/** pixels the list is dragged off the selected row, within half a row */
	private float mOffset;
	private float mLastY;
	private float mItemHeight;
	private Paint mPaint;
	private OnSelectListener mListener;

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mItemHeight = 40 * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		mData = data;
		mSelected = 0;
		mOffset = 0;
		invalidate();
	}

	/**
	 * Selects the row at index without calling the listener.
	 */
	public void setDefault(int index) {
		mSelected = Math.max(0, Math.min(index, mData.size() - 1));
		mOffset = 0;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (mItemHeight * SHOW_COUNT), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreY = getHeight() / 2f;
		float centreX = getWidth() / 2f;
		float density = getResources().getDisplayMetrics().density;
		// 选中行上下两条线
		mPaint.setColor(Color.parseColor("#c9dae1"));
		mPaint.setStrokeWidth(density);
		canvas.drawLine(0, centreY - mItemHeight / 2, getWidth(), centreY - mItemHeight / 2, mPaint);
		canvas.drawLine(0, centreY + mItemHeight / 2, getWidth(), centreY + mItemHeight / 2, mPaint);
		for (int i = 0; i < mData.size(); i++) {
			float y = centreY + (i - mSelected) * mItemHeight + mOffset;
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			boolean selected = i == mSelected;
			mPaint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#9ca0a2"));
			mPaint.setTextSize((selected ? 22 : 16) * density);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mData.get(i), centreX, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 拖过半行就换一行，两端不能再拖
			while (mOffset > mItemHeight / 2 && mSelected > 0) {
				mSelected--;
				mOffset -= mItemHeight;
				select(false);
			}
			while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mOffset += mItemHeight;
				select(false);
			}
			mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			select(true);
			return true;
		}
		return true;
	}

	private void select(boolean end) {
		if (mListener == null) {
			return;
		}
		if (end) {
			mListener.endSelect(mSelected, mData.get(mSelected));
		} else {
			mListener.selecting(mSelected, mData.get(mSelected));
		}
	}
}
