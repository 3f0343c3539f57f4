/*
 * A PopupWindow subclass that only passes its Context to the PopupWindow constructor.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.widget.PopupWindow;

public class WidthPopup extends PopupWindow
{
    public WidthPopup(Context c)
    {
        super(c);
    }
}
