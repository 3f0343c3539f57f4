package com.eldenia.maplist.list;

/**
 * Marks a list screen that can tell the processing state of a listed file; the file list
 * adapters keep the screen under this type.
 */
public interface IsFileProcessed {
}
