/*
 * Reports device memory as display strings. For the external storage directory and the internal
 * data directory, free or total bytes come from StatFs as block count times block size and go
 * through formatSize. External figures are read only when the storage is mounted, and otherwise
 * the result is "---". getRAMSize returns total RAM in bytes from ActivityManager instead of
 * formatting it.
 */
package com.eldenia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public abstract class DeviceInfo
{
    /** tests memory state passively */
    public static boolean externalMemoryAvailable()
    {
        // Only the MEDIA_MOUNTED state counts, so read-only or removed storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** format as string memory size */
    public static String formatSize(long size)
    {
        // Divides by 1024 at most twice with integer truncation, so the largest suffix is MB. For
        // example 5,242,880 bytes becomes 5120 and then "5MB", 1,572,864 bytes (1.5 MB) becomes
        // "1MB", and 512 stays "512" with no suffix.
        String suffix = null;

        if (size >= 1024)
        {
            suffix = "KB";
            size  /= 1024;
            if ( size >= 1024)
            {
                suffix = "MB";
                size  /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits from the right; for example 1430 has length 4, so the
        // comma goes at index 1, giving "1,430".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0)
        {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null)
        {
            resultBuffer.append( suffix);
        }
        return resultBuffer.toString();
    }

    public static String getAvailableExternalMemorySize()
    {
        if (externalMemoryAvailable())
        {
            final File     path            = Environment.getExternalStorageDirectory();
            final StatFs   stat            = new StatFs(path.getPath());
            final long     blockSize       = stat.getBlockSizeLong();
            final long     availableBlocks = stat.getAvailableBlocksLong();
            // The product is taken in long, so sizes above 2 GB do not wrap.
            return formatSize(availableBlocks * blockSize);
        } else
        {
            return "---";
        }
    }

    public static String getAvailableInternalMemorySize()
    {
        final File   path            = Environment.getDataDirectory();
        final StatFs stat            = new StatFs(path.getPath());
        final long   blockSize       = stat.getBlockSizeLong();
        final long   availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public static long getRAMSize(Activity ctx)
    {
        ActivityManager actManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is already in bytes, so the value is returned unscaled.
        long totalMegs = memInfo.totalMem; //already in B
        return totalMegs;
    }

    public static String getTotalExternalMemorySize()
    {
        if (externalMemoryAvailable())
        {
            final File     path            = Environment.getExternalStorageDirectory();
            final StatFs   stat            = new StatFs(path.getPath());
            final long     blockSize       = stat.getBlockSizeLong();
            final long     totalBlocks     = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else
        {
            return "---";
        }
    }

    public static String getTotalInternalMemorySize()
    {
        final File   path        = Environment.getDataDirectory();
        final StatFs stat        = new StatFs(path.getPath());
        final long   blockSize   = stat.getBlockSizeLong();
        final long   totalBlocks = stat.getBlockCountLong();

        return formatSize(totalBlocks * blockSize);
    }
}
