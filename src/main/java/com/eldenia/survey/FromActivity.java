/*
 * Wraps a JavadActivity so a plain helper object can use its translation, view lookup, resources,
 * screen-size checks, toasts and activity starts. Every method except isBlackTheme checks
 * _activity for null and falls back: __ returns its input unchanged, lookups return null, screen
 * checks return false, and toasts and starts do nothing.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

public abstract class FromActivity {
    /**
     * May be null; each delegating method below checks it before use.
     */
    public JavadActivity _activity;

    public FromActivity(JavadActivity activity) {
        _activity = activity;
    }

    String __(String s) {
        return _activity != null ? _activity.__(s) : s;
    }

    public View findViewById(int id) {
        return _activity != null ? _activity.findViewById(id) : null;
    }

    public Resources getResources() {
        return _activity != null ? _activity.getResources() : null;
    }

    public String getString(int id) {
        return _activity != null ? _activity.getString(id) : null;
    }

    /**
     * Reads ThemeUtils directly, so it works without an activity.
     */
    boolean isBlackTheme() {
        return ThemeUtils.isBlackTheme();
    }

    public boolean isLargeScreen() {
        return _activity != null ? _activity.isLargeScreen() : false;
    }

    public boolean isMiddleScreen() {
        return _activity != null ? _activity.isMiddleScreen() : false;
    }

    public boolean isSmallScreen() {
        return _activity != null ? _activity.isSmallScreen() : false;
    }

    public boolean isVerySmallScreen() {
        return _activity != null ? _activity.isVerySmallScreen() : false;
    }

    /**
     * Both overloads show the long toast.
     */
    public void showToast(int id) {
        if (_activity != null)
            _activity.showToastLong(id);
    }

    public void showToast(String msg) {
        if (_activity != null)
            _activity.showToastLong(msg);
    }

    public void startActivity(Intent intent) {
        if (_activity != null)
            _activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int code) {
        if (_activity != null)
            _activity.startActivityForResult(intent, code);
    }
}
