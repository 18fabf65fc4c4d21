package stub.server;

import java.io.IOException;

import msg.protobuf.data.Op;

/** Log-in, registration and passwords. */
class Account implements StubServer.Area {

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) throws IOException {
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
		default:
			return null;
		}
	}
}
