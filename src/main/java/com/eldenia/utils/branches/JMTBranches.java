/*
 * Reports which optional features a build contains by testing whether a class of a given name in
 * this package can be loaded and instantiated. Each flag is tri-state: -1 means not yet checked, 0
 * absent and 1 present. The first call to a `has` method runs the reflective check and caches the
 * result, and later calls only read the flag. Flags initialized to 0 or 1 skip the check while
 * they keep that value. Several methods return true outright without a flag.
 */
package com.eldenia.utils.branches;

public class JMTBranches {
    /**
     * Tri-state cache for its matching method: -1 means unchecked, 0 absent, 1 present.
     */
    static int _hasS910 = -1;
    static int _hasTS = -1;
    static int _hasDealerMap = -1;
    static int _hasJMATE = -1;
    static int _hasPELTETRO = -1;
    static int _hasRTPK = -1;
    static int _hasDPOSJCORS = -1;
    static int _hasOpenGLMap = -1;
    static int _hasIMUrealTimeMode = -1;
    /**
     * Because it starts at 1, `hasPeterUI` and `isPeterUI` return true without loading any class
     * while the value stays 1.
     */
    static int _hasPeterUI = 1;
    static int _hasVOICECONTROL = -1;
    public static int _IMUMovingTipMSINT = 20;
    static int _hasIMU = -1;
    static int _hasNewLists = -1;
    /**
     * Starts at 0 rather than -1, so `isOnlyPeterUI` returns false without a lookup while it keeps
     * that value.
     */
    static int _onlyPeterUI = 0;
    static int _hasInclinationInController = -1;
    static int _hasCompassInT3 = -1;
    static int _hasQuickGrid = -1;
    static int _hasGroupedMenu = -1;
    /**
     * Starts at 1, so `hasExchange` returns true without loading the Exchange class while it keeps
     * that value.
     */
    static int _hasExchange = 1;
    static int _hasMAPBOX = -1;
    static int _hasWhiteBlackMenu = -1;
    static int _hasFirebase = -1;

