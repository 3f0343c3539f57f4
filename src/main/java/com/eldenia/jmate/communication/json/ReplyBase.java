/*
 * Base for replies; it passes a null type string up to CmdBase.
 */
package com.eldenia.jmate.communication.json;

public abstract class ReplyBase extends CmdBase {

    protected ReplyBase() {
        super(null);
        }

    }
