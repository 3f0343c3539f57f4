package com.eldenia.google_drive;

import com.eldenia.dropbox.DropBoxJobInfo;

/**
 * The information kept for a job archived on Google Drive: what DropBoxJobInfo holds.
 */
public class GoogleDriveJobInfo extends DropBoxJobInfo {
    static final private long serialVersionUID = 4;
}
