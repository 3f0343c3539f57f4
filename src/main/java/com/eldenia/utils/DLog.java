/*
 * Appends timestamped log lines to a text file in the app folder given by FileFunctions. d passes
 * straight to writeFile, which opens the file in append mode, writes one line and closes it on
 * each call. The other helpers return the file path, the app folder, or a "javad" folder on
 * external storage created through makeSubfolder. Write failures are swallowed so that logging
 * never throws to the caller.
 */
package com.eldenia.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Logging to a file.
 */
public abstract class DLog
{
    /**
     * filepathname reads this on every write, so assigning a new name sends later lines to a
     * different file in the same folder.
     */
    public static String g_appName    ="javad.txt";

    public static void d(String tag, String message)
    {
        writeFile(tag, message); // always
    }

    /** @return path and name to appfile */
    public static File filepathname()
    {
        return new File( getAppFolder(), g_appName);
    }

    /** @return application folder */
    public static File getAppFolder()
    {
        return FileFunctions.getAppFolder();
    }

    /** javad folder in external storage
     * @return javad */
    public static File getJavadFolder()
    {
        final File extfolder = Environment.getExternalStorageDirectory();
        if ( extfolder == null)
        {
            Log.e("JAVAD", "getJavadFolder: Environment.getExternalStorageDirectory() returns null!");
            return null;
        }
        return makeSubfolder( extfolder, "javad");
    }

    /** creates subfolder in an existing folder dir or return null on error.
     * @return subfolder */
    public static File makeSubfolder(File dir, String subfolder)
    {
        // Null dir gives null and null subfolder gives dir itself. A plain file with the
        // subfolder's name is deleted and replaced by a directory, an existing directory is
        // returned as is, and any mkdirs failure gives null.
        if ( dir == null)
        {
            Log.e("JAVAD", "makeSubfolder: dir == null!");
            return null;
        }

        if ( subfolder == null)
        {
            Log.e("JAVAD", "makeSubfolder: subfolder == null!");
            return dir;
        }

        final File newdir = new File(dir, subfolder);

        if ( newdir.exists())
        {
            if ( newdir.isFile())
            {
                // delete file and create folder
                FileFunctions.deleteFile( newdir);
                if ( newdir.mkdirs() == false) { return null; }
            }
        }
        else
        {
            if ( newdir.mkdirs() == false) { return null; }
        }
        return newdir;
    }

    public static void writeFile(String tag, String message)
    {
        String msg;

        try
        {
            File logfile = filepathname();
            Calendar  cal  = Calendar.getInstance();
            cal.getTime();
            // Each line looks like "09:05:03:TAG\t:message", with the time of day only and no
            // date; Locale.US keeps the digits ASCII.
            SimpleDateFormat t_format = new SimpleDateFormat( "HH:mm:ss", Locale.US);
            msg           = t_format.format( cal.getTime());

            // The true flag appends, so earlier lines survive; the writer is closed after each
            // single line.
            PrintWriter writer = new PrintWriter( FileFunctions.newFileOutputStream(logfile, true));
            writer.println(msg + ":" + tag + "\t:" + message);
            writer.close();
        }
        catch ( IOException ex)
        {
            // logging errors are ignored
        }
    }
}
