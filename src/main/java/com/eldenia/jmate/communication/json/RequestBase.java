/*
 * Base for requests; it hands its type string straight to CmdBase.
 */
package com.eldenia.jmate.communication.json;

public abstract class RequestBase extends CmdBase {

    //
    // construction
    //
    public RequestBase(String typeStr) {
        super(typeStr);
        }
    }
