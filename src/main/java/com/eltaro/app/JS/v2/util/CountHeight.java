package com.eltaro.app.JS.v2.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CountHeight {
	/*
	 * 根据所有子项的高度计算并设置ListView的总高度
	 */
	public static void countH(ListView mlistView) {
		ListAdapter listAdapter = mlistView.getAdapter();

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, mlistView);
			// Passing 0, 0 is MeasureSpec UNSPECIFIED, so each row measures at its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = mlistView.getLayoutParams();
		// Rows plus the dividers between them, e.g. 3 rows of 50px with 2px dividers: 150 + 2*2 =
		// 154. No rows give 0, not minus a divider (which would read as MATCH_PARENT or WRAP_CONTENT).
		params.height = totalHeight + (mlistView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		mlistView.setLayoutParams(params);
	}
}
