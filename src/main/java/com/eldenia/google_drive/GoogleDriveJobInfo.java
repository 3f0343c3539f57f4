package com.eldenia.google_drive;

import com.eldenia.utils.map.Boundary;

import java.io.Serializable;

public class GoogleDriveJobInfo  implements Serializable {
    /**
     * Java serialization rejects stored objects whose serialVersionUID differs from this value.
     */
    static final private long serialVersionUID = 4;
    public String name;
    public long filesize = 0;
    public String filetime = "";

    public boolean selected = false;
    public Boundary boundary = new Boundary();


    public String comment;
    public int numberOfSurveyPoints = 0;
    public int numberOfDesignPoints = 0;
    public int numberOfTSPoints = 0;


    public String cs;

}
