/*
 * Keeps pending requests in a map keyed by OPID and mirrors it to a text file, one line per entry
 * in the form "OPID,absolute path,yyyy-MM-dd HH:mm:ss". The constructor loads the file; add,
 * removeById and a removeOldRequests that removes anything rewrite the whole file, so the file
 * follows the map after each of these.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.TextFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class OPUSProcessDatabase {

    public File _filename;
    /**
     * Raw map from OPID string to OPUSProcessFile.
     */
    public Map _databasedic = new HashMap();

    public OPUSProcessDatabase(File filename) {
        _filename = filename;
        load();
    }

    public boolean add(OPUSProcessFile file) {
        if (file == null || file.OPID == null) return false;
        if (_databasedic.containsKey(file.OPID)) {
            _databasedic.remove(file.OPID);
        }

        _databasedic.put(file.OPID, file);

        save();
        return true;
    }

    /**
     * load and save both use this pattern, so a date written by save parses back in load, to the
     * second.
     */
    public SimpleDateFormat dateFormater() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    public OPUSProcessFile find(String opid) {
        return (OPUSProcessFile) _databasedic.get(opid);
    }

    public boolean isEmpty() {
        if (_databasedic == null) {
            return true;
        }

        return _databasedic.isEmpty();
    }

    /**
     * Lines without exactly three comma-separated fields are skipped, so a path containing a comma
     * loses its entry; a bad date is printed and the entry is kept with a null date. A missing or
     * unreadable file returns false and leaves the current map unchanged.
     */
    public boolean load() {

        if (_filename == null || !_filename.exists()) {
            return false;
        }

        Map newdic = null;

        TextFile txtfile = new TextFile();

        if (txtfile.readTextFile(_filename)) {
            newdic = new HashMap();

            String text = txtfile.getString();

            String[] lines = text.split("\\\n");

            SimpleDateFormat dateFormatter = dateFormater();
            for (String line : lines) {
                String[] words = line.split("\\,");
                if (words.length != 3) continue;
                OPUSProcessFile ofile = new OPUSProcessFile();
                ofile.OPID = words[0];
                ofile.jpsfile = new File(words[1]);
                try {
                    ofile.date = dateFormatter.parse(words[2]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                newdic.put(ofile.OPID, ofile);
            }
            _databasedic = newdic;
        }

        return newdic != null;
    }

    public void removeById(String OPID) {
        if (OPID == null) return;
        _databasedic.remove(OPID);

        save();
    }

    /**
     * Drops entries older than 604800 seconds (60*60*24*7). After each removal the scan restarts
     * with a fresh current time, and it stops when a full pass removes nothing; the file is
     * rewritten only if something was removed.
     */
    public void removeOldRequests() {
        int removedCount = 0;
        do {
            boolean notFound = true;
            Date currentDate = new Date();
            Iterator<OPUSProcessFile> elements = _databasedic.values().iterator();
            while (elements.hasNext()) {

                OPUSProcessFile ofile = elements.next();
                long age = (currentDate.getTime() - ofile.date.getTime()) / 1000;
                final long WeekInSeconds = 60 * 60 * 24 * 7;
                if (age > WeekInSeconds) {
                    elements.remove();
                    removedCount++;
                    notFound = false;
                    break;
                }

            }

            if (notFound) {
                break;
            }

        } while (true);

        if (removedCount > 0) {
            save();
        }

    }

    /**
     * Rewrites the whole file from the map; the result of TextFile.saveTextFile is returned.
     */
    public boolean save() {
        StringBuilder out = new StringBuilder();

        SimpleDateFormat dateFormatter = dateFormater();

        for (OPUSProcessFile ofile : ((Collection<OPUSProcessFile>) _databasedic.values())) {
            out.append(ofile.OPID).append(",").append(ofile.jpsfile.getAbsolutePath()).append(",").append(dateFormatter.format(ofile.date)).append("\n");

        }
        return TextFile.saveTextFile(_filename, out.toString());
    }

}
