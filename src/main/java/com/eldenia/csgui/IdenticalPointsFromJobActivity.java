package com.eldenia.csgui;

/**
 * The localization (identical points) screen as opened from the job settings.
 */
public class IdenticalPointsFromJobActivity extends IdenticalPointsActivity {
}
