// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// A request on the children of an item: list them, or add one.
package com.onedrive.sdk.generated;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.http.IBaseCollectionPage;

public interface IBaseItemCollectionRequest {
	IBaseCollectionPage<Item, IBaseItemCollectionRequestBuilder> get() throws ClientException;
	Item post(Item newItem) throws ClientException;
}
