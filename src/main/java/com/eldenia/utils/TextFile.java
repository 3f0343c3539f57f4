/*
 * Reads whole text files into the `_ini` field and writes strings back to files. A file can be
 * read from a `File` or from a `DocumentFile` through the content resolver. Each `readTextFile`
 * call clears `_ini`, opens a stream and passes it to `convertStreamToString`. It reports success
 * only when some text was read, and `getString` then returns that text. `readFileString` wraps
 * this for one-off reads. `saveTextFile` strips NUL characters and hands the text to
 * `FileFunctions`.
 */
package com.eldenia.utils;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFile {

    /**
     * Holds the text from the last read, or the string given to the constructor. Every
     * `readTextFile` call first resets it to empty, so a failed read leaves it empty.
     */
    public String _ini = "";

    public TextFile(String ini) {
        _ini = ini;
    }

    public TextFile() {
    }

    /**
     * Returns the file's contents, or the empty string when the file is missing, unreadable or
     * empty, so callers cannot tell these cases apart.
     */
    public static String readFileString(File file) {
        TextFile ini = new TextFile();
        if (ini.readTextFile(file)) {
            return ini.getString();
        }
        return "";
    }

    /**
     * A null file or null text returns false without writing anything. Otherwise every NUL
     * character is removed before saving, so "a\0b" is stored as "ab", and the result from
     * `FileFunctions.saveTextToFile` is returned.
     */
    public static boolean saveTextFile(File file, String s) {
        if (file == null) {
            return false;
        }
        if (s == null) {
            return false;
        }
        return FileFunctions.saveTextToFile(file, s.replace("\0",""));
    }

    /**
     * Reads line by line and appends "\n" after each line. This normalizes line endings and adds a
     * final newline even when the source has none: "a\r\nb" becomes "a\nb\n". It decodes with the
     * platform default charset, and closing the reader also closes the stream.
     */
    public String convertStreamToString(java.io.InputStream is)
            throws java.io.IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();

        String inputStr;
        while ((inputStr = reader.readLine()) != null) {
            stringBuilder.append(inputStr).append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }

    public String getString() {
        return _ini;
    }

    public boolean readTextFile(DocumentFile file) {
        _ini = "";
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        boolean Ok = true;

        // A `DocumentFile` is opened by URI through a `Context`'s content resolver, so without an
        // activity from `FileFunctions` the read fails.
        Context activity = FileFunctions.getActivity();
        if (activity == null) return false;

        InputStream stream = null;
        try {
            stream = activity.getContentResolver().openInputStream(file.getUri());
            _ini = convertStreamToString(stream);
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Ok = false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!Ok) {
            return false;
        }
        // An existing but empty file also yields false, the same result as a read that threw.
        return _ini.length() > 0;
    }

    public boolean readTextFile(File file) {
        _ini = "";
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        boolean Ok = true;

        InputStream stream = null;
        try {
            stream = FileFunctions.newFileInputStream(file);
            _ini = convertStreamToString(stream);
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Ok = false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!Ok) {
            return false;
        }
        return _ini.length() > 0;
    }
}
