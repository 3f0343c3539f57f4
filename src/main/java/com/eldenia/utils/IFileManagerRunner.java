package com.eldenia.utils;

/**
 * Interface to file manager caller.
 */
public interface IFileManagerRunner
{
    /**
     * Runs the file manager.
     */
    void runFileManager();
}
