package com.eldenia.receiverfilemanager;

/**
 * The receiver file manager opened from the RTK base screens (extra IsBase, optional
 * fileToDownload, request 12): FileManagerActivity does the work; once the base file is downloaded
 * it returns BaseFile with SwitchToProcess or SwitchDownloadRoverFiles.
 */
public class FileManagerRTKBaseActivity extends FileManagerActivity
{
}
