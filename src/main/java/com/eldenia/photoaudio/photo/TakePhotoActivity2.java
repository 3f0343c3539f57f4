package com.eldenia.photoaudio.photo;

/**
 * The camera screen as the static survey start opens it: TakePhotoActivity, taking the same
 * "FileName" extra and finishing with RESULT_OK once the shot is saved.
 */
public class TakePhotoActivity2 extends TakePhotoActivity {
}
