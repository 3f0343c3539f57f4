/*
 * An input method service whose keyboard view and key layout come from resources, with this class
 * as the key listener. Each key press plays a click sound. The key then deletes the character
 * before the cursor, toggles the shift state, sends Enter, or commits its code as one character.
 * The caps flag lasts across presses until shift is pressed again, and the other listener
 * callbacks do nothing.
 */
package com.eldenia.utils.keyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.eldenia.utils.R;

public class LatLonIME extends InputMethodService 
  implements KeyboardView.OnKeyboardActionListener {
  public KeyboardView kv;
  public Keyboard keyboard;

  /**
   * Changed only by the shift key; while true, letters committed in onKey are upper-cased.
   */
  public boolean caps = false;

  @Override
  public View onCreateInputView() {
    kv = (KeyboardView)getLayoutInflater().inflate(R.layout.latlon_keyboard, null);
    keyboard = new Keyboard(this, R.xml.latlon_keys);
    kv.setKeyboard(keyboard);
    kv.setOnKeyboardActionListener(this);
    return kv;
  }

  @Override
  public void onKey(int primaryCode, int[] keyCodes) {
    InputConnection ic = getCurrentInputConnection();
    // The sound plays before the key is handled, for every code including shift.
    playClick(primaryCode);
    switch(primaryCode){
      case Keyboard.KEYCODE_DELETE :
        // Removes one character before the cursor and none after it.
        ic.deleteSurroundingText(1, 0);
        break;
      case Keyboard.KEYCODE_SHIFT:
        caps = !caps;
        keyboard.setShifted(caps);
        // Redraws every key so the shifted state shows at once.
        kv.invalidateAllKeys();
        break;
      case Keyboard.KEYCODE_DONE:
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        break;
      default:
        // Any other code is taken as a character code; non-letters are committed unchanged even
        // when caps is set.
        char code = (char)primaryCode;
        if(Character.isLetter(code) && caps){
          code = Character.toUpperCase(code);
        }
        ic.commitText(String.valueOf(code),1);
    }
  }

  public final void playClick(int keyCode){
    AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
    switch(keyCode){
    // The space (32) and newline (10) character codes get their own sounds, and the done key
    // shares the newline sound.
    case 32:
      am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
      break;
    case Keyboard.KEYCODE_DONE:
    case 10:
      am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
      break;
    case Keyboard.KEYCODE_DELETE:
      am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
      break;
    default: am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
    }
  }

  @Override
  public void onPress(int primaryCode) {
  }
  @Override
  public void onRelease(int primaryCode) {
  }
  @Override
  public void onText(CharSequence text) {
  }
  @Override
  public void swipeDown() {
  }
  @Override
  public void swipeLeft() {
  }
  @Override
  public void swipeRight() {
  }
  @Override
  public void swipeUp() {
  }
}
