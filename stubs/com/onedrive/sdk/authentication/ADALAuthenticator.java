// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// Sign-in with an Azure Active Directory account; the app supplies its client id and redirect URL
// and may report an account it already holds.
package com.onedrive.sdk.authentication;

public abstract class ADALAuthenticator implements IAuthenticator {
	public abstract String getClientId();

	public abstract String getRedirectUrl();

	public IAccountInfo getAccountInfo() {
		return null;
	}
}
