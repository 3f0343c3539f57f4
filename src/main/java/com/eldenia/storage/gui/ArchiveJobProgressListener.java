/*
 * Callback that reports an archive's progress for a job, by its name, as a double.
 */
package com.eldenia.storage.gui;

public interface ArchiveJobProgressListener {
	void progress(String jobname, double progress);
}
