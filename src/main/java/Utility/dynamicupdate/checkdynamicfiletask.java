/*
 * Background task that checks local asset files against a remote list and re-downloads any whose
 * MD5 differs, showing a blocking progress dialog meanwhile. The constructor shows the dialog.
 * doInBackground reads dynamic/dynamic.txt from the patch address line by line as md5#path#name,
 * and fetches each mismatched file from dynamic/<name> into the assets folder on external storage.
 * Progress text travels through the shared curDoingInfo field: the worker sets it and calls
 * publishProgress, and onProgressUpdate copies it into the title. onPostExecute dismisses the
 * dialog and then either reports an error or starts the game.
 */
package Utility.dynamicupdate;

import Utility.MD5FileUtils;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import th.garvilio.petplus.FC_Launcher;
import th.garvilio.petplus.R;

public class checkdynamicfiletask extends AsyncTask< String, Integer, Integer>{

	/**
	 * The dialog is shown during construction, so the task should be constructed on the UI thread.
	 */
	public checkdynamicfiletask()
	{
		showProgressBar();
	}
	private ProgressDialog  mloadingProgress = null;
	private TextView TitleLable;
	
	public void showProgressBar()
	{
		View view = LayoutInflater.from(FC_Launcher.MyActivity).inflate(R.layout.testlist , null);
		TitleLable = (TextView)view.findViewById( R.id.oaprogresstitle );
		TitleLable.setText( R.string.dynamic_check );
		TitleLable.setTextSize( 16 );
		TitleLable.setTextColor( Color.WHITE );
		TitleLable.getPaint().setFakeBoldText(true);
		
		mloadingProgress = new ProgressDialog( FC_Launcher.MyActivity,
						R.style.new_circle_progress);
		// Not cancelable, so the dialog stays up until onPostExecute or closePregressbar dismisses
		// it.
		mloadingProgress.setCancelable(false);
	    mloadingProgress.show(); // 显示
	    // setContentView comes after show so the dialog's own layout, built on first show, does
	    // not replace the custom title view.
	    mloadingProgress.setContentView( view);
	}
	
	public void closePregressbar()
    {
    	if( mloadingProgress != null )
    		mloadingProgress.dismiss();
    }
	/**
	 * Written on the worker thread and read in onProgressUpdate on the UI thread; the integer sent
	 * with each update is ignored.
	 */
	String curDoingInfo = null;
	@Override
    protected void onProgressUpdate(Integer... values)
    {
    	if( mloadingProgress != null )
    		TitleLable.setText( curDoingInfo );
    }
    
    /**
     * Lets the download code trigger a title refresh from the worker thread; the value passed is
     * not read.
     */
    public void setProgress(int values)
    {
        publishProgress( values );
    }
	
