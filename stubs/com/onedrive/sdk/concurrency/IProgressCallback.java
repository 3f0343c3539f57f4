// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The answer of an upload, with its progress.
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<T> extends ICallback<T> {
	void progress(long current, long max);
}
