/*
 * List-and-map screen for community devices, built on the shared sort, search and map base
 * activity. updateItemList fetches the device list from the JCommunityServer singleton and
 * converts it to list items. createItemAdapter wraps that list in JCommunityDeviceListAdapter,
 * with this activity as the button listener, and the view getters give the base class its search
 * field, list and grid. Editing a device or choosing action 4 leads through doMenuActionClicked to
 * zoomMapTo. The options menu opens JCommunitySettingsActivity and greys out sort and search while
 * the map layout is visible.
 */
package com.eldenia.jcommunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapSortAndSearchActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class JCommunityDevicesActivity extends ListWithMapSortAndSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_jcommunity_devices);
    }

    @Override
    public List updateItemList() {
        // getDeviceList is called with null, and the list is fetched again from the server
        // singleton on each call.
        return ListConverter.convertToListItemArrayList(JCommunityServer.getInstance().getDeviceList(null));
    }

    @Override
    public ListItemAdapter createItemAdapter(List values) {
        // This activity is passed as the click listener, so row button clicks come back here.
        return new JCommunityDeviceListAdapter(this, values, this);
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) this.findViewById(R.id.inputSearch);
    }

    @Override
    public ListView getListViewOnly() {
        return (ListView) findViewById(R.id.listView1);
    }

    @Override
    public View getListViewScroll() {
        return null;
    }

    @Override
    public GridView getGridViewOnly() {
        return (GridView) findViewById(R.id.gridView1);
    }

    @Override
    public String getItemName() {
        return __("device");
    }

    @Override
    public String getItemsName() {
        return __("devices");
    }

    // Action id 4 shows the device on the map, 6 closes the action menu
    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList names, ArrayList ids) {
        // "View on Map" is offered only when the map is not already showing. The ids added here
        // must match the cases handled in doMenuActionClicked.
        if (!isOnMapNow()) {
            names.add(__("View on Map"));
            ids.add(4);
        }
        names.add(__("Close"));
        ids.add(6);
    }

    @Override
    public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList names, ArrayList ids, ArrayList bitmaps) {

    }

    @Override
    public boolean doEditItem(ListItem item) {
        // Editing reuses action 4, so editing a device zooms the map to it rather than opening an
        // editor.
        doMenuActionClicked(4, item);
        return true;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    public void doMenuActionClicked(int action_id, ListItem item) {
        // A null item is ignored. Any other item is cast to JCommunityDevice, so the list must
        // hold only devices.
        if (item == null)
            return;

        JCommunityDevice device = (JCommunityDevice) item;

        switch (action_id) {
            // Only action 4 has a case here; action 6 (Close) needs no work in this method.
            case 4:
                zoomMapTo(device);
                break;
        }
    }

    @Override
    public String getConvertAndFormatXml() {
        return ConvertAndFormat.getInstance().getCWS().xml;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_settings) {
            Intent settings = new Intent(this, JCommunitySettingsActivity.class);
            startActivity(settings);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.jdevices);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sortItem;

        // A GONE map layout means the list is showing, so sort and search are enabled at full
        // alpha 255. Otherwise they are disabled and dimmed to alpha 130, and the map button swaps
        // to the list icon.
        View maplayout = findViewById(R.id.maplayout);
        if (maplayout.getVisibility() == View.GONE) {
            sortItem = menu.findItem(R.id.action_sort);
            sortItem.setEnabled(true);
            sortItem.getIcon().setAlpha(255);

            sortItem = menu.findItem(R.id.action_search);
            sortItem.setEnabled(true);
            sortItem.getIcon().setAlpha(255);

            // action_map may be missing from the menu, so it is looked up and null-checked before
            // its icon is set.
            if (menu.findItem(R.id.action_map) != null)
                menu.findItem(R.id.action_map).setIcon(R.drawable.ic_map);
        } else {
            sortItem = menu.findItem(R.id.action_sort);
            sortItem.setEnabled(false);
            sortItem.getIcon().setAlpha(130);

            sortItem = menu.findItem(R.id.action_search);
            sortItem.setEnabled(false);
            sortItem.getIcon().setAlpha(130);

            if (menu.findItem(R.id.action_map) != null)
                menu.findItem(R.id.action_map).setIcon(R.drawable.button_list);
        }

        return (super.onPrepareOptionsMenu(menu));
    }
}