    /**
     * `Class.forName` loads the class by its full name and `newInstance` runs its public
     * no-argument constructor. A missing class, an inaccessible constructor or an abstract class
     * is caught and cached as 0. `newInstance` never returns null, so success caches 1. Errors
     * from static initialization or exceptions thrown by the constructor are not caught, so they
     * reach the caller with the flag still -1. For example, if QuickGrid is absent, the first call
     * moves the flag from -1 to 0 and returns false, and later calls return false at once.
     */
    public static boolean hasQuickGrid() {
        if (_hasQuickGrid != -1)
            return _hasQuickGrid == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.QuickGrid").newInstance();
            _hasQuickGrid = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasQuickGrid = 0;
        }
        return _hasQuickGrid == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to CompassInT3.
     */
    public static boolean hasCompassInT3() {
        if (_hasCompassInT3 != -1)
            return _hasCompassInT3 == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.CompassInT3").newInstance();
            _hasCompassInT3 = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasCompassInT3 = 0;
        }
        return _hasCompassInT3 == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to GroupedMenu.
     */
    public static boolean hasGroupedMenu() {
        if (_hasGroupedMenu != -1)
            return _hasGroupedMenu == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.GroupedMenu").newInstance();
            _hasGroupedMenu = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasGroupedMenu = 0;
        }
        return _hasGroupedMenu == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to InclinationInController.
     */
    public static boolean hasInclinationInController() {
        if (_hasInclinationInController != -1)
            return _hasInclinationInController == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.InclinationInController").newInstance();
            _hasInclinationInController = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasInclinationInController = 0;
        }
        return _hasInclinationInController == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to S910.
     */
    public static boolean hasS910() {
        if (_hasS910 != -1)
            return _hasS910 == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.S910").newInstance();
            _hasS910 = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasS910 = 0;
        }
        return _hasS910 == 1;
    }

    /**
     * Returns true without a class lookup or a cached flag.
     */
    public static boolean hasWhiteBlackMenu() {
        return true;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to Firebase.
     */
    public static boolean hasFirebase() {
        if (_hasFirebase != -1)
            return _hasFirebase == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.Firebase").newInstance();
            _hasFirebase = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasFirebase = 0;
        }
        return _hasFirebase == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to TS.
     */
    public static boolean hasTS() {
        if (_hasTS != -1)
            return _hasTS == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.TS").newInstance();
            _hasTS = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasTS = 0;
        }
        return _hasTS == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to DealerMap.
     */
    public static boolean hasDealerMap() {
        if (_hasDealerMap != -1)
            return _hasDealerMap == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.DealerMap").newInstance();
            _hasDealerMap = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasDealerMap = 0;
        }
        return _hasDealerMap == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to OpenGLMap.
     */
    public static boolean hasOpenGLMap() {
        if (_hasOpenGLMap != -1)
            return _hasOpenGLMap == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.OpenGLMap").newInstance();
            _hasOpenGLMap = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasOpenGLMap = 0;
        }
        return _hasOpenGLMap == 1;
    }

    /**
     * Delegates to `hasPeterUI`, so both names share one cache and always agree.
     */
    public static boolean isPeterUI() {
        return JMTBranches.hasPeterUI();
    }

    /**
     * Unlike the checks that test the created object for null, this one sets 1 directly, because
     * reaching that line means the constructor returned normally.
     */
    public static boolean hasPeterUI() {
        if (_hasPeterUI != -1)
            return _hasPeterUI == 1;
        try {
            Class.forName("com.eldenia.utils.branches.PeterUI").newInstance();
            _hasPeterUI = 1;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasPeterUI = 0;
        }
        return _hasPeterUI == 1;
    }

    /**
     * Returns true without a class lookup or a cached flag.
     */
    public static boolean hasNewLists() {
        return true;
    }

    /**
     * The OnlyPeterUI lookup runs only if `_onlyPeterUI` has been set back to -1; a success sets 1
     * directly, as in `hasPeterUI`.
     */
    public static boolean isOnlyPeterUI() {
        if (_onlyPeterUI != -1)
            return _onlyPeterUI == 1;
        try {
            Class.forName("com.eldenia.utils.branches.OnlyPeterUI").newInstance();
            _onlyPeterUI = 1;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _onlyPeterUI = 0;
        }
        return _onlyPeterUI == 1;
    }

    /**
     * Cached check for IMURealTimeMode; a successful instantiation sets 1 directly, as in
     * `hasPeterUI`.
     */
    public static boolean hasIMURealTimeMode() {
        if (_hasIMUrealTimeMode != -1)
            return _hasIMUrealTimeMode == 1;
        try {
            Class.forName("com.eldenia.utils.branches.IMURealTimeMode").newInstance();
            _hasIMUrealTimeMode = 1;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasIMUrealTimeMode = 0;
        }
        return _hasIMUrealTimeMode == 1;
    }

    /**
     * Returns true without a class lookup or a cached flag.
     */
    public static boolean hasIMU() {
        return true;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to VOICECONTROL.
     */
    public static boolean hasVOICECONTROL() {
        if (_hasVOICECONTROL != -1)
            return _hasVOICECONTROL == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.VOICECONTROL").newInstance();
            _hasVOICECONTROL = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasVOICECONTROL = 0;
        }
        return _hasVOICECONTROL == 1;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to JMATE.
     */
    public static boolean hasJMATE() {
        if (_hasJMATE != -1)
            return _hasJMATE == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.JMATE").newInstance();
            _hasJMATE = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasJMATE = 0;
        }
        return _hasJMATE == 1;
    }

    /**
     * PELTETRO.class is referenced directly, so the class must exist at compile time and
     * ClassNotFoundException cannot occur. The flag becomes 0 only when instantiation fails.
     */
    public static boolean hasPELTETRO() {
        // The cache test comes first, so `newInstance` runs at most once while the flag holds a
        // result.
        if (_hasPELTETRO != -1)
            return _hasPELTETRO == 1;
        try {
            Object obj = PELTETRO.class.newInstance();
            _hasPELTETRO = (obj != null) ? 1 : 0;
        } catch (IllegalAccessException | InstantiationException exc) {
            _hasPELTETRO = 0;
        }
        return _hasPELTETRO == 1;
    }

    /**
     * References `DPOSJCORS.class` directly, so only an instantiation failure can cache 0. The
     * empty class's implicit public constructor lets the first call succeed and cache 1.
     */
    public static boolean hasDPOSJCORS() {
        if (_hasDPOSJCORS != -1)
            return _hasDPOSJCORS == 1;
        try {
            Object obj = DPOSJCORS.class.newInstance();
            _hasDPOSJCORS = (obj != null) ? 1 : 0;
        } catch (IllegalAccessException | InstantiationException exc) {
            _hasDPOSJCORS = 0;
        }
        return _hasDPOSJCORS == 1;
    }

    /**
     * Same direct-reference pattern as hasPELTETRO.
     */
    public static boolean hasRTPK() {
        // RTPK is an empty class with an implicit public constructor, so the first call normally
        // caches 1.
        if (_hasRTPK != -1)
            return _hasRTPK == 1;
        try {
            Object obj = RTPK.class.newInstance();
            _hasRTPK = (obj != null) ? 1 : 0;
        } catch (IllegalAccessException | InstantiationException exc) {
            _hasRTPK = 0;
        }
        return _hasRTPK == 1;
    }

    /**
     * Returns true without a class lookup or a cached flag.
     */
    public static boolean hasMAPBOX() {
        return true;
    }

    /**
     * Same cached reflective check as `hasQuickGrid`, applied to Exchange, but it runs only after
     * `_hasExchange` is reset to -1.
     */
    public static boolean hasExchange() {
        if (_hasExchange != -1)
            return _hasExchange == 1;
        try {
            Object obj = Class.forName("com.eldenia.utils.branches.Exchange").newInstance();
            _hasExchange = (obj != null) ? 1 : 0;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
            _hasExchange = 0;
        }
        return _hasExchange == 1;
    }
}
