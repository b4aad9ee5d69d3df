/*
 * Downloads one URL into a local file using two HTTP requests. The first request only reads the
 * status and Content-Length; the second streams the body from byte 0 into the file in 1 KB chunks.
 * The constructor fixes the target file, and downloadFile stores the size in mfileSize. An
 * optional task receives a whole-number percent after each chunk.
 */
package Utility.AppUpdate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppFileDownLoader
{
	/**
	 * Set by downloadFile from the Content-Length header; stays 0 until a header request succeeds.
	 */
	private long   mfileSize =0;  
	private String mhttpVersion = ""; 
	private String mhttpStatus =""; 
	private File	mdownloadFile = null;
  	public AppFileDownLoader( String  filepath ) 
  	{
  		mdownloadFile = new File(filepath);
  	}
   	public long  getFileSize()
   	{
   		return mfileSize;
   	}
   	
   	public String getHttpVersion() 
   	{
   		return mhttpVersion;
   	}
   	
   	public String getHttpStatus()
   	{
   		return mhttpStatus;
   	}
   
   	/** 
    * 下载文件 
    * @param sURL 下载地址 
    * @param task 进度回调，可为 null 
    */  
   	public boolean downloadFile( String  sURL ,AppDownLoadAsyncTask  task ) 
  	{
	  	boolean result = true;
	  	int nStartPos = 0;   
        long nEndPos = 0;  
        int  percent = 0; 
        try 
        {  
            URL url = new  URL(sURL);    
            HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection(); 
            httpConnection.setRequestProperty("User-Agent", "YYY");  
            
            int responseCode = httpConnection.getResponseCode();
            // Any 4xx or 5xx status ends the call with false before the local file is opened or
            // truncated.
            if( responseCode >= 400 )
            {
            	result = false;
            	return result;
            }
            else
            {
            	// If Content-Length is missing, parseLong throws, and the catch at the end turns
            	// that into a false result.
            	mfileSize = Long.parseLong(httpConnection.getHeaderField("Content-Length"));
            	httpConnection.disconnect();
           
                HttpURLConnection downloadpConnection = (HttpURLConnection)url.openConnection();
                nEndPos = mfileSize;	                
                nStartPos = 0;	//定义随机的起始位置.可以修改为开始位置
                RandomAccessFile oSavedFile = new RandomAccessFile(mdownloadFile, "rw");
                // Truncates the file to nStartPos (0), so bytes left from an earlier, longer file
                // do not remain.
                oSavedFile.setLength(nStartPos);
                
                downloadpConnection.setRequestProperty("User-Agent", "YYY" );  
                // Asks for the range from nStartPos to the end; with 0 this is the whole body.
                String sProperty = "bytes=" + nStartPos + "-"; 
                downloadpConnection.setRequestProperty("RANGE", sProperty);
               
                InputStream input = downloadpConnection.getInputStream();
                byte[] b = new byte[1024];
                int nRead = 0;
                // Stops when the stream ends or nStartPos reaches the advertised size; with a size
                // of 0 nothing is written.
                while ( (nRead=input.read(b, 0, 1024)) > 0 && (nStartPos<nEndPos) )
                { 
                	oSavedFile.write(b, 0, nRead);  
                	nStartPos += nRead;
                	if (task != null)
                	{
                		// Example: with mfileSize 2048 and 1024 bytes written, 1024 / 2048 * 100 =
                		// 50.
                		percent = (int) ((float) nStartPos / mfileSize * 100.0);
                		task.setProgress(percent);
                	}
                }
                downloadpConnection.disconnect();
                input.close();  
                oSavedFile.close();
            } 
         			
        } 
        catch (IOException e) 
        {  
            result = false;  
            e.printStackTrace();  
        } 
        catch (Exception e) 
        {  
            result = false;  
            e.printStackTrace();  
        }
        return result;	 
  }

}
