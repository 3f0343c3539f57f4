/*
 * Callback base: subclasses must handle a string result, and error codes are ignored unless
 * resultError is overridden.
 */
package com.eldenia.survey;

public abstract class ResultListener
{
    public abstract void resultOK(String data);

    public void resultError(int error)
    {

    }
}
