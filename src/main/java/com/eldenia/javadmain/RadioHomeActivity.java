/*
 * Shows a grid of three radio tools (modem pairing, repeater search and radio firmware loading),
 * each drawn as an icon with a title, and starts the matching activity when a cell is tapped. The
 * two parallel arrays drive both the adapter and the click handler, so a cell's position indexes
 * the same entry in each. Cells that the adapter reports as disabled get grey titles, and whether
 * position 0 counts as enabled depends on ReceiverModel reporting that it is working.
 */
package com.eldenia.javadmain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.pairmodem.FindRepeaterActivity;
import com.eldenia.pairmodem.LoadFirmwareModemSelectActivity;
import com.eldenia.pairmodem.PairModemActivity;
import com.eldenia.utils.JavadActivity;

public class RadioHomeActivity extends JavadActivity {
    public ImageAdapter _imageadapter;

    /**
     * Parallel to mTitleIds: index i of both arrays describes grid cell i, and this array's length
     * sets the cell count. Adding a tool needs an entry in both arrays and a case in the click
     * switch.
     */
    public Integer[] mThumbIds = {R.drawable.pairmodem2, R.drawable.repeater, R.drawable.firmware_radio};
    public Integer[] mTitleIds = {R.string.home_title_pairmodem, R.string.home_title_repeater, R.string.home_title_radio_firmware};

    @Override
    public void closeActivity() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_radio_home);

        GridView gridview = (GridView) findViewById(R.id.gridview);
        _imageadapter = new ImageAdapter(this);
        gridview.setAdapter(_imageadapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v,
                                    int position, long id) {
                // The position indexes mTitleIds directly, so it must stay below the arrays'
                // length, which getCount sets for every cell the grid creates.
                String title = getString(mTitleIds[position]);
                Toast.makeText(RadioHomeActivity.this, title, Toast.LENGTH_SHORT).show();

                closeActivity();

                // Position 0 starts pairing, 1 the repeater search and 2 firmware loading, in the
                // same order as the arrays.
                switch (position) {
                    case 0:
                        runPairModem();
                        break;
                    case 1:
                        runRepeater();

                        break;
                    case 2:
                        runFirmwareLoader();

                        break;
                }
            }
        });
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return (super.onPrepareOptionsMenu(menu));
    }

    public void onResume() {
        super.onResume();
    }


    public void runPairModem() {
        Intent in = new Intent(this, PairModemActivity.class);
        startActivity(in);
    }

    public void runRepeater() {
        Intent in = new Intent(this, FindRepeaterActivity.class);
        // The search mode goes to the repeater screen as the "SearchWith" extra with the value
        // "bluetooth".
        in.putExtra("SearchWith", "bluetooth");
        startActivity(in);
    }

    public void runFirmwareLoader() {
        // dm is called on the shared ReceiverModel instance before the firmware selection screen
        // opens.
        ReceiverModel.getInstance().dm();
        Intent in = new Intent(this, LoadFirmwareModemSelectActivity.class);
        startActivity(in);
    }

    /**
     * Reads the outer activity's arrays, so the cell count and content follow them directly.
     */
    public class ImageAdapter extends BaseAdapter {

        public Context mContext;


        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * No item objects exist here; cells are identified only by position, which getItemId also
         * returns as the id.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 is enabled only while ReceiverModel reports working, and positions 1 and 2
         * are always enabled. For example, when it is not working, position 0 gives false and
         * position 2 gives true.
         */
        public boolean isEnabled(int position) {
            if (ReceiverModel.getInstance().isWorking()) {
                return true;
            }

            if (position == 1 || position == 2) {
                return true;
            }

            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) RadioHomeActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;

            // Each call inflates a new cell from grid_item and does not use convertView.
            gridView = inflater.inflate(R.layout.grid_item, parent, false);

            TextView textView = gridView.findViewById(R.id.grid_item_text);
            textView.setText(mTitleIds[position]);
            // Disabled cells get a light grey title, rgb(192,192,192); enabled cells keep the
            // layout's colour.
            if (!isEnabled(position)) {
                textView.setTextColor(Color.rgb(192, 192, 192));
            }

            ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
            imageView.setImageResource(mThumbIds[position]);

            return gridView;
        }

    }

}
