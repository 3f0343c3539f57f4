// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// A request on the content of one file: read it, or write it.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;

import java.io.InputStream;

public interface IItemStreamRequest {
	InputStream get() throws ClientException;
	void put(byte[] content, IProgressCallback<Item> callback);
}
