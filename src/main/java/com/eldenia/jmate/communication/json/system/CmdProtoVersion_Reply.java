/*
 * Reply holding a single int value, which stays zero until it is set.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.ReplyBase;

/**
 * The instrument's protocol version.
 */
public class CmdProtoVersion_Reply extends ReplyBase {

    public int value;
    }
