// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// A client configuration over the two sign-in kinds; kept for the sign-in.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;

public class DefaultClientConfig implements IClientConfig {
	public final MSAAuthenticator _msa;
	public final ADALAuthenticator _adal;

	public DefaultClientConfig(MSAAuthenticator msa, ADALAuthenticator adal) {
		_msa = msa;
		_adal = adal;
	}

	public static IClientConfig createWithAuthenticators(MSAAuthenticator msa, ADALAuthenticator adal) {
		return new DefaultClientConfig(msa, adal);
	}
}
