/*
 * Lets the user pick between scan and login registration by tapping one of two layouts, highlights
 * the choice, and returns it to the caller as a Mode extra. _registerMode holds the selection, and
 * updateLoginControlsBackground repaints both layouts and the Next button from it after each
 * change.
 */
package com.eldenia.peltetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.eldenia.utils.JavadActivity;

public class PelteTroRegistrationSelectTypeActivity extends JavadActivity {
    public enum RegisterMode {NONE, SCAN, LOGIN}

    /**
     * Starts as NONE, which keeps Next disabled until a layout is tapped, and keeps its value
     * across resumes of the same instance.
     */
    public RegisterMode _registerMode = RegisterMode.NONE;
    public int _color0;

    // ----------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_registration_select_type);
    }

    // ----------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();

        View layoutScan = findViewById(R.id.layoutScan);
        // The scan layout's drawing cache background color is taken as the unselected color for
        // both layouts.
        _color0 = layoutScan.getDrawingCacheBackgroundColor();
        layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _registerMode = RegisterMode.SCAN;
                updateLoginControlsBackground();
            }
        });

        View layoutLogin = findViewById(R.id.layoutLogin);
        layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _registerMode = RegisterMode.LOGIN;
                updateLoginControlsBackground();
            }
        });
        // Painting once here makes the initial state match _registerMode before any tap.
        updateLoginControlsBackground();

        Button bNext = findViewById(R.id.buttonNext);
        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Any mode other than SCAN is reported as LOGIN; NONE cannot reach here by a tap
                // while the button is disabled.
                intent.putExtra("Mode", (_registerMode == RegisterMode.SCAN ? "SCAN" : "LOGIN"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


// ----------------------------------------------------------------------

    public void updateLoginControlsBackground() {
        // Read on each call from the utils library's primaryColorLight resource.
        int _selectedColor = ContextCompat.getColor(this, com.eldenia.utils.R.color.primaryColorLight);

        View layoutScan = findViewById(R.id.layoutScan);
        // Only the layout matching the chosen mode gets the highlight; in NONE both keep _color0.
        layoutScan.setBackgroundColor(_registerMode == RegisterMode.SCAN ? _selectedColor : _color0);
        View layoutLogin = findViewById(R.id.layoutLogin);
        layoutLogin.setBackgroundColor(_registerMode == RegisterMode.LOGIN ? _selectedColor : _color0);


        // the "next" button's label follows the selected mode, disabled until one is chosen
        Button bNext = findViewById(R.id.buttonNext);
        bNext.setText(_registerMode == RegisterMode.SCAN ? R.string.button_next_scan : (_registerMode == RegisterMode.LOGIN ? R.string.button_next_login : R.string.button_next_none));
        bNext.setEnabled(_registerMode != RegisterMode.NONE);
    }
}
