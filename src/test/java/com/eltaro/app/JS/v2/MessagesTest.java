/*
 * Tests the message service MsgService and the screens fed by what it stores: chat, the
 * conversations and order-news tabs, the notice centre, feedback and log-out. Each test creates a
 * technician and customers through server commands, and start logs in, builds the service from the
 * intent the log-in started and waits until the server lists the uid as online. What the service
 * receives is checked in the local DAOs (ChatMsgDao, NotifyDao, SysNotifyDao, ActInfoDao) and in
 * notification 101. The service controller is kept in a field so stopService can log it out
 * through EventBus and destroy it after each test, keeping pushes for the next technician away
 * from this one.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.ChargeDetailNewActivity;
import com.eltaro.app.JS.v2.activtiy.ChatActivity;
import com.eltaro.app.JS.v2.activtiy.FeedBackActivity;
import com.eltaro.app.JS.v2.activtiy.FeedbackFinishActivity;
import com.eltaro.app.JS.v2.activtiy.LeftActivity;
import com.eltaro.app.JS.v2.activtiy.LoginActivity;
import com.eltaro.app.JS.v2.activtiy.NotifyActivity;
import com.eltaro.app.JS.v2.activtiy.OrderDetailActivity;
import com.eltaro.app.JS.v2.activtiy.OrderMessageActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.ActInfo;
import com.eltaro.app.JS.v2.bean.MsgEvent;
import com.eltaro.app.JS.v2.bean.Notify;
import com.eltaro.app.JS.v2.bean.SysNotify;
import com.eltaro.app.JS.v2.dao.ActInfoDao;
import com.eltaro.app.JS.v2.dao.ChatMsgDao;
import com.eltaro.app.JS.v2.dao.NotifyDao;
import com.eltaro.app.JS.v2.dao.SysNotifyDao;
import com.eltaro.app.JS.v2.dao.TokenDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.service.MsgService;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.view.BadgeView;
import com.eltaro.app.JS.view.SwipeListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msg.protobuf.im.Packet;

import org.junit.After;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message service, chat, conversations, notices, feedback and log-out. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Reached once before the tests so the server exists before the first command.
	 */
	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/**
	 * The service of the current test, set by start or directly; null when the test built none or
	 * destroyed it itself.
	 */
	private ServiceController<MsgService> service;

	/** Leaves the socket as log-out does, so that the next test's technician alone gets what is pushed. */
	@After
	public void stopService() {
		// Skipped when null so a service already destroyed in the test is not left a second time.
		if (service != null) {
			leave();
		}
	}

	private void leave() {
		// Posts the log-out packet for BaseApplication.UID as a 1003 event on the default
		// EventBus, for the running service to send on the socket.
		EventBus.getDefault().post(new MsgEvent(1003,
				Packet.cs_sc_logout.newBuilder().setUid(BaseApplication.UID).build().toByteArray(), 255));
		// Waits for the server to report offline before destroying, since the service must still
		// be alive to send the log-out.
		Phone.until(() -> cmd("online " + BaseApplication.UID).startsWith("offline"));
		service.destroy();
	}

	/** Log-in by token, heartbeat, the unread list and pushes stored and notified, activities, state names. */
	@Test
	public void serviceKeepsAndNotifiesWhatTheServerSends() {
		String uid = cmd("servant 15000000001 123456 周一 8");
		customer("15090000001", "陈一");
		long oid = Long.parseLong(cmd("order 15090000001 15000000001 0 now+3 6 全身推拿:128:60"));
		cmd("notice " + uid + " 明早九点例会");
		cmd("chat 15090000001 " + uid + " 我八点到");
		cmd("activity " + uid + " 周年庆 全场八折");
		// Emptied so the wait below proves the service filled the state-name map again after
		// log-in.
		Constants.OrderTypeMap.clear();
		LeftActivity left = start("15000000001", uid);
		// A reply starting with online, heartbeat means the server has both the socket log-in and
		// a heartbeat.
		Phone.until(() -> cmd("online " + uid).startsWith("online, heartbeat"));
		// Items created before log-in (the chat, the order notice, the activity, the state names)
		// must all arrive once the service connects.
		Phone.until(() -> ChatMsgDao.findMsgByOid(oid).size() == 1 && notifies().size() == 1 && acts().contains("周年庆")
				&& !Constants.OrderTypeMap.isEmpty());
		assertEquals("我八点到", ChatMsgDao.findMsgByOid(oid).get(0).msgContent);
		assertEquals("陈一", ChatMsgDao.findMsgByOid(oid).get(0).customerName);
		assertEquals(oid, notifies().get(0).oid);
		// The stored notice carries the order's id and its state 6, as given in the order command.
		assertEquals(6, notifies().get(0).state);
		assertTrue(sysNotices().contains("明早九点例会"));
		assertEquals("已支付", Constants.OrderTypeMap.get("6"));

		// A second order, pushed while the service runs, shows as notification 101 with the order
		// id in its text and sets the order badge.
		long oid2 = Long.parseLong(cmd("order 15090000001 15000000001 1 10 6 足底按摩:98:60"));
		Phone.until(() -> notifies().size() == 2);
		assertEquals("订单" + oid2 + "：新订单，顾客已支付，请准时开始服务", notification());
		assertTrue(badged(left.findViewById(R.id.order_badage)));
		// A banner and a notice are sent in that order; only the notice is stored in SysNotifyDao
		// and becomes the latest notification.
		cmd("banner " + uid + " 欢迎新技师");
		cmd("notice " + uid + " 周五停电");
		Phone.until(() -> sysNotices().contains("周五停电"));
		assertEquals("周五停电", notification());
		assertFalse(sysNotices().contains("欢迎新技师"));
	}

	/** The chat shows the history, sends with the server's acknowledgement, receives, calls and opens the order. */
	@Test
	public void chatSendsReceivesCallsAndOpensTheOrder() {
		String uid = cmd("servant 15000000002 123456 周二 8");
		customer("15090000002", "陈二");
		long oid = Long.parseLong(cmd("order 15090000002 15000000002 0 now+3 6 全身推拿:128:60"));
		cmd("chat 15090000002 " + uid + " 请问几点到");
		LeftActivity left = start("15000000002", uid);
		Phone.until(() -> ChatMsgDao.findMsgByOid(oid).size() == 1);
		Activity chat = openChat(left, 0);
		ListView lv = chat.findViewById(R.id.lv_chat);
		assertEquals("请问几点到\n", Phone.texts(lv));

		EditText input = chat.findViewById(R.id.edt_msg_content);
		shadowOf(chat).setCurrentFocus(input);
		// Padded with spaces: the server's log ends with the trimmed text, so " 十点准时到 " arrives as
		// "十点准时到".
		input.setText(" 十点准时到 ");
		button(chat, "发送").performClick();
		Phone.until(() -> cmd("chats " + oid).endsWith(uid + ": 十点准时到"));
		// hasSent turns 1 on the second stored row once the server acknowledges it; the row's
		// progress bar is then gone and the input cleared.
		Phone.until(() -> ChatMsgDao.findMsgByOid(oid).get(1).hasSent == 1);
		Phone.run(100);
		assertEquals("请问几点到\n十点准时到\n", Phone.texts(lv));
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.pg_chat).getVisibility());
		assertEquals("", input.getText().toString());

		cmd("chat 15090000002 " + uid + " 好的谢谢");
		// A reply from the customer is added to the open chat's list, making three rows.
		Phone.until(() -> lv.getAdapter().getCount() == 3);
		Phone.run(100);
		assertTrue(Phone.texts(lv).endsWith("好的谢谢\n"));

		chat.findViewById(R.id.tv_base_title_right_tip).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The call dialog lists the customer's phone; choosing rl_1 and then call_bt dials it with
		// ACTION_CALL.
		assertEquals("15090000002", ((TextView) call.findViewById(R.id.phone1)).getText().toString());
		call.findViewById(R.id.rl_1).performClick();
		call.findViewById(R.id.call_bt).performClick();
		Intent dial = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:15090000002", dial.getDataString());

		button(chat, "查看订单详情").performClick();
		// peekNextStartedActivity leaves the intent in place so Phone.follow can still start it.
		Intent detail = shadowOf(chat).peekNextStartedActivity();
		assertEquals(ChargeDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(oid, detail.getLongExtra("orderId", 0));
		Activity charges = Phone.follow(chat);
		assertTrue(charges instanceof ChargeDetailNewActivity);
		// The detail screen's back button finishes it, returning to the chat.
		Phone.tap(charges.findViewById(R.id.back));
		assertTrue(charges.isFinishing());
		// Back on the chat, new rows are the chat's own.
		cmd("chat 15090000002 " + uid + " 到楼下了");
		Phone.until(() -> lv.getAdapter().getCount() == 4);
		// The row made for the fourth message uses the chat as its context, not the detail screen
		// that was opened meanwhile.
		assertSame(chat, lv.getAdapter().getView(3, null, lv).getContext());

		// A chat screen that was left keeps no thread of its own.
		long before = clearers();
		// Building a second chat screen on the same intent adds exactly one ClearNotSent thread,
		// and destroying it must remove that one within 8000.
		ActivityController<ChatActivity> other = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup();
		Phone.until(() -> clearers() == before + 1);
		other.pause().stop().destroy();
		Phone.until(() -> clearers() == before, 8000);
	}

	/** The threads that chat screens wake every few seconds. */
	private static long clearers() {
		// A thread counts once if any frame of its stack is in ChatActivity$ClearNotSent; the
		// snapshot is taken anew on each call, so polling sees threads end.
		return Thread.getAllStackTraces().values().stream().filter(st -> java.util.Arrays.stream(st)
				.anyMatch(f -> f.getClassName().endsWith("ChatActivity$ClearNotSent"))).count();
	}

	/** The conversations list one row per order with a badge for the unread, and lead to the chat. */
	@Test
	public void conversationsShowBadgesAndOpenTheChat() {
		String uid = cmd("servant 15000000003 123456 周三 8");
		customer("15090000003", "陈三");
		customer("15090000013", "林三");
		long oid = Long.parseLong(cmd("order 15090000003 15000000003 0 now+3 6 全身推拿:128:60"));
		cmd("order 15090000013 15000000003 1 10 6 足底按摩:98:60");
		LeftActivity left = start("15000000003", uid);
		cmd("chat 15090000003 " + uid + " 我在楼下");
		cmd("chat 15090000013 " + uid + " 明天见");
		// Two orders with one chat each give two conversation groups.
		Phone.until(() -> ChatMsgDao.findChatGroupByOrderId().size() == 2);
		Phone.run(300);
		// The chat badge on the tab shows until the messages tab is opened, then hides.
		assertTrue(badged(left.findViewById(R.id.bt)));
		left.findViewById(R.id.tab_info).performClick();
		Phone.run(500);
		assertFalse(badged(left.findViewById(R.id.bt)));
		ListView list = left.findViewById(R.id.content_listview);
		String rows = Phone.texts(list);
		// Both customers' names and the day label for today appear in the rows.
		assertTrue(rows, rows.contains("陈三") && rows.contains("林三") && rows.contains("今天"));
		assertTrue(badged(list.getChildAt(0).findViewById(R.id.cus_avatar)));
		assertTrue(badged(list.getChildAt(1).findViewById(R.id.cus_avatar)));

		// Rows follow the order of findChatGroupByOrderId, so the first order's row is 0 or 1
		// depending on which group comes first.
		int row = ChatMsgDao.findChatGroupByOrderId().get(0).orderId == oid ? 0 : 1;
		Activity chat = openChat(left, row);
		assertEquals("我在楼下\n", Phone.texts(chat.findViewById(R.id.lv_chat)));
		chat.findViewById(R.id.back).performClick();
		assertTrue(chat.isFinishing());
		// The badges are checked after a pause and resume of the main screen: the opened
		// conversation has none, the other keeps its own.
		new Instrumentation().callActivityOnPause(left);
		new Instrumentation().callActivityOnResume(left);
		Phone.run(300);
		list = left.findViewById(R.id.content_listview);
		assertFalse(badged(list.getChildAt(row).findViewById(R.id.cus_avatar)));
		assertTrue(badged(list.getChildAt(1 - row).findViewById(R.id.cus_avatar)));
	}

	/** A row reused as the list scrolls shows its own conversation's badge, not the one it showed before. */
	@Test
	@Config(qualifiers = "h360dp")
	public void scrolledRowsShowTheirOwnBadge() {
		// With the screen only 360dp high not all five rows fit, so scrolling reuses row views.
		String uid = cmd("servant 15000000027 123456 周二七 8");
		LeftActivity left = start("15000000027", uid);
		for (int i = 1; i <= 5; i++) {
			customer("1509000002" + i, "陈二七" + i);
			// Order times 10, 12, 14, 16 and 18 (8 + 2i for i from 1 to 5), one per customer, each
			// with one chat.
			cmd("order 1509000002" + i + " 15000000027 0 " + (8 + 2 * i) + " 6 全身推拿:128:60");
			cmd("chat 1509000002" + i + " " + uid + " 到了吗");
		}
		Phone.until(() -> ChatMsgDao.findChatGroupByOrderId().size() == 5);
		// Opening and finishing the first row's chat clears that conversation's badge only; the
		// others keep theirs.
		openChat(left, 0).finish();
		new Instrumentation().callActivityOnPause(left);
		new Instrumentation().callActivityOnResume(left);
		Phone.run(300);
		ListView list = left.findViewById(R.id.content_listview);
		// Sliding by 80% of the list height and back brings row 0 into a view that may have shown
		// another conversation, whose badge must not carry over.
		Phone.slide(list, 0, -list.getHeight() * 0.8f);
		Phone.slide(list, 0, list.getHeight() * 0.8f);
		assertEquals(0, list.getFirstVisiblePosition());
		assertFalse(badged(list.getChildAt(0).findViewById(R.id.cus_avatar)));
	}

	/** Order news lists each order's latest state; a row swiped left shows delete, which removes it. */
	@Test
	public void orderNoticesListAndSwipeToDelete() {
		String uid = cmd("servant 15000000004 123456 周四 8");
		customer("15090000004", "陈四");
		LeftActivity left = start("15000000004", uid);
		cmd("order 15090000004 15000000004 1 10 6 全身推拿:128:60");
		cmd("order 15090000004 15000000004 2 10 7 足底按摩:98:60");
		// Two orders with states 6 and 7 give two stored order notices.
		Phone.until(() -> notifies().size() == 2);
		left.findViewById(R.id.tab_info).performClick();
		Phone.run(300);
		// text_right switches the messages tab to the order-news list.
		Phone.tap(left.findViewById(R.id.text_right));
		Phone.run(500);
		SwipeListView list = (SwipeListView) left.findViewById(R.id.content_listview);
		String rows = Phone.texts(list);
		assertTrue(rows, rows.contains("已被用户取消") && rows.contains("顾客已支付,请准时开始服务"));

		View first = list.getChildAt(0);
		// After a left swipe the row is scrolled sideways to uncover its delete button.
		swipeLeft(list, first);
		assertTrue(first.getScrollX() > 0);
		first.findViewById(R.id.tv_detele).performClick();
		Phone.run(300);
		// Delete removes the notice both from NotifyDao and from the list, leaving the paid
		// order's row.
		assertEquals(1, notifies().size());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Phone.texts(list).contains("顾客已支付,请准时开始服务"));
	}

	/** The notice centre lists the activities and, on its other tab, the system notices. */
	@Test
	public void noticeCentreListsActivitiesAndSystemNotices() {
		String uid = cmd("servant 15000000005 123456 周五 8");
		LeftActivity left = start("15000000005", uid);
		cmd("activity " + uid + " 春季活动 满三单送一单");
		cmd("notice " + uid + " 今晚系统维护");
		Phone.until(() -> acts().contains("春季活动") && sysNotices().contains("今晚系统维护"));
		Activity notify = menu(left, 0);
		assertTrue(notify instanceof NotifyActivity);
		// Dates are shown in yy年MM月dd日 form; the activity was pushed today, so today's date
		// appears in its row.
		String today = new SimpleDateFormat("yy年MM月dd日", Locale.getDefault()).format(new Date());
		String acts = Phone.texts(notify.findViewById(R.id.lv_act_notify));
		assertTrue(acts, acts.contains("春季活动\n进行中\n" + today + "\n满三单送一单\n"));

		((View) notify.findViewById(R.id.view_left_bar).getParent()).performClick();
		Phone.run(300);
		// Read after a click on the parent of view_left_bar, the control that switches the notice
		// centre to its system-notice list.
		String sys = Phone.texts(notify.findViewById(R.id.lv_sys_notify));
		assertTrue(sys, sys.contains("静树大师通知您") && sys.contains("今晚系统维护"));
	}

	/** Feedback goes to the server and the thank-you screen follows. */
	@Test
	public void feedbackIsSentAndThanked() {
		cmd("servant 15000000006 123456 周六 8");
		LeftActivity left = (LeftActivity) Phone.login("15000000006", "123456");
		Activity feedback = menu(left, 3);
		assertTrue(feedback instanceof FeedBackActivity);
		((EditText) feedback.findViewById(R.id.edt_feedback_content)).setText("希望能按区域筛选订单");
		feedback.findViewById(R.id.btn_feedback).performClick();
		// At most 100 rounds of Phone.run(50) waiting for the thank-you screen to be started.
		for (int i = 0; i < 100 && shadowOf(feedback).peekNextStartedActivity() == null; i++) {
			Phone.run(50);
		}
		assertTrue(feedback.isFinishing());
		assertTrue(Phone.follow(feedback) instanceof FeedbackFinishActivity);
	}

	/** Each pushed order news is kept; the orders tab lists them, a new order's opens its page, and a cancel there comes back as news. */
	@Test
	public void orderNewsListedOnTheOrdersTabOpenTheOrder() {
		String uid = cmd("servant 15000000010 123456 周十 8");
		customer("15090000010", "陈十");
		LeftActivity left = start("15000000010", uid);
		long oid = Long.parseLong(cmd("order 15090000010 15000000010 1 10 6 全身推拿:128:60"));
		UserDao dao = new UserDao(left);
		Phone.until(() -> dao.findMsgInfo(uid).size() == 1);
		left.findViewById(R.id.order_msg).performClick();
		Activity list = Phone.next(left);
		assertTrue(list instanceof OrderMessageActivity);
		ListView lv = list.findViewById(R.id.lv_sys_msg);
		assertTrue(Phone.texts(lv).contains("您的订单(订单号:" + oid + ")顾客已支付，该订单已生效"));
		lv.performItemClick(null, 0, 0);
		Activity page = Phone.next(list);
		assertTrue(page instanceof OrderDetailActivity);
		assertEquals(oid, page.getIntent().getLongExtra("oid", 0));
		Phone.until(() -> page.findViewById(R.id.pb_detail_loading).getVisibility() == View.GONE);
		assertTrue(Phone.texts(page.getWindow().getDecorView()).contains("陈十\n"));
		// Rejecting through the page and confirming the dialog finishes the page.
		Phone.labelled(page.getWindow().getDecorView(), "拒单").performClick();
		Phone.labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		Phone.until(page::isFinishing);
		// The news list still has one entry for this technician, now with orderType 7: the cancel
		// replaces the order's news rather than adding one.
		Phone.until(() -> dao.findMsgInfo(uid).size() == 1 && dao.findMsgInfo(uid).get(0).orderType == 7);
	}

	/** Log-out sends 1003 through the service, stops it and returns to the log-in screen. */
	@Test
	public void logOutLeavesTheSocketAndStopsTheService() {
		String uid = cmd("servant 15000000007 123456 周日 8");
		LeftActivity left = start("15000000007", uid);
		left.findViewById(R.id.left_bar).performClick();
		button(left, "注销").performClick();
		Phone.until(() -> cmd("online " + uid).equals("offline"));
		// Log-out must stop MsgService, finish the main screen and open LoginActivity.
		assertEquals(MsgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(left.isFinishing());
		assertTrue(Phone.follow(left) instanceof LoginActivity);
		// The server answers kept for a notice to a technician who is not connected.
		assertEquals("kept", cmd("notice " + uid + " 下线后的通知"));
	}

	/** Blank chat input is not sent; a socket log-in with a stale token is refused and messages stay kept. */
	@Test
	public void blankChatIsIgnoredAndAStaleSessionIsRefused() {
		String uid = cmd("servant 15000000008 123456 周八 8");
		customer("15090000008", "陈八");
		long oid = Long.parseLong(cmd("order 15090000008 15000000008 0 now+3 6 全身推拿:128:60"));
		cmd("chat 15090000008 " + uid + " 在吗");
		LeftActivity left = start("15000000008", uid);
		Phone.until(() -> ChatMsgDao.findMsgByOid(oid).size() == 1);
		Activity chat = openChat(left, 0);
		EditText input = chat.findViewById(R.id.edt_msg_content);
		shadowOf(chat).setCurrentFocus(input);
		// Spaces only: nothing is stored, and the server's chat log holds only the customer's
		// message, which the replace removes to leave an empty string.
		input.setText("   ");
		button(chat, "发送").performClick();
		Phone.run(300);
		assertEquals(1, ChatMsgDao.findMsgByOid(oid).size());
		assertEquals("", cmd("chats " + oid).replace("15090000008: 在吗", ""));

		// Logs out first so the server sees this technician offline before the new service tries
		// the stale token.
		leave();
		new TokenDao(RuntimeEnvironment.getApplication()).addToken("stale");
		// Built without an intent; its socket log-in uses the token just stored and is refused, so
		// the technician stays offline and notices are kept.
		service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		Phone.run(1500);
		assertEquals("offline", cmd("online " + uid));
		assertEquals("kept", cmd("notice " + uid + " 会话过期"));
	}

	/** A service started twice and then destroyed closes its socket and stops its timers: the technician goes offline and stays so. */
	@Test
	public void destroyedServiceLeavesTheSocket() {
		String uid = cmd("servant 15000000026 123456 周廿六 8");
		start("15000000026", uid);
		// A second start command goes to the same service before it is destroyed.
		service.startCommand(0, 2);
		service.destroy();
		// Cleared so stopService does not try to log out and destroy it again.
		service = null;
		Phone.until(() -> cmd("online " + uid).equals("offline"));
		// Running 6000 more shows that no timer left behind reconnects the socket.
		Phone.run(6000);
		assertEquals("offline", cmd("online " + uid));
	}

	/** With no network when a reader starts, the service says so on the screen. */
	@Test
	public void noNetworkIsToldWhenTheReaderStarts() {
		String uid = cmd("servant 15000000027 123456 周廿七 8");
		start("15000000027", uid);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// No active network; the reader started next shows the network warning toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Phone.until(() -> "网络异常，请查看网络连接情况".equals(ShadowToast.getTextOfLatestToast()));
		// Restores the network so later tests can connect.
		shadowOf(cm).setActiveNetworkInfo(up);
	}

	/** With the app in the background (its process kept for the service), a chat message is notified. */
	@Test
	public void chatIsNotifiedInTheBackground() {
		String uid = cmd("servant 15000000028 123456 周廿八 8");
		customer("15090000028", "陈廿八");
		cmd("order 15090000028 15000000028 0 now+3 6 全身推拿:128:60");
		start("15000000028", uid);
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
		// Importance SERVICE makes the app look as if it runs in the background, and the chat
		// below is then posted as notification 101.
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(app));
		cmd("chat 15090000028 " + uid + " 我到门口了");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Phone.until(() -> shadowOf(nm).getNotification(101) != null);
		assertEquals("我到门口了", notification());
	}

	/** Feedback must have text: an empty field is stopped on the phone, blank text by the server. */
	@Test
	public void feedbackNeedsText() {
		cmd("servant 15000000009 123456 周九 8");
		Phone.login("15000000009", "123456");
		Activity feedback = Phone.open(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
		EditText text = feedback.findViewById(R.id.edt_feedback_content);
		feedback.findViewById(R.id.btn_feedback).performClick();
		// An empty field is refused on the phone with a toast and nothing is sent.
		assertEquals("请填写反馈意见", ShadowToast.getTextOfLatestToast());
		text.setText("   ");
		feedback.findViewById(R.id.btn_feedback).performClick();
		// Blank text does reach the server, whose refusal shows as this toast; the screen stays
		// open.
		for (int i = 0; i < 100 && !"发送反馈消息失败0".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Phone.run(50);
		}
		assertEquals("发送反馈消息失败0", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	/** An activity is "not started" before its first day, running through its last day, then "ended". */
	@Test
	@Config(qualifiers = "h640dp")
	public void activityStateFollowsItsDays() {
		// Seconds at the start of today in the default zone; 86400 seconds is one day.
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		ActInfoDao dao = new ActInfoDao(RuntimeEnvironment.getApplication());
		// Ended yesterday, so ended; ends today, so still running through its last day; starts
		// tomorrow, so not started.
		dao.addAct(act(1, "已过", today - 10 * 86400, today - 86400));
		dao.addAct(act(2, "末日", today - 10 * 86400, today));
		dao.addAct(act(3, "将来", today + 86400, today + 10 * 86400));
		Activity notify = Phone.open(new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class));
		Phone.run(100);
		String acts = Phone.texts(notify.findViewById(R.id.lv_act_notify));
		assertTrue(acts, acts.contains("已过\n已结束") && acts.contains("末日\n进行中") && acts.contains("将来\n未开始"));
	}

	private static ActInfo act(long id, String title, long start, long end) {
		ActInfo a = new ActInfo();
		a.actId = id;
		a.title = title;
		// The content is the title, so each row has known text.
		a.content = title;
		a.startTime = start;
		a.endTime = end;
		return a;
	}

	/** Opens the chat of a row of the conversations tab. */
	private static Activity openChat(LeftActivity left, int row) {
		left.findViewById(R.id.tab_info).performClick();
		Phone.run(500);
		ListView list = left.findViewById(R.id.content_listview);
		list.performItemClick(list.getChildAt(row), row, row);
		Activity chat = Phone.follow(left);
		assertTrue(chat instanceof ChatActivity);
		Phone.run(300);
		return chat;
	}

	/** Opens an entry of the drawer's menu (0 notices, 3 feedback). */
	private static Activity menu(LeftActivity left, int entry) {
		// Opens the drawer with one left_bar click, so the drawer must be closed when this is
		// called.
		left.findViewById(R.id.left_bar).performClick();
		Phone.run(100);
		ListView menu = left.findViewById(R.id.lv_left);
		menu.performItemClick(menu.getChildAt(entry), entry, entry);
		Activity next = Phone.follow(left);
		Phone.run(300);
		return next;
	}

	private static View button(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Collects views whose text contains the given string; the first is returned, and none
		// found throws IndexOutOfBoundsException.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static void swipeLeft(View list, View row) {
		// Goes down at 80% of the list width at the row's vertical middle and moves left 10% of
		// the width every 20 ms; with a 1000-pixel list the touch goes down at 800, moves through
		// 700 to 300 and lifts at 300 after 120 ms.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.1f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - list.getWidth() * 0.5f, y, 0));
		Phone.run(100);
	}

	/**
	 * Sends one command line to the server and returns its reply.
	 */
	private static String cmd(String line) {
		return Phone.server().command(line);
	}

	private static void customer(String uid, String name) {
		// Every customer gets the same coordinates and an address numbered by the last two digits
		// of the uid: 15090000003 gives 03号.
		cmd("customer " + uid + " " + name + " " + uid + " 0 113.3245 23.1064 广州市天河区体育西路" + uid.substring(9) + "号");
	}

	/** Logs the technician in on the log-in screen and runs the message service that the log-in starts. */
	private LeftActivity start(String phone, String uid) {
		LeftActivity left = (LeftActivity) Phone.login(phone, "123456");
		// Log-in must have started MsgService; the service is then built from that very intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
		// Stored in the field so stopService logs it out after the test.
		service = Robolectric.buildService(MsgService.class, started).create().startCommand(0, 1);
		Phone.until(() -> cmd("online " + uid).startsWith("online"));
		return left;
	}


	/**
	 * Read again from the database on every call, so waits see new rows.
	 */
	private static List<Notify> notifies() {
		return new NotifyDao(RuntimeEnvironment.getApplication()).findAllNotifys();
	}

	private static String sysNotices() {
		StringBuilder sb = new StringBuilder();
		for (SysNotify n : new SysNotifyDao(RuntimeEnvironment.getApplication()).findAllSysNotifies()) {
			// Joined one per line so callers can test with contains.
			sb.append(n.content).append('\n');
		}
		return sb.toString();
	}

	private static String acts() {
		StringBuilder sb = new StringBuilder();
		for (ActInfo a : new ActInfoDao(RuntimeEnvironment.getApplication()).findAllActInfos()) {
			sb.append(a.title).append('\n');
		}
		return sb.toString();
	}

	/** The text of the service's notification. */
	private static String notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads notification 101 and its android.text extra, the text shown; it throws if no such
		// notification has been posted.
		return String.valueOf(shadowOf(nm).getNotification(101).extras.getCharSequence("android.text"));
	}

	/** Whether a badge shows over the view. */
	private static boolean badged(View target) {
		// Only a FrameLayout parent counts, and only a visible BadgeView among its children.
		if (target.getParent() instanceof FrameLayout) {
			ViewGroup p = (ViewGroup) target.getParent();
			for (int i = 0; i < p.getChildCount(); i++) {
				if (p.getChildAt(i) instanceof BadgeView && p.getChildAt(i).getVisibility() == View.VISIBLE) {
					return true;
				}
			}
		}
		return false;
	}
}
