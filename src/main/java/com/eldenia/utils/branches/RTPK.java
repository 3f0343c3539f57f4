/*
 * Empty class that `hasRTPK` in `JMTBranches` instantiates directly through its implicit
 * no-argument constructor.
 */
package com.eldenia.utils.branches;

public class RTPK {
}
