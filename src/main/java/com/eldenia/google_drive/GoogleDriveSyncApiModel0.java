/*
 * Declares an empty abstract class in the Drive sync package, without members.
 */
package com.eldenia.google_drive;

public abstract class GoogleDriveSyncApiModel0 {
}
