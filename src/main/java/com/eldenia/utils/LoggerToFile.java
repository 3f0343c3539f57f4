/*
 * Appends timestamped byte records to one file. startLog opens the file in append mode and writes
 * a start marker, log writes the time, tag and bytes and then flushes, and stopLog writes an end
 * marker and closes. All three lock the same object, so records from different threads do not
 * interleave.
 */
package com.eldenia.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggerToFile 
{
	public File _file;
    /**
     * new String gives a lock object of its own, rather than the shared interned empty literal
     * that unrelated code could also lock on.
     */
    public String _log_mutex = new String("");
    public BufferedOutputStream _log = null;
    public SimpleDateFormat _dateFormater;
    
	public LoggerToFile(File logfile)
	{
		_file = logfile;
	}
	
	public String getCurTimeStr()
	{
	   if (_dateFormater == null)
	       _dateFormater = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
		// Each record starts on a new line with a formatted local time, followed by epoch
		// milliseconds and " : ".
		return "\n"+_dateFormater.format(new Date()) + " " + System.currentTimeMillis() + " : ";
	}
	
	public boolean log(byte[] bytes, int bytesRead, String tag)
	{
		synchronized(_log_mutex) { 
	     // When no stream is open, the call writes nothing yet reports success. An IOException
	     // while writing returns false.
	     if (_log == null)
	    	 return true;
         try
         {
        	 String ts = getCurTimeStr();
        	 if (ts != null)
        		 _log.write(ts.getBytes());
        	 if (tag != null)
        		 _log.write(tag.getBytes());
             _log.write(bytes);
             _log.flush();
             return true;
         } catch (IOException e) {
        	 e.printStackTrace();
         }	
      	return false;
	 }
	}
	
	public boolean startLog()
	{
		synchronized(_log_mutex) { 
			try 
			{
				// A stream left open by an earlier start is closed first, so restarting does not
				// leak it. If opening then fails, _log stays null and later log calls write
				// nothing.
				if (_log != null) {
					_log.close();
					_log = null;
				}
				BufferedOutputStream fos = new BufferedOutputStream(FileFunctions.newFileOutputStream(_file, true));
				_log = fos;
				byte[] bytes = "logging started".getBytes();
	        	// Java locks are reentrant, so log can take the lock that is already held here.
	        	log(bytes, bytes.length, "||");
				return _log != null;
			} catch(IOException e) { 
			   e.printStackTrace();
			}
			return false;
		}
	}
	public void stopLog()
	{
		synchronized(_log_mutex) { 		
			try  {
  		        if (_log != null) {
		        	byte[] bytes = "logging stopped".getBytes();
		        	log(bytes, bytes.length, "!!");
		        	_log.close();
		        	_log = null;
		        }
			}  catch (IOException e) {
				e.printStackTrace();
			}  
		}
	} 
}