	/**
	 * Uses the same two-request scheme as a plain downloader: one request for status and
	 * Content-Length, a second for the body. Returns false on a 4xx or 5xx status and throws on
	 * other failures, including a missing Content-Length.
	 */
	private boolean downLoadBinaryFile( String _surl, String _filePath ,String _fileName)  throws Exception
	{
		  boolean result = true;
		  int nStartPos = 0;   
	      long nEndPos = 0;  
	      int  percent = 0; 
	      Long mfileSize = null;
       
          URL url = new  URL(_surl);    
          HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection(); 
          httpConnection.setRequestProperty("User-Agent", "YYY");  
          
          int responseCode = httpConnection.getResponseCode();
          if( responseCode >= 400 )
          {
          	    result = false;
          	
          	return result;
          }
          else
          {
          	mfileSize = Long.parseLong(httpConnection.getHeaderField("Content-Length"));
          	httpConnection.disconnect();
          	HttpURLConnection downloadpConnection = (HttpURLConnection)url.openConnection();
	        nEndPos = mfileSize;	                
	        nStartPos = 0;	//定义随机的起始位置.可以修改为开始位置
	        File downloadfile = new File(_filePath);
	        // Deleting first leaves no stale bytes past the new length, and "rws" makes each write
	        // reach storage synchronously.
	        if( downloadfile.exists() )
	        	downloadfile.delete();
	        RandomAccessFile oSavedFile = new RandomAccessFile(downloadfile, "rws");
	               
	        InputStream input = downloadpConnection.getInputStream();
	        byte[] b = new byte[1024];
	        int nRead = 0;
	        while ( (nRead=input.read(b, 0, 1024)) > 0 && (nStartPos<nEndPos) )
	        { 
	           	oSavedFile.write(b, 0, nRead);  
	           	nStartPos += nRead;
	           	// Example: 3000 of 6000 bytes gives 50, shown as "<name> 50%".
	           	percent = (int) ((float) nStartPos / mfileSize.longValue() * 100.0);
	           	curDoingInfo = _fileName+ " " + percent  + "%";
	           	setProgress(0);
	        }
	        downloadpConnection.disconnect();
	        input.close();  
	        oSavedFile.close();
          } 
		
		return result;
	}
	/**
	 * Returns false when a listed path leaves the assets folder or a download reports failure; I/O
	 * errors propagate to doInBackground. A line that does not split into exactly three fields
	 * ends the scan without changing the result.
	 */
	public boolean downLoadFile() throws Exception 
    {
        boolean result = true;
		String patchTarget = FC_Launcher.patch_addr + "dynamic/dynamic.txt";
        URL url = new URL(patchTarget);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        InputStreamReader reader = new InputStreamReader(urlConn.getInputStream());
        BufferedReader buffer = new BufferedReader(reader);
        
        String inputLine = null;
        while ( (inputLine = buffer.readLine()) != null) 
        {
          	
        	String[] splitStr = inputLine.split( "#" );
        	if(splitStr.length != 3)
        	{
        		break;
        	}
        	curDoingInfo = "checking " + splitStr[2];
	        setProgress(0);
        	String checkFileMD5_ = splitStr[0];
        	String checkFilePath_ = splitStr[1];
        	String checkFileName_ = splitStr[2];
        	
        	// Path and name are appended directly, e.g. path "/img/" and name "a.png" give
        	// ".../assets/img/a.png".
        	String assetsDir = Environment.getExternalStorageDirectory() +"/galtalix/" + FC_Launcher.getDownloadDirName() + "/assets";
        	String filapath = assetsDir+checkFilePath_+checkFileName_;
        	// The canonical comparison rejects entries that climb out with "..", e.g. a path of
        	// "/../x/" resolves outside assets and ends the check with false.
        	if( !isInsideDir( new File(assetsDir), new File(filapath) ) )
        	{
        		result = false;
        		break;
        	}
        	
        	 // Only an exact, case-sensitive match with the listed MD5 skips the download.
        	 String md5Str = MD5FileUtils.getFileMD5Code(filapath);
        	if(!md5Str.equals( checkFileMD5_ ))
        	{
        		String downloadurl = FC_Launcher.patch_addr + "dynamic/"+ checkFileName_;
        		if( !downLoadBinaryFile(downloadurl ,filapath ,checkFileName_ ) )
        		{
        			result = false;
        			break;
        		}
        	}
	    }
        buffer.close();
        urlConn.disconnect();
        return result;
    }
    
    private static boolean isInsideDir( File base, File target ) throws IOException
    {
    	String basePath = base.getCanonicalPath();
    	String targetPath = target.getCanonicalPath();
    	// The trailing separator stops a sibling such as ".../assets2" from passing as inside
    	// ".../assets"; the base folder itself also fails this check.
    	return targetPath.startsWith( basePath + File.separator );
    }
    
    @Override
    protected Integer doInBackground(String... arg) 
    {
    	 // 1 means every listed file matched or was fetched; 0 means the check failed or threw.
    	 Integer result = 1;
    	try 
    	{
	    	 if( downLoadFile()  == false )
	    		 result = 0;
    	}
    	catch (Exception e1)
    	{
    		e1.printStackTrace();
    		result = 0;
    	}
    	 
    	 return result;
    }
    
    @Override
    protected void onPostExecute(Integer  result)
    {
    	setProgress(0);
    	if( mloadingProgress != null )
    		mloadingProgress.dismiss();
    	// A result of 0 shows the version-check error; any other value starts the game.
    	if (result.equals(0)) 
        {
            FC_Launcher.promptError( FC_Launcher.MyActivity.getResources().getString(R.string.error_checkingVer) );
        }else
        {
        	FC_Launcher.game_start();
        }
    }
}
