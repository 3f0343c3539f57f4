/*
 * RTK rover setup screen split into three tabs (device, RTK, logging) whose layouts live in one
 * activity and are shown or hidden by updateControlsByTabLayout. A DeviceTab helper handles the
 * device tab and receives this activity's resume and permission callbacks. Tabs 2 and 3 are only
 * reachable with a receiver that is connected or working; otherwise the first tab is selected
 * again.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.communication.ReceiverModel;

public class GNSSRoverSetupActivity extends RTKSetupActivity {

	/**
	 * 1-based tab number, tab position plus one: 1 is device, 2 RTK, 3 logging; starts on the
	 * device tab.
	 */
	public int 		_selectedTabIndex = 1;
	public DeviceTab	_deviceTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_gnss_rover_setup);
		_deviceTab = new DeviceTab(this);
		_deviceTab.onCreate();
        TabLayout topTabLayout = (TabLayout) findViewById(R.id.topTabLayout);
        if (topTabLayout != null) {
            topTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Example: the third tab has position 2, giving index 3 and the logging
                    // layout.
                    _selectedTabIndex = tab.getPosition() + 1;
                    if (_selectedTabIndex == 2 || _selectedTabIndex == 3) {
                    	ReceiverModel model = ReceiverModel.getInstance();
                    	// Without a receiver the first tab is selected instead and the return
                    	// skips the layout update for the rejected tab; onResumeRTK runs only when
                    	// the receiver is available.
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
        updateControlsByTabLayout();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarded only to the device tab, guarded because that tab is created in onCreate.
		if (_deviceTab != null)
			_deviceTab.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_deviceTab != null)
			_deviceTab.onResume();
	}

	/**
	 * Exactly one of the three layouts is visible for index 1, 2 or 3.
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
