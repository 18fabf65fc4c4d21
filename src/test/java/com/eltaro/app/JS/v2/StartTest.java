/*
 * Drives the app's start-up flow under Robolectric and checks which activity each step lands on.
 * Every test calls the same Phone.server() that the class sets up once. Each test launches or
 * opens an activity, clicks views by id, and lets time pass with Phone.run or Phone.until so
 * replies and delayed work can land. It then asserts on the resulting activity, toast, dialog or
 * started intent. The update test sets the server's version and puts it back in finally. The
 * log-in test adds technicians by server command before logging in as them.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.GuideActivity;
import com.eltaro.app.JS.v2.activtiy.LeftActivity;
import com.eltaro.app.JS.v2.activtiy.LoginActivity;
import com.eltaro.app.JS.v2.activtiy.RegisterStep3Activity;
import com.eltaro.app.JS.v2.activtiy.RegisterStep4Activity;
import com.eltaro.app.JS.v2.activtiy.WelcomeActivity;
import com.eltaro.app.JS.v2.dao.VersionDao;
import com.eltaro.app.JS.v2.service.MsgService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, first-run guide, update check, automatic and manual log-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Calls Phone.server() once before any test; the tests later use the same accessor to send
	 * commands.
	 */
	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** The first run opens the guide, whose button goes on to the log-in choice; later runs show the splash, then the choice. */
	@Test
	public void firstRunOpensTheGuideAndLaterRunsTheSplash() {
		Activity guide = Phone.launch(300);
		assertTrue(guide instanceof GuideActivity);
		// The guide's button starts the next activity, and follow returns the activity the guide
		// started.
		guide.findViewById(R.id.tv_i_know).performClick();
		Activity welcome = Phone.follow(guide);
		assertTrue(welcome instanceof WelcomeActivity);
		// Coming from the guide, the splash image is already hidden.
		assertEquals(View.GONE, welcome.findViewById(R.id.iv_defoult).getVisibility());

		// A second launch in the same test counts as a later run, so the splash image starts
		// visible.
		Activity again = Phone.launch(100);
		assertTrue(again instanceof WelcomeActivity);
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_defoult).getVisibility());
		// 2500 ms of run time must cover the splash delay, or the GONE assertion below fails.
		Phone.run(2500);
		assertEquals(View.GONE, again.findViewById(R.id.iv_defoult).getVisibility());
	}

	/**
	 * After the splash the app asks for the newest version and offers it only when it is newer;
	 * taken, it is downloaded from the stand-in and handed to the installer.
	 */
	@Test
	public void updateIsOfferedOnlyForANewerVersion() throws Exception {
		// Marks the first run as done, so the launches below skip the guide and go through the
		// splash to the update check.
		new VersionDao(RuntimeEnvironment.getApplication()).firstIn();
		Phone.launch(3000);
		// With the server at version 1 no offer dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The server is shared by every test in the class, so finally restores version 1 even when
		// an assertion fails.
		Phone.server().command("version 2");
		try {
			Activity welcome = Phone.launch(3000);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(offer);
			assertTrue(offer.isShowing());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download finishes later, so this polls for up to 8000 ms until the welcome
			// activity has started the install intent.
			Phone.until(() -> shadowOf(welcome).peekNextStartedActivity() != null, 8000);
			Intent install = shadowOf(welcome).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The intent's data is a file path, and reading that file back shows the bytes came
			// from the server's version 2 package.
			assertEquals("stand-in package of version 2",
					new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
		} finally {
			Phone.server().command("version 1");
		}
	}

	/** The log-in screen's checks, the wrong-password tip, then routing by the technician's state. */
	@Test
	public void logInChecksThenRoutesByState() {
		Activity login = Phone.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		EditText phone = login.findViewById(R.id.edt_login_user_name);
		EditText pwd = login.findViewById(R.id.edt_login_password);
		phone.setText("");
		login.findViewById(R.id.btn_login).performClick();
		// Each of these checks shows a toast without a server reply: an empty phone first, then a
		// badly formed number, then an empty password.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// 1380000 has 7 digits and fails the format check; the 11-digit 13800000001 below passes
		// it.
		phone.setText("1380000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000001");
		pwd.setText("");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		pwd.setText("000000");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong-password tip depends on a server reply, hence the 1500 ms run before it is
		// checked.
		Phone.run(1500);
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_password_wrong_tip).getVisibility());

		// The last field of each servant command sets the technician's state. States 2 and 7 route
		// to register steps 3 and 4, while account 13800000001 reaches the main screen.
		Phone.server().command("servant 13100000002 123456 赵三 2");
		Phone.server().command("servant 13100000007 123456 钱七 7");
		assertTrue(Phone.login("13100000002", "123456") instanceof RegisterStep3Activity);
		assertTrue(Phone.login("13100000007", "123456") instanceof RegisterStep4Activity);
		assertTrue(Phone.login("13800000001", "123456") instanceof LeftActivity);
		// Reaching the main screen also starts MsgService.
		assertEquals(MsgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** Once logged in, the start screen's log-in button logs in again with the stored phone and password. */
	@Test
	public void storedLogInLeadsToTheMainScreen() {
		// This log-in stores the phone and password that the welcome screen's button reuses.
		Phone.login("13800000001", "123456");
		Activity welcome = Phone.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("isSkip", true));
		welcome.findViewById(R.id.btn_login_wel).performClick();
		// Polls in 50 ms steps, at most 60 rounds (3 s), until the welcome screen has started its
		// next activity.
		for (int i = 0; i < 60 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
			Phone.run(50);
		}
		assertTrue(Phone.follow(welcome) instanceof LeftActivity);
	}
}
