/*
 * Classifies the device screen into cached flags. Each flag is a static int: -1 means not
 * computed, 0 means false and 1 means true. initScreenVariables sets all of them at once from the
 * current display pixels, the dpi and the font scale. Each is... accessor runs it first when its
 * own flag is still -1. Width and height follow the current orientation, so the cached flags
 * describe the orientation at the time of that computation until initScreenVariables is called
 * again. isTablet and isScreenLandscape do not cache and measure on every call.
 */
package com.eldenia.utils;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public abstract class ScreenSizeUtils
{
	/**
	 * Shared by all accessors. A flag stays at -1 until a successful initScreenVariables.
	 */
	public static int	_isSmallScreen			= -1;
	public static int	_isVerySmallScreen		= -1;
	public static int	_isMiddleScreen			= -1;
	public static int	_isLargeScreen			= -1;
	public static int	_isSmarthoneScreen		= -1;			// up to 6"

	public static int	_isLongHeightScreen		= -1;			// height > 1200
	public static int	_isVeryLongHeightScreen	= -1;			// height > 2000

	public static float	getFontScale(Activity activity)
	{
		return activity.getResources().getConfiguration().fontScale;
	}

	public static boolean isScreenLandscape(Activity activity)
	{
		Display disp = activity.getWindowManager().getDefaultDisplay();

		Point size = new Point();
		disp.getSize(size);

		// A square display counts as landscape.
		return size.x >= size.y ? true : false;
	}
	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static void initScreenVariables(Activity activity)
	{
		// With a null activity every flag stays at -1, so the accessors return false and try again
		// on their next call.
		if (activity == null)
			return;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float fontScale = ScreenSizeUtils.getFontScale(activity);

		int width = metrics.widthPixels; // depends to orientation, dynamic changing
		int height = metrics.heightPixels;

		// Width equal to height counts as landscape, as in isScreenLandscape.
		boolean isScreenLandscape = width >= height ? true : false;

		// try to distinguish physical size of screen from width and height and fontScale

		if (!isScreenLandscape)
		{
			// Both branches apply the same test, so orientation does not change the result. Both
			// dimensions must be above 736 px and the font scale at least 0.8: 800x1280 at scale
			// 1.0 gives 1.
			_isLargeScreen = (width > 736 && height > 736 && fontScale >= 0.8) ? 1 : 0;
		} else
		{
			_isLargeScreen = (width > 736 && height > 736 && fontScale >= 0.8) ? 1 : 0;
		}

		int isM1 = 0;

		if (!isScreenLandscape)
		{
			// isM1 is 1 only when one dimension is under 500 px and the font scale is at least
			// 0.8.
			isM1 = (width >= 500) && (height >= 500) ? 0 : (fontScale >= 0.8) ? 1 : 0;
		} else
		{
			isM1 = (width >= 500) && (height >= 500) ? 0 : (fontScale >= 0.8) ? 1 : 0;
		}

		int isM2 = 0;

		if (!isScreenLandscape)
		{
			// isM2 is 1 when a dimension is 736 px or less and the font scale is at least 1.0.
			isM2 = (width > 736 && height > 736) ? 0 : (fontScale >= 1.0) ? 1 : 0;
		} else
		{
			isM2 = (width > 736 && height > 736) ? 0 : (fontScale >= 1.0) ? 1 : 0;
		}

		// Middle when either test hits. For 720x1280 at scale 1.0, isM1 is 0 but isM2 is 1 because
		// 720 is not above 736, so the screen counts as middle.
		_isMiddleScreen = (isM1 == 0 && isM2 == 0) ? 0 : 1;

		int isS1 = 0;

		if (!isScreenLandscape)
		{
			// Small needs a dimension under 720 px and a font scale of at least 1.0. The same
			// 720x1280 screen is not small, because both sides are at least 720.
			isS1 = (width >= 720 && height >= 720) ? 0 : (fontScale >= 1.0) ? 1 : 0;
		} else
		{
			isS1 = (width >= 720 && height >= 720) ? 0 : (fontScale >= 1.0) ? 1 : 0;
		}

		_isSmallScreen = isS1;

		int isVS1 = 0;

		if (!isScreenLandscape)
		{
			// Very small needs a dimension under 500 px and a font scale of at least 1.0.
			isVS1 = (width >= 500 && height >= 500) ? 0 : (fontScale >= 1.0) ? 1 : 0;
		} else
		{
			isVS1 = (width >= 500 && height >= 500) ? 0 : (fontScale >= 1.0) ? 1 : 0;
		}

		_isVerySmallScreen = isVS1;

		int hLong = 0;

		// These are raw pixels in the current orientation. A 1080x2340 portrait screen is long and
		// very long, but in landscape its height is 1080, so it is neither.
		hLong = (height > 1200) ? 1 : 0;
		int hVeryLong = (height > 2000) ? 1 : 0;

		_isLongHeightScreen = hLong;
		_isVeryLongHeightScreen = hVeryLong;


		// The diagonal in inches comes from the pixels divided by dpi on each axis. For 1080x1920
		// at 400 dpi that is 2.7 and 4.8 inches, and sqrt(7.29 + 23.04) ≈ 5.5, which is under 6,
		// so the flag is 1.
		float wi = (width) / metrics.xdpi;
		float hi = (height) / metrics.ydpi;
		double x = Math.sqrt(wi * wi + hi * hi);
		_isSmarthoneScreen = x < 6 ? 1 : 0;
	}

	public static boolean isMiddleScreen(Activity activity)
	{
		// Computes lazily on first use. initScreenVariables fills every flag, not just this one.
		if (_isMiddleScreen == -1)
		{
			initScreenVariables(activity);
		}

		return _isMiddleScreen == 1;
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean isVerySmallScreen(Activity activity)
	{
		if (_isVerySmallScreen == -1)
		{
			initScreenVariables(activity);
		}

		return _isVerySmallScreen == 1;
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean isSmallScreen(Activity activity)
	{
		if (_isSmallScreen == -1)
		{
			initScreenVariables(activity);
		}

		return _isSmallScreen == 1;
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean isLargeScreen(Activity activity)
	{
		if (_isLargeScreen == -1)
		{
			initScreenVariables(activity);
		}

		return _isLargeScreen == 1;
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean isLongHeightScreen(Activity activity)
	{
		if (_isLongHeightScreen == -1)
		{
			initScreenVariables(activity);
		}

		return _isLongHeightScreen == 1;
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean isVeryLongHeightScreen(Activity activity)
	{
		if (_isVeryLongHeightScreen == -1)
		{
			initScreenVariables(activity);
		}

		return _isVeryLongHeightScreen == 1;
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	// a screen diagonal of at least 6.5 inches counts as a tablet
	public static boolean isTablet(Activity activity)
	{
		// Measured fresh on each call with the same diagonal formula. A diagonal from 6 up to 6.5
		// inches is therefore neither a smartphone screen nor a tablet.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		float wi = (width) / metrics.xdpi;
		float hi = (height) / metrics.ydpi;
		double x = Math.sqrt(wi * wi + hi * hi);
		return (x >= 6.5);
	}

	// ---------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean isSmarthoneScreen(Activity activity)
	{
		if (_isSmarthoneScreen == -1)
		{
			initScreenVariables(activity);
		}

		return _isSmarthoneScreen == 1;
	}
}
