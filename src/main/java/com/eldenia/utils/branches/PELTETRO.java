package com.eldenia.utils.branches;

/**
 * Empty class. hasPELTETRO instantiates it, so it needs its implicit no-arg constructor.
 */
public class PELTETRO {
}
