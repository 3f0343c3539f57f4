/*
 * Tracks one JSON command and its reply: the constructor stamps the creation time, sets a timeout
 * of 100 and a 'J' header, and isError stays true until cleared.
 */
package com.eldenia.jmate.communication;

import java.util.Date;

public class JMateCommandAndAnswer {
    public int _cmdId;
    JMateRTListener _listener;
    Date _time;
    long _timeout;
    public String _answer;
    byte _header0;
    public String _command;

    public boolean isError = true;

    public JMateCommandAndAnswer(int cmdId) {
        this._cmdId = cmdId;
        this._answer = null;
        this._listener = null;
        this._time = new Date();
        this._timeout = 100;
        this._header0 = 'J'; // JSON
    }
}
