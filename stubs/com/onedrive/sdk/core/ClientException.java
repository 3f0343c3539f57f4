// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// A failed OneDrive request or sign-in.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
