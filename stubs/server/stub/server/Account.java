package stub.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * Part of the server stand-in (see StubServer).
 * Log-in, registration and passwords. A technician's state as LoginActivity routes on it: 0 new
 * (step 1), 3 step 2, 2 step 3, 7 step 4, 5 under review, 4 examined and passed, 8 working,
 * 9-12 and 14 a step rejected (sent again, it goes back under review), 13 stopped. Return codes
 * as util.Hint names them. Commands: activate, city (see command).
 */
class Account implements StubServer.Area {

	/** Seconds an SMS code stays valid, and before another may be sent to the same phone. */
	static final int SMS_VALID = 600, SMS_AGAIN = 60;

	/** The city each technician registered in, by phone: its id and name as sent. */
	private final Map<String, String> cities = new HashMap<String, String>();

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) throws IOException {
		// Account answers first: order news is tied to the message socket before the app can change an order.
		server.area(Messages.class).hook(server);
		State st = server.state;
		switch (no) {
		case 20789: {
			Op.cs_rq_login rq = Op.cs_rq_login.parseFrom(body);
			State.Servant s = st.servants.get(rq.getPbdata().getPhone());
			if (s == null) {
				return StubServer.code(20);
			}
			if (!s.pwd.equals(rq.getPbdata().getPwd())) {
				return StubServer.code(9);
			}
			s.token = st.newToken();
			s.sr().setLon(rq.getPbdata().getLocation().getEAngle()).setLot(rq.getPbdata().getLocation().getNAngle());
			return new StubServer.Out(20789, Op.sc_loginrst.newBuilder().setToken(s.token).setSinfo(s.info).build());
		}
		case 41755: { // is the user name free: 1 free, 0 taken
			String name = Op.cs_action_qy.parseFrom(body).getId().trim();
			return StubServer.code(name.isEmpty() || byName(st, name) != null ? 0 : 1);
		}
		case 102: { // SMS code: codetype 0 to register, 1 to reset the password
			Op.cs_rq_sms rq = Op.cs_rq_sms.parseFrom(body);
			String phone = rq.getCode().getPhone();
			if (!phone.matches("1\\d{10}")) {
				return StubServer.code(4);
			}
			boolean known = st.servants.containsKey(phone);
			if (rq.getCodetype() == 0 && known) {
				return StubServer.code(18);
			}
			if (rq.getCodetype() == 1 && !known) {
				return StubServer.code(20);
			}
			Long at = st.smsAt.get(phone);
			if (at != null && now() - at < SMS_AGAIN) {
				return StubServer.code(21);
			}
			int code = ThreadLocalRandom.current().nextInt(100000, 1000000);
			st.sms.put(phone, code);
			st.smsAt.put(phone, now());
			StubServer.log("SMS to " + phone + ": 您的验证码是" + code + "，请在十分钟内使用。");
			return StubServer.code(1);
		}
		case 28848: { // register a technician
			Op.cs_rgservant rq = Op.cs_rgservant.parseFrom(body);
			String name = rq.getUsername().trim();
			if (st.servants.containsKey(rq.getPhone())) {
				return StubServer.code(18);
			}
			if (name.isEmpty() || rq.getPwd().length() < 6 || rq.getPwd().length() > 18) {
				return StubServer.code(0);
			}
			if (byName(st, name) != null) {
				return StubServer.code(2);
			}
			if (!smsOk(st, rq.getPhone(), rq.getSmscode())) {
				return StubServer.code(5);
			}
			State.Servant s = st.add(rq.getPhone(), rq.getPwd(), name, 0);
			cities.put(rq.getPhone(), rq.getCityid() + " " + rq.getCity());
			s.sr().setGender(rq.getGender()).setAddress(rq.getArea()).setLon(rq.getLon()).setLot(rq.getLot());
			s.token = st.newToken();
			State.Servant by = st.servants.get(rq.getRmphone());
			if (by != null) {
				server.area(Money.class).invite(by.sr().getId(), name, 0);
			}
			return new StubServer.Out(28848, Op.sc_loginrst.newBuilder().setToken(s.token).setSinfo(s.info).build());
		}
		case 3709: { // steps 1 and 2 send the profile; Profile saves it, the step moves the state on
			Op.cs_setservant rq = Op.cs_setservant.parseFrom(body);
			State.Servant s = st.byUid(rq.getUid());
			int state = s == null ? -1 : s.sr().getState();
			if (state == 0 || state == 1 || state == 9 || state == 14) { // step 1: address and self-introduction
				if (rq.getAddress().trim().isEmpty() || rq.getSelfdesc().trim().isEmpty()) {
					return StubServer.code(0);
				}
				s.sr().setState(state < 9 ? 3 : 5);
			} else if (state == 3 || state == 11) { // step 2: tags
				if (rq.getTaglistCount() == 0) {
					return StubServer.code(0);
				}
				s.sr().setState(state == 3 ? 2 : 5);
			}
			return null;
		}
		case 30131: { // step 3: work experience and certificates
			Op.cs_workexp rq = Op.cs_workexp.parseFrom(body);
			State.Servant s = st.byUid(rq.getUid());
			int rc = registering(s);
			if (rc != 1) {
				return StubServer.code(rc);
			}
			s.info.clearWklist().clearCalist().addAllCalist(rq.getCalistList());
			for (Data.worksrd_info w : rq.getWklistList()) {
				if (!w.getWorkname().isEmpty() || !w.getPost().isEmpty()) {
					s.info.addWklist(w);
				}
			}
			s.sr().setWorkage(rq.getWorkage()).setState(rq.getIsreject() == 1 ? 5 : 7);
			return StubServer.code(1);
		}
		case 27615: { // step 4: the bank account money is paid to
			Op.cs_recmoney rq = Op.cs_recmoney.parseFrom(body);
			State.Servant s = st.byUid(rq.getUid());
			int rc = registering(s);
			if (rc != 1) {
				return StubServer.code(rc);
			}
			if (rq.getBank().trim().isEmpty() || !rq.getBankcard().matches("\\d{19}")) {
				return StubServer.code(0);
			}
			Money.Wallet w = server.area(Money.class).wallet(rq.getUid());
			w.bank = rq.getBank();
			w.card = rq.getBankcard();
			s.info.setBankcard(w.card);
			s.sr().setState(5);
			return StubServer.code(1);
		}
		case 107: { // password reset with an SMS code
			Data.repwd_info rq = Op.cs_rq_repwd.parseFrom(body).getPbdata();
			State.Servant s = st.servants.get(rq.getPhone());
			if (s == null) {
				return StubServer.code(20);
			}
			if (rq.getNewpwd().length() < 6 || rq.getNewpwd().length() > 18) {
				return StubServer.code(0);
			}
			if (!smsOk(st, rq.getPhone(), rq.getSmscode())) {
				return StubServer.code(5);
			}
			s.pwd = rq.getNewpwd();
			return StubServer.code(1);
		}
		case 105: { // password change with the old password
			Data.uppwd_info rq = Op.cs_rq_uppwd.parseFrom(body).getPbdata();
			State.Servant s = st.servants.get(rq.getPhone());
			if (s == null) {
				return StubServer.code(20);
			}
			if (!s.pwd.equals(rq.getOldpwd())) {
				return StubServer.code(9);
			}
			if (rq.getNewpwd().length() < 6 || rq.getNewpwd().length() > 18) {
				return StubServer.code(0);
			}
			s.pwd = rq.getNewpwd();
			return StubServer.code(1);
		}
		default:
			return null;
		}
	}

	/**
	 * activate PHONE — customer service opens the account of a technician who passed review (state 8);
	 * city PHONE — the id and name of the city the technician registered in.
	 */
	@Override
	public String command(StubServer server, String[] w) {
		if (w[0].equals("city")) {
			return cities.containsKey(w[1]) ? cities.get(w[1]) : "no technician " + w[1] + " who registered";
		}
		if (!w[0].equals("activate")) {
			return null;
		}
		State.Servant s = server.state.servants.get(w[1]);
		if (s == null || s.sr().getState() != 4) {
			return "no technician " + w[1] + " who passed review";
		}
		s.sr().setState(8);
		return "";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static State.Servant byName(State st, String name) {
		for (State.Servant s : st.servants.values()) {
			if (s.sr().getName().equals(name)) {
				return s;
			}
		}
		return null;
	}

	/** Whether the code is the phone's last one, unused and not expired; a good code is used up. */
	private static boolean smsOk(State st, String phone, int code) {
		Long at = st.smsAt.get(phone);
		if (at == null || now() - at >= SMS_VALID || !Integer.valueOf(code).equals(st.sms.get(phone))) {
			return false;
		}
		st.smsAt.remove(phone);
		return true;
	}

	/** 1 if the technician exists and is still filling in the registration steps, else the return code. */
	private static int registering(State.Servant s) {
		if (s == null) {
			return 20;
		}
		int state = s.sr().getState();
		return state == 4 || state == 5 || state == 6 || state == 8 || state == 13 ? 4 : 1;
	}
}
