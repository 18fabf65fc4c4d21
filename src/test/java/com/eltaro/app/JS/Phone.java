package com.eltaro.app.JS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.activtiy.LoginActivity;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.server.StubServer;

/**
 * Plays the phone for the README's start command: starts the server stand-in on loopback and points
 * the app's settings at it, then runs the app in Robolectric as a phone would (the manifest's
 * Application, then its launcher activity, following the screens it opens), prints what the screen
 * shows and saves it as phone.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	/** Starts the server stand-in once for this JVM and points the app's settings at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start("stubs/server/seed.txt", 0, 0);
			String http = "http://127.0.0.1:" + server.httpPort();
			System.setProperty("js.host", http);
			System.setProperty("js.head", http + "/WebServer");
			System.setProperty("js.chat.host", "127.0.0.1");
			System.setProperty("js.chat.port", String.valueOf(server.socketPort()));
			System.setProperty("js.update.url", http + "/newjsupdate.json");
			System.setProperty("js.shorturl.api", http + "/create.php");
			System.setProperty("js.city.url", http + "/WebServer/jso?rcode=601");
			System.setProperty("js.orderstate.url", http + "/orderstate.json");
			System.setProperty("js.upload.url", http + "/uploads/");
			System.setProperty("js.upload.host", http);
			System.setProperty("js.position.period", "3000");
		}
		return server;
	}

	/**
	 * Static, so one server and one set of properties serve every test in the JVM.
	 */
	private static StubServer server;

	/** Before the Application is made, since the app reads its settings once. */
	@BeforeClass
	public static void serve() {
		server();
	}

	/** Runs the main looper for about the given time, so that replies and timers land. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// idle() runs what is queued on the main looper now; the 20 ms sleep between rounds
			// gives background threads time to post their results. run(50), for example, makes
			// about three rounds.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and skips the final idle.
				return;
			}
		} while (System.currentTimeMillis() < end);
		// One more idle, so that work posted during the last sleep is handled before the caller
		// looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (15 s at most), then asserts it. */
	public static void until(BooleanSupplier done) {
		until(done, 15000);
	}

	/** Runs the main looper until the condition holds (millis at most), then asserts it. */
	public static void until(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before any pumping, so one that already holds returns at once.
		// Otherwise the looper is pumped in 50 ms slices, and the last slice can overrun the limit
		// by up to 50 ms.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			run(50);
		}
		// The condition is checked again after a timeout, so a wait that ran out fails the test
		// instead of letting it go on.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Touches the middle of the view through its window, as a finger does, and lets the tap land;
	 * the finger comes a moment after the screen last moved and was drawn, as on a phone.
	 */
	public static void tap(View v) {
		// Advances the looper clock by 500 ms, so that delayed work, layout and drawing settle
		// before the finger arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = v.getRootView();
		// Draws the whole window once into an off-screen bitmap. createBitmap throws if the root
		// has not been laid out yet (width or height 0).
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Centre of the view in window coordinates: a 200x80 view at (100, 400) is touched at
		// (200, 440).
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Sent to the root rather than to v, so the hierarchy's own hit testing and parent
		// interception decide who receives it, as with a real touch.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up are 50 ms apart, both in event time and on the looper clock, which keeps
		// this a short tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click that the view posts after ACTION_UP run, along with whatever it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Puts a finger on the middle of the view and slides it by dx, dy (as to scroll a list or turn a page); lets it settle. */
	public static void slide(View v, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Unlike tap, nothing is drawn or settled first; the finger starts at once from the view's
		// centre.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five MOVE events 20 ms apart, each a fifth further along: with dy = -600 the finger is
		// at y - 120, y - 240 and so on down to y - 600.
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		// UP comes 20 ms after the last move, at the end point, and run(500) then lets any scroll
		// or fling finish.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		run(500);
	}

	/** Opens the main screen's 我的 tab and taps its grid's cell at pos. */
	public static void meCell(Activity left, int pos) {
		left.findViewById(R.id.tab_me).performClick();
		// Gives the tab's content 300 ms to attach before the grid is looked up.
		run(300);
		// getChildAt counts only the cells the GridView currently has laid out, so pos indexes
		// visible cells; a cell that is not laid out gives null and tap fails on it.
		tap(((GridView) left.findViewById(R.id.info_gv)).getChildAt(pos));
	}

	/** Sends one request as the app does (HttpUtil) and returns the reply's object once it lands. */
	public static Object request(String url, int no, byte[] body) {
		// A one-element array, because the anonymous callback can only write to an effectively
		// final variable.
		final ProBuf[] got = new ProBuf[1];
		// The body goes through ProtoBufUtil.byteMerger with no, as the app's own requests do.
		HttpUtil.request(url, "post", ProtoBufUtil.byteMerger(no, body), new HttpUtil.CallBack() {
			@Override
			public void callback(ProBuf proBuf) {
				got[0] = proBuf;
			}

			@Override
			public void err(ProBuf proBuf) {
				// An error reply is stored too, so it also ends the wait; the caller receives its
				// object the same way.
				got[0] = proBuf;
			}
		});
		// Fails after 15 s if neither callback has run.
		until(() -> got[0] != null);
		return got[0].getObj();
	}

	/** What the app writes to the device log (standard output) while the step runs; the stand-in's own lines left out. */
	public static String logged(Runnable step) {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			step.run();
		} finally {
			// Restored in finally, so a step that throws does not leave standard output captured.
			System.setOut(out);
		}
		// Multiline mode blanks each line that starts with [stub]; the empty lines stay, which
		// does not affect contains checks.
		return log.toString().replaceAll("(?m)^\\[stub\\].*$", "");
	}

	/**
	 * A slow network: the app's requests asked from now on wait, their replies unsent, until the
	 * returned hold is closed (requests go one after another, behind one that hangs till then).
	 */
	public static Closeable hold() {
		try {
			// Port 0 picks a free port. The socket is never accepted on, so a request to it
			// connects and then waits for a reply that never comes.
			ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			// The body is never read, since nothing accepts the connection. This request is what
			// the app's later requests queue behind.
			HttpUtil.request("http://127.0.0.1:" + slow.getLocalPort() + "/", "post", new byte[2], new HttpUtil.CallBack() {
				@Override
				public void callback(ProBuf proBuf) {
				}

				@Override
				public void err(ProBuf proBuf) {
				}
			});
			// Closing the returned socket ends the hanging request and lets the queued ones go
			// out.
			return slow;
		} catch (IOException e) {
			// Wrapped, so callers need not declare IOException.
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher activity and follows the activities it opens; returns the one on top. */
	public static Activity launch(long millis) {
		// The launch intent names the manifest's MAIN/LAUNCHER activity. If there is none, it is
		// null and open fails.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity top = open(intent);
		run(millis);
		return follow(top);
	}

	/** Opens the activity that an intent names, as the system would; its sounds play as on a phone. */
	public static Activity open(Intent intent) {
		// Every media source reports a 1000 ms duration and no preparation delay, so the app's
		// sounds prepare and play instead of failing for lack of media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		try {
			// Needs an explicit component. follow checks for one before it calls this.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start, post-create, resume and visible,
			// as a real launch would.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens each activity that the one on top starts, until none is started. */
	public static Activity follow(Activity top) {
		Intent next;
		// getNextStartedActivity consumes the intent. An implicit intent, such as one for the
		// camera or a call, ends the chase and is consumed with it. Only the activity on top is
		// watched, so later starts from the ones below it are not followed.
		while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null) {
			// Prints each hop so the output shows the chain of screens.
			System.out.println(top.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
			top = open(next);
			// Gives each new screen 300 ms for its start-up requests before its own next start is
			// checked.
			run(300);
		}
		return top;
	}

	/** Waits for the screen to start another one and follows it there. */
	public static Activity next(Activity a) {
		// peek does not consume the intent, so follow still finds it. Fails after 15 s if the
		// screen starts nothing.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return follow(a);
	}

	/** Logs in on LoginActivity as a technician would and returns the screen it leads to. */
	public static Activity login(String phone, String pwd) {
		// Opens a fresh LoginActivity on every call, whatever screens are already open.
		Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.edt_login_user_name)).setText(phone);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// Waits at most 100 rounds of 50 ms (about 5 s), ending early once a screen is started or
		// the log-in screen finishes itself. There is no assertion here: a refused log-in returns
		// the log-in screen itself.
		for (int i = 0; i < 100 && shadowOf(login).peekNextStartedActivity() == null && !login.isFinishing(); i++) {
			run(50);
		}
		return follow(login);
	}

	/** Mounts the phone's storage and media store, as far as a camera intent with a file to write needs them. */
	public static void mediaStore() {
		// Mounted, so the app can write the photo file that the camera intent names.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registers Media under MediaStore.AUTHORITY, so the app's media-store calls reach it.
		Robolectric.buildContentProvider(Media.class).create(media);
	}

	/** The media store: a scanned file keeps its file URI. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores the method name and answers every call with a file URI for the path in arg.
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
			// Queries, inserts, deletes and updates do nothing: null results, or zero rows.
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

	/** The texts of the visible views, in screen order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A view that is INVISIBLE or GONE hides its whole subtree, even children that are
		// themselves visible.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Any TextView with text counts, buttons and edit fields included; each text ends with a
		// newline.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		// Children are read in child order, depth first.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The view under v that shows the label. */
	public static TextView labelled(View v, String label) {
		// Matches the whole text exactly. Unlike AccountTest.find, it ignores visibility and
		// clickability and returns the first match depth first, or null.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView b = labelled(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		// Gives the app 3 s to start before following the screens it opens.
		Activity top = launch(3000);
		View root = top.getWindow().getDecorView();
		System.out.println("== " + top.getClass().getSimpleName() + " shows:\n" + texts(root));
		// The bitmap is the size of the decor view; with native graphics mode the draw produces
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written to the working directory. PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("phone.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved phone.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}
}
