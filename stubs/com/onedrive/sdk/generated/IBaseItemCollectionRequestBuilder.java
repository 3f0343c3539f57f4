// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The children of an item, as a request or one child by its id (or name).
package com.onedrive.sdk.generated;

import com.onedrive.sdk.extensions.IItemRequestBuilder;

public interface IBaseItemCollectionRequestBuilder {
	IBaseItemCollectionRequest buildRequest();
	IItemRequestBuilder byId(String id);
}
