// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// One page of a listing, with the request builder of the next page (null on the last one).
package com.onedrive.sdk.http;

import java.util.List;

public interface IBaseCollectionPage<T, B> {
	List<T> getCurrentPage();
	B getNextPage();
}
