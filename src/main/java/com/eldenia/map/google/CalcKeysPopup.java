/*
 * Popup window that listens for rangefinder data and passes each length reading, as text, to a
 * callback set through setRangeFinderReactor.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

import com.eldenia.utils.communication.RangefinderListener;

public class CalcKeysPopup extends PopupWindow implements RangefinderListener {
    /**
     * Null until setRangeFinderReactor is called, and readings are dropped while it is null.
     */
    public CalkKeysRunnable m_runnable;

    public interface CalkKeysRunnable {
        void run(String str);
    }

    public CalcKeysPopup(Context context) {
        super(context);
    }

    /**
     * Only LENGTH readings are passed on and false is returned in every case. The handler comes
     * from the content view's context, so a content view must be set before data arrives.
     */
    @Override
    public boolean arrivedNewData(final RangefinderListener.DATATYPE datatype, final float value) {
        if (datatype != RangefinderListener.DATATYPE.LENGTH) {
            return false;
        }
        if (this.m_runnable == null) {
            return false;
        }
        // Deliver the measured length on the UI thread
        new Handler(getContentView().getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CalcKeysPopup.this.m_runnable.run(Float.toString(value));
            }
        });
        return false;
    }

    public void setRangeFinderReactor(CalkKeysRunnable calkKeysRunnable) {
        this.m_runnable = calkKeysRunnable;
    }
}
