package com.eldenia.csgui;

/**
 * The coordinate system list as opened from the job screen and the wizard: the same screen, which
 * reads the extras isNewJob and initialCS and returns selectedCS.
 */
public class CoordinateSystemsFromJobActivity extends CoordinateSystemsActivity {
}
