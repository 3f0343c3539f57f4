// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The answer of an asynchronous call.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<T> {
	void success(T result);
	void failure(ClientException ex);
}
