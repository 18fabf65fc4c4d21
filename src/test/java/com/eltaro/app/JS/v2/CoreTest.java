/*
 * Checks the networking core under Robolectric: one test stores a phone and password with
 * LoginInfoDao and waits for BaseApplication.getServantInfo to fill the shared static servantInfo.
 * The other hands ProBufFactory.executeDecode malformed byte arrays and expects an error result
 * with no object.
 */
package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.probuf.ProBufFactory;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The networking core against the server stand-in: log-in, framing and the decoders' error paths. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * Runs once before either test, so Phone.server() is reached before getServantInfo sends its
	 * log-in.
	 */
	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** getServantInfo logs in with the stored phone and password and keeps the servant's record. */
	@Test
	public void servantInfoComesFromTheStoredLogIn() {
		new LoginInfoDao(RuntimeEnvironment.getApplication()).add("13800000001", "123456");
		// Cleared first because servantInfo is static: the wait below then ends only on this
		// call's reply, not on a record a previous test left.
		BaseApplication.servantInfo = null;
		BaseApplication.getServantInfo();
		// At most 100 rounds of Phone.run(50); if no reply arrives, servantInfo stays null and the
		// next line throws.
		for (int i = 0; i < 100 && BaseApplication.servantInfo == null; i++) {
			Phone.run(50);
		}
		assertEquals("王小美", BaseApplication.servantInfo.getSrinfo().getName());
		assertEquals(8, BaseApplication.servantInfo.getSrinfo().getState());
	}

	/** A short reply, an unknown number and a body that does not parse end with -20001 and no object. */
	@Test
	public void badRepliesEndInTheErrorStatus() {
		ProBufFactory f = new ProBufFactory();
		ProBuf shortReply = f.executeDecode(new byte[] { 1 });
		assertEquals(-20001, shortReply.status);
		assertNull(shortReply.getObj());

		ProBuf unknown = f.executeDecode(new byte[] { 0, 7, 8, 1 });
		assertEquals("协议解析异常", unknown.desc);
		assertNull(unknown.getObj());

		ProBuf broken = f.executeDecode(new byte[] { 0x51, 0x35, (byte) 0xff, (byte) 0xff, 0x01 });
		assertEquals(-20001, broken.status);
		assertNull(broken.getObj());
		assertArrayEquals(new byte[0], f.copyTargetByte(null));
	}
}
