/*
 * Robolectric tests that drive the technician app's order screens against a server started once
 * for the class. Each test registers its own technician, places orders through command lines, logs
 * in, then taps the month calendar, the day's pie dial, the grab lists and the order screens as a
 * user would. Results are read back from drawn canvases, started intents, toasts and view texts.
 * Every wait goes through until and step, which move the Phone's timers and the main looper's
 * clock together in 50 ms slices, so replies land only while a test waits. The static home holds
 * the main screen of the latest log-in, and later steps rely on it being set first.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.ChatActivity;
import com.eltaro.app.JS.v2.activtiy.CommentActivity;
import com.eltaro.app.JS.v2.activtiy.DetailActivity;
import com.eltaro.app.JS.v2.activtiy.EvaluationActivity;
import com.eltaro.app.JS.v2.activtiy.GrabOrderActivty;
import com.eltaro.app.JS.v2.activtiy.RobOrderActivity;
import com.eltaro.app.JS.v2.activtiy.StateDetailsActivity;
import com.eltaro.app.JS.v2.activtiy.WorkingActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.view.PieView;
import com.norreren.datepicker.MonthDateView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.Closeable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import msg.protobuf.data.Op;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/** The order calendar, grabbing, an order's state and detail, and working an order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Customer ids registered in serve(). They are the first field of every order line and come
	 * back as the "fid" and "customerId" extras.
	 */
	private static final String C1 = "1360001", C2 = "1360002";

	/**
	 * Runs once before all tests, so both customers are shared while each test's orders stay apart
	 * under its own technician phone.
	 */
	@BeforeClass
	public static void serve() {
		// Phone.server() must run before any cmd, because cmd sends every line to it.
		Phone.server();
		cmd("customer " + C1 + " 周一 13600009001 1 113.3245 23.1064 广州市天河区体育东路6号");
		cmd("customer " + C2 + " 吴二 13600009002 0 113.2644 23.1291 广州市越秀区北京路8号");
	}

	/** The day's pie comes from the server, the calendar marks the days loaded, an arc opens the order. */
	@Test
	public void calendarAndPieOpenTheDaysOrders() {
		// A new technician phone per test keeps each test's pie free of orders from the others.
		cmd("servant 13600000001 123456 孙一 8");
		// An order line is customer, technician phone (or - for an open order), day offset from
		// today, start hour (or now), a further number, then items as name:price:minutes with an
		// optional count; order() returns the new order's id.
		long a = order(C1 + " 13600000001 0 10 6 全身推拿:128:60");
		order(C2 + " 13600000001 0 14 4 中式推拿:158:90");
		// Picks yesterday, except on the 1st, where it picks tomorrow, so the other day is rarely
		// in another month; tapDay turns the month when it is.
		int other = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1;
		order(C1 + " 13600000001 " + other + " 9 6 足底按摩:98:60");
		Activity left = Phone.login("13600000001", "123456");
		MonthDateView month = left.findViewById(R.id.monthDateView);
		PieView pie = left.findViewById(R.id.pie_view);
		until(() -> arcs(pie).size() == 2);
		// The asserted starts step 15 degrees per hour (10:00 at 61, 14:00 at 121), and the sweeps
		// grow with length: 14 for 60 minutes, 29 for 90.
		assertEquals("[61.0/14.0, 121.0/29.0]", arcs(pie).toString());
		Calendar today = Calendar.getInstance();
		// Only today's data has been loaded so far, so only today carries the dot.
		assertEquals(days(today), marks(month));

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, other);
		tapDay(month, day);
		until(() -> arcs(pie).size() == 1);
		// The other day's 9:00 order starts 15 degrees before the 10:00 one: 46 against 61.
		assertEquals("[46.0/14.0]", arcs(pie).toString());
		// After the other day is loaded, both days carry the dot.
		assertEquals(days(today, day), marks(month));
		tapDay(month, today);
		until(() -> arcs(pie).size() == 2);

		// Arc 0 is the 10:00 order; the extras carry its hours, 10 to 11 for 60 minutes.
		tapArc(pie, 0);
		Intent open = shadowOf(left).getNextStartedActivity();
		assertEquals(StateDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(a, open.getLongExtra("orderId", 0));
		assertEquals(C1, open.getStringExtra("fid"));
		assertEquals(10, open.getIntExtra("startTime", 0));
		assertEquals(11, open.getIntExtra("endTime", 0));
		assertFalse(open.getBooleanExtra("isOverTime", true));
		assertTrue(Phone.open(open) instanceof StateDetailsActivity);

		// The help button opens a dialog, and its call button starts an ACTION_CALL intent to a
		// tel: URI.
		left.findViewById(R.id.call_help).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_bt).performClick();
		Intent call = shadowOf(left).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02012345678", call.getDataString());
	}

	/** A touch on the dial's left end, 18:00, opens the order that runs through it. */
	@Test
	public void pieOpensTheOrderAtEighteen() {
		cmd("servant 13600000007 123456 孙七 8");
		long a = order(C1 + " 13600000007 0 17 6 全身推拿:128:120");
		Activity left = Phone.login("13600000007", "123456");
		PieView pie = left.findViewById(R.id.pie_view);
		until(() -> arcs(pie).size() == 1);
		// The point half a ring width in from the left edge, at mid height, is the middle of the
		// ring at the dial's left end. The 17:00 order of 120 minutes runs through it.
		touch(pie, pie.getRoundWidth() / 2, pie.getHeight() / 2);
		Intent open = shadowOf(left).getNextStartedActivity();
		assertTrue(open != null && open.getLongExtra("orderId", 0) == a);
	}

	/** The grab screen lists a day's open orders by start hour; a group's orders are grabbed one by one. */
	@Test
	public void grabAnOpenOrderOfADay() {
		cmd("servant 13600000002 123456 孙二 8");
		Calendar day = Calendar.getInstance();
		int other = day.get(Calendar.DAY_OF_MONTH) < day.getActualMaximum(Calendar.DAY_OF_MONTH) ? 1 : -1;
		day.add(Calendar.DATE, other);
		// The - in place of a phone leaves the order open for grabbing; both open orders at 21:00
		// fall in one group.
		long a = order(C1 + " - " + other + " 21 5 全身推拿:128:60");
		order(C2 + " - " + other + " 21 5 足底按摩:98:60");
		// An open order today at hour 0, so today's list, shown first, has its own 0:00 group.
		order(C2 + " - 0 0 5 足底按摩:98:60");
		Activity left = Phone.login("13600000002", "123456");
		left.findViewById(R.id.grab_order).performClick();
		Activity grab = next(left);
		assertTrue(grab instanceof GrabOrderActivty);
		LinearLayout dates = grab.findViewById(R.id.date_selects);
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), dates.getChildCount());
		// Today's list comes first: its open order at hour 0 makes a group of its own.
		assertTrue(Phone.texts(row(grab.findViewById(R.id.lv_grab_order), "0:00-1:00")).startsWith("0:00\n"));
		dates.getChildAt(day.get(Calendar.DAY_OF_MONTH) - 1).performClick();
		// The list is read only after the loading view is gone, so the rows belong to the clicked
		// day.
		until(() -> grab.findViewById(R.id.loading).getVisibility() == View.GONE);
		ListView groups = grab.findViewById(R.id.lv_grab_order);
		View group = row(groups, "21:00-22:00");
		assertTrue(Phone.texts(group).startsWith("21:00\n"));
		groups.performItemClick(group, groups.getPositionForView(group), 0);
		Activity rob = next(grab);
		assertTrue(rob instanceof RobOrderActivity);

		ListView rows = rob.findViewById(R.id.lv_rob_order);
		View mine = row(rows, "周一");
		assertTrue(Phone.texts(mine).contains("广州市天河区体育东路6号"));
		mine.findViewById(R.id.btn_grab_order).performClick();
		// The first grab is accepted with a toast saying the request is being submitted.
		until(() -> "请求正在提交".equals(ShadowToast.getTextOfLatestToast()));
		mine.findViewById(R.id.btn_grab_order).performClick();
		// A second tap on the same order is refused with the code shown in the toast.
		until(() -> "请求提交失败 :12".equals(ShadowToast.getTextOfLatestToast()));
		row(rows, "吴二").findViewById(R.id.btn_grab_order).performClick();
		// The other order in the same group is refused with a different code once the first grab
		// has gone through.
		until(() -> "请求提交失败 :11".equals(ShadowToast.getTextOfLatestToast()));

		// After the grab, the order turns up on the technician's own pie for that day, and its arc
		// opens order a.
		PieView pie = left.findViewById(R.id.pie_view);
		tapDay(left.findViewById(R.id.monthDateView), day);
		until(() -> arcs(pie).size() == 1);
		tapArc(pie, 0);
		assertEquals(a, shadowOf(left).getNextStartedActivity().getLongExtra("orderId", 0));
	}

	/** An order's state timeline, pulled to refresh, with contact and start. */
	@Test
	public void orderStateTimelineRefreshesAndLeadsOn() {
		cmd("servant 13600000003 123456 孙三 8");
		awayFromHourEnd();
		// now starts the order in the current hour, so it can be started at once; awayFromHourEnd
		// keeps that hour from running out first.
		long a = order(C2 + " 13600000003 0 now 6 肩颈理疗:88:60");
		Activity state = openFromPie("13600000003");
		ListView timeline = state.findViewById(R.id.lv_state);
		until(() -> Phone.texts(timeline).contains("顾客已支付"));
		step(300);
		// Meanwhile the service is started elsewhere (as from the technician's other screen).
		Phone.request(ContantsUtil.SERVANT, 45901, Op.get_action.newBuilder().setId(a).build().toByteArray());
		long t = SystemClock.uptimeMillis();
		// 150 dp in pixels, so the pull is the same length at any screen density.
		float pull = 150 * timeline.getResources().getDisplayMetrics().density;
		// A press near the top, a move down by the pull after 100 ms and a release after 200 ms
		// make a pull-to-refresh gesture.
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 5 + pull, 0));
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 5 + pull, 0));
		until(() -> Phone.texts(timeline).contains("正在服务中"));
		// The refreshed timeline keeps the earlier paid entry beside the new in-service one.
		assertTrue(Phone.texts(timeline).contains("顾客已支付"));

		state.findViewById(R.id.btn_connect_customer).performClick();
		Intent chat = shadowOf(state).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(a, chat.getLongExtra("orderId", 0));
		assertEquals(C2, chat.getStringExtra("fid"));
		// The chat intent carries the customer's phone from the customer record made in serve().
		assertEquals("13600009002", chat.getStringExtra("usertel"));

		state.findViewById(R.id.start_service).performClick();
		Activity work = next(state);
		assertTrue(work instanceof WorkingActivity);
		until(() -> "60分钟".equals(((TextView) work.findViewById(R.id.total_time)).getText().toString()));
	}

	/** The order's detail tab, on to rating and comments; the history's detail screen with its charges. */
	@Test
	public void orderDetailAndCharges() {
		cmd("servant 13600000004 123456 孙四 8");
		// Two items: one at 128 for 60 minutes and a count of 2 at 98 for 30 minutes.
		long a = order(C1 + " 13600000004 0 9 4 全身推拿（加强）:128:60 足底按摩:98:30:2");
		Activity state = openFromPie("13600000004");
		Button start = state.findViewById(R.id.start_service);
		until(() -> "服务已完成".equals(start.getText().toString()));
		// A finished order hides the layout that holds the contact and start buttons.
		assertEquals(View.GONE, state.findViewById(R.id.btn_ly).getVisibility());
		state.findViewById(R.id.right_rl).performClick();
		ListView items = state.findViewById(R.id.lv_order);
		until(() -> Phone.texts(items).contains("价格总计"));
		// Totals follow from the items: 1 + 2 = 3 items, 60 + 2 × 30 = 120 minutes, 128 + 2 × 98 =
		// 324.
		assertEquals("全身推拿 × 1\n￥128.0 / 60分钟\n足底按摩 × 2\n￥98.0 / 30分钟\n项目总计 : 3 项 / 120 分钟\n价格总计 : ￥324.0\n",
				Phone.texts(items));
		assertEquals("周一(先生)", ((TextView) state.findViewById(R.id.name)).getText().toString());
		// 120 minutes from 9:00 ends at 11:00.
		assertTrue(((TextView) state.findViewById(R.id.service_t)).getText().toString().endsWith("9:00 - 11:00"));
		assertEquals("13600009001", ((TextView) state.findViewById(R.id.phone)).getText().toString());

		state.findViewById(R.id.evaluate).performClick();
		Intent rate = shadowOf(state).getNextStartedActivity();
		assertEquals(EvaluationActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(C1, rate.getStringExtra("customerId"));
		assertEquals(a, rate.getLongExtra("orderId", 0));
		assertTrue(Phone.open(rate) instanceof EvaluationActivity);
		state.findViewById(R.id.custo_info).performClick();
		Intent comments = shadowOf(state).getNextStartedActivity();
		assertEquals(C1, comments.getStringExtra("customerId"));
		assertTrue(Phone.open(comments) instanceof CommentActivity);

		// home was set by openFromPie; the history tab lies on the main screen, not on the order
		// screen.
		home.findViewById(R.id.tab_record).performClick();
		step(300);
		ListView history = home.findViewById(R.id.his_lv);
		until(() -> Phone.texts(history).contains("周一"));
		View done = row(history, "周一");
		history.performItemClick(done, history.getPositionForView(done), 0);
		Activity detail = next(home);
		assertTrue(detail instanceof DetailActivity);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_all).getVisibility());
		detail.findViewById(R.id.right_rl).performClick();
		until(() -> ((TextView) detail.findViewById(R.id.tv_oid)).getText().toString().equals(a + ""));
		assertEquals("120分钟", ((TextView) detail.findViewById(R.id.total_time)).getText().toString());
		assertEquals("￥324", ((TextView) detail.findViewById(R.id.total_price)).getText().toString());
		// The asserted share is 259.2, which is 80% of the 324 total.
		assertEquals("￥259.2元", ((TextView) detail.findViewById(R.id.server_get)).getText().toString());
		until(() -> Phone.texts(detail.findViewById(R.id.lv_project)).contains("足底按摩"));
	}

	/** Starting an order runs the ring timer; when its time is served the order is finished and rated. */
	@Test
	public void workAnOrderFromStartToFinish() {
		cmd("servant 13600000005 123456 孙五 8");
		awayFromHourEnd();
		// A one-minute item lets the timer run to the end within test time.
		long a = order(C2 + " 13600000005 0 now 6 肩颈放松:60:1");
		Activity state = openFromPie("13600000005");
		until(() -> Phone.texts(state.findViewById(R.id.lv_state)).contains("顾客已支付"));
		loaded(state);
		state.findViewById(R.id.start_service).performClick();
		Activity work = next(state);
		TextView count = work.findViewById(R.id.time_count);
		Button button = work.findViewById(R.id.btn_start_server);
		until(() -> "1分钟".equals(((TextView) work.findViewById(R.id.total_time)).getText().toString()));
		button.performClick();
		until(() -> "正在服务中...".equals(button.getText().toString()));
		assertFalse(button.isEnabled());
		// The counter shows one to nine seconds, so the timer is running.
		until(() -> count.getText().toString().matches("00:00:0[1-9]"));
		ColorfulRingProgressView ring = work.findViewById(R.id.crpv);
		// One to nine seconds of a 60-second order is about 1.7% to 15%, inside the asserted
		// bounds.
		assertTrue(ring.getPercent() > 0 && ring.getPercent() < 20);

		// Steps up to 1500 × 50 ms = 75 s, and stops as soon as the rating screen's intent
		// appears.
		for (int i = 0; i < 1500 && shadowOf(work).peekNextStartedActivity() == null; i++) {
			step(50);
		}
		assertEquals(100f, ring.getPercent(), 0);
		Intent rate = shadowOf(work).getNextStartedActivity();
		assertEquals(EvaluationActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(a, rate.getLongExtra("orderId", 0));
		assertEquals(C2, rate.getStringExtra("customerId"));
		assertTrue(work.isFinishing());
		// Reopening the order screen's own intent shows it from fresh data, now finished.
		Activity again = Phone.open(state.getIntent());
		until(() -> "服务已完成".equals(((Button) again.findViewById(R.id.start_service)).getText().toString()));
	}

	/** The work screen's ticks stop once the technician has left it. */
	@Test
	public void leavingTheWorkScreenStopsItsTicks() {
		cmd("servant 13600000024 123456 孙廿四 8");
		awayFromHourEnd();
		order(C2 + " 13600000024 0 now 6 肩颈放松:60:60");
		Activity state = openFromPie("13600000024");
		loaded(state);
		state.findViewById(R.id.start_service).performClick();
		until(() -> shadowOf(state).peekNextStartedActivity() != null);
		// A controller rather than Phone.follow, so the test can drive the activity's lifecycle
		// down to destroy.
		ActivityController<WorkingActivity> work = Robolectric.buildActivity(WorkingActivity.class,
				shadowOf(state).getNextStartedActivity()).setup();
		TextView count = work.get().findViewById(R.id.time_count);
		until(() -> "60分钟".equals(((TextView) work.get().findViewById(R.id.total_time)).getText().toString()));
		work.get().findViewById(R.id.btn_start_server).performClick();
		until(() -> count.getText().toString().matches("00:00:0[1-9]"));
		// The screen is torn down while its counter is running.
		work.pause().stop().destroy();
		String shown = count.getText().toString();
		step(2500);
		// An unchanged counter 2.5 s later shows that no tick reached the destroyed screen.
		assertEquals(shown, count.getText().toString());
		BaseApplication.isWorking = false; // a phone runs one app: the next test's technician serves nothing yet
	}

	/** An expired order cannot be started; one a day ahead is refused by the server and stays unstarted. */
	@Test
	public void startIsRefusedWhenExpiredOrTooEarly() {
		cmd("servant 13600000006 123456 孙六 8");
		order(C1 + " 13600000006 0 8 22 全身推拿:128:60");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		// An order for tomorrow at 10:00.
		long b = order(C2 + " 13600000006 1 10 6 足底按摩:98:60");
		Activity expired = openFromPie("13600000006");
		Button start = expired.findViewById(R.id.start_service);
		until(() -> "订单已过期".equals(start.getText().toString()));
		assertFalse(start.isEnabled());

		PieView pie = home.findViewById(R.id.pie_view);
		tapDay(home.findViewById(R.id.monthDateView), day);
		until(() -> arcs(pie).size() == 1);
		tapArc(pie, 0);
		Activity state = next(home);
		until(() -> Phone.texts(state.findViewById(R.id.lv_state)).contains("顾客已支付"));
		loaded(state);
		state.findViewById(R.id.start_service).performClick();
		Activity work = next(state);
		until(() -> "60分钟".equals(((TextView) work.findViewById(R.id.total_time)).getText().toString()));
		work.findViewById(R.id.btn_start_server).performClick();
		// A second later the button still reads start and the counter is empty, so the refused
		// start left the order unstarted.
		step(1000);
		assertEquals("开始服务", ((Button) work.findViewById(R.id.btn_start_server)).getText().toString());
		assertEquals("", ((TextView) work.findViewById(R.id.time_count)).getText().toString());
	}

	/** The next order's screen starts no chat with the last order's customer before its own order has come. */
	@Test
	public void contactWaitsForTheScreensOwnOrder() throws Exception {
		cmd("servant 13600000027 123456 孙二七 8");
		order(C1 + " 13600000027 0 10 6 全身推拿:128:60");
		long b = order(C2 + " 13600000027 0 14 6 足底按摩:98:60");
		// The first order's screen is fully loaded first, so none of its replies are still pending
		// when replies are held.
		loaded(openFromPie("13600000027"));
		// While the Closeable is open, replies wait, so the next screen's own order has not
		// arrived.
		Closeable slow = Phone.hold();
		// Arc 1 is the 14:00 order b.
		tapArc(home.findViewById(R.id.pie_view), 1);
		Activity state = next(home);
		Phone.tap(state.findViewById(R.id.btn_connect_customer));
		// Without its own order the screen starts no chat, even though the last screen's order is
		// known.
		assertNull(shadowOf(state).getNextStartedActivity());
		slow.close();
		// Closing the hold lets the order through; the contact tap then opens a chat for order b.
		loaded(state);
		Phone.tap(state.findViewById(R.id.btn_connect_customer));
		assertEquals(b, shadowOf(state).getNextStartedActivity().getLongExtra("orderId", 0));
	}

	/** Replies that come after a finished order's screen was left are let go. */
	@Test
	public void repliesAfterLeavingAnOrderAreLetGo() throws Exception {
		cmd("servant 13600000028 123456 孙二八 8");
		order(C1 + " 13600000028 0 9 4 全身推拿:128:60");
		// Sets home directly, since this test opens the order screen through a controller instead
		// of openFromPie.
		home = Phone.login("13600000028", "123456");
		PieView pie = home.findViewById(R.id.pie_view);
		until(() -> arcs(pie).size() == 1);
		Closeable slow = Phone.hold();
		tapArc(pie, 0);
		ActivityController<StateDetailsActivity> state = Robolectric.buildActivity(StateDetailsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// The screen is destroyed while its replies are still held.
		state.pause().stop().destroy();
		// Toasts counted before the replies are released; the same count afterwards shows the late
		// replies were dropped.
		int toasts = ShadowToast.shownToastCount();
		slow.close();
		step(1000);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	// ---- helpers ----

	/** Waits for the order's details on its screen: the start button's own request was answered before them. */
	private static void loaded(Activity state) {
		// The name field fills from the order details, which are the last reply to arrive.
		until(() -> ((TextView) state.findViewById(R.id.name)).length() > 0);
	}

	/** The main screen of the last log-in. */
	private static Activity home;

	/** Logs in, waits for the day's pie and taps its first arc; returns the order's screen. */
	private static Activity openFromPie(String phone) {
		home = Phone.login(phone, "123456");
		PieView pie = home.findViewById(R.id.pie_view);
		// Waits for any arc, because some tests have more than one order on the day.
		until(() -> arcs(pie).size() > 0);
		tapArc(pie, 0);
		Activity state = next(home);
		assertTrue(state instanceof StateDetailsActivity);
		return state;
	}

	/** Waits out the last seconds of an hour, so that an order made for "now" is still on when started. */
	private static void awayFromHourEnd() {
		// Loops in 500 ms steps while the clock reads minute 59, second 30 or later. Outside that
		// window it returns at once.
		while (Calendar.getInstance().get(Calendar.MINUTE) == 59 && Calendar.getInstance().get(Calendar.SECOND) >= 30) {
			step(500);
		}
	}

	/** Opens the activity that the given one started. */
	private static Activity next(Activity from) {
		// Waits until the intent exists, then has Phone open it as an activity.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Phone.follow(from);
	}

	/** The list's row whose texts contain the text. */
	private static View row(ListView list, String text) {
		// A one-element array holds the match, since the lambda cannot assign a local variable.
		View[] found = new View[1];
		until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Phone.texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Runs a command of the server stand-in and returns what it prints. */
	private static String cmd(String line) {
		// Returns the printed output, which order() parses as an id and the ProfileTest technician
		// uses as a uid.
		return Phone.server().command(line);
	}

	private static long order(String line) {
		// Long.parseLong throws if the command prints anything but a number, which fails the test
		// at the order line.
		return Long.parseLong(cmd("order " + line));
	}

	/** Lets replies and the phone's timers run until the condition holds (at most 5 s). */
	private static void until(BooleanSupplier done) {
		// 100 steps of 50 ms allow 5 s. The closing assert fails the test if the condition still
		// does not hold.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			step(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs the main looper for a while, its clock moving as the wall clock does. */
	private static void step(long millis) {
		// Phone's timers run first, then the looper idles the same span, so replies queue up and
		// get handled in the same step.
		Phone.run(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Draws the view as the screen would and returns its canvas's record. */
	private static ShadowLegacyCanvas draw(View v) {
		// createBitmap refuses a zero width or height, hence at least 1 pixel for a view not yet
		// laid out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		return Shadow.extract(canvas);
	}

	/** The pie's arcs as "start/sweep" in degrees. */
	private static List<String> arcs(PieView pie) {
		ShadowLegacyCanvas c = draw(pie);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < c.getArcPaintHistoryCount(); i++) {
			// Each drawn arc is kept as start/sweep in the order drawn, so index i in tapArc
			// matches entry i here.
			l.add(c.getDrawnArc(i).startAngle + "/" + c.getDrawnArc(i).sweepAngle);
		}
		return l;
	}

	/** The days of the shown month that carry the red dot. */
	private static TreeSet<Integer> marks(MonthDateView v) {
		ShadowLegacyCanvas c = draw(v);
		TreeSet<Integer> days = new TreeSet<Integer>();
		// The month is drawn as a 7 × 6 grid of equal cells.
		float col = v.getWidth() / 7f, row = v.getHeight() / 6f;
		for (int i = 0; i < c.getCirclePaintHistoryCount(); i++) {
			if (c.getDrawnCircle(i).radius < Math.min(col, row) / 4) { // the dot, not the selected day's circle
				// Cell index is column + 7 × row. Example: a month whose 1st is a Wednesday has
				// offset 3, so a dot in column 5, row 0 is cell 5, day 5 - 3 + 1 = 3.
				int cell = (int) (c.getDrawnCircle(i).centerX / col) + 7 * (int) (c.getDrawnCircle(i).centerY / row);
				days.add(cell - offset(v) + 1);
			}
		}
		return days;
	}

	/**
	 * Turns calendars into their days of the month, in the same TreeSet form that marks() returns.
	 */
	private static TreeSet<Integer> days(Calendar... cs) {
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (Calendar c : cs) {
			days.add(c.get(Calendar.DAY_OF_MONTH));
		}
		return days;
	}

	/** Empty cells before the 1st of the shown month (Sunday first). */
	private static int offset(MonthDateView v) {
		Calendar c = Calendar.getInstance();
		// clear() drops the time fields, so only year, month and day decide the weekday.
		c.clear();
		c.set(v.getmSelYear(), v.getmSelMonth(), 1);
		// DAY_OF_WEEK counts Sunday as 1, so a month starting on Sunday has no empty cells.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** Taps a day on the month calendar, turning the month first if needed. */
	private static void tapDay(MonthDateView v, Calendar day) {
		View root = v.getRootView();
		// Month difference across years. Example: the view showing month 0 and the day in month 11
		// of the year before gives -12 + 11 - 0 = -1, so one prev_month click.
		int months = (day.get(Calendar.YEAR) - v.getmSelYear()) * 12 + day.get(Calendar.MONTH) - v.getmSelMonth();
		for (; months < 0; months++) {
			root.findViewById(R.id.prev_month).performClick();
		}
		for (; months > 0; months--) {
			root.findViewById(R.id.next_month).performClick();
		}
		draw(v);
		// Example: day 3 with offset 3 is cell 5, touched at 5.5 column widths across and half a
		// row down.
		int cell = day.get(Calendar.DAY_OF_MONTH) + offset(v) - 1;
		touch(v, v.getWidth() / 7f * (cell % 7 + 0.5f), v.getHeight() / 6f * (cell / 7 + 0.5f));
	}

	/** Taps the middle of the pie's i-th arc. */
	private static void tapArc(PieView pie, int i) {
		ShadowCanvas.ArcPaintHistoryEvent arc = draw(pie).getDrawnArc(i);
		// Canvas arc angles run clockwise from three o'clock. Adding 90 measures from twelve
		// o'clock, so sin gives x and -cos gives y. Example: arc 61/14 has its middle at 68, so a
		// is 158 degrees, right of and below the centre.
		double a = Math.toRadians(arc.startAngle + 90 + arc.sweepAngle / 2);
		// The radius runs through the middle of the ring's width.
		float r = pie.getWidth() / 2f - pie.getRoundWidth() / 2;
		touch(pie, (float) (pie.getWidth() / 2f + r * Math.sin(a)), (float) (pie.getHeight() / 2f - r * Math.cos(a)));
	}

	/**
	 * A down and an up at the same point 50 ms apart make a tap; the step afterwards lets the
	 * click's handlers run.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		step(50);
	}
}
