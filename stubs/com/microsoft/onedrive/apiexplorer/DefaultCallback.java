// Stand-in for DefaultCallback of the OneDrive API explorer sample (com.microsoft.onedrive.apiexplorer),
// which no registry serves: a callback bound to an activity whose failure is logged; the user of it
// supplies success.
package com.microsoft.onedrive.apiexplorer;

import android.app.Activity;
import android.util.Log;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public abstract class DefaultCallback<T> implements ICallback<T> {
	public final Activity _activity;

	public DefaultCallback(Activity activity) {
		_activity = activity;
	}

	@Override
	public void failure(ClientException error) {
		Log.e("OneDrive", "Request failed", error);
	}
}
