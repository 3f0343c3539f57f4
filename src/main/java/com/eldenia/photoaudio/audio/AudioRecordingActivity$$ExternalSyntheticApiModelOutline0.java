/*
 * Declares an empty abstract class with no fields or methods, so it holds no state.
 */
package com.eldenia.photoaudio.audio;

public abstract class AudioRecordingActivity$$ExternalSyntheticApiModelOutline0 {}
