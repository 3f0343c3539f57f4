/*
 * Static-survey setup screen with the same three-tab layout as the rover screen (device, RTK,
 * logging) but built on StartSurveyActivity. The "OnlyLogging" intent extra opens it straight on
 * the logging tab. DeviceTab's static file-list flag is cleared before the tab is created, and
 * tabs 2 and 3 fall back to the first tab when no receiver is connected or working.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.communication.ReceiverModel;

public class GNSSStaticSetupActivity extends StartSurveyActivity {

	public int 		_selectedTabIndex = 1;
	public DeviceTab	_deviceTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_gnss_static_setup);
		_deviceTab = new DeviceTab(this);
		// Static field, so the value applies to every DeviceTab, not just this one.
		DeviceTab._isUpdateFileList  = false;
		_deviceTab.onCreate();
        TabLayout topTabLayout = (TabLayout) findViewById(R.id.topTabLayout);
        if (topTabLayout != null) {
            topTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    _selectedTabIndex = tab.getPosition() + 1;
                    // Same connection rule as the rover screen; since onResumeRTK is empty here,
                    // the check only decides whether the tab may stay selected.
                    if (_selectedTabIndex == 2 || _selectedTabIndex == 3) {
                    	ReceiverModel model = ReceiverModel.getInstance();
                    	if (!model.isConnectedOrWorking()) {
                            TabLayout tabLayout = (TabLayout) findViewById(R.id.topTabLayout);
                            TabLayout.Tab wiFiTab = tabLayout.getTabAt(0);
                            if (wiFiTab != null)
                                wiFiTab.select();
                    		return;
                    	} else
                    		onResumeRTK();
                    }
                    updateControlsByTabLayout();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });
        }
		// With "OnlyLogging" set the logging tab (position 2) is selected; the listener is already
		// attached, so the connection check runs and can move the selection back to the first tab.
		boolean only_logging = getIntent().getBooleanExtra("OnlyLogging", false);
        if (only_logging) {
			_selectedTabIndex = 3;
	        TabLayout.Tab wiFiTab = topTabLayout.getTabAt(_selectedTabIndex - 1);
	        if (wiFiTab != null)
	            wiFiTab.select();
		}
        updateControlsByTabLayout();
	}

	/**
	 * Called when tab 2 or 3 is chosen with a receiver available; does nothing in this activity.
	 */
	public void onResumeRTK() {
	}

	/**
	 * Exactly one layout is visible per index.
	 */
	public void updateControlsByTabLayout() {
		View layoutDevice = findViewById(R.id.layoutDevice);
		layoutDevice.setVisibility(_selectedTabIndex == 1 ? View.VISIBLE : View.GONE);
		View layoutRTK = findViewById(R.id.layoutRTK);
		layoutRTK.setVisibility(_selectedTabIndex == 2 ? View.VISIBLE : View.GONE);
		View layoutLogging = findViewById(R.id.layoutLogging);
		layoutLogging.setVisibility(_selectedTabIndex == 3 ? View.VISIBLE : View.GONE);
	}

}
