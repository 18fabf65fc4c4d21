package com.norreren.datepicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Month and week arithmetic. Months count from 0, as in Calendar; weeks run Monday to Sunday. The
 * Calendar passed in is not changed.
 */
public class DateUtils {

	/**
	 * Number of days in the month, e.g. (2024, 1) gives 29.
	 */
	public static int getMonthDays(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Monday 00:00:00 of the week holding cal.
	 */
	public static Date getWeekStartDate(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		// 距周一的天数: 周一0 ... 周日6
		int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -fromMonday);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Sunday 23:59:59 of the week holding cal.
	 */
	public static Date getWeekEndDate(Calendar cal) {
		Calendar c = Calendar.getInstance();
		c.setTime(getWeekStartDate(cal));
		c.add(Calendar.DATE, 7);
		c.add(Calendar.SECOND, -1);
		return c.getTime();
	}
}
