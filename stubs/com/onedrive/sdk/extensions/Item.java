// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// A file or folder on the drive.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.generated.IBaseItemCollectionRequestBuilder;
import com.onedrive.sdk.http.IBaseCollectionPage;

import java.util.Calendar;

public class Item {
	public String id;
	public String name;
	public Long size;
	public Calendar lastModifiedDateTime;
	public Folder folder;
	public IBaseCollectionPage<Item, IBaseItemCollectionRequestBuilder> children;
}
