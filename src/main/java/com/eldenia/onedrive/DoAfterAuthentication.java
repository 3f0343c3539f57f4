package com.eldenia.onedrive;

/**
 * Work to run once OneDrive authentication has ended: Do after success, Error after failure.
 */
public interface DoAfterAuthentication {
    public void Do();
    public void Error();
}
