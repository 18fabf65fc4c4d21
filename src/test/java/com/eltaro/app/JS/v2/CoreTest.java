package com.eltaro.app.JS.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltaro.app.JS.Phone;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.probuf.ProBufFactory;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;
import msg.protobuf.im.Packet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The networking core against the server stand-in: log-in, framing and the decoders' error paths. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@BeforeClass
	public static void serve() {
		Phone.server();
	}

	/** B6: getServantInfo logs in with the stored phone and password and keeps the servant's record. */
	@Test
	public void servantInfoComesFromTheStoredLogIn() {
		new LoginInfoDao(RuntimeEnvironment.getApplication()).add("13800000001", "123456");
		BaseApplication.servantInfo = null;
		BaseApplication.getServantInfo();
		for (int i = 0; i < 100 && BaseApplication.servantInfo == null; i++) {
			Phone.run(50);
		}
		assertEquals("王小美", BaseApplication.servantInfo.getSrinfo().getName());
		assertEquals(8, BaseApplication.servantInfo.getSrinfo().getState());
	}

	/** A wrong password and an unknown phone come back as Op.sc_code 9 and 20. */
	@Test
	public void wrongPasswordAndUnknownPhoneGiveTheirCodes() {
		assertEquals(9, loginCode("13800000001", "654321"));
		assertEquals(20, loginCode("13899999999", "123456"));
	}

	private static int loginCode(String phone, String pwd) {
		byte[] body = Op.cs_rq_login.newBuilder()
				.setPbdata(Data.login_info.newBuilder().setPhone(phone).setPwd(pwd)).build().toByteArray();
		Object reply = Phone.request(ContantsUtil.REG, 20789, body);
		assertTrue(reply instanceof Op.sc_code);
		return ((Op.sc_code) reply).getReturncode().getReturncode();
	}

	/** HTTP and socket framing round-trip through the factory; numbers above 32767 stay unsigned. */
	@Test
	public void framesRoundTrip() {
		byte[] body = Op.sc_code.newBuilder().setReturncode(Data.returncode_info.newBuilder().setReturncode(1))
				.build().toByteArray();
		byte[] http = ProtoBufUtil.byteMerger(59214, body);
		assertEquals(59214, ProtoBufUtil.big_bytesToInt(new byte[] { http[0], http[1] }));
		ProBuf reply = new ProBufFactory().executeDecode(http);
		assertEquals(1, ((Op.sc_code) reply.getObj()).getReturncode().getReturncode());

		byte[] push = ProtoBufUtil.byteMerger_push(1001, Packet.sc_logined.newBuilder().setCodestate(200).build().toByteArray());
		ProBuf logined = ProBufFactory.executeByteForSocket(push);
		assertEquals(200, ((Packet.sc_logined) logined.getObj()).getCodestate());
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
