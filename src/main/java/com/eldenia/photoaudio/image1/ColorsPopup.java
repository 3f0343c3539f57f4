/*
 * A PopupWindow subclass that only passes its Context to the PopupWindow constructor.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.widget.PopupWindow;

public class ColorsPopup extends PopupWindow
{
    public ColorsPopup(Context c)
    {
        super(c);
    }
}
