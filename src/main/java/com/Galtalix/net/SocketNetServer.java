package com.Galtalix.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A pooled server session. The pool's subclass creates them in createServer().
 */
public abstract class SocketNetServer extends SocketNetBase
{
	int handle = 0;
	int serial = 0;
	private SocketNetServerPool pool = null;
	private Socket socket = null;
	private int runMode = SocketNetServerPool.SelectorMode;
	
	public int getHandle()
	{
		return handle;
	}
	
	void setSocketPool(SocketNetServerPool pool)
	{
		this.pool = pool;
	}
	
	void setRunMode(int mode)
	{
		runMode = mode;
	}
	
	/**
	 * Takes a new connection. A non-blocking channel (selector mode) takes the replies itself.
	 */
	void SetSoket(Socket s) throws IOException
	{
		socket = s;
		serial++;
		headCount = 0;
		final SocketChannel channel = s.getChannel();
		if (channel == null)
		{
			mOutPutStream = s.getOutputStream();
			return;
		}
		mOutPutStream = new OutputStream()
		{
			public void write(int b) throws IOException
			{
				write(new byte[] { (byte) b }, 0, 1);
			}
			
			public void write(byte[] b, int off, int len) throws IOException
			{
				ByteBuffer buf = ByteBuffer.wrap(b, off, len);
				while (buf.hasRemaining())
				{
					channel.write(buf);
				}
			}
		};
	}
	
	public void OnConnect()
	{
	}
	
	/**
	 * Thread mode: hands each message read off the socket to OnMessageRecv until the peer closes.
	 */
	void StartThread()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true)
					{
						OnMessageRecv(ReadNetMsg(in));
					}
				} catch (IOException e)
				{
					DisConnect();
				}
			}
		}.start();
	}
	
	/**
	 * Closes the connection and gives the session back to the pool.
	 */
	public synchronized void DisConnect()
	{
		if (socket == null)
			return;
		try
		{
			socket.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		socket = null;
		pool.BackActiveServer(this);
	}
}
