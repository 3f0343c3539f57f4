/*
 * Holds the app's theme choice in static state and persists it as `UI/Theme` in `UI.ini` in the
 * settings folder. `init` loads the stored name into `sTheme`. `changeToTheme` saves a new choice
 * and relaunches the activity. `onActivityCreateSetTheme` applies the choice, resolving automatic
 * mode from the device night-mode setting. The codes are 0 for automatic, 1 for white and 2 for
 * black, the same numbers `detectSystemTheme` returns.
 */
package com.eldenia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Button;

import java.io.File;

public abstract class ThemeUtils {

    /**
     * Theme code: 0 is AUTO (follow the system), 1 is WHITE and 2 is BLACK. `themeToString` and
     * `init` map between these codes and the stored names.
     */
    public static int sTheme = 0;
    /**
     * Last system theme resolved by `onActivityCreateSetTheme`, used by `isBlackTheme` only while
     * `sTheme` is 0. Its initial value of 1 means white.
     */
    public static int sThemeSystem = 1;

    public static int getTheme() {
        return sTheme;
    }

    public static void setButtonBackgroundForTheme(Context context, Button sbtn) {
        return;
    }

    public static File getUIIniFileName() {
        return new File(FileFunctions.getSettingsFolder(), "UI.ini");
    }

    /**
     * Stores the choice, then finishes this activity and starts a new instance of the same class.
     * A theme set with `setTheme` takes effect when an activity is created.
     */
    public static void changeToTheme(Activity activity, int theme) {
        sTheme = theme;
        saveTheme();

        activity.finish();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, activity.getClass()));
            }
        });
    }

    public static IniFile readUIIniFile() {
        IniFile ini = new IniFile();
        ini.readIniFile(getUIIniFileName());
        return ini;
    }

    /**
     * Reads the existing `UI.ini` first so its other entries are rewritten unchanged and only
     * `UI/Theme` changes.
     */
    public static void saveTheme() {
        IniFile ini = readUIIniFile();
        ini.setValue("UI", "Theme", themeToString());
        String s = ini.getString();
        ini.saveIniFile(getUIIniFileName(), s);
        return;
    }

    /**
     * Any code other than 0, 1 or 2 gives the empty name, which `init` ignores on the next load.
     */
    public static String themeToString() {
        switch (sTheme) {
            case 1:
                return "WHITE";
            case 2:
                return "BLACK";
            case 0:
                return "AUTO";
        }
        return "";
    }

    /**
     * A missing or unknown name leaves `sTheme` unchanged, so a file without the key keeps the
     * initial 0 (AUTO).
     */
    public static void init() {
        IniFile uiIni = readUIIniFile();
        String theme = uiIni.extractIniValue("UI", "Theme", "");
        if (theme.equals("BLACK")) sTheme = 2;
        if (theme.equals("WHITE")) sTheme = 1;
        if (theme.equals("AUTO")) sTheme = 0;
    }

    /**
     * Keeps only the night-mode bits of `uiMode`. Night yes maps to 2 (black); night no, undefined
     * or any other value maps to 1 (white).
     */
    public static int detectSystemTheme(Activity activity) {
        int nightModeFlags =
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                return 2;
            case Configuration.UI_MODE_NIGHT_NO:
                return 1;
        }
        return 1;
    }

    public static boolean isBlackTheme() {
        if (sTheme == 0) {
            return (sThemeSystem == 2);
        }
        return sTheme == 2;
    }

    /**
     * In AUTO mode the system theme is resolved here and cached in `sThemeSystem`. A resolved code
     * other than 1 or 2 skips `setTheme` and leaves the activity's current theme.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        int i_theme = sTheme;
        if (i_theme == 0) {
            i_theme = ThemeUtils.detectSystemTheme(activity);
            sThemeSystem = i_theme;
        }

        switch (i_theme) {
            case 1:
                activity.setTheme(R.style.AppTheme);
                return;
            case 2:
                activity.setTheme(R.style.AppTheme_Dark2);
                return;
        }
    }
}
