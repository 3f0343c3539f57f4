// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The kinds of account a sign-in can give.
package com.onedrive.sdk.authentication;

public enum AccountType {
	MicrosoftAccount,
	ActiveDirectory
}
