/*
 * Shows a read-only summary of the open job and the device. Each time the screen resumes, it reads
 * the job database singleton, the working coordinate system, the app folder and memory figures,
 * and writes them as summaries of the rows loaded from the job_info XML. Rows for design count,
 * survey count and external memory are removed when there is nothing to show. Every row lookup is
 * null-checked, so a key missing from the XML is simply skipped.
 */
package com.eldenia.survey.preferences;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.R;
import com.eldenia.utils.DeviceInfo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class JobInfoPreferenceFragment extends JavadPreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.xml.job_info);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Refreshing here rather than in onCreate re-reads every value whenever the screen comes
		// back to the foreground.
		updateJobInfo();
	}
	
	public final void updateJobInfo()
	{
		JobDB db = JobDB.getInstance();
		Preference prefJobSurveyor = (Preference) findPreference("Job.SurveyorName");
		if(prefJobSurveyor!=null)
			prefJobSurveyor.setSummary(db.getJobSurveyor());
			
		Preference p = (Preference) findPreference("Job.Name");
		if(p!=null)
			p.setSummary(db.getJobName());
		
		ConvertAndFormat cs = ConvertAndFormat.getInstance();
		
		int points_in_design = JobDB.getInstance().getDesignPoints().size();
		int surveyPoints = JobDB.getInstance().getSurveyPoints().size();
		
		PreferenceGroup jobInfoScreen = getPreferenceScreen();
		
		// A zero count removes the row instead of showing "0". Once removed, findPreference
		// returns null for it, so a count that later becomes nonzero has no row to fill until the
		// screen is recreated.
		if(points_in_design == 0)
		{
			if(jobInfoScreen!=null)
			{
				Preference prefCount = (Preference) findPreference("Job.DesignCount");
				if(prefCount!=null)
					jobInfoScreen.removePreference(prefCount);
			}
		}
		else
		{
			p = (Preference) findPreference("Job.DesignCount");
			if(p!=null)
				p.setSummary(String.valueOf(points_in_design));
		}
		
		if(surveyPoints == 0)
		{
			if(jobInfoScreen!=null)
			{
				Preference prefCount = (Preference) findPreference("Job.SurveyCount");
				if(prefCount!=null)
					jobInfoScreen.removePreference(prefCount);
			}
		}
		else
		{
			p = (Preference) findPreference("Job.SurveyCount");
			if(p!=null)
				p.setSummary(String.valueOf(surveyPoints));
		}
		
		p = (Preference) findPreference("Job.WorkingCS");
		if(p!=null)
			p.setSummary(cs.getCWS().name);
			
		p = (Preference) findPreference("Job.DataPath");
		if(p!=null)
			p.setSummary(FileFunctions.getAppFolder().getAbsolutePath());

		p = (Preference) findPreference("Job.MainMemory");
		// Shows the two DeviceInfo figures as "available / total", in whatever units those methods
		// return.
		if(p!=null)
			p.setSummary(DeviceInfo.getAvailableInternalMemorySize()+" / "+DeviceInfo.getTotalInternalMemorySize());
		
		JobArchiveSettings jobArchiveSettings = db.getJobArchiveSettings();
		// With archiving on, the archive folder and external memory are shown. With it off, the
		// archive row gets a fixed message and the external memory row is removed from the screen.
		if(jobArchiveSettings.shouldArchiveJobs())
		{
			p = (Preference) findPreference("Job.Archive");
			if(p!=null)
				p.setSummary(jobArchiveSettings.archiveJobFolder().toString());

			p = (Preference) findPreference("Job.SDMemory");
			if(p!=null)
				p.setSummary(DeviceInfo.getAvailableExternalMemorySize()+" / "+DeviceInfo.getTotalExternalMemorySize());
		}
		else
		{
			p = (Preference) findPreference("Job.Archive");
			if(p!=null)
				p.setSummary(__("Job archiving is off"));
			
			if(jobInfoScreen!=null)
			{
				p = (Preference) findPreference("Job.SDMemory");
				if(p!=null)
					jobInfoScreen.removePreference(p);
			}
		}
	}
}
