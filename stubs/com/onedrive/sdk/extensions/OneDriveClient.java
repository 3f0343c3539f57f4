// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves.
// Builds a client by signing in. There is no OneDrive service behind the stand-in: the sign-in
// fails at once, and the callback gets failure() with a ClientException; no client is ever built.
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

public class OneDriveClient {

	public static class Builder {
		public IClientConfig _config;

		public Builder fromConfig(IClientConfig config) {
			_config = config;
			return this;
		}

		public void loginAndBuildClient(Activity activity, final ICallback<IOneDriveClient> callback) {
			final ClientException error = new ClientException("OneDrive sign-in is not available in this build", null);
			if (activity == null) {
				callback.failure(error);
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.failure(error);
				}
			});
		}
	}
}
