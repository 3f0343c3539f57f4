/*
 * Appends timestamped lines to three text files in the current job folder: surveydebug.txt,
 * internaldebug.txt and jtipdebug.txt. Each writer holds its own static lock object, so concurrent
 * writes to the same file keep whole lines together. Each write opens and closes the file through
 * storeBytesToFile. Only survey debug messages are filtered by level. The class also caches a
 * receiver log file name, shortened and with unsafe characters replaced.
 */
package com.eldenia.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SurveyDebug
{
	/**
	 * Messages whose level is above this are dropped. The default of 4 equals the level used by
	 * the one-argument writeSurveyDebug, so those messages are written by default.
	 */
	public static int		_level					= 4;
	/**
	 * The String objects themselves serve as monitors, one per output file.
	 */
	public static String	_mutex					= "SDM";
	public static String	_mutexInt				= "Int";
	public static String	_mutexJTip				= "JTip";

	/**
	 * Null or empty means the name is derived again from the job name on the next read.
	 */
	public static String	_receiverLogFileName	= null;

	/**
	 * Read only through the getters. The write methods in this class do not test these flags.
	 */
	public static boolean	_shouldWriteSurveyDebug	= false;
	public static boolean	_shouldWriteInternalDebug	= false;
	
	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static SimpleDateFormat getDateTimeFormater()
	{
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe.
		// "SSSS" pads milliseconds to four digits, so 42 ms prints as 0042.
		SimpleDateFormat dateTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS", Locale.ENGLISH);
		return dateTimeFormater;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static File getJobSurveyDebugFileName()
	{
		// Null when there is no job folder. The writers then log and return false.
		File job_folder = FileFunctions.getJobFolder();

		if (job_folder == null)
			return null;

		return new File(job_folder, "surveydebug.txt");
	}
	
	public static File getJobInternalFileName()
	{
		File job_folder = FileFunctions.getJobFolder();

		if (job_folder == null)
			return null;

		return new File(job_folder, "internaldebug.txt");
	}
	
	
	public static File getJTipDebugFileName()
	{
		File job_folder = FileFunctions.getJobFolder();

		if (job_folder == null)
			return null;

		return new File(job_folder, "jtipdebug.txt");
	}
	
	
	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static String getReceiverLogFileName()
	{
		// Computed lazily from the job name, and again after the name has been set to empty.
		if (_receiverLogFileName == null || _receiverLogFileName.length() == 0)
		{
			_receiverLogFileName = correctReceiverFileName(FileFunctions.getJobName());
		}

		return _receiverLogFileName;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static void setReceiverLogFileName(String name)
	{
		_receiverLogFileName = correctReceiverFileName(name);
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static String correctReceiverFileName(String name)
	{
		String fname = name;
		// Each of these characters becomes '_'. "My Job (2)" becomes "My_Job__2_". The name must
		// not be null, since length() is called on it.
		final String filteString = " ,{}()@&\"/\\:<>";

		// Truncation happens before replacement. Replacing keeps the length, so the result is at
		// most 31 characters.
		if (fname.length() > 31)
		{
			fname = fname.substring(0, 31);
		}

		for (int i = 0; i < filteString.length(); i++)
		{
			if (fname.indexOf(filteString.charAt(i)) != -1)
			{
				fname = fname.replace(filteString.charAt(i), '_');
			}
		}

		return fname;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static void setSurveyDebugLevel(int level)
	{
		_level = level;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static int getSurveyDebugLevel()
	{
		return _level;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean storeStringToFile(String string, File filename)
	{
		// getBytes() uses the platform default charset.
		byte[] bytes = string.getBytes();
		
		return storeBytesToFile(bytes, 0, bytes.length, filename);
	}
	
	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean storeBytesToFile(byte[] bytes, int offset, int length, File filename)
	{
		// Any exception while opening or writing is printed and yields false. A failure while
		// closing is printed but does not change the result.
		boolean ret = false;
		OutputStream out = null;

		if (filename == null)
		{
			Log.e("JAVAD", "JobDB.storeStringToFile: filename == null!");
			return false;
		}

		try
		{
			out = FileFunctions.newFileOutputStream(filename, true);

			if (out != null)
			{
				out.write(bytes, offset, length);
			}

			ret = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean writeSurveyDebug(String message)
	{
		return writeSurveyDebug(message, 4);
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean writeSurveyDebug(String message, int level)
	{
		boolean ret = false;

		// Higher levels are more detailed. A filtered message counts as success: with _level 4, a
		// level-5 message returns true and nothing is written.
		if (level > _level)
		{
			return true;
		}

		// The lock covers both taking the timestamp and the append, so lines from different
		// threads land in timestamp order and never interleave.
		synchronized (_mutex)
		{
			// Each line is the timestamp, a comma, the message and a newline.
			String str = getDateTimeFormater().format(new Date()) + "," + message + "\n";
			ret = true;
			File filename = getJobSurveyDebugFileName();

			if (filename != null)
			{
				ret = storeStringToFile(str, filename);
			} else
			{
				Log.e("JAVAD", "SurveyDebug.writeSurveyDebug filename == null");
				ret = false;
			}
		}

		return ret;
	}
	
	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean writeJTipDebug(String message)
	{
		boolean ret = false;

		// Unlike writeSurveyDebug, this writer applies no level filter.
		synchronized (_mutexJTip)
		{
			String str = getDateTimeFormater().format(new Date()) + "," + message + "\n";
			
			ret = true;
			File filename = getJTipDebugFileName();

			if (filename != null)
			{
				ret = storeStringToFile(str, filename);
			} else
			{
				Log.e("JAVAD", "SurveyDebug.writeSurveyDebug filename == null");
				ret = false;
			}
		}

		return ret;
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static void setShouldWriteSurveyDebug(boolean shouldWriteSurveyDebug)
	{
		_shouldWriteSurveyDebug = shouldWriteSurveyDebug;
	}
	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean shouldWriteSurveyDebug()
	{
		return _shouldWriteSurveyDebug;
	}
	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean shouldWriteInternalDebug()
	{
		return _shouldWriteInternalDebug;
	}

	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean writeInternalDebug(final byte[] bytes, final int offset, final int size, final String note)
	{
		synchronized (_mutexInt)
		{
			boolean bRet = false;
			File internaldebugFile = getJobInternalFileName();

			if (internaldebugFile != null)
			{
				// Writes a text header with the timestamp, the note and the byte count, followed
				// by the raw bytes. The header write's result is ignored, so the return value
				// reflects only the payload write.
				byte[] description = (getDateTimeFormater().format(new Date()) + " " + note + " " + size + " bytes\n").getBytes();

				storeBytesToFile(description, 0, description.length, internaldebugFile);

				bRet = storeBytesToFile(bytes, offset, size, internaldebugFile);
			} else
			{
				Log.e("JAVAD", "SurveyDebug.writeInternalDebug filename == null");
			}

			return bRet;
		}
	}
}
