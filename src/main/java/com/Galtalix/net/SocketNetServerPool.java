/*
 * Keeps a fixed pool of server sessions, built by the subclass through createServer, and hands one
 * to each incoming connection. There are three run modes: a non-blocking selector that the caller
 * polls through runOnce, a background thread that blocks on accept, and an agent mode that
 * connects out as a client and routes each incoming message to a session by index and serial.
 * SetMaxServerCount must run before start so the pool and the servers array exist. Sessions move
 * between unusedServers, activeServers and the handle-indexed servers array only through the
 * synchronized TakeUnusedServer and BackActiveServer.
 */
package com.Galtalix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class SocketNetServerPool
{
	/**
	 * Values passed to setRunMode and returned by each RunMode's getMode; findSession compares
	 * against them to pick its lookup rule.
	 */
	public static final int SelectorMode = 0;	//SocketChannel模式
	public static final int ThreadMode = 1;	// Thread模式
	public static final int AgentMode = 2;	//代理模式
	
	/**
	 * unusedServers holds idle sessions and activeServers holds those in use. servers is indexed
	 * by handle and holds a session only while it is active, so an idle slot reads as null.
	 */
	private List<SocketNetServer> unusedServers = new LinkedList<SocketNetServer>();
	private List<SocketNetServer> activeServers = new LinkedList<SocketNetServer>(); 
	private SocketNetServer[] servers = null;
	private int maxServerCount = 0;
	private String listenIP = "";
	private int listenPort = 0;
	/**
	 * Selector mode is used when setRunMode is never called; start and runOnce delegate to
	 * whichever mode is set here.
	 */
	private RunMode runMode = new SelectorMode();
	
	
	public int GetListenPort()
	{
		return listenPort;
	}
	
	/**
	 * A value other than the three constants leaves runMode unchanged. This must be called before
	 * start, because start runs the mode chosen here.
	 */
	protected void setRunMode(int mode)
	{
		switch(mode)
		{
			case SelectorMode:
				runMode = new SelectorMode();
				break;
			case ThreadMode:
				runMode = new ThreadMode();
				break;
			case AgentMode:
				runMode = new AgentMode(this);
				break;
		}
	}
	
	/**
	 * 设置服务器监听的IP与端口
	 * @param IP
	 * @param port
	 */
	public final void SetListenIP(String IP,int port)
	{
		listenIP = IP;
		listenPort = port;
	}
	/**
	 * 设置端口
	 * @param port
	 */
	public final void SetListenPort(int port)
	{
		listenPort = port;
	}
	
	/**
	 * 设置服务器链接池的最大容量
	 * @param maxNumber
	 */
	public boolean SetMaxServerCount(int maxNumber)
	{
		// Resizing is refused while any session is active, because handles index the servers array
		// and rebuilding it would orphan them.
		if (activeServers.isEmpty() == false)
		{
			return false;
		}
		if (maxNumber > 65535)
			return false;
		maxServerCount = maxNumber;
		servers = new SocketNetServer[maxNumber];
		unusedServers.clear();
		// For example, SetMaxServerCount(3) creates sessions with handles 0, 1 and 2, all idle,
		// with every servers slot null.
		for (int i = 0; i < maxNumber; i++)
		{
			//必须调用子类的createServer方法，不能new SocketNetServer().由于子类还需要自己的业务SocketNetServer的子类
			SocketNetServer server = createServer();	
			server.handle = i;
			server.setSocketPool(this);
			unusedServers.add(server);
			servers[i] = null;
		}
		return true;
	}
	
	/**
	 * 获取当前服务器链接池设置的最大容量
	 * @return
	 */
	public int GetMaxCount()
	{
		return maxServerCount;
	}
	
	
	public int start()
	{
		return runMode.start();
	}
	
	public int runOnce()
	{
		return runMode.runOnce();
	}
	
	public int stop()
	{
		return 0;
	}
	
	/**
	 * Takes sessions in FIFO order from the head of the idle list. It returns null when the pool
	 * is empty, so the accept paths check unusedServers before calling it.
	 */
	synchronized SocketNetServer TakeUnusedServer()
	{
		if (unusedServers.isEmpty())
			return null;
		SocketNetServer s = unusedServers.remove(0);	//从链表中删除并返回0号元素
		activeServers.add(s);
		servers[s.getHandle()] = s;
		return s;
	}
	
	// 将上一次调用takeUnUsedServer得到的SocketNetServer对象返回池，使其可以重新使用
	synchronized void BackActiveServer(SocketNetServer server)
	{
		// Clears the slot first so findSession stops resolving this handle. The active entry is
		// then found by comparing handles.
		servers[server.getHandle()] = null;
		unusedServers.add(server);
		for(int i=0;i<activeServers.size();i++)
		{
			if (activeServers.get(i).getHandle() == server.getHandle())
			{
				activeServers.remove(i);
				return;
			}
		}
	}

	/**
	 * Outside agent mode, index 2 with serial 7 returns servers[2] only if that slot is active and
	 * its serial is 7. In agent mode an empty slot causes every idle session to be activated. The
	 * found session then gets the agent connection's output stream and takes the given serial.
	 */
	public synchronized SocketNetServer findSession(int index,int serial)
	{
		if (servers == null)
			return null;
		if (index < 0 || index >= servers.length)
			return null;
		SocketNetServer result = servers[index];
		if (runMode.getMode() == AgentMode)
		{
			if (result == null)
			{
				while(unusedServers.isEmpty() == false)
				{
					TakeUnusedServer();
				}
			}
			result = servers[index];
			AgentMode mode = (AgentMode)runMode;
			result.mOutPutStream = mode.m_agentSession.mOutPutStream;
			result.serial = serial;
		}
		else
		{
			if (servers[index] == null || servers[index].serial != serial)
				return null;
			result = servers[index];
		}
		return result;	
	}
	
	
	private interface RunMode
	{
		int getMode();
		int start();
		int runOnce();
	}
	
	
	private class ThreadMode implements RunMode,Runnable
	{
		/**
		 * serverSocket and thread both stay non-null after a successful start, so a second start
		 * returns 1.
		 */
		private Thread thread = null;
		private ServerSocket  serverSocket = null;
		public int start()
		{
			if (serverSocket == null && thread == null)
			{
				try
				{
					if (listenIP == "")
					{
						// maxServerCount is passed as the accept backlog.
						serverSocket = new ServerSocket(listenPort,maxServerCount);	
					}
					else
					{
						serverSocket = new ServerSocket(listenPort,maxServerCount,InetAddress.getByName(listenIP));
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
					return 1;
				}
				
				thread = new Thread(this);
				thread.start();
				return 0;
			}
			return 1;
		}
		
		public int runOnce()
		{
			return 0;
		}
		
		public int getMode()
		{
			return ThreadMode;
		}
		
		/**
		 * Polls every 100 ms. It accepts only while an idle session exists; otherwise new
		 * connections wait in the backlog.
		 */
		public void run()
		{
			while (true)
			{
				if (unusedServers.size() > 0)
				{
					try
					{
						Socket socket = serverSocket.accept();
						SocketNetServer s = TakeUnusedServer();
						s.SetSoket(socket);
						// The session is marked thread mode and notified through OnConnect before
						// its own thread starts.
						s.setRunMode(ThreadMode);
						s.OnConnect();
						s.StartThread();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				try
				{
					Thread.sleep(100);
				}catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private class SelectorMode implements RunMode
	{
		/**
		 * One 4096-byte buffer is shared by all channels, so each read is fully consumed before
		 * the next key is handled.
		 */
		private final int DEFAULT_BUFFER_SIZE = 4096;
		private Selector selector = null;
		private ByteBuffer buffer = null;
		/**
		 * Returns 0 on success and 1 on failure; runOnce needs the selector opened here.
		 */
		public int start()
		{
			int result = 0;
			try {
				selector = Selector.open();
				ServerSocketChannel ssc = ServerSocketChannel.open();
	
				InetSocketAddress addr;
				if (listenIP == "")
				{
					addr = new InetSocketAddress(listenPort);
				}
				else
				{
					addr = new InetSocketAddress(InetAddress.getByName(listenIP),listenPort);
				}
				ssc.socket().bind(addr);	
				ssc.configureBlocking(false);	//通道设置为非阻塞，必须在ServerSocketChannel通道注册Selector前配置
				ssc.register(selector, SelectionKey.OP_ACCEPT);	//将ServerSocketChannel通道注册到选择器上,监听接受链接事件
				
				buffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
				result = 0;
			} catch (Exception e) 
			{
				e.printStackTrace();
				result = 1;
			}
			return result;
		}
		
		public int runOnce() 
		{
			try
			{
				// selectNow does not wait, so the caller must invoke runOnce repeatedly to make
				// progress.
				selector.selectNow();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}	//不会阻塞到有一个通道在所监听的事件上就绪了  在有链接接入时，selectedKeys.size=1 在平时，selectedKeys.size=0
			Set<SelectionKey> selectedKeys = selector.selectedKeys();
			Iterator<SelectionKey> i = selectedKeys.iterator();
			while (i.hasNext())
			{
				try
				{
					SelectionKey key = i.next();
					// The key must be removed from the selected set, or it would be handled again
					// on the next pass.
					i.remove();
					if (key.isAcceptable())
					{
						// When the pool is full the connection is not accepted and stays pending
						// for a later pass.
						if (unusedServers.isEmpty())
						{
							System.out.println("ServerPool full");
							continue;
						}
						ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
						Socket s = ssc.accept().socket();	//接受从客户端来的链接
						
						SocketChannel sc = s.getChannel();
						sc.configureBlocking(false);	// 配置为非阻塞
						SocketNetServer currentServer = TakeUnusedServer();	//加入链表用于管理
						currentServer.SetSoket(s);	// 构建输入输出流
						currentServer.OnConnect();
						// The session is attached to the key so the readable branch can get it
						// back.
						sc.register(selector, SelectionKey.OP_READ, currentServer);	//将新接受的链接感兴趣的事件设置为读
					}
					
					if (key.isReadable())
					{
						SocketNetServer currentServer = (SocketNetServer) key.attachment();
						SocketChannel sc = (SocketChannel)key.channel();
						int read = 0;
						try
						{
							// Each pass reads at most 4096 bytes from this channel.
							buffer.clear();
							read = sc.read(buffer);		// read消息
						}catch(IOException e)
						{
						    //远程主机断开链接
							currentServer.DisConnect();
							continue;
						}
						// A read of -1 means end of stream, and the session is disconnected.
						if (read == -1)	// 对端已关闭链接
						{
							currentServer.DisConnect();
							continue;
						}
						buffer.flip();
						
						if (read == 0)	// 此通道可能还没准备好
						{
							key.interestOps(SelectionKey.OP_READ);
							continue;
						}
						// Each GetNetMsg call consumes readCount bytes and may produce a complete
						// message. For example, 100 bytes read might go as 60 bytes giving one
						// message and then 40 bytes giving none.
						while(read > 0)
						{
							SocketNetBase.GetMsgResult m = currentServer.GetNetMsg(buffer,read);
							read-=m.readCount; 
							if (m.result != null)
							{
								currentServer.OnMessageRecv(m.result);
							}
						}
						key.interestOps(SelectionKey.OP_READ);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return 0;
		}
		
		public int getMode()
		{
			return SelectorMode;
		}
	}
	
	private class AgentMode implements RunMode
	{
		private class AgentSession extends SocketNetClient
		{
			private SocketNetServerPool m_pool = null;
			public AgentSession(String IP,int port,SocketNetServerPool pool)
			{
				super(IP,port);
				m_pool = pool;
			}
			
			public void OnMessageRecv(NetMsg m)
			{
				try
				{
					// Protocol ids from 65530 upward are answered with a 65531 message and are not
					// routed.
					if (m.GetProtoId() >= 65530)
					{
						SendMessage(new NetMsg(65531));
						return;
					}
					// The target session's index (short) and serial (int) are read from the
					// message before it is dispatched.
					int index = m.ReadShort();
					int serial = m.ReadInt();
					SocketNetServer target = m_pool.findSession(index, serial);
					if (target == null)
						return;
					target.OnMessageRecv(m);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			public void OnIdleProcess()
			{
				
			}
		}
		
		private AgentSession m_agentSession = null;
		private SocketNetServerPool m_pool =null;
		
		AgentMode(SocketNetServerPool pool)
		{
			m_pool = pool;
		}
		
		public int start()
		{
			// In this mode the listen IP and port are the remote address the agent connects to.
			m_agentSession = new AgentSession(listenIP,listenPort,m_pool);
			try
			{
				m_agentSession.Connect();
			} catch (Exception e)
			{
				e.printStackTrace();
				return 1;
			}
			return 0;
		}
		
		public int runOnce()
		{
			return 0;
		}
		
		public int getMode()
		{
			return AgentMode;
		}
		
	}
	
	/**
	 * Called maxNumber times by SetMaxServerCount; each result receives a handle and a back
	 * reference to this pool.
	 */
	public  abstract SocketNetServer createServer();
}
