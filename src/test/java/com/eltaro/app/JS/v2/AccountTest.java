package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.ActivationActivity;
import com.eltaro.app.JS.v2.activtiy.ExamineActivity;
import com.eltaro.app.JS.v2.activtiy.ExaminePassActivity;
import com.eltaro.app.JS.v2.activtiy.ForgetPasswordActivity;
import com.eltaro.app.JS.v2.activtiy.LeftActivity;
import com.eltaro.app.JS.v2.activtiy.LoginActivity;
import com.eltaro.app.JS.v2.activtiy.Personal4PwdActivity;
import com.eltaro.app.JS.v2.activtiy.ProtocolActivity;
import com.eltaro.app.JS.v2.activtiy.RegisterMainActivity;
import com.eltaro.app.JS.v2.activtiy.RegisterStep1Activity;
import com.eltaro.app.JS.v2.activtiy.RegisterStep2Activity;
import com.eltaro.app.JS.v2.activtiy.RegisterStep3Activity;
import com.eltaro.app.JS.v2.activtiy.RegisterStep4Activity;
import com.eltaro.app.JS.v2.activtiy.WelcomeActivity;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.dao.VersionDao;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;

/** Registration and its four steps, examination, forgotten and changed passwords, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** From the start screen, a new technician checks the name, gets the SMS code, registers and goes on to step 1. */
	@Test
	public void registerFromTheStartScreen() {
		Activity reg = registerScreen();
		// The city list fetched from js.city.url maps the city to 1; the server later records the
		// registration as "1 广州市".
		assertEquals(Integer.valueOf(1), Constants.cityMap.get("广州市"));
		type(reg, R.id.username, "孙一号");
		// Typing the name starts a check against the server; the test waits for R.id.name_ts to
		// show before going on.
		Phone.until(() -> reg.findViewById(R.id.name_ts).getVisibility() == View.VISIBLE);
		type(reg, R.id.password, "123456");
		type(reg, R.id.tel_num, "13200000001");
		reg.findViewById(R.id.code).performClick();
		Phone.until(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		String code = Phone.server().command("sms 13200000001");
		type(reg, R.id.smscode, code);
		reg.findViewById(R.id.checkBox).performClick();
		// The click runs inside logged, so everything the registration writes to the log can be
		// checked.
		String log = Phone.logged(() -> reg.findViewById(R.id.register_bt).performClick());
		// Neither the password nor the SMS code goes to the device log.
		assertFalse(log.contains("123456") || log.contains(code));
		// Waits for the registration reply to start step 1.
		Activity step1 = Phone.next(reg);
		assertTrue(step1 instanceof RegisterStep1Activity);
		assertEquals("1 广州市", Phone.server().command("city 13200000001"));
		// The server keeps the located longitude and latitude, each as itself.
		assertTrue(Phone.server().command("position 13200000001").startsWith("113.33 23.137 "));
		// Step 1 goes on from the registration as from a log-in.
		type(step1, R.id.et_step1_address, "广州市天河区体育东路1号");
		type(step1, R.id.et_step1_selfdesc, "新人技师");
		// After step 1 the server has moved the account on, so a fresh log-in lands on step 2.
		assertTrue(Phone.next(click(step1, "下一步")) instanceof RegisterStep2Activity);
		assertTrue(Phone.login("13200000001", "123456") instanceof RegisterStep2Activity);
	}

	/** Steps 1 and 2 send the profile; the server moves the technician on to step 3. */
	@Test
	public void stepsOneAndTwoLeadToStepThree() {
		Phone.server().command("servant 13200000601 123456 孙六 0");
		Activity step1 = Phone.login("13200000601", "123456");
		assertTrue(step1 instanceof RegisterStep1Activity);
		type(step1, R.id.et_step1_address, "广州市天河区体育东路6号");
		type(step1, R.id.et_step1_selfdesc, "五年足疗经验");
		Activity step2 = Phone.next(click(step1, "下一步"));
		assertTrue(step2 instanceof RegisterStep2Activity);
		type(step2, R.id.et_step2_tag1, "手法好");
		assertTrue(Phone.next(click(step2, "下一步")) instanceof RegisterStep3Activity);
		assertTrue(Phone.login("13200000601", "123456") instanceof RegisterStep3Activity);
	}

	/**
	 * Step 3 with a dated work row, a work age and photographed certificates uploaded through
	 * Qiniu; each photo shows in its own row, and a deleted row's certificates are not sent.
	 */
	@Test
	public void stepThreeSendsExperienceAndCertificate() throws Exception {
		Phone.server().command("servant 13200000701 123456 孙七 2");
		Activity step3 = Phone.login("13200000701", "123456");
		assertTrue(step3 instanceof RegisterStep3Activity);
		View row = step3.findViewById(R.id.work_exp1);
		((EditText) row.findViewById(R.id.work_place)).setText("足浴城");
		((EditText) row.findViewById(R.id.work_position)).setText("技师");
		row.findViewById(R.id.work_exp_time).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datePickerStart)).updateDate(2020, 2, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.run(50);
		assertEquals("2020年3月5日", ((EditText) row.findViewById(R.id.work_exp_time)).getText().toString());
		((Spinner) step3.findViewById(R.id.work_age)).setSelection(3);
		click(step3, "+ 添加证书");
		// Child 0 of ly_cert is the original certificate row; child 1 is the one that 添加证书 just
		// added.
		View added = ((ViewGroup) step3.findViewById(R.id.ly_cert)).getChildAt(1);
		// Toasts are counted from here; the three photos together must add six.
		int toasts = ShadowToast.shownToastCount();
		byte[] photo = photograph(step3, step3.findViewById(R.id.iv_certificate_one));
		// The first photo fills only the first row's image, not the same image in the added row.
		assertNull(((ImageView) added.findViewById(R.id.iv_certificate_one)).getDrawable());
		photograph(step3, added.findViewById(R.id.iv_certificate_one));
		photograph(step3, added.findViewById(R.id.iv_certificate_two));
		assertNull(((ImageView) step3.findViewById(R.id.iv_certificate_two)).getDrawable());
		Phone.until(() -> ShadowToast.shownToastCount() == toasts + 6);
		assertEquals("证书上传成功", ShadowToast.getTextOfLatestToast());
		// Deleting the added row hides it, and its two certificates must not be sent; only one
		// stored certificate is expected below.
		added.findViewById(R.id.iv_cert_del).performClick();
		assertEquals(View.GONE, added.getVisibility());
		assertTrue(Phone.next(click(step3, "下一步")) instanceof RegisterStep4Activity);

		assertTrue(Phone.login("13200000701", "123456") instanceof RegisterStep4Activity);
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		assertEquals("2020.03.05 足浴城 技师", dao.findEx().get(0).stime + " " + dao.findEx().get(0).address + " "
				+ dao.findEx().get(0).dept);
		assertEquals(3, dao.findUser().workage);
		assertEquals(1, dao.findCart().size());
		try (InputStream in = new URL(dao.findCart().get(0)).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	/** Step 4 sends the bank and the 19-digit card; the technician is then under review. */
	@Test
	public void stepFourSendsTheBankCard() {
		Phone.server().command("servant 13200000801 123456 孙八 7");
		Activity step4 = Phone.login("13200000801", "123456");
		assertTrue(step4 instanceof RegisterStep4Activity);
		((Spinner) step4.findViewById(R.id.sp_bank)).setSelection(2);
		type(step4, R.id.tv_bank_card, "6222020200112233445");
		assertTrue(Phone.next(click(step4, "提交")) instanceof ExamineActivity);
		// Log-in shows states 4-6, review included, on the examined screen.
		assertTrue(Phone.login("13200000801", "123456") instanceof ExaminePassActivity);
		// The card number is also kept in the app's local database.
		assertEquals("6222020200112233445", new UserDao(RuntimeEnvironment.getApplication()).selectBankCard());
	}

	/** Review passed, the technician opens the account through customer service, then works; the info prompt leads to step 1. */
	@Test
	public void examinedTechnicianIsActivated() {
		Phone.server().command("servant 13200000901 123456 孙九 5");
		// The account is approved on the server before the log-in, so the log-in shows the
		// examined screen.
		Phone.server().command("approve 13200000901");
		Activity pass = Phone.login("13200000901", "123456");
		assertTrue(pass instanceof ExaminePassActivity);
		Activity activation = Phone.next(click(pass, "立即开通"));
		assertTrue(activation instanceof ActivationActivity);
		click(activation, "联系客服");
		// The customer-service dialog's call button starts an implicit ACTION_CALL, so it is taken
		// straight from the shadow instead of through follow.
		ShadowDialog.getLatestDialog().findViewById(R.id.call_bt).performClick();
		Intent call = shadowOf(activation).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());
		// Once the server activates the account, the same log-in reaches the main screen.
		Phone.server().command("activate 13200000901");
		assertTrue(Phone.login("13200000901", "123456") instanceof LeftActivity);
	}

	/** Forgotten password: the SMS code arrives by SMS and fills itself in; the new password logs in. */
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		Phone.server().command("servant 13200001001 123456 孙十 8");
		Activity login = Phone.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.forgetPwd).performClick();
		// The 忘记密码 link starts the forgotten-password screen, which follow opens.
		Activity forget = Phone.follow(login);
		assertTrue(forget instanceof ForgetPasswordActivity);
		type(forget, R.id.tel_num, "13200001001");
		forget.findViewById(R.id.getcode_bt).performClick();
		Phone.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		String code = Phone.server().command("sms 13200001001");
		// The app reads the code out of the incoming SMS and fills R.id.smscode without the test
		// typing it.
		receiveSms("您的验证码是" + code + "，请在十分钟内使用。");
		assertEquals(code, ((EditText) forget.findViewById(R.id.smscode)).getText().toString());
		type(forget, R.id.password, "654321");
		// subfmit is the id as it stands in the layout.
		forget.findViewById(R.id.subfmit).performClick();
		assertTrue(Phone.next(forget) instanceof LoginActivity);
		assertTrue(Phone.login("13200001001", "654321") instanceof LeftActivity);
	}

	/** Leaving the forgotten-password screen and coming back keeps one SMS listener, and closing it none. */
	@Test
	public void forgottenPasswordScreenKeepsOneSmsListener() {
		ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		// Pausing, stopping and coming back runs the resume path a second time; the assertion
		// below catches a listener registered twice.
		forget.pause().stop().restart().resume();
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).size());
		// After destroy, no receiver for SMS_RECEIVED may be left.
		forget.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).size());
	}

	/** The 我的 tab's 修改密码 changes the password with the old one. */
	@Test
	public void passwordIsChanged() {
		Phone.server().command("servant 13200001101 123456 孙十一 8");
		Activity pwd = changePasswordScreen("13200001101");
		type(pwd, R.id.pwd, "123456");
		type(pwd, R.id.password, "234567");
		// Captured, so the check below covers what the change request writes to the log.
		String log = Phone.logged(() -> pwd.findViewById(R.id.code).performClick());
		// Neither password goes to the device log.
		assertFalse(log.contains("123456") || log.contains("234567"));
		// A changed password sends the user back to log in, where only the new password works.
		assertTrue(Phone.next(pwd) instanceof LoginActivity);
		assertTrue(Phone.login("13200001101", "234567") instanceof LeftActivity);
	}

	/** The log-in screen's 《服务协议》 shows the agreement page that the server serves. */
	@Test
	public void agreementPageIsShown() throws Exception {
		Activity login = Phone.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Activity protocol = Phone.follow(click(login, "《服务协议》"));
		assertTrue(protocol instanceof ProtocolActivity);
		// The agreement screen's WebView must load exactly Constants.PROTOCOL.
		assertEquals(Constants.PROTOCOL, shadowOf((WebView) protocol.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	/** Registration's rules: the name check, the form's checks in order, a registered phone and a wrong SMS code. */
	@Test
	public void registrationChecks() {
		Activity reg = registerScreen();
		type(reg, R.id.username, "王小美");
		// This name is already taken on the server; the duplicate message shows beside the field
		// and also blocks the register button.
		Phone.until(() -> "用户名重复".equals(((TextView) reg.findViewById(R.id.ts)).getText().toString()));
		reg.findViewById(R.id.register_bt).performClick();
		assertEquals("用户名重复", ShadowToast.getTextOfLatestToast());
		// Each row types a name and expects a toast: an empty name, then a one-character name,
		// then a valid name with no password yet. This shows that the name is checked before the
		// password.
		String[][] steps = { { "", "请输入用户名" }, { "孙", "2用户名格式错误" }, { "孙二号", "请设置密码" } };
		for (String[] step : steps) {
			type(reg, R.id.username, step[0]);
			reg.findViewById(R.id.register_bt).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		// Five characters are refused; the six-character 123456 passes.
		type(reg, R.id.password, "12345");
		reg.findViewById(R.id.register_bt).performClick();
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.password, "123456");
		// A seven-digit number fails the phone check.
		type(reg, R.id.tel_num, "1320000");
		reg.findViewById(R.id.register_bt).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.tel_num, "13800000001");
		// The code button refuses a number that the server already has registered.
		reg.findViewById(R.id.code).performClick();
		Phone.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.tel_num, "13200000002");
		reg.findViewById(R.id.register_bt).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A code that was never sent passes the local checks; the server rejects it only after the
		// agreement box is ticked.
		type(reg, R.id.smscode, "111111");
		reg.findViewById(R.id.register_bt).performClick();
		assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.checkBox).performClick();
		reg.findViewById(R.id.register_bt).performClick();
		Phone.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The rejected code leaves the user on the registration screen.
		assertTrue(shadowOf(reg).peekNextStartedActivity() == null);
	}

	/** The steps' rules: each step's checks, an empty step 3 skipped, and rejected steps sent again going under review. */
	@Test
	public void stepChecksAndRejectedSteps() {
		Phone.server().command("servant 13200000602 123456 孙六二 9");
		Activity step1 = Phone.login("13200000602", "123456");
		assertTrue(step1 instanceof RegisterStep1Activity);
		click(step1, "下一步");
		// An empty address stops step 1 before anything is sent.
		assertEquals("地址为空", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.et_step1_address, "广州市海珠区");
		type(step1, R.id.et_step1_selfdesc, "重新填写");
		// This account's state sends a re-sent step 1 to review instead of on to step 2.
		assertTrue(Phone.next(click(step1, "下一步")) instanceof ExamineActivity);

		Phone.server().command("servant 13200000603 123456 孙六三 11");
		Activity step2 = Phone.login("13200000603", "123456");
		assertTrue(step2 instanceof RegisterStep2Activity);
		click(step2, "下一步");
		assertEquals("标签还没有填写", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.et_step2_tag2, "准时");
		assertTrue(Phone.next(click(step2, "下一步")) instanceof ExamineActivity);
		assertTrue(Phone.login("13200000603", "123456") instanceof ExaminePassActivity);

		Phone.server().command("servant 13200000702 123456 孙七二 2");
		Activity step3 = Phone.login("13200000702", "123456");
		// The only work row deleted: nothing to send either.
		Phone.tap(Phone.labelled(step3.findViewById(R.id.view_work_exp_1), "删除"));
		// follow, not next: nothing is waited for, and step 4 is expected at once.
		Activity step4 = Phone.follow(click(step3, "下一步"));
		assertTrue(step4 instanceof RegisterStep4Activity);
		click(step4, "提交");
		// Left at its first entry, the bank spinner counts as no bank chosen.
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		((Spinner) step4.findViewById(R.id.sp_bank)).setSelection(1);
		click(step4, "提交");
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		// A card number with spaces is refused.
		type(step4, R.id.tv_bank_card, "6222 0202 0011 2233");
		click(step4, "提交");
		assertEquals("请填写正确的银行卡号", ShadowToast.getTextOfLatestToast());
		// The skipped step 3 was not sent: the server still has the technician at step 3.
		assertTrue(Phone.login("13200000702", "123456") instanceof RegisterStep3Activity);
	}

	/** Password rules: the code request's checks, an unknown phone, a wrong code, a wrong old password, a short or unconfirmed new one. */
	@Test
	public void passwordChecks() {
		Activity forget = Phone.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
		forget.findViewById(R.id.getcode_bt).performClick();
		// The phone field is checked locally before any request goes out.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.tel_num, "13299999999");
		forget.findViewById(R.id.getcode_bt).performClick();
		Phone.until(() -> "没有注册该账号".equals(ShadowToast.getTextOfLatestToast()));
		Phone.server().command("servant 13200001002 123456 孙十二 8");
		type(forget, R.id.tel_num, "13200001002");
		// 111111 was never sent to this number; the server rejects it once the password is filled
		// in.
		type(forget, R.id.smscode, "111111");
		forget.findViewById(R.id.subfmit).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.password, "654321");
		forget.findViewById(R.id.subfmit).performClick();
		Phone.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		Activity pwd = changePasswordScreen("13200001002");
		// A wrong old password, and a new one of only five characters.
		type(pwd, R.id.pwd, "000000");
		type(pwd, R.id.password, "12345");
		pwd.findViewById(R.id.code).performClick();
		// The new password's length is checked locally, before the old password reaches the
		// server.
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.password, "234567");
		pwd.findViewById(R.id.code).performClick();
		Phone.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The old password still logs in, so none of the refused attempts changed anything.
		assertTrue(Phone.login("13200001002", "123456") instanceof LeftActivity);
	}

	// ---- helpers

	/** Logs in and opens the 我的 tab's 修改密码 with a tap on its cell. */
	private static Activity changePasswordScreen(String phone) {
		Activity left = Phone.login(phone, "123456");
		assertTrue(left instanceof LeftActivity);
		// Cell 6 of the 我的 grid is 修改密码; the next assertion fails if the grid's order changes.
		Phone.meCell(left, 6);
		Activity pwd = Phone.follow(left);
		assertTrue(pwd instanceof Personal4PwdActivity);
		return pwd;
	}

	/**
	 * Delivers an SMS as the phone's radio does: an SMS_RECEIVED broadcast with one GSM SMS-DELIVER
	 * PDU (sender 10690000, text in UCS-2).
	 */
	private static void receiveSms(String text) {
		// UTF-16BE gives two bytes per character for this text, so a 20-character message gives 40
		// bytes of user data.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The header's last byte is the user-data length; the byte cast keeps only 8 bits, so the
		// text has to stay within 255 bytes (127 characters).
		byte[] head = { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x52, 0x20, 0x51, 0x21, 0x43, 0x00, 0x23, (byte) ud.length };
		// copyOf pads the header with zeros up to the full length, and arraycopy then fills that
		// tail with the text.
		byte[] pdu = Arrays.copyOf(head, head.length + ud.length);
		System.arraycopy(ud, 0, pdu, head.length, ud.length);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));
		// Lets the broadcast reach the receiver and the app fill in the field.
		Phone.run(50);
	}

	/**
	 * Taps a certificate image and answers the camera as a phone would: a photo in the file the app
	 * named. Returns the bytes the app uploads (the photo decoded at 1/8, as PNG).
	 */
	private static byte[] photograph(Activity a, View image) throws Exception {
		// Called before every photo, so the storage and media store are in place each time.
		Phone.mediaStore();
		image.performClick();
		// The camera intent is implicit and is consumed here, so follow never sees it.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a blank 160x120 PNG to the file the app named, as a camera would.
			Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result comes back with no data, so the app has to read the photo from the file it
		// named.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The decoder rounds inSampleSize down to a power of two, so 10 acts as 8 and the 160x120
		// photo decodes at 20x15. This matches what the app uploads.
		opt.inSampleSize = 10;
		return StreamUtil.Bitmap2Bytes(BitmapFactory.decodeFile(file.getPath(), opt));
	}

	/** The start screen (past the first-run guide and the splash), then its 注册 button. */
	private static Activity registerScreen() {
		// Called before the launch so that, after 2.5 s, the launch chain ends at WelcomeActivity.
		new VersionDao(RuntimeEnvironment.getApplication()).firstIn();
		Activity welcome = Phone.launch(2500);
		assertTrue(welcome instanceof WelcomeActivity);
		Activity reg = Phone.next(click(welcome, "注册"));
		assertTrue(reg instanceof RegisterMainActivity);
		// Registration uses the city list, so the test waits for it to arrive.
		Phone.until(() -> !Constants.cityMap.isEmpty());
		return reg;
	}

	/**
	 * setText skips the keyboard but still fires the field's text watchers, so checks that run on
	 * typing still happen.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the visible button or link that shows the text. */
	private static Activity click(Activity a, String text) {
		// Searches the whole window. It returns the activity so that the call can feed Phone.next
		// or Phone.follow.
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text, v != null);
		v.performClick();
		return a;
	}

	private static View find(View v, String text) {
		// A hidden view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only a visible, clickable TextView whose whole text matches is returned, so a plain
		// label with the same text is skipped.
		if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth first: the first match in child order wins.
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

}
