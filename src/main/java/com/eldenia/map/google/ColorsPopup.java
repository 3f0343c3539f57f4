package com.eldenia.map.google;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The popup window the map screens show their colour, tool and action panels in.
 */
public class ColorsPopup extends PopupWindow
{
    public ColorsPopup(Context c)
    {
        super(c);
    }
}
