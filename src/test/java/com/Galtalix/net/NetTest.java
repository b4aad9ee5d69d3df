/*
 * Drives loopback sockets through a pool of Session objects, each of which records a received
 * message as protoId:value and answers with protoId+1 and the same int. In selector mode nothing
 * serves the sockets unless the test calls runOnce, so take does that between polls; thread and
 * agent modes serve on threads of their own. serves keeps a single session, so its second round
 * works only if the first client's session comes back ready to read fresh messages.
 */
package com.Galtalix.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.Galtalix.encode.XOR;
import com.Galtalix.tools.Log.NetLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NetTest {
	/** A session that answers each message m with protoId m+1 and the int it got. */
	static class Session extends SocketNetServer {
		/**
		 * Written by the serving side and polled by the test thread, so it has to be a thread-safe
		 * queue.
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

		public void OnMessageRecv(NetMsg msg) {
			// The first four body bytes; in agent mode the routing prefix is gone by the time the
			// session sees the body.
			int value = msg.ReadInt();
			received.add(msg.GetProtoId() + ":" + value);
			NetMsg reply = new NetMsg(msg.GetProtoId() + 1);
			reply.Write(value);
			try {
				SendMessage(reply);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static class Pool extends SocketNetServerPool {
		final List<Session> sessions = new ArrayList<Session>();

		Pool(int mode, int port) {
			setRunMode(mode);
			// In agent mode this is the address the pool connects out to, not one it listens on.
			SetListenIP("127.0.0.1", port);
		}

		public SocketNetServer createServer() {
			Session s = new Session();
			sessions.add(s);
			return s;
		}
	}

	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * For example wire(100, 1) gives the 8 bytes 00 08 00 64 00 00 00 01: size, protoId, then the
	 * int.
	 */
	private static byte[] wire(int protoId, int value) {
		NetMsg m = new NetMsg(protoId);
		m.Write(value);
		return m.ToBytes();
	}

	private static String reply(DataInputStream in) throws IOException {
		int size = in.readUnsignedShort();
		assertEquals(8, size);
		return in.readUnsignedShort() + ":" + in.readInt();
	}

	private static String take(Pool pool, Session s, boolean selector) throws Exception {
		return take(pool, s, selector, 500);
	}

	/**
	 * Gives up after the given number of 10 ms polls, 500 of them making about five seconds, and
	 * returns null.
	 */
	private static String take(Pool pool, Session s, boolean selector, int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			if (selector) {
				pool.runOnce();
			}
			String m = s.received.poll(10, TimeUnit.MILLISECONDS);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Two messages in one write, one split across two writes; replies; a client that closes in the middle
	 * of a message frees its session, and the next client on it is served whole.
	 */
	private void serves(int mode) throws Exception {
		boolean selector = mode == SocketNetServerPool.SelectorMode;
		Pool pool = new Pool(mode, freePort());
		pool.SetMaxServerCount(1);
		assertEquals(0, pool.start());
		Session session = pool.sessions.get(0);
		for (int round = 0; round < 2; round++) {
			Socket client = new Socket("127.0.0.1", pool.GetListenPort());
			OutputStream out = client.getOutputStream();
			// Both messages go in one write, so a single read can hold two messages.
			byte[] two = new byte[16];
			System.arraycopy(wire(100, 1), 0, two, 0, 8);
			System.arraycopy(wire(200, 2), 0, two, 8, 8);
			out.write(two);
			assertEquals("100:1", take(pool, session, selector));
			assertEquals("200:2", take(pool, session, selector));
			// 300 is 0x012C, so the first three bytes 00 08 01 stop one byte short of a whole head
			// and no message can come out yet.
			byte[] split = wire(300, 65536 + 3);
			out.write(split, 0, 3);
			out.flush();
			assertNull(take(pool, session, selector, 5));
			out.write(split, 3, 5);
			assertEquals("300:65539", take(pool, session, selector));
			DataInputStream in = new DataInputStream(client.getInputStream());
			assertEquals(Arrays.asList("101:1", "201:2", "301:65539"), Arrays.asList(reply(in), reply(in), reply(in)));

			assertSame(session, pool.findSession(session.getHandle(), session.serial));
			assertNull(pool.findSession(session.getHandle(), session.serial + 1));
			// Leaves part of a head in the session when the client goes; the next round parses
			// cleanly only because a new connection resets the head count.
			out.write(split, 0, 3);
			client.close();
			// Waits, about a second at most, until findSession no longer matches the session's
			// current serial.
			for (int i = 0; i < 100 && pool.findSession(session.getHandle(), session.serial) != null; i++) {
				if (selector) {
					pool.runOnce();
				}
				Thread.sleep(10);
			}
		}
	}

	@Test
	public void selectorModeServesWholeMessagesInOrderAndFreesClosedSessions() throws Exception {
		serves(SocketNetServerPool.SelectorMode);
	}

	@Test
	public void threadModeServesWholeMessagesInOrderAndFreesClosedSessions() throws Exception {
		serves(SocketNetServerPool.ThreadMode);
	}

	@Test
	public void selectorModeWithNoListenIpTakesClientsOnAnyAddress() throws Exception {
		Pool pool = new Pool(SocketNetServerPool.SelectorMode, 0);
		pool.SetListenIP("", freePort());
		pool.SetMaxServerCount(1);
		assertEquals(0, pool.start());
		Socket client = new Socket("127.0.0.2", pool.GetListenPort());
		client.getOutputStream().write(wire(100, 7));
		assertEquals("100:7", take(pool, pool.sessions.get(0), true));
		client.close();
	}

	@Test
	public void agentModeAnswersTheAgentsKeepAliveAndRoutesToTheSession() throws Exception {
		ServerSocket agent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Pool pool = new Pool(SocketNetServerPool.AgentMode, agent.getLocalPort());
		pool.SetMaxServerCount(2);
		pool.start();
		Socket link = agent.accept();
		OutputStream out = link.getOutputStream();
		DataInputStream in = new DataInputStream(link.getInputStream());
		// A body-less message with protoId 65530 from the agent is answered with a body-less
		// 65531.
		out.write(new NetMsg(65530).ToBytes());
		assertEquals(4, in.readUnsignedShort());
		assertEquals(65531, in.readUnsignedShort());

		// Routed body: the short 1 routes to sessions.get(1), the int 77 becomes its serial, and
		// only the final int 5 reaches the session, whose 8-byte reply comes back on the link with
		// no prefix.
		NetMsg routed = new NetMsg(400);
		routed.Write((short) 1);
		routed.Write(77);
		routed.Write(5);
		out.write(routed.ToBytes());
		assertEquals("401:5", reply(in));
		Session session = pool.sessions.get(1);
		assertEquals("400:5", session.received.poll(5, TimeUnit.SECONDS));
		assertEquals(77, session.serial);
		agent.close();
	}

	@Test
	public void netLogWritesTheHeaderAndTheEncodedBodyOnlyWhileOpen() throws Exception {
		File file = File.createTempFile("netlog", ".log");
		NetLog log = new NetLog() {
			protected int getWebTime() {
				return 123456;
			}
		};
		log.setPath(file.getPath());
		NetMsg msg = new NetMsg(300);
		msg.Write(0x01020304);
		msg.Write((short) 5);
		// The six body bytes 01 02 03 04 00 05, kept to check that logging leaves the message
		// itself unchanged.
		byte[] body = Arrays.copyOf(msg.GetBuffer(), 6);
		log.addMsg(msg, NetLog.sendMsg);
		assertEquals(0, file.length());

		log.setLogIsOpen(true);
		log.addMsg(msg, NetLog.sendMsg);
		log.addMsg(msg, NetLog.recieveMsg);
		assertArrayEquals(body, Arrays.copyOf(msg.GetBuffer(), 6));
		long size = file.length();
		log.setLogIsOpen(false);
		log.addMsg(msg, NetLog.sendMsg);
		assertEquals(size, file.length());
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		// Each record holds the time stamp, the type byte, the message size as an int (4 head + 6
		// body = 10), the wire head with size 10 and protoId 300, four skipped bytes, then the
		// body XOR-encoded.
		for (byte type : new byte[] { NetLog.sendMsg, NetLog.recieveMsg }) {
			assertEquals(123456, in.readInt());
			assertEquals(type, in.readByte());
			assertEquals(10, in.readInt());
			assertEquals(10, in.readShort());
			assertEquals(300, in.readShort());
			in.skipBytes(4);
			byte[] logged = new byte[6];
			in.readFully(logged);
			assertFalse(Arrays.equals(body, logged));
			new XOR("XOR_KEY_PLACEHOLDER", 1).encode(logged, 6);
			assertArrayEquals(body, logged);
		}
		// Only the two records written while the log was open are there.
		assertEquals(-1, in.read());
	}
}
