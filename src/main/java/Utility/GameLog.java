/*
 * Routes leveled log calls (v, d, i, w, e) to a sink chosen by the fixed m_logType, which is set
 * to the file sink. Each call prefixes the tag with a level word and appends a timestamped entry
 * to one log file. A single shared instance comes from getInstance, and its constructor creates
 * the log file and any missing parent folders before the first write. The static createFile
 * helpers split a full path into folder and name and can be called on their own. With m_bLogOn
 * false, every leveled method writes nothing and returns -1.
 */
package Utility;

import android.util.Log;

import com.Galtalix.payment.IGameLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameLog implements IGameLog {
	/**
	 * Field initializers run before this body even though they are declared below, so m_bLogOn and
	 * m_logType already hold their values here.
	 */
	public GameLog()
	{
		if(m_bLogOn)
		{
			if(m_logType == LogType.LOG_TYPE_FILE)
			{
				createFile(m_logFileFullPath);
			}
		}
	
	}
	/**
	 * Created lazily by getInstance and typed as the interface, so callers see only IGameLog.
	 */
	private static IGameLog mInstance = null;
	/**
	 * if m_bLogOn set false ,this library does not log for perfermance
	 */
	private boolean m_bLogOn = true;
	
	private final String m_logFileFullPath = "/mnt/sdcard/GameLog.log";
	
	private final LogType m_logType = LogType.LOG_TYPE_FILE;

	
	/**
	 * Each leveled method compares m_logType with these values by ordinal to pick where the entry
	 * goes.
	 */
	private enum LogType
	{
		LOG_TYPE_ANDROID,//use android os UI logcat for debug
		LOG_TYPE_FILE,	//use file to save log ,when game running in mobile ,we can use this 
		LOG_TYPE_NET	//use net to save log ,this is set for a online game
	}
	
	/**
	 * The first call constructs the instance, which also creates the log file; later calls return
	 * the same object.
	 */
	public static IGameLog getInstance()
		{
			if(null == mInstance)
				mInstance = new GameLog();
			return mInstance;
		}
	
	//dir	: /mnt/sdcard/dir
	//filename :xxx.log
	public static boolean createFileToPath(String dir,String filename)
	{
		// Returns true when the file already exists or was just created. Returns false when the
		// folder cannot be made or creation throws. An existing file is left untouched.
		boolean bret = false;
		try
		{
	        File filedir = new File(dir);
	        if(!filedir.exists())
	        {
	            // mkdirs also creates every missing parent folder along dir, not just the last
	            // one.
	            boolean ret = filedir.mkdirs();
	            
	            if(!ret)
	            	return bret;
	        }
	        
	        File file = new File(dir, filename);
	        if(file.exists())	//已经存在
	        {
	        	bret = true;
	        	return bret;
	        }
	        else
	        {
	        	file.createNewFile();
	        	bret = true;
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bret;
	}
	//filename : /sdcard/abc.log
	public static boolean createFile(String filename)
	{
		try
		{
			// Example: "/sdcard/abc.log" splits into "", "sdcard" and "abc.log". Every part but
			// the last is joined back with a trailing slash, giving dir "/sdcard/" and file
			// "abc.log".
			String[] str = filename.split("/");
			String dir = "";
			String files = "";
			int len = str.length;
			for(int index = 0;index < len;++index)
			{
				// A path with no slash yields an empty dir and the whole string as the file name.
				if(index != len - 1)
					dir += str[index] + "/";
				else
					files = str[index];
			}
			return createFileToPath(dir,files);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Builds one entry as "<timestamp>: [<tag>]<msg>" plus a newline, adding the stack trace when
	 * tr is not null, and appends it to m_logFileFullPath. Returns 0 on success and -1 when
	 * opening or writing fails.
	 */
	private int logToFile(String tag,String msg,Throwable tr)
	{
		String logcontent = "";
		
		Date date = new Date(System.currentTimeMillis());
		// The underscore pattern keeps the timestamp free of spaces and colons, with fields
		// running from year down to second.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy_MM_dd_HH_mm_ss");
		String datetime = dateFormat.format(date);
		logcontent = datetime + ": " ;
		logcontent += "[" + tag + "]";
		logcontent += msg;
		logcontent += "\n";
		if(null != tr)
		{
			String exception = Log.getStackTraceString(tr);
			logcontent += exception;
		}
		try
		{
			File file = new File(m_logFileFullPath);
			// true opens the file in append mode, so each entry is added after earlier ones. The
			// writer is opened and closed for every entry.
			FileWriter fileWriter = new FileWriter(file,true);
			fileWriter.write(logcontent);
			fileWriter.close();
			return 0;
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e ) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Each leveled method starts from -1. The ANDROID branch returns whatever android.util.Log
	 * returns. The FILE branch prefixes the tag with a level word, e.g. tag "Net" becomes
	 * "verbos:Net".
	 */
	@Override
	public int v(String tag, String msg) {
		int result = -1;

		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.v(tag, msg);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{	
				//use log to file
				logToFile("verbos:" + tag,msg,null);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}
		}
		return result;
	}

	/**
	 * In file mode this overload passes back logToFile's 0 or -1.
	 */
	@Override
	public int v(String tag, String msg, Throwable tr) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.v(tag,msg,tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				result = logToFile("verbos:" + tag,msg,tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}
		}
		return result;
	}

	/**
	 * Same routing as v, with the level word "debug:".
	 */
	@Override
	public int d(String tag, String msg) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.d(tag,msg);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("debug:" + tag,msg,null);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}
		}
		return result;
	}

	@Override
	public int d(String tag, String msg, Throwable tr) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.d(tag,msg, tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("debug:" + tag,msg,tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}		
		}
		return result;
	}

	/**
	 * Same routing as v, with the level word "info:".
	 */
	@Override
	public int i(String tag, String msg) {
		int result = -1;
		
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.i(tag, msg);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("info:" + tag,msg,null);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}		
		}
		return result;
	}

	@Override
	public int i(String tag, String msg, Throwable tr) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.i(tag,msg,tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("info:" + tag,msg,tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}	
		}
		return result;
	}

	/**
	 * Same routing as v, with the level word "warning:".
	 */
	@Override
	public int w(String tag, String msg) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.w(tag, msg);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("warning:" + tag,msg,null);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}	
		}
		return result;
		
	}

	@Override
	public int w(String tag, String msg, Throwable tr) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.w(tag, msg, tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("warning:" + tag,msg,tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}
		}
		return result;
	}

	/**
	 * With no message, the file entry uses a single space as msg, so it reads "[warning:<tag>] "
	 * followed by the stack trace.
	 */
	@Override
	public int w(String tag, Throwable tr) {
		int result = -1;
		if(m_bLogOn)
		{
			
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.w(tag, tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("warning:" + tag," ",tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}
		}
		return result;
	}

	/**
	 * Same routing with "error:"; the three-argument overloads pass tr through so its stack trace
	 * follows the entry.
	 */
	@Override
	public int e(String tag, String msg) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.e(tag, msg);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("error:" + tag,msg,null);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}
		}
		return result;
	}

	@Override
	public int e(String tag, String msg, Throwable tr) {
		int result = -1;
		if(m_bLogOn)
		{
			if(m_logType.ordinal() == LogType.LOG_TYPE_ANDROID.ordinal())
			{
				result = Log.e(tag, msg, tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_FILE.ordinal())
			{
				//use log to file
				logToFile("error:" + tag,msg,tr);
			}
			else if(m_logType.ordinal() == LogType.LOG_TYPE_NET.ordinal())
			{
				//use log to net
			}
		}
		return result;
	}

	/**
	 * Formats the throwable with android.util.Log whether or not logging is on, and whatever the
	 * log type.
	 */
	@Override
	public String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

}
