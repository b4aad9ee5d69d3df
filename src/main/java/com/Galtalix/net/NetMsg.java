package com.Galtalix.net;

/**
 * A message as it goes on the wire: [unsigned short size][unsigned short protoId][body], big-endian,
 * size counting the 4 head bytes. The buffer holds the body from index 0, with 4 bytes to spare.
 */
public class NetMsg implements Cloneable
{
	private int protoId = 0;
	private byte[] buffer = new byte[64];
	private int writePos = 0;
	private int readPos = 0;
	
	public NetMsg()
	{
	}
	
	public NetMsg(int protoId)
	{
		this.protoId = protoId;
	}
	
	/**
	 * A received message: the protoId and the body that came with it.
	 */
	NetMsg(int protoId, byte[] body)
	{
		this.protoId = protoId;
		buffer = new byte[body.length + 4];
		System.arraycopy(body, 0, buffer, 0, body.length);
		writePos = body.length;
	}
	
	public int GetProtoId()
	{
		return protoId;
	}
	
	public int GetMsgSize()
	{
		return writePos + 4;
	}
	
	public byte[] GetBuffer()
	{
		return buffer;
	}
	
	private void put(long value, int bytes)
	{
		if (writePos + bytes + 4 > buffer.length)
		{
			byte[] bigger = new byte[(writePos + bytes + 4) * 2];
			System.arraycopy(buffer, 0, bigger, 0, writePos);
			buffer = bigger;
		}
		for (int i = bytes - 1; i >= 0; i--)
		{
			buffer[writePos++] = (byte) (value >> (i * 8));
		}
	}
	
	private int get(int bytes)
	{
		int value = 0;
		for (int i = 0; i < bytes; i++)
		{
			value = (value << 8) | (buffer[readPos++] & 0xff);
		}
		return value;
	}
	
	public void Write(int value)
	{
		put(value, 4);
	}
	
	public void Write(short value)
	{
		put(value, 2);
	}
	
	public void Write(byte value)
	{
		put(value, 1);
	}
	
	public short ReadShort()
	{
		return (short) get(2);
	}
	
	public int ReadInt()
	{
		return get(4);
	}
	
	/**
	 * The whole message as it goes on the wire.
	 */
	public byte[] ToBytes()
	{
		byte[] bytes = new byte[GetMsgSize()];
		bytes[0] = (byte) (GetMsgSize() >> 8);
		bytes[1] = (byte) GetMsgSize();
		bytes[2] = (byte) (protoId >> 8);
		bytes[3] = (byte) protoId;
		System.arraycopy(buffer, 0, bytes, 4, writePos);
		return bytes;
	}
	
	public NetMsg ColoneMsg() throws CloneNotSupportedException
	{
		NetMsg copy = (NetMsg) clone();
		copy.buffer = buffer.clone();
		return copy;
	}
}
