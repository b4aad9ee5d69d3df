package com.Galtalix.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A client connection. Each message received is handed to OnMessageRecv on the connection's thread,
 * with OnIdleProcess called between them.
 */
public abstract class SocketNetClient extends SocketNetBase
{
	private String ip;
	private int port;
	private Socket socket = null;
	
	public SocketNetClient(String ip, int port)
	{
		this.ip = ip;
		this.port = port;
	}
	
	public void Connect() throws IOException
	{
		socket = new Socket(ip, port);
		mOutPutStream = socket.getOutputStream();
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						OnMessageRecv(ReadNetMsg(in));
						OnIdleProcess();
					}
				} catch (IOException e)
				{
					// the server closed the connection
				}
			}
		}.start();
	}
	
	public abstract void OnIdleProcess();
}
