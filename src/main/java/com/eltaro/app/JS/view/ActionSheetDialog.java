/*
 * Builds its whole view tree in code when show is called. The tree holds an optional grey title,
 * the items in a ScrollView capped at half the screen height, and a separate cancel row, all in a
 * full-width window pinned to the bottom. Items keep the order in which addSheetItem was called,
 * and each click listener captures its own position.
 */
package com.eltaro.app.JS.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet of choices at the bottom of the screen, with an optional title and a 取消 button. Call
 * builder() first; the setters return this dialog. A tapped item closes the sheet and reports its
 * number, counted from 1.
 */
public class ActionSheetDialog {
	private Context context;
	/**
	 * Created only by builder(). setCancelable, setCanceledOnTouchOutside and show all use it, so
	 * calling any of them before builder() throws NullPointerException.
	 */
	private Dialog dialog;
	private String title;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Each row is 45 dp converted to pixels, so a density of 2.0 gives 90 px.
		int itemHeight = (int) (45 * dm.density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
		if (title != null) {
			TextView titleTv = makeText(title, "#9ca0a2", itemHeight);
			layout.addView(titleTv);
		}
		LinearLayout items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		// The loop starts at 1 so that index matches the number reported to callers, while get(i -
		// 1) reads the list from 0.
		for (int i = 1; i <= sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem item = sheetItemList.get(i - 1);
			// An item added with a null colour is drawn in Blue.
			TextView tv = makeText(item.name, (item.color == null ? SheetItemColor.Blue : item.color).getName(), itemHeight);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, and a null listener just closes the sheet.
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			items.addView(tv);
		}
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(items);
		// 条目多时限制在半屏内滚动
		int listHeight = Math.min(sheetItemList.size() * (itemHeight + 1), dm.heightPixels / 2);
		// Each row takes its height plus the 1-pixel bottom margin from makeText. Three rows of 90
		// px give 273 px, while 20 rows on a 1920 px screen stop at 960 px and scroll.
		layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
		// makeText has already set LinearLayout.LayoutParams, so the cast on the next line holds,
		// and the top margin separates the cancel row from the list.
		TextView cancelTv = makeText("取消", "#333333", itemHeight);
		((LinearLayout.LayoutParams) cancelTv.getLayoutParams()).topMargin = (int) (8 * dm.density);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(cancelTv);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// The transparent background removes the default dialog frame, so only the rows show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom-left gravity, x and y of 0 and the full screen width make the sheet span the
		// bottom edge.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = dm.widthPixels;
		window.setAttributes(lp);
		dialog.show();
	}

	private TextView makeText(String text, String color, int height) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(18);
		tv.setTextColor(Color.parseColor(color));
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		// The 1-pixel gap lets the #EEEEEE layout show through as a divider between rows.
		params.bottomMargin = 1;
		tv.setLayoutParams(params);
		return tv;
	}
}
