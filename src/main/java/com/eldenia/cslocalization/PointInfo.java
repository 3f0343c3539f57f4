package com.eldenia.cslocalization;

/**
 * Abstract and empty, so it can never be instantiated and holds no state.
 */
public abstract class PointInfo {
}
