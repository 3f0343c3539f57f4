// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// The authenticators a client is built with.
package com.onedrive.sdk.core;

public interface IClientConfig {
}
