// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// One item: itself, its children, its content.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.generated.IBaseItemCollectionRequestBuilder;

public interface IItemRequestBuilder {
	IItemRequest buildRequest();
	IBaseItemCollectionRequestBuilder getChildren();
	IItemStreamRequestBuilder getContent();
}
