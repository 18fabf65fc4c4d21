package stub.server;

import java.io.IOException;
import java.net.Socket;

import msg.protobuf.im.Packet;

/** The message socket: log-in by token, heartbeats, log-out. */
class Messages implements StubServer.Area {

	@Override
	public StubServer.Out http(StubServer server, int no, byte[] body) {
		return null;
	}

	/** Answers one frame of a socket connection. */
	void socket(StubServer server, Socket c, int no, byte[] body) throws IOException {
		switch (no) {
		case 1001: {
			Packet.cs_login rq = Packet.cs_login.parseFrom(body);
			State.Servant s = server.state.byToken(rq.getSessiontoken());
			boolean ok = s != null && s.sr().getId().equals(rq.getUid());
			if (ok) {
				server.online.put(rq.getUid(), c);
			}
			StubServer.push(c, 1001, Packet.sc_logined.newBuilder().setCodestate(ok ? 200 : 401).build());
			break;
		}
		case 1005:
			StubServer.push(c, 1005, Packet.cs_sc_heartbeat.parseFrom(body));
			break;
		case 1003:
			server.online.values().remove(c);
			StubServer.push(c, 1003, Packet.cs_sc_logout.parseFrom(body));
			break;
		default:
			StubServer.log("socket " + no + " not answered");
		}
	}
}
