// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// Sign-in with a Microsoft account; the app supplies its client id and scopes. The stand-in holds
// no account: sign-in is refused by OneDriveClient.Builder.
package com.onedrive.sdk.authentication;

public abstract class MSAAuthenticator implements IAuthenticator {
	public abstract String getClientId();

	public abstract String[] getScopes();

	public IAccountInfo getAccountInfo() {
		return null;
	}
}
