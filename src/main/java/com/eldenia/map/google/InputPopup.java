package com.eldenia.map.google;

/**
 * Text input asked of the user on the map screens (the screens build the dialog themselves).
 */
public class InputPopup {

    /**
     * Called with the text the user entered; not called when the entry was empty or cancelled.
     */
    public interface InputRunnable {
        public void run(String input);
    }
}
