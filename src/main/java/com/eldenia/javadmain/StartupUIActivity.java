/*
 * Lets the user choose what the app shows at startup (menu, map or the Peter mode) and set two
 * flags, grouped menu and intro, then writes all of them back when the screen closes. onResume
 * loads the current values into the radio buttons and checkboxes and records the starting mode and
 * grouping. closeActivity saves everything, and if the mode or grouping changed it sets RESULT_OK
 * with a "Restart" extra for the caller. The radio buttons are kept exclusive by hand in their
 * click listeners, and the grouped-menu checkbox is shown only for menu mode when grouped menus
 * are available.
 */
package com.eldenia.javadmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;

public class StartupUIActivity extends JavadActivity {
    /**
     * Values captured in onResume; closeActivity compares against them to decide whether to
     * request a restart.
     */
    public int _initialMode;
    public boolean _initialGroup;

    @Override
    public void closeActivity() {
        CheckBox checkBoxGroupMenu = this.findViewById(R.id.checkBoxGroupMenu);
        boolean groupMenu = checkBoxGroupMenu.isChecked();
        BaseHomeActivity.setGroupedMenu(groupMenu);

        CheckBox checkBoxIntro = this.findViewById(R.id.checkBoxIntro);
        BaseHomeActivity.setShowIntroAtStartup(checkBoxIntro.isChecked());

        RadioButton radioButtonMap = this.findViewById(R.id.radioButtonMap);
        RadioButton radioButtonMenu = this.findViewById(R.id.radioButtonMenu);
        RadioButton radioButtonPeter = this.findViewById(R.id.radioButtonPeter);

        // Mode codes are 0 for menu, 1 for map and 2 for Peter. If no button is checked the value
        // stays -1 and is saved as-is.
        int mode = -1;
        if (radioButtonMenu.isChecked())
            mode = 0;
        else if (radioButtonMap.isChecked())
            mode = 1;
        else if (radioButtonPeter.isChecked()) {
            mode = 2;
        }

        MainActivity.setShowMenuAtStartup(mode);

        // Only a change of mode or grouping requests a restart; changing the intro flag alone does
        // not. For example, an initial mode of 1 and a current mode of 0 put Restart=true on the
        // activity's own intent.
        if (mode != _initialMode || groupMenu != _initialGroup) {
            Intent intent = this.getIntent();
            intent.putExtra("Restart", true);
            this.setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_startup_ui);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs each time the screen returns, so values are reloaded and listeners
        // reattached on every visit.
        RadioButton radioButtonMenu = this.findViewById(R.id.radioButtonMenu);
        RadioButton radioButtonMap = this.findViewById(R.id.radioButtonMap);
        RadioButton radioButtonPeter = this.findViewById(R.id.radioButtonPeter);

        // isStartupWithMenu yields the mode code rather than a boolean; a value outside 0..2
        // leaves all three buttons unchecked.
        int mode = MainActivity.isStartupWithMenu();
        radioButtonMenu.setChecked(mode == 0);
        radioButtonMap.setChecked(mode == 1);
        radioButtonPeter.setChecked(mode == 2);

        _initialMode = mode;
        _initialGroup = BaseHomeActivity.isGroupedMenu();

        // The three buttons are not managed as one group, so each listener unchecks the other two
        // itself.
        radioButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioButtonMap = StartupUIActivity.this.findViewById(R.id.radioButtonMap);
                radioButtonMap.setChecked(false);
                RadioButton radioButtonPeter = StartupUIActivity.this.findViewById(R.id.radioButtonPeter);
                radioButtonPeter.setChecked(false);
                updateGroupMenuDependsOnType();
            }
        });

        radioButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioButtonMenu = StartupUIActivity.this.findViewById(R.id.radioButtonMenu);
                radioButtonMenu.setChecked(false);
                RadioButton radioButtonPeter = StartupUIActivity.this.findViewById(R.id.radioButtonPeter);
                radioButtonPeter.setChecked(false);
                updateGroupMenuDependsOnType();
            }
        });

        radioButtonPeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioButtonMenu = StartupUIActivity.this.findViewById(R.id.radioButtonMenu);
                radioButtonMenu.setChecked(false);
                RadioButton radioButtonMap = StartupUIActivity.this.findViewById(R.id.radioButtonMap);
                radioButtonMap.setChecked(false);
                updateGroupMenuDependsOnType();
            }
        });

        // Hiding the layout does not change the checked state set above, so a stored mode of 2
        // stays checked.
        if (!JMTBranches.hasPeterUI()) {
            View layoutPeter = this.findViewById(R.id.layoutPeter);
            layoutPeter.setVisibility(View.GONE);
        }

        // Must run after the buttons' checked states are set, because visibility depends on
        // whether radioButtonMenu is checked.
        updateGroupMenuDependsOnType();

        CheckBox checkBoxGroupMenu = this.findViewById(R.id.checkBoxGroupMenu);
        checkBoxGroupMenu.setChecked(BaseHomeActivity.isGroupedMenu());

        CheckBox checkBoxIntro = this.findViewById(R.id.checkBoxIntro);
        checkBoxIntro.setChecked(BaseHomeActivity.isShowIntroAtStartup());
    }

    /**
     * The checkbox is visible only when menu mode is checked and JMTBranches.hasGroupedMenu() is
     * true; otherwise it is GONE. Its checked state is still read and saved by closeActivity.
     */
    public void updateGroupMenuDependsOnType() {
        RadioButton radioButtonMenu = this.findViewById(R.id.radioButtonMenu);
        boolean menuType = radioButtonMenu.isChecked();
        if (!JMTBranches.hasGroupedMenu()) {
            menuType = false;
        }

        View checkBoxGroupMenu = this.findViewById(R.id.checkBoxGroupMenu);
        checkBoxGroupMenu.setVisibility(menuType ? View.VISIBLE : View.GONE);
    }
}
