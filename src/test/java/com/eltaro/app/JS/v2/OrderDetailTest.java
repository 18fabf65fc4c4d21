/*
 * Robolectric tests that drive the technician app's order screens against one shared server:
 * starting, serving and ending an order, added time, order messages, history, rating the customer,
 * comments and charges. serve() touches Phone.server() once before any test, so orders and users
 * persist across tests; each test therefore registers its own technician and customer under a
 * distinct two-digit suffix. A typical test creates data through server text commands, logs in,
 * opens a screen (usually through the order messages list) and clicks its views. It then checks
 * both what the screen shows and the order as server(oid) reads it back. Phone.until polls for
 * results that arrive asynchronously.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.ChargeDetailNewActivity;
import com.eltaro.app.JS.v2.activtiy.ChatActivity;
import com.eltaro.app.JS.v2.activtiy.CommentActivity;
import com.eltaro.app.JS.v2.activtiy.DetailActivity;
import com.eltaro.app.JS.v2.activtiy.DiyOrderActivity;
import com.eltaro.app.JS.v2.activtiy.EvaluationActivity;
import com.eltaro.app.JS.v2.activtiy.OrderDetailActivity;
import com.eltaro.app.JS.v2.activtiy.OrderMessageActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.ChatMessage;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.service.MsgService;
import com.eltaro.app.JS.v2.service.TimerService;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.view.CustomDialog;
import com.eltaro.app.JS.view.PieOrderView;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** One order's page and service, rating the customer, comments, history, order messages, charges. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/**
	 * JUnit requires this method to be static; it runs once for the whole class, so every test
	 * sees the same server.
	 */
	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** The order's page: its pie, details, route link and chat; start, the timer's progress, end, then evaluation. */
	@Test
	public void orderPageStartsServesAndEndsTheOrder() {
		String phone = technician("01");
		// In the spec "0 now 6 ...", day offset 0 is today, the hour is the current one, state is
		// 6, and each item is name:price:minutes with an optional count; "全身推拿:128:60:2" is two
		// units and shows as "全身推拿x2".
		long oid = order("137001", phone, "0 now 6 全身推拿:128:60:2 足底按摩:98:30");
		Data.orders_info o = server(oid).getOinfo();
		Phone.login(phone, "123456");
		Activity page = fromMessages(0, 6, oid);
		assertTrue(page instanceof OrderDetailActivity);
		String shown = Phone.texts(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("吴芳01\n"));
		// getDuration() is used here as the end hour, not a length: a start of 14 and an end of 16
		// must show "14:00-16:00".
		assertTrue(shown, shown.contains(o.getShours() + ":00-" + o.getDuration() + ":00"));
		assertTrue(shown, shown.contains("全身推拿x2+足底按摩"));

		PieOrderView pie = page.findViewById(R.id.pie_view_order_detail);
		draw(page);
		// Each dial hour spans 15 degrees, so half an hour before the start lies outside the
		// order's arc and the pie must not consume the touch. A start at hour 0 wraps to 23.5,
		// because hour -0.5 is the same point on the dial.
		assertFalse(tap(pie, o.getShours() == 0 ? 23.5f : o.getShours() - 0.5f));
		assertTrue(tap(pie, o.getShours() + 0.5f));
		// The arc's end angle is the end hour times 15 degrees; an end hour of 16 gives 240.
		assertEquals(o.getDuration() * 15, pie.eAngle, 0);
		Phone.run(500);

		page.findViewById(R.id.tv_address_detail).performClick();
		Intent route = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route's origin is the order's lot and lon. The destination asserted next is the
		// address that technician() registered for customer 1370NN.
		assertTrue(route.getDataString().startsWith(Constants.ROUTE_URL + "?origin=latlng:" + o.getLot() + "," + o.getLon() + "|"));
		assertTrue(route.getDataString().contains("destination=广州市天河区林和西路01号"));
		page.findViewById(R.id.btn_order_feekback).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(oid, chat.getLongExtra("orderId", 0));
		// fid is the customer id that was passed to order(), so the chat is opened with that
		// customer.
		assertEquals("137001", chat.getStringExtra("fid"));

		page.findViewById(R.id.btn_start_server).performClick();
		// The panel shown after starting appears only once the server accepts the start, which
		// sets state 11.
		Phone.until(() -> page.findViewById(R.id.after_startbtn).getVisibility() == View.VISIBLE);
		assertEquals(11, server(oid).getOinfo().getState());
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Starting schedules a repeating one-minute alarm. The test fires one tick itself by
		// building TimerService from the intent saved in the alarm's PendingIntent, with start
		// flags 0 and start id 1.
		ShadowAlarmManager.ScheduledAlarm tick = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(60000, tick.interval);
		Robolectric.buildService(TimerService.class, shadowOf(tick.operation).getSavedIntent()).create().startCommand(0, 1);
		Phone.run(100);
		ProgressBar progress = page.findViewById(R.id.pb_progressbar);
		// The bar's maximum is in minutes: (end hour - start hour) * 60, so 14 to 16 gives 120.
		assertEquals((o.getDuration() - o.getShours()) * 60, progress.getMax());
		assertTrue(progress.getProgress() >= 1);
		assertEquals(progress.getProgress() + "min", text(page, R.id.tv_progress_time));
		// A full back press (down, then up) while serving must not finish the page. It opens a
		// question instead, and the negative button keeps the order running.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		assertEquals("正在服务，需要结束吗？", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Refusing an order that is being served is only answered by a toast; the state stays 11.
		Phone.labelled(page.getWindow().getDecorView(), "拒单").performClick();
		assertEquals("订单正在服务,无法取消", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.btn_end_server).performClick();
		// Confirming the end must open evaluation with the order and customer ids, move the order
		// to state 4, finish the page and leave no scheduled alarm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity rate = Phone.next(page);
		assertTrue(rate instanceof EvaluationActivity);
		assertEquals(oid, rate.getIntent().getLongExtra("orderId", 0));
		assertEquals("137001", rate.getIntent().getStringExtra("customerId"));
		assertEquals(4, server(oid).getOinfo().getState());
		assertTrue(page.isFinishing());
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
	}

	/** The start button's gates and the server's answers: unpaid, too early, too late (then cancel), finished. */
	@Test
	public void startAnswersEachCaseOfTheOrder() {
		String phone = technician("02");
		// Day offsets 0, 1 and -1 mean today, tomorrow and yesterday. State 1 is unpaid, 6 can be
		// started and 4 is ended, which is how the start button answers these orders below.
		long unpaid = order("137002", phone, "0 10 1 全身推拿:128:60");
		long early = order("137002", phone, "1 10 6 全身推拿:128:60");
		long late = order("137002", phone, "-1 10 6 全身推拿:128:60");
		long done = order("137002", phone, "-1 14 4 全身推拿:128:60");
		Phone.login(phone, "123456");

		Activity page = fromMessages(0, 6, unpaid);
		Button start = page.findViewById(R.id.btn_start_server);
		assertFalse(start.isEnabled());
		assertEquals("顾客未支付,暂时无法开始服务", start.getText().toString());
		page = fromMessages(0, 6, done);
		start = page.findViewById(R.id.btn_start_server);
		assertFalse(start.isEnabled());
		assertEquals("订单已完成", start.getText().toString());

		// Tomorrow at 10:00 is more than an hour ahead, so the server refuses the start and the
		// state stays 6.
		page = fromMessages(0, 6, early);
		page.findViewById(R.id.btn_start_server).performClick();
		Phone.until(() -> "不能服务提前超过一个小时的订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, server(early).getOinfo().getState());

		// Yesterday at 10:00 is past its time, so the app asks whether to continue. Choosing
		// cancel and confirming cancels the order, which ends in state 7.
		page = fromMessages(0, 6, late);
		page.findViewById(R.id.btn_start_server).performClick();
		Phone.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(asked.getWindow().getDecorView()).startsWith("已经超过了服务时间\n是否继续服务？"));
		button(asked, "取消服务").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(confirm.getWindow().getDecorView()).startsWith("您需要取消该服务吗？"));
		button(confirm, "确认").performClick();
		// page is reassigned above and so is not effectively final; a lambda needs a final copy of
		// it.
		Activity p = page;
		Phone.until(p::isFinishing);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(7, server(late).getOinfo().getState());
	}

	/** While the order is served its customer pays for more time; ending the order starts the added one, and ending that opens evaluation. */
	@Test
	public void addedTimeStartsWhenTheOrderEnds() {
		// A lambda cannot assign a local variable, so the thread is kept in a one-element array
		// and checked once the added time ends.
		Thread[] ticker = new Thread[1];
		ShadowPausedAsyncTask.overrideExecutor(r -> { // the added time's hour-long ticker, on a thread of its own
			Thread t = new Thread(r);
			// Daemon, so that a ticker still running cannot keep the JVM alive after the tests.
			t.setDaemon(true);
			ticker[0] = t;
			t.start();
		});
		String phone = technician("09");
		long oid = order("137009", phone, "0 now 6 全身推拿:128:60");
		Phone.login(phone, "123456");
		// The message service must run so that the server's push about the added order reaches the
		// page.
		ServiceController<MsgService> service = service();
		Activity page = fromMessages(0, 6, oid);
		page.findViewById(R.id.btn_start_server).performClick();
		Phone.until(() -> page.findViewById(R.id.after_startbtn).getVisibility() == View.VISIBLE);
		// The addtime command answers with the new order's id.
		long added = Long.parseLong(Phone.server().command("addtime " + oid + " 全身推拿:128:60"));
		Phone.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("加钟订单支付成功,可以继续服务\n"));
		button(ShadowDialog.getLatestDialog(), "确定").performClick();

		// Ending the first order while paid time is waiting moves the first order to 4 and the
		// added one to 11. A dialog whose bar counts the added 60 minutes appears instead of
		// evaluation, and the page stays open.
		page.findViewById(R.id.btn_end_server).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.until(() -> "加钟订单已经开始,请继续服务".equals(ShadowToast.getTextOfLatestToast()));
		Dialog more = ShadowDialog.getLatestDialog();
		assertTrue(more.isShowing());
		assertTrue(Phone.texts(more.getWindow().getDecorView()).startsWith("加钟订单\n"));
		assertEquals(60, ((ProgressBar) more.findViewById(R.id.update_progress)).getMax());
		assertEquals(4, server(oid).getOinfo().getState());
		assertEquals(11, server(added).getOinfo().getState());
		assertFalse(page.isFinishing());

		// Ending the added time early opens evaluation for the first order's id and ends the added
		// order with state 4.
		button(more, "提前结束").performClick();
		Activity rate = Phone.next(page);
		assertTrue(rate instanceof EvaluationActivity);
		assertEquals(oid, rate.getIntent().getLongExtra("orderId", 0));
		assertEquals(4, server(added).getOinfo().getState());
		assertTrue(page.isFinishing());
		Phone.until(() -> !ticker[0].isAlive());
		// A later order opened afterwards must ask for confirmation when refused, not answer with
		// the toast shown for an order being served.
		Activity later = fromMessages(0, 6, order("137009", phone, "1 10 6 全身推拿:128:60"));
		Phone.labelled(later.getWindow().getDecorView(), "拒单").performClick();
		assertTrue(button(ShadowDialog.getLatestDialog(), "确认").isShown());
		// Destroying the service closes its connection before the next test.
		service.destroy();
	}

	/** Order messages' rows: a customer's chat message is listed and opens the chat, a custom order its screen (the orders tab's list is tested with the socket). */
	@Test
	public void orderMessagesOpenTheirScreens() {
		String phone = technician("03");
		long oid = order("137003", phone, "1 10 6 全身推拿:128:60");
		Phone.login(phone, "123456");
		ServiceController<MsgService> service = service();
		// The server sends a chat line from customer 137003 to the logged-in user. The wait below
		// lasts until the running service has stored it as a msgType 1 row.
		Phone.server().command("chat 137003 " + BaseApplication.UID + " 几点到");
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		Phone.until(() -> dao.findMsgInfo(BaseApplication.UID).stream().anyMatch(m -> m.msgType == 1));
		// The list then holds the stored chat row and the inserted custom-order row (msgType 0,
		// orderType 5).
		Activity list = messages(new long[][] { { 0, 5, oid } });
		assertEquals(View.INVISIBLE, list.findViewById(R.id.view_noOrder).getVisibility());
		ListView lv = list.findViewById(R.id.lv_sys_msg);
		assertTrue(Phone.texts(lv).contains("您的订单(订单号:" + oid + ")有最新的消息"));

		// Rows are found by their types, not by position, because the service stored the chat row
		// on its own.
		Intent chat = click(list, row(lv, 1, 0));
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(oid, chat.getLongExtra("orderId", 0));
		assertEquals("137003", chat.getStringExtra("fid"));
		Intent diy = click(list, row(lv, 0, 5));
		assertEquals(DiyOrderActivity.class.getName(), diy.getComponent().getClassName());
		// click() only records the started intent, so the custom order's screen is opened here to
		// check that it starts with that intent.
		assertNotNull(Phone.open(diy));
		service.destroy();
	}

	/** History shows today's ended orders, then a picked date's, whose order opens in details; a day before, none. */
	@Test
	public void historyShowsEachDaysOrdersAndOpensOne() {
		String phone = technician("04");
		// Today at 9:00 and ended (state 4). The one below is two days ago at 15:00, and its
		// 30-minute item makes it show as "15:00-15:30".
		order("137004", phone, "0 9 4 全身推拿:128:60");
		long before = order("137004", phone, "-2 15 4 足底按摩:98:30");
		Activity main = Phone.login(phone, "123456");
		ListView his = history(main);
		Phone.until(() -> rows(his).contains("9:00-10:00"));
		assertEquals(1, his.getAdapter().getCount());
		assertTrue(rows(his).startsWith("吴芳04(女士)\n"));

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -2);
		((ToggleButton) main.findViewById(R.id.toggle_date)).setChecked(true);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker dp = picker.findViewById(R.id.datePickerStart);
		// DatePicker and Calendar both count months from 0, so the values pass through unchanged.
		dp.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.until(() -> rows(his).contains("15:00-15:30"));
		assertEquals(1, his.getAdapter().getCount());
		his.performItemClick(null, 0, 0);
		Activity detail = Phone.follow(main);
		assertTrue(detail instanceof DetailActivity);
		assertEquals(before, detail.getIntent().getLongExtra("orderId", 0));
		Phone.until(() -> Phone.texts(detail.getWindow().getDecorView()).contains("足底按摩 × 1"));

		// Stepping one day further back reaches three days ago, which has no orders, so the empty
		// picture shows and the list has no rows.
		main.findViewById(R.id.ly_date_pre).performClick();
		Phone.until(() -> main.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
		assertEquals(0, his.getAdapter().getCount());
	}

	/** From an ended order's details the technician rates the customer; the server keeps the rating once. */
	@Test
	public void evaluationRatesTheCustomerOnce() {
		String phone = technician("05");
		long oid = order("137005", phone, "0 9 4 全身推拿:128:60");
		Activity rate = rateFromHistory(phone);
		((RatingBar) rate.findViewById(R.id.rating_eva)).setRating(4);
		((EditText) rate.findViewById(R.id.edt_eva)).setText("准时在家，很有礼貌");
		// The title's right-hand tip submits the rating.
		rate.findViewById(R.id.tv_base_title_right_tip).performClick();
		Phone.until(rate::isFinishing);
		assertEquals("谢谢您的评价", ShadowToast.getTextOfLatestToast());
		// The server marks the order as rated (srstate 1). The customer had no earlier ratings, so
		// their score becomes exactly this 4.
		assertEquals(1, server(oid).getOinfo().getSrstate());
		assertEquals(4f, server(oid).getUsinfo().getScore(), 0);
	}

	/** Evaluation's checks: blank text, the 140-character cap, a second rating, an order not yet served. */
	@Test
	public void evaluationChecksItsInput() {
		String phone = technician("06");
		long oid = order("137006", phone, "0 9 4 全身推拿:128:60");
		long open = order("137006", phone, "1 9 6 全身推拿:128:60");
		Phone.login(phone, "123456");
		EvaluationActivity rate = rating(oid, "137006");
		EditText text = rate.findViewById(R.id.edt_eva);
		// Text made only of spaces counts as empty and is refused with a toast.
		text.setText("   ");
		rate.findViewById(R.id.tv_base_title_right_tip).performClick();
		assertEquals("请给技师填写评价内容", ShadowToast.getTextOfLatestToast());
		// 140 '\0' characters are each replaced with '好'. The character inserted after them is
		// refused, so the length stays at the cap and the counter reads (140/140).
		text.setText(new String(new char[140]).replace('\0', '好'));
		text.setSelection(140);
		text.getText().insert(140, "!");
		assertEquals(140, text.length());
		assertEquals("(140/140)", ((TextView) rate.findViewById(R.id.tv_eva_count)).getText().toString());
		rate.findViewById(R.id.tv_base_title_right_tip).performClick();
		Phone.until(rate::isFinishing);

		// Rating the same order again is answered by the server's "already rated" toast, and the
		// page still finishes.
		EvaluationActivity again = rating(oid, "137006");
		((EditText) again.findViewById(R.id.edt_eva)).setText("再评一次");
		again.findViewById(R.id.tv_base_title_right_tip).performClick();
		Phone.until(again::isFinishing);
		assertEquals("该订单您之前已经评价了", ShadowToast.getTextOfLatestToast());

		// The order is tomorrow's and still in state 6. After a second the page must still be open
		// and the order unrated.
		EvaluationActivity early = rating(open, "137006");
		((EditText) early.findViewById(R.id.edt_eva)).setText("还没服务");
		early.findViewById(R.id.tv_base_title_right_tip).performClick();
		Phone.run(1000);
		assertFalse(early.isFinishing());
		assertEquals(0, server(open).getOinfo().getSrstate());
	}

	/** The customer's comments page by page from the order's details; a customer nobody rated shows the empty picture. */
	@Test
	public void commentsComePageByPage() {
		String phone = technician("07");
		// Eleven orders, each commented by the server with rating 5 and the text "第i次服务顺利".
		for (int i = 1; i <= 11; i++) {
			long oid = order("137007", phone, "0 9 4 全身推拿:128:60");
			Phone.server().command("comment " + oid + " 5 第" + i + "次服务顺利");
		}
		Activity detail = detailFromHistory(phone);
		detail.findViewById(R.id.custo_info).performClick();
		Activity comments = Phone.follow(detail);
		assertTrue(comments instanceof CommentActivity);
		ListView lv = comments.findViewById(R.id.comment_lv);
		Phone.until(() -> items(lv) == 10);
		// Comments come newest first, dated today, so the first row is the 11th.
		assertTrue(rows(lv).startsWith(today() + "\n第11次服务顺利\n"));
		// ListView wraps its adapter when a footer is added, and the wrapper's last position
		// returns the footer view itself, so this is the "more" button on screen.
		Button more = (Button) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		more.performClick();
		// The first page holds 10 comments; one press loads the 11th. A further press finds
		// nothing new, changes the button's label, and must neither add rows nor add a second
		// footer.
		Phone.until(() -> items(lv) == 11);
		assertTrue(rows(lv).contains("第1次服务顺利\n"));
		more.performClick();
		Phone.until(() -> "没更多评论了".equals(more.getText().toString()));
		assertEquals(11, items(lv));
		assertEquals(1, lv.getFooterViewsCount());

		// A new customer whom nobody has rated, so their comments page shows the empty picture.
		Phone.server().command("customer 137017 孙梅 13700009917 0 113.30 23.10 广州市海珠区江南大道17号");
		Activity none = Phone.open(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("customerId", "137017"));
		Phone.until(() -> none.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
	}

	/** From the chat, the order's charges. */
	@Test
	public void chargesShowTheOrdersPrices() {
		String phone = technician("08");
		// Total price: 2 × 128 + 98 = 354. The technician's share shown below is 354 × 0.8 =
		// 283.2.
		long oid = order("137008", phone, "0 9 4 全身推拿:128:60:2 足底按摩:98:30");
		Phone.login(phone, "123456");
		// A msgType 1 row opens the chat, whose "查看订单详情" label leads to the charges.
		Activity list = messages(new long[][] { { 1, 0, oid } });
		ListView lv = list.findViewById(R.id.lv_sys_msg);
		lv.performItemClick(null, 0, 0);
		Activity chat = Phone.follow(list);
		assertTrue(chat instanceof ChatActivity);
		Phone.labelled(chat.getWindow().getDecorView(), "查看订单详情").performClick();
		Activity charges = Phone.follow(chat);
		assertTrue(charges instanceof ChargeDetailNewActivity);
		Phone.until(() -> ((TextView) charges.findViewById(R.id.tv_oid)).length() > 0);
		assertEquals(String.valueOf(oid), text(charges, R.id.tv_oid));
		assertEquals("180分钟", text(charges, R.id.total_time));
		assertEquals("￥354", text(charges, R.id.total_price));
		assertEquals("￥283.2元", text(charges, R.id.server_get));
		assertTrue(rows(charges.findViewById(R.id.lv_project)).startsWith("全身推拿\n￥128/60分钟\n2\n￥256\n"));

		// Fractional prices keep their decimals: 3 × 98.5 = 295.5, and 295.5 × 0.8 = 236.4, while
		// whole amounts such as 354 show without them.
		long cents = order("137008", phone, "0 11 4 足底按摩:98.5:30:3");
		ListView again = messages(new long[][] { { 1, 0, cents } }).findViewById(R.id.lv_sys_msg);
		// The list needs time to lay out its rows before getChildAt(0) returns one to tap.
		Phone.run(100);
		Phone.tap(again.getChildAt(0));
		Activity chat2 = Phone.follow((Activity) again.getContext());
		Phone.tap(Phone.labelled(chat2.getWindow().getDecorView(), "查看订单详情"));
		Activity charges2 = Phone.follow(chat2);
		Phone.until(() -> ((TextView) charges2.findViewById(R.id.tv_oid)).length() > 0);
		assertEquals("￥295.5", text(charges2, R.id.total_price));
		assertEquals("￥236.4元", text(charges2, R.id.server_get));
		assertTrue(rows(charges2.findViewById(R.id.lv_project)).startsWith("足底按摩\n￥98.5/30分钟\n3\n￥295.5\n"));
	}

	/** Once its last news is opened and the order cancelled, the list shows none and keeps no row; a closed list hears no more. */
	@Test
	public void orderMessagesEmptyOnceTheLastIsHandled() {
		String phone = technician("24");
		long oid = order("137024", phone, "1 10 6 全身推拿:128:60");
		Phone.login(phone, "123456");
		Activity list = messages(new long[][] { { 0, 6, oid } });
		ListView lv = list.findViewById(R.id.lv_sys_msg);
		Phone.run(100);
		// The tapped row is the order's only news (msgType 0, orderType 6), and it opens the order
		// page.
		Phone.tap(lv.getChildAt(0));
		Activity page = Phone.next(list);
		Phone.until(() -> page.findViewById(R.id.pb_detail_loading).getVisibility() == View.GONE);
		Phone.labelled(page.getWindow().getDecorView(), "拒单").performClick();
		// Confirming the refusal cancels the order. Back on the list, that order's row must be
		// gone and the empty view shown.
		button(ShadowDialog.getLatestDialog(), "确认").performClick();
		Phone.until(page::isFinishing);
		assertEquals(View.VISIBLE, list.findViewById(R.id.view_noOrder).getVisibility());
		assertEquals(0, lv.getCount());

		// A second list is taken through its whole lifecycle; once destroyed it must no longer be
		// registered on the default EventBus.
		ActivityController<OrderMessageActivity> closed = Robolectric.buildActivity(OrderMessageActivity.class, list.getIntent()).setup();
		closed.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(closed.get()));
	}

	/** An item named with an opening bracket and no closing one shows whole on the detail and charges tabs. */
	@Test
	public void itemWithAnOpeningBracketAloneShowsWhole() {
		String phone = technician("27");
		// The item name holds a full-width opening bracket with no closing one. It must appear in
		// full both in the detail list and on the charges tab that right_rl opens.
		order("137027", phone, "0 9 4 足底按摩（热石:98:30");
		Activity detail = detailFromHistory(phone);
		assertTrue(Phone.texts(detail.findViewById(R.id.lv_order)).contains("足底按摩（热石 × 1"));
		Phone.tap(detail.findViewById(R.id.right_rl));
		Phone.until(() -> Phone.texts(detail.findViewById(R.id.lv_project)).contains("足底按摩（热石"));
	}

	/** The list and the red dots keep to the focused day while another day's reply is on its way or late. */
	@Test
	public void historyKeepsToTheFocusedDay() throws Exception {
		String phone = technician("28");
		// Hours 8, 10, 12, 14 and 16: five ended orders today.
		for (int h = 8; h < 18; h += 2) {
			order("137028", phone, "0 " + h + " 4 全身推拿:128:60");
		}
		Activity main = Phone.login(phone, "123456");
		ListView his = history(main);
		Phone.until(() -> his.getAdapter().getCount() == 5);
		// While slow stays open, the previous day's request is still waiting. A tap on the list,
		// which still shows today's rows, must start no activity.
		Closeable slow = Phone.hold();
		Phone.tap(main.findViewById(R.id.ly_date_pre));
		Phone.tap(his);
		assertNull(shadowOf(main).getNextStartedActivity());
		slow.close();
		Phone.until(() -> main.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);

		// another day of this month picked: today's orders, asked for as the month is built, come first
		Calendar day = Calendar.getInstance();
		// Day 1, or day 2 when today is the 1st, so the picked day is always another day of this
		// month.
		day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		((ToggleButton) main.findViewById(R.id.toggle_date)).setChecked(true);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datePickerStart)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.run(1000);
		// The picked day has no orders, so today's reply, requested while the month strip was
		// built, must not fill the list.
		assertEquals(0, his.getAdapter().getCount());
		ViewGroup strip = main.findViewById(R.id.date_selects);
		// The strip's children start at day 1, hence the index day - 1. The red dot stays hidden
		// on a day without orders.
		assertEquals(View.INVISIBLE, strip.getChildAt(day.get(Calendar.DAY_OF_MONTH) - 1).findViewById(R.id.xiaohongdian).getVisibility());
	}

	// ---- helpers ----

	/** A new technician 137000000NN (working) with a customer 1370NN of their own; the phone. */
	private static String technician(String n) {
		// For n = "01" the phone is 13700000001 and the customer id is 137001, the same id the
		// tests pass as order()'s customer. The password 123456 is the one the tests log in with.
		String phone = "137000000" + n;
		Phone.server().command("servant " + phone + " 123456 技师" + n + " 8");
		Phone.server().command("customer 1370" + n + " 吴芳" + n + " 137000099" + n + " 0 113.3" + n + " 23.11 广州市天河区林和西路" + n + "号");
		return phone;
	}

	/** A new order: "DAY HOUR STATE ITEM..." as the stand-in's order command takes them; its id. */
	private static long order(String customer, String phone, String rest) {
		// The server's reply is the new order's id; a reply that is not a number throws
		// NumberFormatException.
		return Long.parseLong(Phone.server().command("order " + customer + " " + phone + " " + rest));
	}

	/** Runs the message service that the log-in started, until its socket is logged in. */
	private static ServiceController<MsgService> service() {
		// getNextStartedService takes the intent that the log-in started, so this must be called
		// after logging in and before anything else consumes that intent.
		ServiceController<MsgService> s = Robolectric.buildService(MsgService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Returns only once the server reports the user online, so pushes sent after this reach
		// the app.
		Phone.until(() -> Phone.server().command("online " + BaseApplication.UID).startsWith("online"));
		return s;
	}

	/** Opens the order messages list holding rows {msgType, orderType, oid}, kept as UserDao.insertMessage keeps them. */
	private static Activity messages(long[][] rows) {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		for (long[] r : rows) {
			// fid and the order date are read from the server so that each local row matches the
			// order. The rows are inserted before the list opens, because it reads them when
			// opened.
			Data.orders_info o = server(r[2]).getOinfo();
			dao.insertMessage(BaseApplication.UID, (int) r[0], String.valueOf(r[2]), o.getFid(), (int) r[1], "", 1,
					String.valueOf(System.currentTimeMillis()), o.getOrderdate());
		}
		return Phone.open(new Intent(RuntimeEnvironment.getApplication(), OrderMessageActivity.class));
	}

	/** Taps the order's message in the messages list and returns the order page it opens, loaded. */
	private static Activity fromMessages(int msgType, int orderType, long oid) {
		// Rows from earlier calls in the same test stay stored, so the list may hold more than
		// this one row.
		Activity list = messages(new long[][] { { msgType, orderType, oid } });
		ListView lv = list.findViewById(R.id.lv_sys_msg);
		lv.performItemClick(null, row(lv, msgType, orderType), 0);
		Activity page = Phone.next(list);
		Phone.until(() -> page.findViewById(R.id.pb_detail_loading).getVisibility() == View.GONE);
		return page;
	}

	/**
	 * Returns the first row with both types, or throws AssertionError when there is none.
	 */
	private static int row(ListView lv, int msgType, int orderType) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ChatMessage m = (ChatMessage) lv.getAdapter().getItem(i);
			if (m.msgType == msgType && m.orderType == orderType) {
				return i;
			}
		}
		throw new AssertionError("no row " + msgType + "/" + orderType);
	}

	private static Intent click(Activity list, int position) {
		ListView lv = list.findViewById(R.id.lv_sys_msg);
		lv.performItemClick(null, position, 0);
		// Robolectric records the started intent without starting the activity, so the caller
		// inspects it or opens it with Phone.open.
		return shadowOf(list).getNextStartedActivity();
	}

	/** Logs in, opens history and today's first order: DetailActivity with its details loaded. */
	private static Activity detailFromHistory(String phone) {
		ListView his = history(Phone.login(phone, "123456"));
		Phone.until(() -> his.getAdapter().getCount() > 0);
		his.performItemClick(null, 0, 0);
		// The list's context is the main activity, from which the detail screen is followed.
		Activity detail = Phone.follow((Activity) his.getContext());
		// The customer's name being filled is taken as the sign that the details have loaded.
		Phone.until(() -> ((TextView) detail.findViewById(R.id.name)).length() > 0);
		return detail;
	}

	/** Opens the history tab of the main screen; its list. */
	private static ListView history(Activity main) {
		main.findViewById(R.id.tab_record).performClick();
		// The history list appears only after the tab has been switched, so it is polled for.
		Phone.until(() -> main.findViewById(R.id.his_lv) != null);
		return main.findViewById(R.id.his_lv);
	}

	/** The rows of a list with footers, footers left out. */
	private static int items(ListView lv) {
		// The cast holds only once a footer or header has wrapped the adapter; the wrapped count
		// leaves the footer out.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String today() {
		// Same yyyy-MM-dd form as the date shown on the comment rows.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/** The texts of a list's rows as its adapter makes them. */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built anew with a null convertView, so rows that are off screen are
			// included too.
			sb.append(Phone.texts(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	private static Activity rateFromHistory(String phone) {
		Activity detail = detailFromHistory(phone);
		// The detail's evaluate button opens EvaluationActivity for that order.
		detail.findViewById(R.id.evaluate).performClick();
		return Phone.follow(detail);
	}

	private static EvaluationActivity rating(long oid, String customer) {
		// The same extras that ending an order passes: orderId and customerId.
		return (EvaluationActivity) Phone.open(new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class)
				.putExtra("orderId", oid).putExtra("customerId", customer));
	}


	/** Draws the screen once, as the phone would, so that views know their geometry. */
	private static void draw(Activity a) {
		View root = a.getWindow().getDecorView();
		// createBitmap throws when the width or height is 0, so the window must already be laid
		// out.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Touches the pie's ring at the given hour of its 24-hour dial. */
	private static boolean tap(PieOrderView pie, float hour) {
		// Angles run clockwise from the top, 15 degrees per hour: hour 6 gives 90 degrees, a point
		// to the right of centre, and hour 0 the top. The radius is 0.45 of the shorter side.
		double a = Math.toRadians(hour * 15);
		float r = Math.min(pie.getWidth(), pie.getHeight()) * 0.45f;
		float x = pie.getWidth() / 2f + (float) (r * Math.sin(a));
		float y = pie.getHeight() / 2f - (float) (r * Math.cos(a));
		// The result is whether the pie consumed the touch.
		return pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static View button(Dialog d, String label) {
		return Phone.labelled(d.getWindow().getDecorView(), label);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The order as the server now holds it [41780]. */
	private static Op.sc_orderinfo server(long oid) {
		// The order id is sent as a serialized get_action, and the reply is cast to sc_orderinfo.
		return (Op.sc_orderinfo) Phone.request(ContantsUtil.ORDER, 41780, Op.get_action.newBuilder().setId(oid).build().toByteArray());
	}

}
