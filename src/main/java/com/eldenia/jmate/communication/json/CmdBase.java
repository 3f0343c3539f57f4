/*
 * Base for commands, holding a type string and an id that starts at zero.
 */
package com.eldenia.jmate.communication.json;

public abstract class CmdBase {

    //
    // construction
    //
    public CmdBase(String typeStr) {
        this.type = typeStr;
        this.cmdId = 0;
        }

    // command type
    public String type;

    public int cmdId;
    }
