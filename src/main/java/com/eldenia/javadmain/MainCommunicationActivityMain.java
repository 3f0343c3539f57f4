package com.eldenia.javadmain;

import com.eldenia.communication.gui.MainCommunicationActivity;

/**
 * The connection screen as the home screens open it (Connect in their options menu).
 */
public class MainCommunicationActivityMain extends MainCommunicationActivity {
}
