package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.ExamineActivity;
import com.eltaro.app.JS.v2.activtiy.ExaminePassActivity;
import com.eltaro.app.JS.v2.activtiy.LoginActivity;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A5-A12: registration and its four steps, examination, forgotten and changed passwords, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** A5: from the start screen, a new technician checks the name, gets the SMS code and registers. */
	@Test
	public void registerFromTheStartScreen() {
		Activity reg = registerScreen();
		assertEquals(Integer.valueOf(1), Constants.cityMap.get("广州"));
		type(reg, R.id.username, "孙一号");
		waitFor(() -> reg.findViewById(R.id.name_ts).getVisibility() == View.VISIBLE);
		type(reg, R.id.password, "123456");
		type(reg, R.id.tel_num, "13200000001");
		reg.findViewById(R.id.code).performClick();
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.smscode, Phone.server().command("sms 13200000001"));
		reg.findViewById(R.id.checkBox).performClick();
		reg.findViewById(R.id.register_bt).performClick();
		assertTrue(next(reg) instanceof RegisterStep1Activity);
	}

	/** A6: steps 1 and 2 send the profile; the server moves the technician on to step 3. */
	@Test
	public void stepsOneAndTwoLeadToStepThree() {
		Phone.server().command("servant 13200000601 123456 孙六 0");
		Activity step1 = Phone.login("13200000601", "123456");
		assertTrue(step1 instanceof RegisterStep1Activity);
		type(step1, R.id.et_step1_address, "广州市天河区体育东路6号");
		type(step1, R.id.et_step1_selfdesc, "五年足疗经验");
		Activity step2 = next(click(step1, "下一步"));
		assertTrue(step2 instanceof RegisterStep2Activity);
		type(step2, R.id.et_step2_tag1, "手法好");
		assertTrue(next(click(step2, "下一步")) instanceof RegisterStep3Activity);
		assertTrue(Phone.login("13200000601", "123456") instanceof RegisterStep3Activity);
	}

	/** A7: step 3 with a dated work row, a work age and a photographed certificate uploaded through Qiniu. */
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
		byte[] photo = photograph(step3, step3.findViewById(R.id.iv_certificate_one));
		waitFor(() -> "证书上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(next(click(step3, "下一步")) instanceof RegisterStep4Activity);

		assertTrue(Phone.login("13200000701", "123456") instanceof RegisterStep4Activity);
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		assertEquals("2020.03.05 足浴城 技师", dao.findEx().get(0).stime + " " + dao.findEx().get(0).address + " "
				+ dao.findEx().get(0).dept);
		assertEquals(3, dao.findUser().workage);
		try (InputStream in = new URL(dao.findCart().get(0)).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	/** A8: step 4 sends the bank and the 19-digit card; the technician is then under review. */
	@Test
	public void stepFourSendsTheBankCard() {
		Phone.server().command("servant 13200000801 123456 孙八 7");
		Activity step4 = Phone.login("13200000801", "123456");
		assertTrue(step4 instanceof RegisterStep4Activity);
		((Spinner) step4.findViewById(R.id.sp_bank)).setSelection(2);
		type(step4, R.id.tv_bank_card, "6222020200112233445");
		assertTrue(next(click(step4, "提交")) instanceof ExamineActivity);
		// Log-in shows states 4-6, review included, on the examined screen.
		assertTrue(Phone.login("13200000801", "123456") instanceof ExaminePassActivity);
		assertEquals("6222020200112233445", new UserDao(RuntimeEnvironment.getApplication()).selectBankCard());
	}

	// ---- helpers

	/**
	 * Taps a certificate image and answers the camera as a phone would: a photo in the file the app
	 * named. Returns the bytes the app uploads (the photo decoded at 1/8, as PNG).
	 */
	private static byte[] photograph(Activity a, View image) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Media.class).create(media);
		image.performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 10;
		return StreamUtil.Bitmap2Bytes(BitmapFactory.decodeFile(file.getPath(), opt));
	}

	/** The start screen (past the first-run guide and the splash), then its 注册 button. */
	private static Activity registerScreen() {
		new VersionDao(RuntimeEnvironment.getApplication()).firstIn();
		Activity welcome = Phone.launch(2500);
		assertTrue(welcome instanceof WelcomeActivity);
		Activity reg = next(click(welcome, "注册"));
		assertTrue(reg instanceof RegisterMainActivity);
		waitFor(() -> !Constants.cityMap.isEmpty());
		return reg;
	}

	/** The phone's media store, as far as a camera intent with a file to write needs it: the file is scanned as it is. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the visible view that shows the text. */
	private static Activity click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text, v != null);
		v.performClick();
		return a;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Waits for the screen to start another one and follows it there. */
	private static Activity next(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return Phone.follow(a);
	}

	private static void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Phone.run(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
