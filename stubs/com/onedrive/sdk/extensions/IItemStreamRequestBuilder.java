// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The content of one file.
package com.onedrive.sdk.extensions;

public interface IItemStreamRequestBuilder {
	IItemStreamRequest buildRequest();
}
