package com.eldenia.dropbox;

/**
 * Told how far a DropBox upload or sync has come, as a percentage from 0 to 100.
 */
public interface ProgressListener {
    public void percent(double percent);
}
