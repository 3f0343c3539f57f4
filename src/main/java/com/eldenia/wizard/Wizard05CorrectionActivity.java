/*
 * Wizard page that selects a correction source by writing an index into the CorrectionSources
 * object obtained here. When Next is pressed, it returns that index in the result intent under
 * WizardCorrectionSourceSelected.
 */
package com.eldenia.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.eldenia.survey.CorrectionSources;
import com.eldenia.utils.JavadActivity;

public class Wizard05CorrectionActivity extends JavadActivity {

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_wizard_05_corrections);

    Button b = (Button) findViewById(R.id.buttonNext);
    b.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {

        RadioButton rb1 = (RadioButton)findViewById(R.id.radioUHFRadio);
        RadioButton rb2 = (RadioButton)findViewById(R.id.radioFHRadio);
        RadioButton rb3 = (RadioButton)findViewById(R.id.radioGSMRadio);
        RadioButton rb4 = (RadioButton)findViewById(R.id.radioRCV);
        RadioButton rb5 = (RadioButton)findViewById(R.id.radioNtrip);

        CorrectionSources cs = CorrectionSources.getInstance(false);

        // The five radio buttons map in order to indexes 1 through 5. If none is checked, the
        // index the CorrectionSources object already held is kept and still returned.
        if (rb1.isChecked())      cs._selected_index = 1;
        else if (rb2.isChecked()) cs._selected_index = 2;
        else if (rb3.isChecked()) cs._selected_index = 3;
        else if (rb4.isChecked()) cs._selected_index = 4;
        else if (rb5.isChecked()) cs._selected_index = 5;

        Intent intent = new Intent();
        // The chosen index is stored both in the CorrectionSources object and in the result
        // intent, so the caller can read it from either.
        intent.putExtra("WizardCorrectionSourceSelected", cs._selected_index);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
  }
}
