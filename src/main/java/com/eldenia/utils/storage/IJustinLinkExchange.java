package com.eldenia.utils.storage;

import android.app.Activity;

/**
 * Hook the jobs screen calls to pick a device to exchange the job with over JustinLink.
 */
public interface IJustinLinkExchange
{
	void showDeviceListDialog(Activity activity);
}
