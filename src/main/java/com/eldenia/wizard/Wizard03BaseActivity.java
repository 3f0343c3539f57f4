/*
 * Wizard page that records the RTK base kind in the shared WizardData when Next is pressed, then
 * finishes with RESULT_OK and an empty intent.
 */
package com.eldenia.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.eldenia.utils.JavadActivity;

public class Wizard03BaseActivity extends JavadActivity {

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_wizard_03_base);

    Button b = (Button) findViewById(R.id.buttonNext);
    b.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {

        RadioButton rb1 = (RadioButton)findViewById(R.id.radioReceiverWithRadio);
        RadioButton rb2 = (RadioButton)findViewById(R.id.radioVRS);

        // If neither receiver nor VRS is checked, NETHUB is stored. Choosing VRS makes
        // isNeedRTKBase false, so the wizard later skips the base settings screen.
        WizardData.getInstance().rtkBase =
            rb1.isChecked() ? WizardData.RTKBase.RECEIVER :
              rb2.isChecked() ? WizardData.RTKBase.VRS : WizardData.RTKBase.NETHUB;

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
  }
}
