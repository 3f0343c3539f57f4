/*
 * Declares another empty abstract class, likewise with no members or behavior.
 */
package com.eldenia.google_drive;

public abstract class GoogleDriveSyncApiModel1 {
}
