package com.Galtalix.encode;

/**
 * XORs bytes with a key in place, so that encoding twice gives the bytes back.
 */
public class XOR
{
	private byte[] key;
	private int step;
	
	/**
	 * @param n how far along the key each next byte goes (1: the key byte after the last one)
	 */
	public XOR(String key, int n)
	{
		this.key = key.getBytes();
		this.step = n;
	}
	
	public void encode(byte[] buf, int len)
	{
		for (int i = 0; i < len; i++)
		{
			buf[i] ^= key[(i * step) % key.length];
		}
	}
}
