/*
 * Supplies job defaults: surveyor, organization, jobs folder and existing job names.
 */
package com.eldenia.utils.storage;

import java.io.File;
import java.util.ArrayList;

public interface IJobInfoListener {
  String getJobSurveyor();
  String getJobOrganization();
  File   getJobsFolder();
  ArrayList enumerateJobNames();
}
