/*
 * Robolectric tests drive the technician app's money screens (balance, payout account, withdrawal,
 * withdrawal records, weekly bills, invitation rewards and SMS or share recommending) against a
 * test server reached through Phone.server().command. Each test creates its own technician with
 * technician, logs in through me, opens a screen from the "我的" grid with grid, and follows further
 * screens with next, which builds whatever activity the previous one started. State crosses the
 * tests only through the server, the single customer made once in serve, and the SMS shadow
 * installed by the class's Config. Helpers such as payout and withdraw pause the balance screen's
 * controller before a child screen opens and resume it afterwards, so that its resume-time reload
 * runs as it would on a device.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.BalanceActivity;
import com.eltaro.app.JS.v2.activtiy.BillNewActivity;
import com.eltaro.app.JS.v2.activtiy.CashierActivity;
import com.eltaro.app.JS.v2.activtiy.ComfirmActivity;
import com.eltaro.app.JS.v2.activtiy.MyRewordActivity;
import com.eltaro.app.JS.v2.activtiy.ObtainCashRecordActivity;
import com.eltaro.app.JS.v2.activtiy.RewordOppActivity;
import com.eltaro.app.JS.v2.activtiy.RuleActivity;
import com.eltaro.app.JS.v2.dao.BankInfoDao;
import com.eltaro.app.JS.v2.dao.DBOpenHelper;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.lang.reflect.Field;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Op;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import sun.misc.Unsafe;

/** Balance, payout account, withdrawal, its records, bills, rewards and recommending. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoneyTest.PhoneSms.class)
public class MoneyTest {

	/** A phone's SMS manager splits a text into parts (70 characters, 67 each when there are more). */
	@Implements(SmsManager.class)
	public static class PhoneSms extends ShadowSmsManager {
		/**
		 * Installed for every test by the class's Config annotation, so screens that split an SMS
		 * get these parts rather than the stock shadow's result.
		 */
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<String>();
			// Text of 70 characters or fewer stays in one part; longer text is cut every 67, so
			// 150 characters give parts of 67, 67 and 16.
			int size = text.length() <= 70 ? 70 : 67;
			for (int i = 0; i < text.length(); i += size) {
				parts.add(text.substring(i, Math.min(text.length(), i + size)));
			}
			return parts;
		}
	}

	/**
	 * Customer id used by order to place orders; registered once in serve before any test runs.
	 */
	private static final String CUSTOMER = "21381";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

	@BeforeClass
	public static void serve() {
		// One server-side customer shared by all tests; each order it places belongs to the
		// technician named in that order's command.
		Phone.server().command("customer " + CUSTOMER + " 钱顾客 13813809999 0 113.33 23.12 广州市天河区测试路8号");
	}

	/** The balance screen shows the server's balance and account and leads to its three screens. */
	@Test
	public void balanceShowsWalletAndLeadsOn() {
		// The server's reply to the creation command is the uid that the credit command then
		// needs.
		String uid = technician("13813800001", "钱一");
		Phone.server().command("credit " + uid + " 350.5");
		// Grid cell 2 opens the balance screen, which must show the server's 350.5 once its
		// request returns, hence the wait.
		ActivityController<? extends Activity> balance = grid(me("13813800001"), 2);
		Activity b = balance.get();
		assertTrue(b instanceof BalanceActivity);
		Phone.until(() -> "350.5".equals(text(b, R.id.balance_tv)));
		// After payout the balance screen has reloaded and shows the saved method and account in
		// place of the no-account tip.
		payout(balance, 1, "qian1@pay.example");
		Phone.until(() -> b.findViewById(R.id.bank_card).getVisibility() == View.VISIBLE);
		assertEquals("支付宝", text(b, R.id.pay_way));
		assertEquals("qian1@pay.example", text(b, R.id.pay_account));

		b.findViewById(R.id.tv_base_title_right_tip).performClick();
		// Each next call consumes the most recently started intent, so every click is followed by
		// its own next before the following click.
		assertTrue(next(b).get() instanceof ObtainCashRecordActivity);
		b.findViewById(R.id.bank_card).performClick();
		Activity edit = next(b).get();
		assertTrue(edit instanceof CashierActivity);
		// With an account already saved, the payout screen opens with the spinner preset to the
		// saved method, 1 here.
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spinner_bank)).getSelectedItemPosition());
		clickText(b, "提现");
		Activity w = next(b).get();
		assertEquals("支付宝 (qian1@pay.example) ", text(w, R.id.bank_card_tips));
		// The withdrawal screen repeats the account and the whole balance as the amount that can
		// be taken.
		assertEquals("350.5  元", text(w, R.id.to_cash));
	}

	/** The payout screen's checks, then a WeChat account that the server keeps and hands back. */
	@Test
	public void payoutMethodIsCheckedAndKept() {
		technician("13813800002", "钱二");
		ActivityController<? extends Activity> balance = grid(me("13813800002"), 2);
		Activity b = balance.get();
		// A new technician has no account, so the balance screen shows the no-account tip rather
		// than the account card.
		Phone.until(() -> b.findViewById(R.id.tip_no_cashier).getVisibility() == View.VISIBLE);
		b.findViewById(R.id.tip_no_cashier).performClick();
		Activity c = next(b).get();
		Spinner method = c.findViewById(R.id.spinner_bank);
		EditText account = c.findViewById(R.id.edt_bank_card_number);
		method.setSelection(2);
		c.findViewById(R.id.tv_base_title_right_tip).performClick();
		// Method 2 with an empty account is refused first with the missing-account toast.
		assertEquals("请填写收款账号", ShadowToast.getTextOfLatestToast());
		method.setSelection(0);
		account.setText("wx-qian2");
		c.findViewById(R.id.tv_base_title_right_tip).performClick();
		// Position 0 with an account filled in is refused as no method chosen, so 0 counts as an
		// unselected spinner.
		assertEquals("请选择收款方式", ShadowToast.getTextOfLatestToast());
		method.setSelection(2);
		c.findViewById(R.id.tv_base_title_right_tip).performClick();
		// Method 2 with an account is accepted: the screen finishes itself after the server
		// answers.
		Phone.until(c::isFinishing);
		assertEquals("编辑成功~", ShadowToast.getTextOfLatestToast());

		balance.resume();
		// The resume triggers the balance screen's reload; the pause lets it finish before the tip
		// is tapped again.
		Phone.run(300);
		b.findViewById(R.id.tip_no_cashier).performClick();
		Activity again = next(b).get();
		// The reopened payout screen reads the saved method and account back from the server, so
		// both survive the round trip.
		assertEquals("微信", ((Spinner) again.findViewById(R.id.spinner_bank)).getSelectedItem());
		assertEquals("wx-qian2", text(again, R.id.edt_bank_card_number));
	}

	/** A withdrawal goes to the server, which lowers the balance that the screen shows. */
	@Test
	public void withdrawalLowersTheBalance() {
		String uid = technician("13813800003", "钱三");
		Phone.server().command("credit " + uid + " 300");
		ActivityController<? extends Activity> balance = grid(me("13813800003"), 2);
		// Phone.logged returns the device log written while the block runs, which the assertion
		// after it searches.
		String log = Phone.logged(() -> {
			payout(balance, 1, "qian3@pay.example");
			// withdraw has already tapped confirm once, so the tap on the next line is the second
			// one.
			Activity w = withdraw(balance, "120");
			// A second tap on the button before the answer asks for nothing more.
			Phone.tap(Phone.labelled(w.getWindow().getDecorView(), "确认提现"));
			Phone.until(w::isFinishing);
			assertEquals("提现请求已提交", ShadowToast.getTextOfLatestToast());
			balance.resume();
			// 300 less the 120 withdrawn gives the 180.0 the reloaded balance must show.
			Phone.until(() -> "180.0".equals(text(balance.get(), R.id.balance_tv)));
		});
		// Neither the withdrawal nor the wallet's replies put the account in the device log.
		assertFalse(log.contains("qian3@pay.example"));
	}

	/** Withdrawal checks: no account, above the balance, under 100. */
	@Test
	public void withdrawalChecks() {
		String uid = technician("13813800004", "钱四");
		Phone.server().command("credit " + uid + " 300");
		ActivityController<? extends Activity> balance = grid(me("13813800004"), 2);
		Phone.until(() -> balance.get().findViewById(R.id.tip_no_cashier).getVisibility() == View.VISIBLE);
		// With no account saved the withdrawal of 150 is refused before any amount check.
		Activity w = withdraw(balance, "150");
		assertEquals("支付方式未填写完善，请填写", ShadowToast.getTextOfLatestToast());
		w.finish();
		balance.resume();
		payout(balance, 1, "qian4@pay.example");
		// 400 exceeds the 300 balance and is refused; the same screen is then reused for the next
		// amount.
		w = withdraw(balance, "400");
		assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.edt_tixian)).setText("50");
		clickText(w, "确认提现");
		assertEquals("提现不能少于100", ShadowToast.getTextOfLatestToast());
		// 50 is under the 100 minimum, so the screen stays open rather than finishing as an
		// accepted request does.
		assertFalse(w.isFinishing());
	}

	/** The records list each withdrawal with its state; the bills' withdrawal tab lists them newest first. */
	@Test
	public void withdrawalRecordsShowTheirStates() {
		String uid = technician("13813800005", "钱五");
		Phone.server().command("credit " + uid + " 1000");
		Activity left = me("13813800005");
		ActivityController<? extends Activity> balance = grid(left, 2);
		payout(balance, 1, "qian5@pay.example");
		// Each accepted withdrawal finishes its screen; the pause and resume after it let the
		// balance screen reload before the next one.
		Phone.until(withdraw(balance, "150")::isFinishing);
		balance.resume();
		Phone.run(300);
		Phone.until(withdraw(balance, "200")::isFinishing);
		balance.resume();
		Phone.run(300);

		balance.get().findViewById(R.id.tv_base_title_right_tip).performClick();
		ActivityController<? extends Activity> records = next(balance.get());
		ListView list = records.get().findViewById(R.id.lv_cash_his);
		// The records screen lists the oldest withdrawal first, so 150 is row 0 and 200 is row 1.
		Phone.until(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0), second = row(list, 1);
		assertEquals("150.0", text(first, R.id.tv_cash));
		assertEquals("200.0", text(second, R.id.tv_cash));
		// The record ids shown in the rows are what the server's cash command takes, with 1 and 2
		// as the new states.
		Phone.server().command("cash " + text(first, R.id.tv_get_cash_id) + " 1");
		Phone.server().command("cash " + text(second, R.id.tv_get_cash_id) + " 2");
		// The records screen reloads on resume, so a pause and resume shows the states the server
		// just set.
		records.pause().resume();
		Phone.run(500);
		// Row 0, set to state 1, is checked by its text color only; row 1, set to state 2, by its
		// failure label.
		assertEquals(0xFF6BBF0B, ((TextView) row(list, 0).findViewById(R.id.tv_state_1)).getCurrentTextColor());
		assertEquals("提现失败", text(row(list, 1), R.id.tv_state_1));
		// The reply 850.0 equals 1000 less the 150 alone, so the failed 200 is back in the
		// balance.
		assertEquals("850.0", Phone.server().command("credit " + uid + " 0"));

		// Grid cell 3 opens the bills screen; its right tab lists withdrawals with the newest,
		// 200, first.
		Activity bills = grid(left, 3).get();
		Phone.tap(bills.findViewById(R.id.text_right));
		Phone.run(100);
		ListView tab = bills.findViewById(R.id.lv_cash_his);
		Phone.until(() -> tab.getAdapter() != null);
		assertEquals("200.0", text(row(tab, 0), R.id.tv_cash));
		assertEquals("150.0", text(row(tab, 1), R.id.tv_cash));

		// Eight more, still pending: scrolled down, the rows that showed the first two are reused for them.
		for (int i = 0; i < 8; i++) {
			// Eight more withdrawals of 100 are asked for straight through the request channel
			// rather than through the screens, which keeps the test short.
			Phone.request(ContantsUtil.ORDER, 1014, Op.cs_cashmoney.newBuilder().setUid(uid).setMoney(100)
					.setBank("支付宝").setBankcard("qian5@pay.example").build().toByteArray());
		}
		records.pause().resume();
		Phone.until(() -> list.getAdapter().getCount() == 10);
		long t = SystemClock.uptimeMillis();
		// A drag from near the bottom edge up to the top, 20 pixels per move, scrolls the list by
		// touch so that it reuses its row views.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, list.getHeight() - 5, 0));
		for (int y = list.getHeight() - 5; y > 0; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
		Phone.run(300);
		// With ten rows and the list scrolled, the first two rows are out of sight, so the
		// children below are reused views.
		assertTrue(list.getFirstVisiblePosition() > 1);
		// Unlike row, which always builds a fresh view, getChildAt returns the views the list
		// reused; each must show the new row's amount, label and color, compared as one string.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView step = list.getChildAt(i).findViewById(R.id.tv_state_1);
			assertEquals("100.0提现成功" + 0xFF9CA0A2, text(list.getChildAt(i), R.id.tv_cash) + step.getText() + step.getCurrentTextColor());
		}
	}

	/** The bills screen's income by week (popup and arrows), its rules page, and the two tabs. */
	@Test
	public void billsShowIncomeByWeek() {
		technician("13813800006", "钱六");
		Activity left = me("13813800006");
		Activity bills = grid(left, 3).get();
		assertTrue(bills instanceof BillNewActivity);
		Phone.run(300);
		// Opening the week popup also leaves it showing; it is dismissed after the orders are
		// placed.
		List<String> weeks = weekRows(bills);
		String today = LocalDate.now().with(DayOfWeek.MONDAY).format(DAY);
		int r = weeks.size() - 1;
		// r ends at the last row starting with this week's Monday, or at the last row when none
		// matches.
		for (int i = 0; i < weeks.size(); i++) {
			r = weeks.get(i).startsWith(today) ? i : r;
		}
		// o is the week before r when there is one, otherwise the week after, so o is always a
		// neighbour of r.
		int o = r > 0 ? r - 1 : r + 1;
		// Two orders of 100 and 150 in week r and one of 200 in week o; the income figures below
		// are 80 percent of these prices.
		order("13813800006", weeks.get(r), "10 4 全身推拿:100:60");
		order("13813800006", weeks.get(r), "14 4 足底按摩:150:60");
		order("13813800006", weeks.get(o), "10 4 中式推拿:200:60");
		popup().dismiss();
		// the withdrawal tab and back: a new income page that loads with the orders in place
		Phone.tap(bills.findViewById(R.id.text_right));
		Phone.run(200);
		assertEquals(View.VISIBLE, bills.findViewById(R.id.right_view).getVisibility());
		// Back on the income tab, its page is built anew and loads with the three orders already
		// on the server.
		Phone.tap(bills.findViewById(R.id.text_left));
		Phone.run(300);

		weekRows(bills);
		PopupWindow pop = popup();
		ListView popList = pop.getContentView().findViewById(R.id.pop_list_view);
		// Choosing row r in the popup closes it and loads week r.
		popList.performItemClick(null, r, r);
		Phone.run(300);
		assertFalse(pop.isShowing());
		assertFalse(popup().isShowing());
		Phone.until(() -> "2".equals(text(bills, R.id.week_order_count)));
		// Week r's two orders give (100 + 150) × 0.8 = 200.00.
		assertEquals("200.00", text(bills, R.id.week_income));
		assertEquals("10.0", text(bills, R.id.week_reward));
		// The total spans both weeks: 200 + 200 × 0.8 = 360.
		assertEquals("360元", text(bills, R.id.total_income));
		assertEquals(2, ((ListView) bills.findViewById(R.id.week_his_order)).getAdapter().getCount());

		// The arrow that leads toward o is chosen by which side of r it lies on; week o shows one
		// order worth 200 × 0.8 = 160.00.
		bills.findViewById(o < r ? R.id.iv_arrow_left : R.id.iv_arrow_right).performClick();
		Phone.until(() -> "1".equals(text(bills, R.id.week_order_count)));
		assertEquals("160.00", text(bills, R.id.week_income));
		bills.findViewById(o < r ? R.id.iv_arrow_right : R.id.iv_arrow_left).performClick();
		Phone.until(() -> "2".equals(text(bills, R.id.week_order_count)));
		// a swipe to the other week, then the arrow back: the arrows step from the week shown
		View pager = bills.findViewById(R.id.income_vp);
		// A drag of 60 percent of the pager's width moves to week o, its sign chosen by which side
		// o lies on.
		Phone.slide(pager, pager.getWidth() * (o < r ? 0.6f : -0.6f), 0);
		Phone.until(() -> "1".equals(text(bills, R.id.week_order_count)));
		Phone.tap(bills.findViewById(o < r ? R.id.iv_arrow_right : R.id.iv_arrow_left));
		Phone.until(() -> "2".equals(text(bills, R.id.week_order_count)));

		bills.findViewById(R.id.btn_lookforrule).performClick();
		Activity rule = next(bills).get();
		assertTrue(rule instanceof RuleActivity);
		// The rules button opens RuleActivity on the bundled work award page.
		assertTrue(shadowOf((WebView) rule.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("/assets/work_award.html"));
	}

	/** An order's share in the week's list keeps the cents of its price. */
	@Test
	public void incomeRowKeepsTheCents() {
		technician("13813800124", "钱廿四");
		Activity bills = grid(me("13813800124"), 3).get();
		Phone.run(300);
		List<String> weeks = weekRows(bills);
		String monday = LocalDate.now().with(DayOfWeek.MONDAY).format(DAY);
		// Same search as in billsShowIncomeByWeek: the current week's row, or the last row.
		int r = weeks.size() - 1;
		for (int i = 0; i < weeks.size(); i++) {
			r = weeks.get(i).startsWith(monday) ? i : r;
		}
		order("13813800124", weeks.get(r), "10 4 足底按摩:99.9:60");
		((ListView) popup().getContentView().findViewById(R.id.pop_list_view)).performItemClick(null, r, r);
		ListView list = bills.findViewById(R.id.week_his_order);
		Phone.until(() -> list.getAdapter().getCount() == 1);
		// The technician's share of 99.9 is 99.9 × 0.8 = 79.92, and the row must keep both
		// decimals.
		assertTrue(Phone.texts(row(list, 0)), Phone.texts(row(list, 0)).contains("￥ 79.92\n"));
	}

	/** Invited technicians with their reward state on the rewards screen; the rules page. */
	@Test
	public void invitationRewards() {
		String uid = technician("13813800008", "钱八");
		// Two invitees, the second given 3, which its row then shows as "3单".
		Phone.server().command("invite " + uid + " 钱八徒一 12");
		Phone.server().command("invite " + uid + " 钱八徒二 3");
		Activity left = me("13813800008");
		// Grid cell 5 opens the rewards screen, listing each invitee with the date and a 50.0
		// reward.
		Activity mine = grid(left, 5).get();
		assertTrue(mine instanceof MyRewordActivity);
		ListView list = mine.findViewById(R.id.lv_my_reword);
		Phone.until(() -> list.getAdapter().getCount() == 2);
		String date = LocalDate.now().format(DAY);
		assertEquals("钱八徒一\n" + date + "\n已领取\n50.0元\n", Phone.texts(row(list, 0)));
		assertEquals("钱八徒二\n" + date + "\n3单\n50.0元\n", Phone.texts(row(list, 1)));
		// Only one reward reaches the balance, matching the single row marked as claimed.
		assertEquals("50.0", Phone.server().command("credit " + uid + " 0"));

		Phone.tap(mine.findViewById(R.id.scan_rule));
		Activity rule = next(mine).get();
		assertTrue(rule instanceof RuleActivity);
		assertTrue(shadowOf((WebView) rule.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("/assets/invite_award.html"));
	}

	/** An SMS invitation with a short link to the registration page, WeChat and Weibo shares, the customer page. */
	@Test
	public void recommendBySmsWeChatAndWeibo() throws Exception {
		technician("13813800009", "钱九");
		// Grid cell 4 opens the recommend screen, whose pager holds a technician page and a
		// customer page.
		Activity opp = grid(me("13813800009"), 4).get();
		assertTrue(opp instanceof RewordOppActivity);
		View js = page(opp, true);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Clearing the last sent parameters makes the wait below see only this send.
		sms.clearLastSentTextMessageParams();
		((EditText) js.findViewById(R.id.edt_num)).setText("13813800019");
		js.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> sms.getLastSentTextMessageParams() != null);
		// Until the sent intent reports back, the button shows the sending label.
		assertEquals("发送中...", ((Button) js.findViewById(R.id.enter_intro)).getText().toString());
		String text = sms.getLastSentTextMessageParams().getText();
		assertEquals("13813800019", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The link is everything from the first "http" to the end of the SMS text.
		String link = text.substring(text.indexOf("http"));
		assertEquals("http://web.recommend.example/jishizhuce.html", target(link));
		// Firing the sent intent with RESULT_OK stands for the carrier's report; the screen then
		// restores the button and opens ComfirmActivity.
		sms.getLastSentTextMessageParams().getSentIntent().send(opp, Activity.RESULT_OK, null);
		Phone.run(100);
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("确认推荐", ((Button) js.findViewById(R.id.enter_intro)).getText().toString());
		assertTrue(next(opp).get() instanceof ComfirmActivity);

		js.findViewById(R.id.iv_wechat).performClick();
		// WXAPIFactory.SENT and WeiboShareSDK.SENT collect the requests sent, so the last entry is
		// the share just made.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Activity wx = next(opp).get();
		// The share's answer comes back through WXEntryActivity, which shows its toast and
		// finishes itself.
		assertTrue(wx instanceof WXEntryActivity);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
		js.findViewById(R.id.iv_friends).performClick();
		req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The timeline share carries the link at the end of its title rather than as a separate
		// field.
		assertTrue(req.message.title.endsWith(link));

		js.findViewById(R.id.iv_weibo).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(WeiboShareSDK.SENT.get(WeiboShareSDK.SENT.size() - 1).multiMessage.textObject.text.endsWith(link));

		opp.findViewById(R.id.right_rl).performClick();
		// The customer page sends its own SMS whose short link leads to the ordering page instead.
		View gk = page(opp, false);
		((EditText) gk.findViewById(R.id.edt_num)).setText("13813800029");
		gk.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> "13813800029".equals(sms.getLastSentTextMessageParams().getDestinationAddress()));
		String gkText = sms.getLastSentTextMessageParams().getText();
		assertEquals("http://web.shop.example/to-project-order.html", target(gkText.substring(gkText.indexOf("http"))));
	}

	/** Invitation checks: no SIM card, an empty or malformed number, a failed send, then one confirmation for the resend. */
	@Test
	public void recommendSmsChecks() throws Exception {
		technician("13813800010", "钱十");
		Activity opp = grid(me("13813800010"), 4).get();
		View js = page(opp, true);
		EditText number = js.findViewById(R.id.edt_num);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		TelephonyManager tm = (TelephonyManager) opp.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM the screen refuses before reading the number.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		js.findViewById(R.id.enter_intro).performClick();
		assertEquals("请插入手机卡", ShadowToast.getTextOfLatestToast());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		js.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> "手机号不能为空".equals(ShadowToast.getTextOfLatestToast()));
		number.setText("12345");
		js.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
		// Neither an empty nor a short number gets as far as sending an SMS.
		assertNull(sms.getLastSentTextMessageParams());

		number.setText("13813800039");
		js.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> sms.getLastSentTextMessageParams() != null);
		// A failed send shows the failure toast, leaves the button enabled for a retry and starts
		// no confirmation.
		sms.getLastSentTextMessageParams().getSentIntent().send(opp, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Phone.run(100);
		assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(js.findViewById(R.id.enter_intro).isEnabled());
		assertNull(shadowOf(opp).getNextStartedActivity());

		sms.clearLastSentTextMessageParams();
		js.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> sms.getLastSentTextMessageParams() != null);
		sms.getLastSentTextMessageParams().getSentIntent().send(opp, Activity.RESULT_OK, null);
		Phone.run(100);
		assertTrue(next(opp).get() instanceof ComfirmActivity);
		// The retry's success starts exactly one ComfirmActivity, since the queue is empty after
		// it.
		assertNull(shadowOf(opp).getNextStartedActivity());
	}

	/** Two quick taps confirm one invitation once; leaving the screen with one on its way leaves no receiver behind. */
	@Test
	public void recommendReceiversDoNotPileUp() throws Exception {
		technician("13813800027", "钱二七");
		ActivityController<? extends Activity> c = grid(me("13813800027"), 4);
		Activity opp = c.get();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		View js = page(opp, true);
		((EditText) js.findViewById(R.id.edt_num)).setText("13813800049");
		js.findViewById(R.id.enter_intro).performClick();
		// The second tap comes before any send report, so it must not start a second send.
		js.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> sms.getLastSentTextMessageParams() != null);
		Phone.run(500);
		sms.getLastSentTextMessageParams().getSentIntent().send(opp, Activity.RESULT_OK, null);
		Phone.run(100);
		assertTrue(next(opp).get() instanceof ComfirmActivity);
		// One report, one confirmation: nothing else was started.
		assertNull(shadowOf(opp).getNextStartedActivity());
		View gk = page(opp, false);
		((EditText) gk.findViewById(R.id.edt_num)).setText("13813800059");
		gk.findViewById(R.id.enter_intro).performClick();
		Phone.until(() -> "13813800059".equals(sms.getLastSentTextMessageParams().getDestinationAddress()));
		c.pause().stop().destroy();
		// After destroy, no receiver for "SENT_SMS_ACTION" remains registered on the application,
		// even with the customer page's send still unanswered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("SENT_SMS_ACTION")).isEmpty());
	}

	/** Empty answers show the placeholders: no withdrawals, no bills this page, nobody invited. */
	@Test
	public void emptyListsShowTheirPlaceholders() {
		technician("13813800011", "钱十一");
		Activity left = me("13813800011");
		Activity bills = grid(left, 3).get();
		Phone.tap(bills.findViewById(R.id.text_right));
		// The withdrawal tab's views appear only once the tab is built, so the wait checks for
		// null before reading them.
		Phone.until(() -> bills.findViewById(R.id.nothing) != null && bills.findViewById(R.id.nothing).getVisibility() == View.VISIBLE
				&& bills.findViewById(R.id.lv_cash_his) != null);
		Activity mine = grid(left, 5).get();
		Phone.until(() -> mine.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
	}

	// ---- helpers ----

	/** A working technician of its own; returns the uid. */
	private static String technician(String phone, String name) {
		// Password 123456 is the one me logs in with; the reply is the new technician's uid.
		return Phone.server().command("servant " + phone + " 123456 " + name + " 8");
	}

	/** A finished order of the test's customer on the day that starts the text (yyyy.MM.dd): "HOUR STATE ITEM...". */
	private static void order(String phone, String day, String rest) {
		// The day is the first 10 characters of a week row, "yyyy.MM.dd"; the offset is in days
		// from today, so a row that starts two days ago gives -2.
		long offset = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(day.substring(0, 10), DAY));
		Phone.server().command("order " + CUSTOMER + " " + phone + " " + offset + " " + rest);
	}

	/** Logs in and opens the "我的" tab; the main screen. */
	private static Activity me(String phone) {
		// Two things that a phone makes once per process and this JVM once per many tests are made
		// anew for this one: BankInfoDao's database helper (kept from the first Application) and
		// SmsManager.getDefault() (bound to the shadows of the test class that made it).
		try {
			Field f = BankInfoDao.class.getDeclaredField("HELPER");
			Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			Unsafe u = (Unsafe) theUnsafe.get(null);
			// The static field is written through Unsafe at its static base and offset, putting a
			// helper on the current Application in place of the kept one.
			u.putObject(u.staticFieldBase(f), u.staticFieldOffset(f), new DBOpenHelper(RuntimeEnvironment.getApplication()));
			Field d = SmsManager.class.getDeclaredField("DEFAULT_INSTANCE");
			Constructor<SmsManager> c = SmsManager.class.getDeclaredConstructor(Context.class, int.class);
			d.setAccessible(true);
			c.setAccessible(true);
			// Setting DEFAULT_INSTANCE makes SmsManager.getDefault() return this new instance,
			// which the current test's shadows then govern.
			d.set(null, c.newInstance(null, Integer.MAX_VALUE));
		} catch (ReflectiveOperationException e) {
			// Any failure to reach these fields fails the test at once instead of leaving the old
			// objects in place.
			throw new IllegalStateException(e);
		}
		// Both replacements come before login, so every screen opened after it sees the new helper
		// and SMS manager.
		Activity left = Phone.login(phone, "123456");
		left.findViewById(R.id.tab_me).performClick();
		Phone.run(200);
		return left;
	}

	/** Taps the "我的" grid's cell at pos as a finger does; the screen it opens. */
	private static ActivityController<? extends Activity> grid(Activity left, int pos) {
		GridView grid = left.findViewById(R.id.info_gv);
		// Phone.tap sends a touch rather than performClick, so the grid's item click handling runs
		// as it does for a finger.
		Phone.tap(grid.getChildAt(pos));
		return next(left);
	}

	/** Opens the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> next(Activity from) {
		// Robolectric does not start activities on its own; getNextStartedActivity takes the
		// latest started intent off the queue, and setup then creates, starts and resumes its
		// activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			// A short run lets the new screen's first requests and posted work proceed before the
			// caller reads it.
			Phone.run(100);
			return c;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves a payout account through the balance screen's payout screen (method 1 支付宝, 2 微信). */
	private static void payout(ActivityController<? extends Activity> balance, int method, String account) {
		Activity b = balance.get();
		Phone.until(() -> b.findViewById(R.id.tip_no_cashier).getVisibility() == View.VISIBLE
				|| b.findViewById(R.id.bank_card).getVisibility() == View.VISIBLE);
		// Clicks the account card when one is saved, otherwise the no-account tip; either opens
		// the payout screen.
		b.findViewById(b.findViewById(R.id.bank_card).getVisibility() == View.VISIBLE ? R.id.bank_card : R.id.tip_no_cashier)
				.performClick();
		// Pausing before the child opens and resuming after it finishes mirrors the system, so the
		// balance screen's resume reload shows the saved account.
		balance.pause();
		Activity c = next(b).get();
		((Spinner) c.findViewById(R.id.spinner_bank)).setSelection(method);
		((EditText) c.findViewById(R.id.edt_bank_card_number)).setText(account);
		c.findViewById(R.id.tv_base_title_right_tip).performClick();
		Phone.until(c::isFinishing);
		balance.resume();
		// Returns only once the reloaded balance screen shows the new account.
		Phone.until(() -> account.equals(text(b, R.id.pay_account)));
	}

	/** Opens the withdrawal screen from the balance screen and asks for the amount; the withdrawal screen. */
	private static Activity withdraw(ActivityController<? extends Activity> balance, String amount) {
		clickText(balance.get(), "提现");
		// Paused so that callers can resume it once the withdrawal screen finishes, which reloads
		// the balance.
		balance.pause();
		Activity w = next(balance.get()).get();
		((EditText) w.findViewById(R.id.edt_tixian)).setText(amount);
		clickText(w, "确认提现");
		// The caller checks the outcome: a toast for a refused amount, or the screen finishing for
		// an accepted one.
		return w;
	}

	/** Opens the income page's week popup; the texts of its rows ("yyyy.MM.dd - yyyy.MM.dd"). */
	private static List<String> weekRows(Activity bills) {
		bills.findViewById(R.id.toggle_week).performClick();
		Phone.run(100);
		// The popup is the application's latest PopupWindow, the one toggle_week just opened.
		ListView pop = popup().getContentView().findViewById(R.id.pop_list_view);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < pop.getAdapter().getCount(); i++) {
			l.add(text(row(pop, i), R.id.pop_week_sne));
		}
		return l;
	}

	/** The recommend screen's page: the technician page (true) or the customer page. */
	private static View page(Activity opp, boolean technician) {
		ViewGroup pager = opp.findViewById(R.id.pager);
		// Waits for both pages to be in the pager; each is told apart by its title text.
		Phone.until(() -> pager.getChildCount() == 2);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (text(p, R.id.jsorgk_tv).startsWith("成功推荐一位技师") == technician) {
				return p;
			}
		}
		// Reached only when neither page's title matches the wanted kind.
		throw new AssertionError("no page");
	}

	/** Where a short link leads. */
	private static String target(String link) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		// Redirects are not followed, so the 302 answer's Location header is the link's target.
		c.setInstanceFollowRedirects(false);
		try {
			assertEquals(302, c.getResponseCode());
			return c.getHeaderField("Location");
		} finally {
			c.disconnect();
		}
	}

	/**
	 * The latest popup window the application has shown, whether or not it is still open.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Always builds a fresh row view from the adapter, independent of what the list currently
	 * shows.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}


	/**
	 * Reads a TextView's text as a String; the cast fails if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText also matches labels that only contain the text, so the exact check
		// below picks the wanted one.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		// Fails the test when no view shows exactly that text.
		throw new AssertionError("no view " + text);
	}
}
