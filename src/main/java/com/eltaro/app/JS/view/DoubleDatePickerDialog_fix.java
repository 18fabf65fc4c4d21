package com.eltaro.app.JS.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import com.eltaro.app.JS.v2.R;

/**
 * Date picker dialog with year, month and day spinners and 确定/取消. 确定 reports the date to the
 * OnDateSetListener (month counted from 0, as Calendar does). With isDayVisible false the day
 * spinner is hidden and the day reported is the one given.
 */
public class DoubleDatePickerDialog_fix extends AlertDialog implements DialogInterface.OnClickListener {
	private final DatePicker mDatePicker_start;
	private final OnDateSetListener mCallBack;

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
	}

	/**
	 * @param theme 0 for the default dialog theme
	 */
	public DoubleDatePickerDialog_fix(Context context, int theme, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
		View view = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
		setView(view);
		mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		if (!isDayVisible) {
			// 隐藏"日"一列
			View day = mDatePicker_start.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			mDatePicker_start.clearFocus();
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
					mDatePicker_start.getDayOfMonth());
		}
	}
}
