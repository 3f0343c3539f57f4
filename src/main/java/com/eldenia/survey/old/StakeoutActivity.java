/*
 * Thin activity shell that hosts a StakeoutRTK and forwards the result, menu, resume and close
 * callbacks to it. onCreate reads an optional DialogMode extra, passes the stakeout layout to the
 * base onCreate, and then builds and starts the StakeoutRTK. Every pause closes the activity
 * through the stakeout.
 */
package com.eldenia.survey.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.eldenia.survey.R;
import com.eldenia.survey.StakeoutRTK;
import com.eldenia.utils.JavadActivity;

public class StakeoutActivity extends JavadActivity{

    public StakeoutRTK _stakeout;

    /**
     * Reports the shared active state kept by StakeoutRTK, not this activity instance.
     */
    public static boolean isActive() {

        return StakeoutRTK.isActive();
    }

    @Override
    public void closeActivity() {
        _stakeout.closeActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        _stakeout.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        boolean isDialog = false;
        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep screen on
        if ( getIntent().hasExtra( "DialogMode" )) {
            isDialog = getIntent().getBooleanExtra("DialogMode", false);
        }
        super.onCreate(savedInstanceState, R.layout.activity_stakeout);

        // Created only after the base onCreate has received the layout, then given the saved
        // state.
        _stakeout = new StakeoutRTK( this, isDialog, true, false );
        _stakeout.onCreate( savedInstanceState );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.stakeout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The stakeout gets the first chance at menu items; unhandled ones fall through to the
        // base class.
        if ( _stakeout.onOptionsItemSelected(item) )
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause ends the activity through the stakeout's closeActivity.
        closeActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        _stakeout.onResume();
    }
}
