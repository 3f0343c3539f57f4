/*
 * Answers job-information queries for code that only knows the IJobInfoListener interface by
 * forwarding each one to the app's storage helpers. The jobs folder comes from FileFunctions, job
 * names from JobEnumerator, and the surveyor and organization from the current JobDB instance.
 */
package com.eldenia.javadmain;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.storage.IJobInfoListener;

import java.io.File;
import java.util.ArrayList;

public class JobInfoListenerImpl implements IJobInfoListener {
    public JobInfoListenerImpl() { }

    @Override
    public File getJobsFolder() { return FileFunctions.getJobsFolder(); }

    @Override
    public ArrayList enumerateJobNames() { return JobEnumerator.enumerateJobNames(); }

    @Override
    public String getJobSurveyor() { return JobDB.getInstance().getJobSurveyor(); }

    @Override
    public String getJobOrganization() { return JobDB.getInstance().getJobOrganization(); }
}
