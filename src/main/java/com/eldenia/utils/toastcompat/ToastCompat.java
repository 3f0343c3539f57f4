/*
 * Wraps an Android Toast so that showing it catches BadTokenException instead of throwing.
 * makeText builds the wrapped toast through Toast.makeText.
 */
package com.eldenia.utils.toastcompat;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast whose show() survives a window that is already gone (BadTokenException is logged).
 */
public class ToastCompat
{
	public Toast _toast;

	public ToastCompat(Toast toast)
	{
		_toast = toast;
	}
	//--------------------------------------------------------------------------
	public static ToastCompat makeText(Context context, CharSequence text, int duration)
	{
		return new ToastCompat(Toast.makeText(context, text, duration));
	}
	//--------------------------------------------------------------------------
	public void show()
	{
		try {
			_toast.show();
		} catch (WindowManager.BadTokenException e) {
			// The "" + turns a null message into the text "null", so Log.e always gets a string.
			Log.e("Toast", "" + e.getLocalizedMessage());
		}
	}
}
