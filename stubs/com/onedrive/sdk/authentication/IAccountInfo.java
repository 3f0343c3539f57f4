// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The account a sign-in gave: token, kind, service root, expiry.
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
	String getAccessToken();
	AccountType getAccountType();
	String getServiceRoot();
	boolean isExpired();
	void refresh();
}
