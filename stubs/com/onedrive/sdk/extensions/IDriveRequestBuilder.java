// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The user's drive: its root folder or an item by id.
package com.onedrive.sdk.extensions;

public interface IDriveRequestBuilder {
	IItemRequestBuilder getRoot();
	IItemRequestBuilder getItems(String id);
}
