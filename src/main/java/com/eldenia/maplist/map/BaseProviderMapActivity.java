/*
 * Adds a menu action that opens MapProviderActivity for a result, and rebuilds the map once that
 * screen returns OK. The request code 47 links the launch in onOptionsItemSelected to the check in
 * onActivityResult.
 */
package com.eldenia.maplist.map;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.eldenia.map.BaseMapActivity;
import com.eldenia.maplist.R;

public class BaseProviderMapActivity extends BaseMapActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from map provider selection
        if (requestCode == 47 && resultCode == Activity.RESULT_OK) {
            setMapFragment();
            // This finishes any fragment transaction queued by setMapFragment before resetPoints
            // runs.
            getSupportFragmentManager().executePendingTransactions();
            resetPoints();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);

        // Add map provider button
        if (menu.findItem(R.id.action_map_provider) == null) {
            menu.add(
                    0,
                    R.id.action_map_provider,
                    123,
                    __("MapProvider"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_map_provider) {
            Intent intent = new Intent(this, MapProviderActivity.class);
            startActivityForResult(intent, 47);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
