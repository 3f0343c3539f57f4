/*
 * First wizard page. When Next is pressed it stores the chosen survey type in the shared
 * WizardData and finishes with RESULT_OK, so the calling wizard reads the choice from the
 * singleton rather than from the result intent.
 */
package com.eldenia.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.eldenia.utils.JavadActivity;

public class Wizard01WorkTypeActivity extends JavadActivity {
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_wizard_01_work_type);

    Button b = (Button) findViewById(R.id.buttonNext);
    b.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {

        RadioButton rb1 = (RadioButton)findViewById(R.id.radioPostProcessing);
        RadioButton rb2 = (RadioButton)findViewById(R.id.radioRTKSurvey);

        // If neither post-processing nor RTK survey is checked, the type falls back to RTK
        // stakeout.
        WizardData.getInstance().surveyType =
            rb1.isChecked() ? WizardData.SurveyType.PPK :
              rb2.isChecked() ? WizardData.SurveyType.RTK_SURVEY :
                WizardData.SurveyType.RTK_STAKEOUT;
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
  }
}
