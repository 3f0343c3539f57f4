package com.eldenia.onedrive;

import com.eldenia.dropbox.DropBoxJobInfo;

/**
 * The information kept for a job archived on OneDrive: what DropBoxJobInfo holds.
 */
public class OneDriveJobInfo extends DropBoxJobInfo {
    static final private long serialVersionUID = 4;
}
