/*
 * Each request waits for its reply before the next is sent, so the output pairs them: protoId 100
 * with 21 gets back 101 with 42, and 100 with 50 gets 101 with 100. Replies reach the test thread
 * through a queue filled on the client's reader thread, and the server side appends every message
 * it receives to target/netlog.log.
 */
package com.Galtalix.net;

import com.Galtalix.tools.Log.NetLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Example, a game server's part: a pool in thread mode whose sessions log and answer each message,
 * and a client that sends two. Run: mvn -q test -Dtest=NetExample
 */
public class NetExample {
	/**
	 * Supplies each log record's time stamp, here whole seconds of the system clock.
	 */
	static final NetLog log = new NetLog() {
		protected int getWebTime() {
			return (int) (System.currentTimeMillis() / 1000);
		}
	};

	static class Pool extends SocketNetServerPool {
		Pool() {
			setRunMode(ThreadMode);
			SetListenIP("127.0.0.1", 18081);
		}

		public SocketNetServer createServer() {
			return new SocketNetServer() {
				public void OnMessageRecv(NetMsg msg) {
					log.addMsg(msg, NetLog.recieveMsg);
					NetMsg reply = new NetMsg(msg.GetProtoId() + 1);
					reply.Write(msg.ReadInt() * 2);
					try {
						SendMessage(reply);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}
	}

	@Test
	public void run() throws Exception {
		File file = new File("target/netlog.log");
		log.setPath(file.getPath());
		// Until the log is opened it writes nothing.
		log.setLogIsOpen(true);
		Pool pool = new Pool();
		pool.SetMaxServerCount(4);
		pool.start();

		final BlockingQueue<NetMsg> replies = new LinkedBlockingQueue<NetMsg>();
		SocketNetClient client = new SocketNetClient("127.0.0.1", pool.GetListenPort()) {
			public void OnMessageRecv(NetMsg msg) {
				replies.add(msg);
			}

			public void OnIdleProcess() {
			}
		};
		client.Connect();
		for (int value : new int[] { 21, 50 }) {
			NetMsg msg = new NetMsg(100);
			msg.Write(value);
			client.SendMessage(msg);
			// Waits at most five seconds; poll gives null if no reply came.
			NetMsg reply = replies.poll(5, TimeUnit.SECONDS);
			System.out.println("sent 100:" + value + ", reply " + reply.GetProtoId() + ":" + reply.ReadInt());
		}
		System.out.println("log " + file + ": " + file.length() + " bytes");
	}
}
