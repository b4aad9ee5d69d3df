package com.Galtalix.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * What a server session and a client share: cutting messages out of what was read, and sending.
 */
public abstract class SocketNetBase
{
	public static class GetMsgResult
	{
		public int readCount = 0;
		public NetMsg result = null;
	}
	
	protected OutputStream mOutPutStream = null;
	
	// the message being read: its 4 head bytes, then its body
	private byte[] head = new byte[4];
	int headCount = 0;
	private byte[] body = null;
	private int bodyCount = 0;
	
	/**
	 * Takes from the flipped buffer at most the rest of one message. The result holds the message
	 * once it is whole; a part is kept for the next call.
	 */
	public GetMsgResult GetNetMsg(ByteBuffer buffer, int read)
	{
		GetMsgResult m = new GetMsgResult();
		if (headCount < 4)
		{
			m.readCount = Math.min(read, 4 - headCount);
			buffer.get(head, headCount, m.readCount);
			headCount += m.readCount;
			if (headCount == 4)
			{
				body = new byte[(((head[0] & 0xff) << 8) | (head[1] & 0xff)) - 4];
				bodyCount = 0;
			}
		}
		else
		{
			m.readCount = Math.min(read, body.length - bodyCount);
			buffer.get(body, bodyCount, m.readCount);
			bodyCount += m.readCount;
		}
		if (headCount == 4 && bodyCount == body.length)
		{
			m.result = new NetMsg(((head[2] & 0xff) << 8) | (head[3] & 0xff), body);
			headCount = 0;
		}
		return m;
	}
	
	/**
	 * Reads one whole message off a blocking stream.
	 */
	protected NetMsg ReadNetMsg(DataInputStream in) throws IOException
	{
		int size = in.readUnsignedShort();
		int protoId = in.readUnsignedShort();
		byte[] body = new byte[size - 4];
		in.readFully(body);
		return new NetMsg(protoId, body);
	}
	
	public void SendMessage(NetMsg msg) throws IOException
	{
		// sessions routed through one agent share its stream
		synchronized (mOutPutStream)
		{
			mOutPutStream.write(msg.ToBytes());
			mOutPutStream.flush();
		}
	}
	
	public abstract void OnMessageRecv(NetMsg msg);
}
