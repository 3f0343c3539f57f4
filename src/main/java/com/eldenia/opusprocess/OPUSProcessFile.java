/*
 * Holds one OPUS request: its data file, OP identifier, creation date and reply message, plus
 * helpers that name files stored beside the data file.
 */
package com.eldenia.opusprocess;

import java.io.File;
import java.util.Date;

public class OPUSProcessFile {
    public enum ProcessType {
        OPUS,DPOS
    }

    public File jpsfile;
    public String OPID;
    public Date date;
    public String message;

    /**
     * Appends a suffix to the absolute path: /data/a.jps with OPUS gives
     * /data/a.jps.response.opus.html, and any other type gives .response.dpos.html.
     */
    public static File getResponseFile(File file, ProcessType type) {
        if (file == null) return null;
        String sfx = ".response.opus.html";
        if (type != ProcessType.OPUS) sfx = ".response.dpos.html";
        return new File(file.getAbsolutePath() + sfx);
    }

    public static File getResultFile(File file, ProcessType type) {
        if (file == null) return null;
        String sfx = ".opus.html";
        if (type != ProcessType.OPUS) sfx = ".dpos.html";
        return new File(file.getAbsolutePath() + sfx);
    }
}
