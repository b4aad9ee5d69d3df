/*
 * Records copies of sent or received network messages in a log file while logging is on. Call
 * setPath before setLogIsOpen(true), which prepares the file. Each addMsg XOR-encodes the copy
 * returned by ColoneMsg and appends a header plus the body, with the timestamp supplied by the
 * subclass through getWebTime.
 */
package com.Galtalix.tools.Log;

import com.Galtalix.encode.XOR;
import com.Galtalix.net.NetMsg;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class NetLog
{
	/**
	 * Direction flags written into each record's header.
	 */
	public static final byte sendMsg = 0;
	public static final byte recieveMsg = 1;
	private boolean m_isOpen = false;
	private String m_path;
	private File m_file;
	private XOR encoder = new XOR("XOR_KEY_PLACEHOLDER", 1);
	public final void addMsg(NetMsg msg, byte msgType)
	{
		if (m_isOpen)
		{
			NetMsg log;
			try
			{
				// Encoding is applied to the copy returned by ColoneMsg, not to msg.
				log = msg.ColoneMsg();
				MsgToFile(log, msgType);
			} catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		
	}

	public final void setLogIsOpen(boolean open)
	{
		m_isOpen = open;
		if (open)
		{
			initFile();
		}
	}
	
	/**
	 * Only the first open creates the file; any existing file is deleted, so logging starts empty.
	 * Later opens reuse m_file.
	 */
	private void initFile()
	{
		if (m_file == null)
		{
			m_file = new File(m_path);
			if (m_file.exists())
			{
				m_file.delete();
			}
			try
			{
				m_file.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final boolean getLogIsOpen()
	{
		return m_isOpen;
	}

	public final void setPath(String pathName)
	{
		m_path = pathName;
	}
	
	private void MsgToFile(NetMsg log,byte msgType)
	{
		DataOutputStream floatFile = null;
		NetMsg header = new NetMsg();
		try
		{
			// Encodes the first GetMsgSize()-4 bytes, the same count written as the body below.
			encoder.encode(log.GetBuffer(), log.GetMsgSize()-4);
			// Opened in append mode so records accumulate.
			floatFile = new DataOutputStream(new FileOutputStream(m_file,true));
			int msgTime = getWebTime();
			// Header layout: int time, byte type, int size, short size, short protocol id.
			header.Write(msgTime);//获取服务器时间
			header.Write(msgType);
			header.Write(log.GetMsgSize());
			header.Write((short) log.GetMsgSize());
			header.Write((short) log.GetProtoId());
			for (int i = 0; i < header.GetMsgSize(); i++)
			{
				floatFile.write(header.GetBuffer()[i]);
			}
			for (int i = 0; i < log.GetMsgSize()-4; i++)
			{
				floatFile.write(log.GetBuffer()[i]);
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (floatFile != null)
			{
				try
				{
					floatFile.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
	protected abstract int getWebTime();
}
