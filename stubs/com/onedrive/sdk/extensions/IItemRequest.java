// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// A request on one item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

public interface IItemRequest {
	void delete() throws ClientException;
}
