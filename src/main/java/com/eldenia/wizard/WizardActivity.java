/*
 * Runs the setup wizard as a chain of child screens, using request codes 99 to 109 as step numbers
 * inside onActivityResult. Each step either starts the next screen for a result or, when that
 * screen does not apply, calls onActivityResult directly with the next code, so skipping and
 * stepping back share one path. Choices made on child screens reach this activity through the
 * WizardData, SurveySettings and CorrectionSources singletons rather than through result intents.
 */
package com.eldenia.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;

public class WizardActivity extends JavadActivity {

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  
    switch (requestCode) {
      // Code 99 restarts the wizard at the work-type page; step 103 sends any result other than OK
      // or cancelled here.
      case 99: startActivityForResult(new Intent(WizardActivity.this, Wizard01WorkTypeActivity.class), 101);
        break;
      case 101: {
        // Leaving the work-type page without OK cancels the whole wizard.
        if (resultCode != Activity.RESULT_OK) {
          Intent intent = new Intent();
          setResult(Activity.RESULT_CANCELED, intent);
          finish();
          break;
        }
        WizardData wData = WizardData.getInstance();
        ConvertAndFormat _cws = ConvertAndFormat.getInstance();
        // The coordinate system page is shown only for RTK work when the current system is
        // geographical; otherwise step 102 runs at once.
        if (!wData.isRTK() || !_cws.getCWS().isGeographical()) {
          onActivityResult(102, RESULT_OK, data);
          break;
        }

        startActivityForResult(new Intent(this, CoordinateSystemsFromJobActivity.class), 102);
      }
        break;
      case 102: {
        // Show job window
        JobDB jobDb = JobDB.getInstance();
        // The new job name is derived from the current job's name, and the surveyor and
        // organization are carried over as defaults.
        String jobName = NameGenerator.generateNextName(jobDb.getJobName());
        String jobSurveyor = jobDb.getJobSurveyor();
        String jobOrganization = jobDb.getJobOrganization();

        // JobActivity is set up for a new job before it starts, and its buttons are relabelled so
        // that cancel means skip and apply means create.
        JobActivity.initJobActivity(JobActivity.JobActionEnum.NEW_JOB, jobName);
        Intent intent = new Intent(WizardActivity.this, JobActivity.class);
        intent.putExtra("CancelButton", __("Skip and Next >>"));
        intent.putExtra("ApplyButton", __("Create and Next >>"));
        intent.putExtra("EnableBack", true);
        intent.putExtra("JobName", jobName);
        intent.putExtra("JobSurveyor", jobSurveyor);
        intent.putExtra("JobOrganization", jobOrganization);
        startActivityForResult(intent, 103);
      }
        break;
      case 103: {
        // Both create and skip move on. PPK work skips the base page by jumping to step 104 with
        // OK.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
          if (WizardData.getInstance().isRTK()) {
            startActivityForResult(new Intent(this, Wizard03BaseActivity.class), 104);
          } else {
            onActivityResult(104, Activity.RESULT_OK, data);
          }
          break;
        } else {
          onActivityResult(99, Activity.RESULT_OK, data);
        }
      }
        break;
      case 104:
        // For RTK, survey settings are forced into RTK mode with base configuration in the survey
        // turned off, and the correction page opens only while no known source type is selected. A
        // non-OK result re-enters step 101 with OK, which repeats the coordinate system check.
        if (resultCode == Activity.RESULT_OK) {
          // RTK base
          if (WizardData.getInstance().isRTK()) {
            SurveySettings settings = SurveySettings.getInstance();
            settings._enableRTKBaseConfigurationInSruvey = false;
            settings._isRTKMode = true;
            settings._surveyType = SurveySettings.SurveyType.RTK;

            CorrectionSources sources = CorrectionSources.getInstance(false);
            if (sources.getSelectedSourceType() == ServerSettings.EProtocol.PROTOCOL_UNKNWON) {
              startActivityForResult(new Intent(this, Wizard05CorrectionActivity.class), 105);
            } else {
              onActivityResult(105, RESULT_OK, data);
            }
          }
        } else {
          onActivityResult(101, RESULT_OK, data);
        }
        break;
      case 105:
        if (resultCode == Activity.RESULT_OK) {
          // Setup receiver
          if (WizardData.getInstance().isNeedRTKBase()) {
            StatusBarUpdater.getInstance().setNeedReenableMessages(true);

            Intent intent = new Intent(this, RTKBaseSettingsActivity.class);
            intent.putExtra("ShouldReadSettingsFromReceiver", true);
            intent.putExtra("WizardConnect", true);
            startActivityForResult(intent, 106);
          } else {
            onActivityResult(108, RESULT_OK, data);
          }
        } else {
          onActivityResult(103, RESULT_OK, data);
        }
        break;
      case 106: {
        // If disconnected and no default rover connection is set - open the connection screen,
        // otherwise continue with the next step
        boolean inited = false;
        // The connection screen starts without a request code, so the wizard does not resume from
        // it. It opens only when the receiver is disconnected, the base settings returned OK and
        // no default rover connection name is stored.
        if (ReceiverModel.getInstance().isDisconnected() && resultCode == RESULT_OK) {
          SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
          String defaultRoverConnectionName = settings.getString("RoverConnectionName", "");
          if (defaultRoverConnectionName.length() == 0) {
            Intent intent = new Intent(this, MainCommunicationActivity.class);
            intent.putExtra("IsBaseConnection", false);
            intent.putExtra("RoverConnectionName", defaultRoverConnectionName);
            startActivity(intent);
            inited = true;
          }
        }
        if (!inited) {
          onActivityResult(107, RESULT_OK, data);
        }
      }
      break;
      case 107:
        if (resultCode == Activity.RESULT_OK) {
          // Repeats the RTK settings of step 104 and reopens the correction page if no source type
          // is known yet. That page reports back as step 105.
          if (WizardData.getInstance().isRTK()) {
            SurveySettings settings = SurveySettings.getInstance();
            settings._enableRTKBaseConfigurationInSruvey = false;
            settings._isRTKMode = true;
            settings._surveyType = SurveySettings.SurveyType.RTK;

            CorrectionSources sources = CorrectionSources.getInstance(false);
            if (sources.getSelectedSourceType() == ServerSettings.EProtocol.PROTOCOL_UNKNWON) {
              startActivityForResult(new Intent(this, Wizard05CorrectionActivity.class), 105);
            } else {
              try {
                onActivityResult(108, RESULT_OK, data);
              } catch (Throwable e) {
                throw e;
              }
            }
          }
        } else {
          // A non-OK result still moves on to RTK setup.
          onActivityResult(108, RESULT_OK, data);
        }
        break;
      case 108:
        if (resultCode == Activity.RESULT_OK) {
          if (WizardData.getInstance().isRTK()) {
            SurveySettings settings = SurveySettings.getInstance();
            settings._enableRTKBaseConfigurationInSruvey = false;
            settings._isRTKMode = true;
            settings._surveyType = SurveySettings.SurveyType.RTK;

            // RTK setup runs in wizard mode, and any result from it reaches step 109, which ends
            // the wizard.
            Intent intent = new Intent(this, RTKSetupActivity.class);
            intent.putExtra("RTKSurvey", true);
            intent.putExtra("WizardConnect", true);
            startActivityForResult(intent, 109);
          }
        } else {
          // A non-OK result skips RTK setup and finishes.
          onActivityResult(109, RESULT_OK, data);
        }
        break;
      case 109:
        finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_wizard);
    // The wizard starts only when launched with the StartWizard extra; otherwise the activity just
    // shows its layout.
    if (getIntent().hasExtra("StartWizard")) {
      startActivityForResult(new Intent(this, Wizard01WorkTypeActivity.class), 101);
    }
  }
}
