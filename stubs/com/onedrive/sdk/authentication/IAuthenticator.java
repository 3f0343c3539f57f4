// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// What a signed-in client tells about its account.
package com.onedrive.sdk.authentication;

public interface IAuthenticator {
	IAccountInfo getAccountInfo();
}
