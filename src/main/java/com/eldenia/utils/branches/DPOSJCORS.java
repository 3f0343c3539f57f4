/*
 * Empty class that `hasDPOSJCORS` in `JMTBranches` instantiates through its implicit no-argument
 * constructor.
 */
package com.eldenia.utils.branches;

public class DPOSJCORS {
}
