/*
 * Abstract reply that adds no fields beyond those of ReplyBase.
 */
package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.ReplyBase;

public abstract class CmdReadJMateOccupation_Reply extends ReplyBase {
    }
