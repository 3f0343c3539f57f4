// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// Marks an item as a folder.
package com.onedrive.sdk.extensions;

public class Folder {
}
