/*
 * Robolectric tests for the technician's profile screens and personal centre, checking that each
 * edit reaches the server and returns on the next log-in. Each test first seeds a technician
 * through technician(), which registers one and stores a full profile in a single request, then
 * logs in and walks the screens with Phone's login, follow and until helpers. Edits are checked on
 * screen, in toasts and again after a fresh log-in, so the values come from the server and not
 * from the screen still open. Two tests capture the device log while the bank card is sent and
 * assert that the card number never shows in it.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import android.content.Context;
import android.content.Intent;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;

import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.activtiy.AddCredentialsActivity;
import com.eltaro.app.JS.v2.activtiy.AddExperience;
import com.eltaro.app.JS.v2.activtiy.BalanceActivity;
import com.eltaro.app.JS.v2.activtiy.MyInfoActivity;
import com.eltaro.app.JS.v2.activtiy.Personal1InfoActivity;
import com.eltaro.app.JS.v2.activtiy.Personal1InfoEditActivity;
import com.eltaro.app.JS.v2.activtiy.Personal2PayActivity;
import com.eltaro.app.JS.v2.activtiy.Personal2PayEditActivity;
import com.eltaro.app.JS.v2.activtiy.Personal3ExperActivity;
import com.eltaro.app.JS.v2.activtiy.Personal4PwdActivity;
import com.eltaro.app.JS.v2.activtiy.PersonalMainActivity;
import com.eltaro.app.JS.v2.activtiy.ProjectIntroActivity;
import com.eltaro.app.JS.v2.activtiy.SelfIntroActivity;
import com.eltaro.app.JS.v2.activtiy.WebViewActivity;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.util.Constants;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.JsV2Hepler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;

/** The profile screens, the personal centre and what the server keeps of them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The self-introduction that technician() stores; tests compare screen text against it.
	 */
	private static final String INTRO = "十年推拿经验";
	/**
	 * A bank card number that tests send and then search the captured log for.
	 */
	private static final String CARD = "6222021234567890123";

	@BeforeClass
	public static void serve() {
		// Creates the server before any test sends it commands or requests.
		Phone.server();
	}

	/** The profile's tabs show the introduction, certificates, work age and experiences; no projects yet. */
	@Test
	public void profileTabsShowWhatTheLogInBrought() {
		technician("13400000001", "孙一");
		Activity info = myInfo("13400000001");
		assertEquals(INTRO, text(info, R.id.self_tv));
		// technician() stores exactly one certificate.
		assertEquals(1, ((GridView) info.findViewById(R.id.cf_gv)).getCount());
		info.findViewById(R.id.ex_rl).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.liner_2).getVisibility());
		assertEquals("工龄 : 10年 ", text(info, R.id.work_age));
		// The profile shows experience dates zero-padded and dotted.
		assertEquals("广州养生馆\n技师\n2015.03.01 - 2018.06.30\n", Phone.texts(info.findViewById(R.id.lv_exper)));
		info.findViewById(R.id.sAdd_rl).performClick();
		// Lets the project tab's content load before it is read.
		Phone.run(100);
		assertEquals(0, ((GridView) info.findViewById(R.id.grid_view)).getCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.nothing).getVisibility());
	}

	/** With no work experience the experience list takes no room (util.CountHeight). */
	@Test
	public void noExperienceTakesNoRoom() {
		// Only the registration command is sent, with no profile request, so this technician has
		// no experiences.
		Phone.server().command("servant 13400000026 123456 孙廿六 8");
		Activity info = myInfo("13400000026");
		info.findViewById(R.id.ex_rl).performClick();
		Phone.run(100);
		assertEquals(0, info.findViewById(R.id.lv_exper).getHeight());
	}

	/** The self-introduction is edited, sent [3709] and comes back at the next log-in. */
	@Test
	public void selfIntroductionIsSavedAndComesBack() {
		technician("13400000002", "孙二");
		Activity info = myInfo("13400000002");
		info.findViewById(R.id.self_edit).performClick();
		Activity intro = Phone.follow(info);
		assertTrue(intro instanceof SelfIntroActivity);
		EditText desc = intro.findViewById(R.id.selfdesc);
		assertEquals(INTRO, desc.getText().toString());
		desc.setText("擅长中式推拿");
		// Six characters of new text against the limit of 140.
		assertEquals("6/140", text(intro, R.id.textchange_tv));
		intro.findViewById(R.id.tv_base_title_right_tip).performClick();
		// next waits for the save reply, which starts the screen the test returns to.
		Activity back = next(intro);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals("擅长中式推拿", text(back, R.id.self_tv));
		// A second log-in shows that the text came back from the server.
		assertEquals("擅长中式推拿", text(myInfo("13400000002"), R.id.self_tv));
	}

	/** The work age is picked from the sheet, sent [3709] and comes back at the next log-in. */
	@Test
	public void workAgeIsChangedAndComesBack() {
		technician("13400000003", "孙三");
		Activity info = myInfo("13400000003");
		info.findViewById(R.id.ex_rl).performClick();
		info.findViewById(R.id.workage_edit).performClick();
		// The work-age sheet is a dialog; the option is found by its label and clicked.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "20年以上");
		Phone.until(() -> text(info, R.id.work_age).equals("工龄 : 20年以上 "), 5000);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		Activity again = myInfo("13400000003");
		assertEquals("工龄 : 20年以上 ", text(again, R.id.work_age));
		// Changing the work age keeps the stored experience.
		assertTrue(Phone.texts(again.findViewById(R.id.lv_exper)).endsWith("2015.03.01 - 2018.06.30\n"));
	}

	/** A work experience is added with dates from the picker, sent [3709] and comes back at the next log-in. */
	@Test
	public void experienceIsAddedAndComesBack() {
		String uid = technician("13400000004", "孙四");
		// A bank card that the server holds, so the log-in stores it on the phone.
		Phone.request(ContantsUtil.SERVANT, 40960, Op.cs_wallets.newBuilder().setUid(uid).setBank("工商银行")
				.setBankcard(CARD).build().toByteArray());
		Activity info = myInfo("13400000004");
		info.findViewById(R.id.ex_rl).performClick();
		info.findViewById(R.id.ex_edit).performClick();
		Activity add = Phone.follow(info);
		assertTrue(add instanceof AddExperience);
		add.findViewById(R.id.add_ex).performClick();
		// Months count from 0: 0 is January and 11 is December, so the start shows as 2019.1.1.
		fill(add, 2019, 0, 1, 2021, 11, 31, "天河足浴城", "按摩师");
		assertEquals("2019.1.1", text(add, R.id.stime));
		ShadowToast.reset();
		// Captures the device log while saving, to check the card stored at log-in is not written
		// to it.
		String log = Phone.logged(() -> {
			add.findViewById(R.id.save).performClick();
			Phone.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		});
		assertFalse(log.contains(CARD));
		// The seeded experience plus the new one.
		assertEquals(2, ((ListView) add.findViewById(R.id.lv_exper)).getCount());
		add.findViewById(R.id.tv_base_title_right_tip).performClick();
		assertTrue(next(add) instanceof MyInfoActivity);

		Activity again = myInfo("13400000004");
		// The profile shows the new dates zero-padded, unlike the unpadded form field.
		assertTrue(Phone.texts(again.findViewById(R.id.lv_exper))
				.endsWith("天河足浴城\n按摩师\n2019.01.01 - 2021.12.31\n"));
	}

	/** AddExperience's checks, each with the entry kept on screen and nothing sent. */
	@Test
	public void experienceChecks() {
		technician("13400000005", "孙五");
		Activity info = myInfo("13400000005");
		info.findViewById(R.id.ex_rl).performClick();
		info.findViewById(R.id.ex_edit).performClick();
		Activity add = Phone.follow(info);
		add.findViewById(R.id.add_ex).performClick();
		// Each save meets the first failing check in turn: start, end, end after start, position,
		// then employer.
		add.findViewById(R.id.save).performClick();
		assertEquals("开始时间不能为空", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.stime, 2020, 5, 1);
		add.findViewById(R.id.save).performClick();
		assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());
		// An end equal to the start is refused, so the end must be strictly later.
		pick(add, R.id.etime, 2020, 5, 1);
		add.findViewById(R.id.save).performClick();
		assertEquals("结束时间请大于开始时间", ShadowToast.getTextOfLatestToast());
		// Month 6 is July, one month after the start.
		pick(add, R.id.etime, 2020, 6, 1);
		add.findViewById(R.id.save).performClick();
		assertEquals("担任职位为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.post_et)).setText("技师");
		add.findViewById(R.id.save).performClick();
		assertEquals("工作单位为空", ShadowToast.getTextOfLatestToast());
		// Refused saves keep the start date entered.
		assertEquals("2020.6.1", text(add, R.id.stime));
		// No refused save added a row.
		assertEquals(1, ((ListView) add.findViewById(R.id.lv_exper)).getCount());
	}

	/** A photographed certificate is uploaded, an old one deleted, the list sent [3709]; it comes back at log-in. */
	@Test
	public void certificatesAreUploadedSavedAndComeBack() throws Exception {
		technician("13400000006", "孙六");
		Activity info = myInfo("13400000006");
		info.findViewById(R.id.cf_edit).performClick();
		Activity certs = Phone.follow(info);
		assertTrue(certs instanceof AddCredentialsActivity);
		GridView grid = certs.findViewById(R.id.gv_credentials);
		// Two cells before any change.
		assertEquals(2, grid.getCount());
		Phone.mediaStore();
		// Cell 1 opens the camera.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent camera = shadowOf(certs).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 40 × 30 PNG where the camera intent asked for its output, as a camera would.
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers RESULT_OK to the screen, which then uploads the photo.
		shadowOf(certs).receiveResult(camera, Activity.RESULT_OK, null);
		Phone.until(() -> "证书上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Deletes the seeded certificate in cell 0; after the upload and the delete the grid again
		// has two cells.
		grid.getChildAt(0).findViewById(R.id.del_img).performClick();
		assertEquals(2, grid.getCount());
		certs.findViewById(R.id.tv_base_title_right_tip).performClick();
		Phone.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

		Activity again = myInfo("13400000006");
		assertEquals(1, ((GridView) again.findViewById(R.id.cf_gv)).getCount());
		// The grid's item is the certificate's URL string.
		String url = (String) ((GridView) again.findViewById(R.id.cf_gv)).getItemAtPosition(0);
		// Fetching the URL shows the upload stored real bytes.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		// The experiences sent along keep their dates.
		assertTrue(Phone.texts(again.findViewById(R.id.lv_exper)).endsWith("2015.03.01 - 2018.06.30\n"));
	}

	/** The technician's projects from the log-in, in the profile's tab and the personal centre, open their page; the centre's stars show the ratings' average (seeded 5 and 4). */
	@Test
	public void projectsOpenTheirPages() {
		// Not registered in this class; its projects and ratings already exist on the server.
		Activity info = myInfo("13800000001");
		info.findViewById(R.id.sAdd_rl).performClick();
		Phone.run(100);
		GridView grid = info.findViewById(R.id.grid_view);
		assertEquals("全身推拿\n足底按摩\n", Phone.texts(grid));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity page = Phone.follow(info);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("￥128/60分钟", text(page, R.id.tv_price));
		// The project page loads an HTML file from the local web server on some port.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl()
				.matches("http://127\\.0\\.0\\.1:\\d+/WebServer/assets/product\\d+\\.html"));

		Activity main = personalCentre(Phone.login("13800000001", "123456"));
		// The average of 5 and 4 is 4.5: four full stars and one half.
		assertEquals("★★★★½", stars(main));
		// Buttons follow the grid order asserted later: 0 profile, 1 payment, 2 balance, 3
		// projects, 4 experience, 5 password.
		button(main, 3).performClick();
		Activity projects = Phone.follow(main);
		assertTrue(projects instanceof ProjectIntroActivity);
		GridView grid2 = projects.findViewById(R.id.grid_view);
		// The second project's price and length.
		grid2.performItemClick(grid2.getChildAt(1), 1, 1);
		assertEquals("￥98/30分钟", text(Phone.follow(projects), R.id.tv_price));
	}

	/** The personal centre's header and buttons; profile [3709] and bank [40960] edits come back at log-in and [4474]. */
	@Test
	public void personalCentreEditsComeBack() {
		technician("13400000007", "孙七");
		Activity main = personalCentre(Phone.login("13400000007", "123456"));
		assertEquals("孙七", text(main, R.id.name_tv));
		assertEquals("个人资料\n收款方式\n余额提现\n项目介绍\n工作经验\n修改密码\n", Phone.texts(main.findViewById(R.id.glyt_bottom_set)));

		button(main, 0).performClick();
		Activity info = Phone.follow(main);
		assertTrue(info instanceof Personal1InfoActivity);
		assertEquals(INTRO, text(info, R.id.self_tv));
		info.findViewById(R.id.edit).performClick();
		Activity edit = Phone.follow(info);
		assertTrue(edit instanceof Personal1InfoEditActivity);
		((EditText) edit.findViewById(R.id.address)).setText("广州市天河区体育东路8号");
		((EditText) edit.findViewById(R.id.selfdesc)).setText("手法细腻");
		// Adds a tag field, which is then filled.
		edit.findViewById(R.id.add_lbl).performClick();
		((EditText) edit.findViewById(R.id.tag_1)).setText("推拿");
		edit.findViewById(R.id.edit).performClick();
		assertTrue(next(edit) instanceof Personal1InfoActivity);

		button(main, 1).performClick();
		Activity pay = Phone.follow(main);
		assertTrue(pay instanceof Personal2PayActivity);
		pay.findViewById(R.id.edit).performClick();
		Activity payEdit = Phone.follow(pay);
		assertTrue(payEdit instanceof Personal2PayEditActivity);
		((Spinner) payEdit.findViewById(R.id.sp_bank)).setSelection(2);
		((EditText) payEdit.findViewById(R.id.tv_bank_card)).setText(CARD);
		String log = Phone.logged(() -> {
			payEdit.findViewById(R.id.edit).performClick();
			// Waits for the reply that starts the next screen, then runs 300 ms more so the wallet
			// reply also falls inside the captured log.
			Phone.until(() -> shadowOf(payEdit).peekNextStartedActivity() != null, 5000);
			Phone.run(300);
		});
		// The card goes to the device log neither when it is sent nor when the wallet comes back.
		assertFalse(log.contains(CARD));
		Activity paid = next(payEdit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("工商银行", text(paid, R.id.bankName_tv));

		button(main, 4).performClick();
		Activity exper = Phone.follow(main);
		assertTrue(exper instanceof Personal3ExperActivity);
		assertEquals("工龄 : 10年 ", text(exper, R.id.work_age));
		button(main, 2).performClick();
		assertTrue(Phone.follow(main) instanceof BalanceActivity);
		button(main, 5).performClick();
		assertTrue(Phone.follow(main) instanceof Personal4PwdActivity);

		// As on another phone: the wallet comes from the server again.
		new UserDao(main).deleteBank(BaseApplication.UID);
		Activity main2 = personalCentre(Phone.login("13400000007", "123456"));
		button(main2, 0).performClick();
		Activity info2 = Phone.follow(main2);
		assertEquals("广州市天河区体育东路8号", text(info2, R.id.add_tv));
		assertEquals("手法细腻", text(info2, R.id.self_tv));
		assertEquals("推拿\n", Phone.texts(info2.findViewById(R.id.ponsonageLabel)));
		button(main2, 1).performClick();
		Activity pay2 = Phone.follow(main2);
		assertEquals("工商银行", text(pay2, R.id.bankName_tv));
		// The full card comes back unmasked.
		assertEquals("6222021234567890123", text(pay2, R.id.bankCard_tv));
		button(main2, 4).performClick();
		assertTrue(Phone.texts(Phone.follow(main2).findViewById(R.id.lv_exper)).endsWith("2015.03.01 - 2018.06.30\n"));
	}

	/** The personal centre's edit checks, and the self-introduction's check for a network. */
	@Test
	public void personalCentreChecks() {
		technician("13400000008", "孙八");
		Phone.login("13400000008", "123456");
		// Opened straight from an intent, since only the checks are under test.
		Activity edit = Phone.open(new Intent(RuntimeEnvironment.getApplication(), Personal1InfoEditActivity.class));
		edit.findViewById(R.id.add_lbl).performClick();
		// An added but empty tag field is refused first.
		edit.findViewById(R.id.edit).performClick();
		assertEquals("标签还没有填写", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.tag_1)).setText("推拿");
		((EditText) edit.findViewById(R.id.address)).setText(" ");
		edit.findViewById(R.id.edit).performClick();
		assertEquals("地址为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.address)).setText("广州");
		((EditText) edit.findViewById(R.id.selfdesc)).setText("");
		edit.findViewById(R.id.edit).performClick();
		assertEquals("个人简介不能为空", ShadowToast.getTextOfLatestToast());

		Activity pay = Phone.open(new Intent(RuntimeEnvironment.getApplication(), Personal2PayEditActivity.class));
		((EditText) pay.findViewById(R.id.tv_bank_card)).setText("622202123456789012");
		pay.findViewById(R.id.edit).performClick();
		assertEquals("请填写正确的银行卡号", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.tv_bank_card)).setText("6222021234567890123");
		pay.findViewById(R.id.edit).performClick();
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());

		Activity intro = Phone.open(new Intent(RuntimeEnvironment.getApplication(), SelfIntroActivity.class)
				.putExtra("selfdesc", INTRO));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the self-introduction refuses to send.
		shadowOf(cm).setActiveNetworkInfo(null);
		intro.findViewById(R.id.tv_base_title_right_tip).performClick();
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A technician of her own (state 8) whose profile the server holds: introduction, work age 10,
	 * one experience from 2015.03.01 to 2018.06.30 and one certificate.
	 */
	private static String technician(String phone, String name) {
		// The command prints the new technician's uid.
		String uid = Phone.server().command("servant " + phone + " 123456 " + name + " 8");
		// One request stores the introduction, work age, one certificate URL and one experience,
		// with dates turned into the server's time form.
		byte[] body = Op.cs_setservant.newBuilder().setUid(uid).setSelfdesc(INTRO).setWorkage(10)
				.addCalist(Constants.UPLOAD_URL + "cert-a.png")
				.addWklist(Data.worksrd_info.newBuilder().setWorkname("广州养生馆").setPost("技师")
						.setWorktime(JsV2Hepler.getTime("2015.03.01")).setWorktimeend(JsV2Hepler.getTime("2018.06.30")))
				.build().toByteArray();
		// A return code of 1 means the server stored the profile.
		assertEquals(1, ((Op.sc_code) Phone.request(ContantsUtil.SERVANT, 3709, body)).getReturncode().getReturncode());
		return uid;
	}

	/** Logs in and opens 个人资料 from the 我的 tab's grid. */
	private static Activity myInfo(String phone) {
		Activity left = Phone.login(phone, "123456");
		// Cell 0 of the me tab's grid opens the profile.
		Phone.meCell(left, 0);
		Activity info = Phone.follow(left);
		assertTrue(info instanceof MyInfoActivity);
		return info;
	}

	/** The personal centre's five stars: ★ full, ½ half, ☆ empty. */
	private static String stars(Activity main) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.tabs1, R.id.tabs2, R.id.tabs3, R.id.tabs4, R.id.tabs5 }) {
			// Reads which drawable resource the star image was made from.
			int res = shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
			// Any resource other than full or half counts as empty.
			sb.append(res == R.drawable.set_up_icon_star ? "★" : res == R.drawable.set_up_icon_star_ban ? "½" : "☆");
		}
		return sb.toString();
	}

	/** The personal centre, opened from the avatar atop the main screen's drawer; its wallet [4474] stored. */
	private static Activity personalCentre(Activity left) {
		// Opens the drawer first, so its avatar can be clicked.
		left.findViewById(R.id.left_bar).performClick();
		left.findViewById(R.id.iv_header).performClick();
		Activity main = Phone.follow(left);
		assertTrue(main instanceof PersonalMainActivity);
		// Waits until the wallet reply has been stored for the logged-in UID, so later payment
		// screens read it.
		Phone.until(() -> new UserDao(main).findBankInfo(BaseApplication.UID) != null, 5000);
		return main;
	}

	private static View button(Activity main, int i) {
		// Index i follows the grid's child order, listed at the personalCentreEditsComeBack
		// buttons.
		return ((ViewGroup) main.findViewById(R.id.glyt_bottom_set)).getChildAt(i);
	}

	/** Fills AddExperience's form: start and end through the date picker, employer and position. */
	private static void fill(Activity add, int y1, int m1, int d1, int y2, int m2, int d2, String employer, String post) {
		pick(add, R.id.stime, y1, m1, d1);
		pick(add, R.id.etime, y2, m2, d2);
		((EditText) add.findViewById(R.id.dept_et)).setText(employer);
		((EditText) add.findViewById(R.id.post_et)).setText(post);
	}

	/** Opens the date picker of a field, sets the date (month from 0) and confirms. */
	private static void pick(Activity a, int field, int y, int m, int d) {
		a.findViewById(field).performClick();
		// The date dialog just opened by the field's click.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePickerStart)).updateDate(y, m, d);
		// Confirming writes the picked date into the field.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the field update before the next step reads it.
		Phone.run(50);
	}

	/** Clicks the view under root that shows the text. */
	private static void click(View root, String text) {
		// assertNotNull names the missing label when no view shows it.
		View v = Phone.labelled(root, text);
		assertNotNull(text, v);
		v.performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the reply that makes the activity start another, and opens it. */
	private static Activity next(Activity a) {
		// Waits up to 5000 ms, then opens the started activity.
		Phone.until(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
		return Phone.follow(a);
	}
}
