/*
 * Drives the logged-in main screen, LeftActivity, under Robolectric against the StubServer from
 * Phone.server(). Each test creates its own technician with a servant command, logs in through
 * Phone.login, then taps tabs, drawer rows and grid cells and reads the started intents from the
 * activity's shadow. Server commands both set up data (servant, order, chat, rate) and query what
 * the app sent (online, position, notified). BaseApplication keeps static state across tests, so
 * oneApp stops its position timer before each test.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.AboutActivity;
import com.eltaro.app.JS.v2.activtiy.BalanceActivity;
import com.eltaro.app.JS.v2.activtiy.BillNewActivity;
import com.eltaro.app.JS.v2.activtiy.FeedBackActivity;
import com.eltaro.app.JS.v2.activtiy.HelpActivity;
import com.eltaro.app.JS.v2.activtiy.LeftActivity;
import com.eltaro.app.JS.v2.activtiy.MyInfoActivity;
import com.eltaro.app.JS.v2.activtiy.MyRewordActivity;
import com.eltaro.app.JS.v2.activtiy.NotifyActivity;
import com.eltaro.app.JS.v2.activtiy.Personal4PwdActivity;
import com.eltaro.app.JS.v2.activtiy.ProtocolActivity;
import com.eltaro.app.JS.v2.activtiy.RewordOppActivity;
import com.eltaro.app.JS.v2.activtiy.TimeSettingActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.fragment.HistoryFragment;
import com.eltaro.app.JS.v2.fragment.InfoManagerFragment;
import com.eltaro.app.JS.v2.fragment.MyFragment;
import com.eltaro.app.JS.v2.fragment.OrderFragment;
import com.eltaro.app.JS.v2.service.MsgService;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.JSKit;
import com.eltaro.app.JS.view.BadgeView;
import com.eltaro.app.JS.view.DragLayout;

import java.time.Duration;

import msg.protobuf.data.Op;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The main screen, its menu and tabs, the web pages, the update screen and the position upload. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Reaches the server once before the class's tests, ahead of the first log-in.
	 */
	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** The drawer shows the technician, the tabs switch, the menu opens its screens, pushed news sets badges. */
	@Test
	public void mainScreenTabsMenuAndBadges() {
		StubServer s = Phone.server();
		// The servant command answers with the new technician's uid, used below to ask the server
		// whether that technician is online.
		String uid = s.command("servant 13300000001 123456 孙一 8");
		FragmentActivity left = (FragmentActivity) Phone.login("13300000001", "123456");
		assertEquals("孙一", ((TextView) left.findViewById(R.id.tv_left_user_name)).getText().toString());

		// Right after log-in the content container already holds the orders tab's fragment, before
		// any tab is tapped.
		assertTrue(content(left) instanceof OrderFragment);
		assertTrue(tab(left, R.id.tab_record) instanceof HistoryFragment);
		assertTrue(tab(left, R.id.tab_info) instanceof InfoManagerFragment);
		assertTrue(tab(left, R.id.tab_me) instanceof MyFragment);
		assertTrue(tab(left, R.id.tab_order) instanceof OrderFragment);

		// The menu rows' texts, each followed by a newline as Phone.texts returns them.
		assertEquals("通知\n帮助\n关于\n反馈\n", Phone.texts(left.findViewById(R.id.lv_left)));
		assertEquals(NotifyActivity.class.getName(), menu(left, 0).getComponent().getClassName());
		assertEquals(FeedBackActivity.class.getName(), menu(left, 3).getComponent().getClassName());

		// The message service logs in to the socket; a new order (rung in) and a customer's message arrive.
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		try {
			// The socket log-in happens on the service's own schedule, so the test waits up to
			// 8000 for the server to list the uid as online before pushing anything.
			Phone.until(() -> s.command("online " + uid).startsWith("online"), 8000);
			s.command("order 20001 13300000001 1 10 6 全身推拿:128:60");
			// The order reaches the app only through the service, so the badge appears later;
			// badge returns null until a BadgeView sits beside the label.
			Phone.until(() -> badge(left, R.id.order_badage) != null, 5000);
			s.command("chat 20001 " + uid + " 请问几点到");
			Phone.until(() -> badge(left, R.id.bt) != null, 5000);
			// Each LeftActivity still registered counts the event (in a test run, those of earlier tests too).
			assertTrue(Integer.parseInt(badge(left, R.id.order_badage).getText().toString()) > 0);
			assertTrue(Integer.parseInt(badge(left, R.id.bt).getText().toString()) > 0);
			// Opening the messages tab hides the chat badge; the view stays in the layout, so the
			// check is on visibility, not on null.
			tab(left, R.id.tab_info);
			assertEquals(View.GONE, badge(left, R.id.bt).getVisibility());
			tab(left, R.id.tab_order);
			assertEquals(View.GONE, badge(left, R.id.order_badage).getVisibility());
		} finally {
			// Destroyed in finally so a failed wait does not leave the service holding the socket
			// for later tests.
			service.destroy();
		}
	}

	/** The menu's help and about pages load their pages from the stand-in; about has its JSKit bridge. */
	@Test
	public void helpAndAboutShowTheirPages() throws Exception {
		Phone.server().command("servant 13300000002 123456 钱二 8");
		Activity left = Phone.login("13300000002", "123456");
		Activity help = Phone.open(menu(left, 1));
		assertTrue(help instanceof HelpActivity);
		assertEquals(Constants.HELP, page(help));

		Activity about = Phone.open(menu(left, 2));
		assertTrue(about instanceof AboutActivity);
		assertEquals(Constants.ABOUT, page(about));
		assertTrue(shadowOf((WebView) about.findViewById(R.id.wv_content)).getJavascriptInterface("JSKit") instanceof JSKit);
	}

	/** The "我的" tab shows the technician, its grid opens the eight screens, the call dialog calls service. */
	@Test
	public void meTabGridAndCallDialog() {
		Phone.server().command("servant 13300000005 123456 吴五 8");
		FragmentActivity left = (FragmentActivity) Phone.login("13300000005", "123456");
		MyFragment me = (MyFragment) tab(left, R.id.tab_me);
		View view = me.getView();
		assertEquals("吴五", ((TextView) view.findViewById(R.id.tv_servant_name)).getText().toString());

		// Position i of the grid must start screens[i], and the grid must have exactly these eight
		// cells.
		Class<?>[] screens = { MyInfoActivity.class, TimeSettingActivity.class, BalanceActivity.class,
				BillNewActivity.class, RewordOppActivity.class, MyRewordActivity.class, Personal4PwdActivity.class,
				ProtocolActivity.class };
		AdapterView<?> grid = view.findViewById(R.id.info_gv);
		assertEquals(screens.length, grid.getCount());
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity consumes the intent, so each iteration sees only the screen
			// its own tap started.
			assertEquals(screens[i].getName(), press(left, grid, i).getComponent().getClassName());
		}
		// Pressing the third cell again still starts the balance screen: a cell works more than
		// once.
		assertEquals(BalanceActivity.class.getName(), press(left, grid, 2).getComponent().getClassName());
		// A drag that starts on the same cell is a slide, not a tap, and must start nothing.
		Phone.slide(grid.getChildAt(2), 0, -150);
		assertNull(shadowOf(left).getNextStartedActivity());

		// The call entry opens a dialog showing the service number; its call button dials that
		// number directly with ACTION_CALL.
		view.findViewById(R.id.call_tv).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call.isShowing());
		assertEquals("4000000000", ((TextView) call.findViewById(R.id.content)).getText().toString());
		call.findViewById(R.id.call_bt).performClick();
		Intent dial = shadowOf(left).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	/** The messages tab opened and left, the main screen made again from its saved state (as on turning the phone) holds no page of that tab. */
	@Test
	public void mainScreenComesBackAfterTheMessagesTab() {
		Phone.server().command("servant 13300000027 123456 周二七 8");
		FragmentActivity left = (FragmentActivity) Phone.login("13300000027", "123456");
		tab(left, R.id.tab_info);
		tab(left, R.id.tab_order);
		Bundle saved = new Bundle();
		// Saves the activity's state as the system does before recreating it, for example on
		// rotation.
		new Instrumentation().callActivityOnSaveInstanceState(left, saved);
		// A fresh LeftActivity built with the same intent and the saved bundle, as recreation
		// would build it.
		FragmentActivity again = Robolectric.buildActivity(LeftActivity.class, left.getIntent()).setup(saved).get();
		assertTrue(content(again) instanceof OrderFragment);
		assertNull(again.getSupportFragmentManager().findFragmentById(R.id.content_info_manager_fragment));
	}

	/**
	 * At log-in the technician's address is geocoded and the position uploaded; getServantInfo
	 * keeps it (east angle = longitude); updatenotify reports the count.
	 */
	@Test
	public void logInUploadsTheAddressPosition() {
		StubServer s = Phone.server();
		String uid = s.command("servant 13300000006 123456 周六 8");
		String address = "广州市天河区天河路385号";
		// Sets the technician's address on the server before log-in, so log-in has an address to
		// geocode.
		Phone.request(ContantsUtil.SERVANT, 3709, Op.cs_setservant.newBuilder().setUid(uid).setAddress(address).build().toByteArray());
		Phone.login("13300000006", "123456");
		// The position query answers longitude, latitude, then the address; the wait ends once the
		// upload carrying this address has arrived.
		Phone.until(() -> s.command("position 13300000006").endsWith(address), 5000);
		assertEquals("113.33 23.137 " + address, s.command("position 13300000006"));

		// Cleared so the wait below ends on a new reply; the repeated check then shows
		// getServantInfo did not change the uploaded position.
		BaseApplication.servantInfo = null;
		BaseApplication.getServantInfo();
		Phone.until(() -> BaseApplication.servantInfo != null, 5000);
		assertEquals("113.33 23.137 " + address, s.command("position 13300000006"));

		// updatenotify(3) must reach the server, which then answers 3 to the notified query for
		// this phone.
		BaseApplication.BASE_CONTEXT.updatenotify(3);
		Phone.until(() -> "3".equals(s.command("notified 13300000006")), 5000);
	}

	/** Rules: the menu opens nothing while the drawer is closed; back once only warns. */
	@Test
	public void drawerBackAndGridRules() {
		Phone.server().command("servant 13300000007 123456 郑七 8");
		FragmentActivity left = (FragmentActivity) Phone.login("13300000007", "123456");
		// left_bar toggles the drawer: one click opens it, a second closes it.
		DragLayout drawer = left.findViewById(R.id.dll);
		left.findViewById(R.id.left_bar).performClick();
		assertEquals(DragLayout.Status.Open, drawer.getStatus());
		left.findViewById(R.id.left_bar).performClick();
		assertEquals(DragLayout.Status.Close, drawer.getStatus());
		AdapterView<?> list = left.findViewById(R.id.lv_left);
		// With the drawer closed, a tap on the help row starts no screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertNull(shadowOf(left).getNextStartedActivity());

		left.findViewById(R.id.left_bar).performClick();
		// Back with the drawer open closes the drawer and only shows the exit warning toast; the
		// activity keeps running.
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertEquals(DragLayout.Status.Close, drawer.getStatus());
		assertFalse(left.isFinishing());

		// Turned, the screen is made anew over the fragment it showed; a tab still switches.
		ActivityController<LeftActivity> turned = Robolectric.buildActivity(LeftActivity.class, left.getIntent()).setup();
		Phone.tap(turned.get().findViewById(R.id.tab_record));
		// recreate rebuilds the activity over the fragment it showed; Phone.run(100) then lets
		// pending work run before the next tab is tapped.
		turned.recreate();
		Phone.run(100);
		Phone.tap(turned.get().findViewById(R.id.tab_me));
		assertTrue(content(turned.get()) instanceof MyFragment);
	}

	private static Object content(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}

	/** Taps a bottom tab and returns the fragment it shows. */
	private static Object tab(FragmentActivity a, int id) {
		// Clicks directly, then Phone.run(100) lets queued work run before the container is read,
		// so the result is the newly shown fragment.
		a.findViewById(id).performClick();
		Phone.run(100);
		return content(a);
	}

	/** Opens the drawer, taps a menu row and returns the screen it starts. */
	private static Intent menu(Activity left, int position) {
		DragLayout drawer = left.findViewById(R.id.dll);
		// Opens the drawer only when it is not already open, because a click on left_bar toggles
		// it and would otherwise close it.
		if (drawer.getStatus() != DragLayout.Status.Open) {
			left.findViewById(R.id.left_bar).performClick();
		}
		AdapterView<?> list = left.findViewById(R.id.lv_left);
		list.performItemClick(list.getChildAt(position), position, position);
		// The next started intent, or null when the row started nothing.
		return shadowOf(left).getNextStartedActivity();
	}

	/** Taps a grid cell and returns the screen it starts. */
	private static Intent press(Activity a, AdapterView<?> grid, int position) {
		Phone.tap(grid.getChildAt(position));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The badge set on a tab's label, or null. */
	private static BadgeView badge(Activity a, int target) {
		// Badges are added as siblings of the target, so the search runs over the target's parent.
		ViewGroup parent = (ViewGroup) a.findViewById(target).getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			// The first BadgeView found is returned whatever its visibility; callers check GONE
			// themselves.
			if (parent.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) parent.getChildAt(i);
			}
		}
		return null;
	}

	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadedUrl();
	}


	/** A phone runs one app: the position timer of an earlier test's main screen is stopped. */
	@Before
	public void oneApp() {
		// Stopping the timer before every test keeps a main screen left from an earlier test from
		// uploading positions during this one.
		BaseApplication.stopTimer();
	}

	/** While logged in the position is sent each period, so the server learns where the phone moved; log-out stops it. */
	@Test
	public void positionSentEachPeriodUntilLogOut() {
		StubServer s = Phone.server();
		s.command("servant 13300000008 123456 冯八 8");
		Activity left = Phone.login("13300000008", "123456");
		try {
			move("113.401", "23.120");
			// The reply gives 23.12 for the 23.120 that was set, so the check is written in that
			// form.
			Phone.until(() -> s.command("position 13300000008").startsWith("113.401 23.12 "), 8000);
			left.findViewById(R.id.left_bar).performClick();
			Phone.labelled(left.getWindow().getDecorView(), "注销").performClick();
			move("113.5", "23.2");
			// Two whole periods pass after log-out with the phone moved again; the server must
			// still hold the first position, so nothing more was sent.
			Phone.run(2 * Constants.POSITION_PERIOD);
			assertTrue(s.command("position 13300000008").startsWith("113.401 23.12 "));
		} finally {
			// Cleared in finally so later tests do not see the moved location properties.
			System.clearProperty("js.location.lon");
			System.clearProperty("js.location.lat");
		}
	}

	/** The phone moves; the next fix, a scan span (30 s) later, reports it. */
	private static void move(String lon, String lat) {
		System.setProperty("js.location.lon", lon);
		System.setProperty("js.location.lat", lat);
		// Moves the main looper's clock forward 30 seconds; tasks due in that span run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	/** The drawer and the 我的 tab show the average of the ratings customers gave the technician. */
	@Test
	public void drawerAndMeTabShowTheAverageRating() {
		StubServer s = Phone.server();
		s.command("servant 13300000009 123456 陈九 8");
		for (String score : new String[] { "5", "4", "3" }) {
			// Each order command answers with the new order's id, which the rate command then
			// scores; the ratings 5, 4 and 3 average to 4.
			s.command("rate " + s.command("order 20001 13300000009 -1 10 4 全身推拿:128:60") + " " + score);
		}
		FragmentActivity left = (FragmentActivity) Phone.login("13300000009", "123456");
		assertEquals(4f, ((RatingBar) left.findViewById(R.id.left_start_rating_bar)).getRating(), 0.01f);
		View me = ((MyFragment) tab(left, R.id.tab_me)).getView();
		assertEquals(4f, ((RatingBar) me.findViewById(R.id.rating_myinfo)).getRating(), 0.01f);
	}
}
