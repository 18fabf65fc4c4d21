/*
 * Tests the technician's work-hours screen, TimeSettingActivity, whose fragment has a
 * default-hours tab and a per-day tab. Each test calls start to register a fresh technician on the
 * shared server and seed hours through the same protobuf request the screens send. start then logs
 * in and opens the screen from the 我的 cell. The tests drive the UI with clicks and synthetic touch
 * gestures and poll with waitFor until the list shows the expected rows. reopen rebuilds the
 * activity to prove that state came back from the server. add and wheel pick hours on
 * AddWorkTimeActivity and deliver its result the way the framework would.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.AddWorkTimeActivity;
import com.eltaro.app.JS.v2.activtiy.TimeSettingActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Default hours, hours of a day, adding hours; from the log-in through the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeTest {

	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** The default tab lists the server's slots; rest all day covers them and sticks; a slot swiped away is gone. */
	@Test
	public void defaultHoursLoadRestAndDelete() {
		// Each test uses its own phone number so its technician's hours never mix with another
		// test's on the shared server.
		ActivityController<TimeSettingActivity> c = start("13500000001", "def 9 12", "def 14 18");
		View tab = c.get().findViewById(R.id.fragment_timesetting);
		ViewGroup list = tab.findViewById(R.id.swipe_lv_def_worktime);
		assertEquals("[9:00 - 12:00, 14:00 - 18:00]", rows(list).toString());
		ToggleButton rest = tab.findViewById(R.id.toggle_btn);
		// Checked is the working state; after one click the state label reads 全天休息 and the closer
		// view shows.
		assertTrue(rest.isChecked());

		rest.performClick();
		Phone.run(500);
		assertEquals("全天休息", ((TextView) tab.findViewById(R.id.tv_state)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.closer).getVisibility());
		// Rebuilding the activity shows that the rest state was kept by the server, not only by
		// the view.
		c = reopen(c);
		tab = c.get().findViewById(R.id.fragment_timesetting);
		assertFalse(((ToggleButton) tab.findViewById(R.id.toggle_btn)).isChecked());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.closer).getVisibility());
		((ToggleButton) tab.findViewById(R.id.toggle_btn)).performClick();
		// The second click turns rest off again, which the final assertion after the next reopen
		// confirms.
		Phone.run(500);

		list = tab.findViewById(R.id.swipe_lv_def_worktime);
		// Row 0 is 9:00 - 12:00; waitFor polls until the reply to the delete updates the list.
		delete(list, 0);
		waitFor(list, "[14:00 - 18:00]");
		c = reopen(c);
		assertEquals("[14:00 - 18:00]", rows(c.get().findViewById(R.id.swipe_lv_def_worktime)).toString());
		assertTrue(((ToggleButton) c.get().findViewById(R.id.toggle_btn)).isChecked());
	}

	/** The day tab opens on today with its hours; the next day has its own, and deleting one there leaves today alone; a tap goes back to today. */
	@Test
	public void hoursOfADayLoadAndDelete() {
		// "day 1 14 18" seeds hours for tomorrow only, while "def 9 12" applies to every day.
		ActivityController<TimeSettingActivity> c = start("13500000002", "def 9 12", "day 1 14 18");
		dayTab(c);
		View tab = c.get().findViewById(R.id.fragment_timesetting);
		ViewGroup list = tab.findViewById(R.id.swipe_lv_worktime);
		assertTrue(dayText(tab).startsWith("今天"));
		// Kept for the later tap, because the strip focuses the label of the day it shows.
		View today = tab.findFocus();
		assertEquals("[9:00 - 12:00]", rows(list).toString());

		tab.findViewById(R.id.ly_date_next).performClick();
		// Tomorrow shows the default hours plus its own.
		waitFor(list, "[9:00 - 12:00, 14:00 - 18:00]");
		// A tolerance of 3600 s lets the stored timestamp differ from today plus one day by up to
		// an hour.
		assertEquals(JsV2Hepler.getTodayTimeStamp() + 86400, TimeSettingActivity.TIME_SETTING_TIMESTAMP, 3600);
		delete(list, 0);
		waitFor(list, "[14:00 - 18:00]");
		// The toast confirms the delete was accepted; the later return to today still shows 9:00 -
		// 12:00, so the delete touched only tomorrow.
		assertEquals("删除时间", ShadowToast.getTextOfLatestToast());

		Phone.tap(today);
		waitFor(list, "[9:00 - 12:00]");
	}

	/** A day's hours that come once the next day is focused stay off that day's list. */
	@Test
	public void lateHoursStayOffTheNextDay() throws Exception {
		ActivityController<TimeSettingActivity> c = start("13500000027", "def 9 12", "day 1 14 18");
		dayTab(c);
		View tab = c.get().findViewById(R.id.fragment_timesetting);
		ViewGroup list = tab.findViewById(R.id.swipe_lv_worktime);
		// two quick taps: the next day's hours come once the day after is focused
		tab.findViewById(R.id.ly_date_next).performClick();
		// While slow is open, the reply to the first tap is held back, so it arrives only after
		// the second tap has focused the day after tomorrow.
		Closeable slow = Phone.hold();
		tab.findViewById(R.id.ly_date_next).performClick();
		Phone.run(1000);
		// With the reply still held, tomorrow's 14:00 - 18:00 must not appear for the day now
		// focused.
		assertFalse(rows(list).toString().contains("14:00 - 18:00"));
		slow.close();
		// After release, the focused day shows only the default hours, so the late reply for
		// tomorrow was not applied to it.
		waitFor(list, "[9:00 - 12:00]");
	}

	/** "添加" on each tab opens the wheels; the hours saved go to the default hours or to the chosen day. */
	@Test
	public void addDefaultHoursAndHoursOfADay() {
		ActivityController<TimeSettingActivity> c = start("13500000003");
		// On the default tab the added 9-12 becomes the default for every day, so the per-day tab
		// later shows it too.
		add(c, 9, 12);
		assertEquals("设置默认时间成功", ShadowToast.getTextOfLatestToast());
		waitFor(c.get().findViewById(R.id.swipe_lv_def_worktime), "[9:00 - 12:00]");

		dayTab(c);
		View tab = c.get().findViewById(R.id.fragment_timesetting);
		// Moves to tomorrow so that the added 14-18 lands there and not on today.
		tab.findViewById(R.id.ly_date_next).performClick();
		Phone.run(500);
		add(c, 14, 18);
		assertEquals("设置该天工作时间成功", ShadowToast.getTextOfLatestToast());
		ViewGroup list = c.get().findViewById(R.id.swipe_lv_worktime);
		waitFor(list, "[9:00 - 12:00, 14:00 - 18:00]");
		c.get().findViewById(R.id.ly_date_pre).performClick();
		// Back on today, only the default hours show.
		waitFor(list, "[9:00 - 12:00]");
	}

	/** The add screen keeps the start before the end and returns nothing until it is. */
	@Test
	public void addScreenWantsStartBeforeEnd() {
		ActivityController<TimeSettingActivity> c = start("13500000004");
		c.get().findViewById(R.id.tv_base_title_right_tip).performClick();
		Activity add = Robolectric.buildActivity(AddWorkTimeActivity.class,
				shadowOf(c.get()).getNextStartedActivityForResult().intent).setup().get();
		// The start wheel begins at 8, so 14 rows take it to 22, which is not before the end
		// wheel's 22.
		wheel(add, R.id.wv_add_start_time, 22 - 8);
		add.findViewById(R.id.tv_base_title_right_tip).performClick();
		assertEquals("起始时间必须小于结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// One row moves the end wheel to 23, making 22-23 valid.
		wheel(add, R.id.wv_add_end_time, 1);
		add.findViewById(R.id.tv_base_title_right_tip).performClick();
		assertTrue(add.isFinishing());
		// 101 is the result code this screen returns along with the START and END hours.
		assertEquals(101, shadowOf(add).getResultCode());
		assertEquals(22, shadowOf(add).getResultIntent().getIntExtra("START", 0));
		assertEquals(23, shadowOf(add).getResultIntent().getIntExtra("END", 0));
	}

	/** The server keeps the hours of a past day and an hour with an order to serve; the list stays as it was. */
	@Test
	public void pastDaysAndBookedHoursAreNotDeleted() {
		// Adds the customer that the order below refers to by the id 13505.
		Phone.server().command("customer 13505 工客 13500000099 0 113.3 23.1 广州市天河区");
		ActivityController<TimeSettingActivity> c = start("13500000005", "def 9 12", "def 14 18",
				"order 13505 13500000005 1 15 6 全身推拿:128:60");
		dayTab(c);
		ViewGroup list = c.get().findViewById(R.id.swipe_lv_worktime);
		// Yesterday is a past day, so the server refuses to delete its hours.
		c.get().findViewById(R.id.ly_date_pre).performClick();
		waitFor(list, "[9:00 - 12:00, 14:00 - 18:00]");
		// The count is recorded before the deletes so that the assertion below can show the
		// refused deletes raised no toast.
		int toasts = ShadowToast.shownToastCount();
		delete(list, 0);
		Phone.run(500);
		assertEquals("[9:00 - 12:00, 14:00 - 18:00]", rows(list).toString());

		// From yesterday, two taps reach tomorrow, where row 1 (14:00 - 18:00) holds the booked
		// hour.
		c.get().findViewById(R.id.ly_date_next).performClick();
		c.get().findViewById(R.id.ly_date_next).performClick();
		Phone.run(500);
		delete(list, 1);
		Phone.run(500);
		assertEquals("[9:00 - 12:00, 14:00 - 18:00]", rows(list).toString());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Row 0 on the same day is still deletable, so only the booked slot was kept.
		delete(list, 0);
		waitFor(list, "[14:00 - 18:00]");
	}

	/** Logs in as a new technician with the given hours ("def S E", "day N S E" or a server command) and opens 工作时间 from the 我的 tab. */
	private static ActivityController<TimeSettingActivity> start(String phone, String... hours) {
		// The name is 工时 plus the digits from index 9 on, so 13500000005 gives 工时05. State 8 is
		// given because the log-in must land on a screen with the 我的 cell used below.
		Phone.server().command("servant " + phone + " 123456 工时" + phone.substring(9) + " 8");
		Activity left = Phone.login(phone, "123456");
		for (String h : hours) {
			String[] w = h.split(" ");
			// Anything other than def or day goes to the server as a raw command, such as the
			// order line.
			if (!w[0].equals("def") && !w[0].equals("day")) {
				Phone.server().command(h);
				continue;
			}
			boolean def = w[0].equals("def");
			// Default hours carry day 0. A day entry is today's timestamp plus 86400 s per day, so
			// "day 1" means tomorrow.
			long day = def ? 0 : JsV2Hepler.getTodayTimeStamp() + 86400 * Long.parseLong(w[1]);
			int s = Integer.parseInt(w[def ? 1 : 2]), e = Integer.parseInt(w[def ? 2 : 3]);
			// Default hours use request number 59214 and per-day hours use 12662; any return code
			// other than 1 fails the test.
			assertEquals(1, set(def ? 59214 : 12662, day, s, e));
		}
		// Cell 1 starts the screen from the logged-in activity. That intent is rebuilt with
		// Robolectric so the test holds the controller.
		Phone.meCell(left, 1);
		Intent next = shadowOf(left).getNextStartedActivity();
		ActivityController<TimeSettingActivity> c = Robolectric.buildActivity(TimeSettingActivity.class, next).setup();
		// With null, waitFor just runs ten rounds of 50 ms for the first load.
		waitFor(c.get().findViewById(R.id.fragment_timesetting), null);
		return c;
	}

	/** Leaves the screen and opens it again as the 我的 tab would. */
	private static ActivityController<TimeSettingActivity> reopen(ActivityController<TimeSettingActivity> c) {
		// The old controller is fully torn down before a new one starts from the same intent, as a
		// fresh visit would.
		c.pause().stop().destroy();
		ActivityController<TimeSettingActivity> d = Robolectric.buildActivity(TimeSettingActivity.class, c.getIntent()).setup();
		waitFor(d.get().findViewById(R.id.fragment_timesetting), null);
		return d;
	}

	/**
	 * Clicks the parent of right_view to switch the fragment to the per-day tab, then lets the
	 * day's hours load.
	 */
	private static void dayTab(ActivityController<TimeSettingActivity> c) {
		((View) c.get().findViewById(R.id.right_view).getParent()).performClick();
		Phone.run(300);
		waitFor(c.get().findViewById(R.id.fragment_timesetting), null);
	}

	/** The focused day's label in the strip. */
	private static String dayText(View tab) {
		// Relies on the focused view being a TextView; any other focused view fails the cast.
		return ((TextView) tab.findFocus()).getText().toString();
	}

	/** "添加", the wheels turned from 8 and 22 to start and end, "储存", and back with the result. */
	private static void add(ActivityController<TimeSettingActivity> c, int start, int end) {
		c.get().findViewById(R.id.tv_base_title_right_tip).performClick();
		Intent intent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The list activity is paused while the add screen is in front and resumed after the
		// result, following the real lifecycle order.
		c.pause();
		Activity add = Robolectric.buildActivity(AddWorkTimeActivity.class, intent).setup().get();
		// The wheels start at 8 and 22, so start 9 is one row down and end 12 is -10 rows, back
		// up.
		wheel(add, R.id.wv_add_start_time, start - 8);
		wheel(add, R.id.wv_add_end_time, end - 22);
		add.findViewById(R.id.tv_base_title_right_tip).performClick();
		assertTrue(add.isFinishing());
		int toasts = ShadowToast.shownToastCount();
		// Delivers the add screen's code and intent to the list activity as a real activity
		// result.
		shadowOf(c.get()).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		c.resume();
		// Waits up to 3 s for the toast that the save brings, counted against the total recorded
		// before the result was delivered.
		for (int i = 0; i < 60 && ShadowToast.shownToastCount() == toasts; i++) {
			Phone.run(50);
		}
	}

	/** Drags a wheel by the given number of rows (positive: to later hours) and lets go. */
	private static void wheel(Activity a, int id, int rows) {
		View w = a.findViewById(id);
		// One row is taken as 40 dp, and multiplying by density converts it to pixels for the drag
		// distance.
		float h = 40 * a.getResources().getDisplayMetrics().density, x = w.getWidth() / 2f, y = w.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Dragging up by rows*h turns the wheel to later hours; a negative count drags down.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - rows * h, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - rows * h, 0));
	}

	/** Swipes a row to the left and taps its delete view. */
	private static void delete(ViewGroup list, int row) {
		View r = list.getChildAt(row);
		// Starts 20 px from the right edge and moves left 300 px in three steps so the row slides
		// open.
		float y = r.getTop() + r.getHeight() / 2f, x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 100 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 300, y, 0));
		// A positive scrollX shows the row actually slid open before its delete view is tapped.
		assertTrue(r.getScrollX() > 0);
		r.findViewById(R.id.tv_work_time_delete).performClick();
	}

	/** The hours the list shows. */
	private static List<String> rows(ViewGroup list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_work_time)).getText().toString());
		}
		return l;
	}

	/** Lets replies land until the list shows the given rows (null: a short while for the first load). */
	private static void waitFor(View list, String rows) {
		// Runs at most 100 rounds of 50 ms (5 s) while the rows differ; with null it stops after
		// 10 rounds.
		for (int i = 0; i < 100 && (rows == null ? i < 10 : !rows.equals(rows((ViewGroup) list).toString())); i++) {
			Phone.run(50);
		}
		// A null call only waits and asserts nothing.
		if (rows != null) {
			assertEquals(rows, rows((ViewGroup) list).toString());
		}
	}

	/** Sends the logged-in technician's hours to the server as the screens do; the return code. */
	private static int set(int no, long day, int start, int end) {
		// The request carries the logged-in UID, op type 0 and day 0 for default hours, as the
		// screens send it.
		byte[] body = Op.cs_setworktime.newBuilder().setUid(BaseApplication.UID).setDatetime(day).setStarthours(start)
				.setEndhours(end).setOptype(0).build().toByteArray();
		// The reply is cast to sc_code, and its nested return code is what start compares with 1.
		return ((Op.sc_code) Phone.request(ContantsUtil.SERVANT, no, body)).getReturncode().getReturncode();
	}
}
