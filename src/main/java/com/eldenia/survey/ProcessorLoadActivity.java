/*
 * Lists the receiver's processor-load lines from ReceiverModel.getProcessorLoadFull in a ListView,
 * one row per array element. The list is filled on each resume and when the refresh menu item is
 * chosen; the activity keeps no state of its own.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

public class ProcessorLoadActivity extends JavadActivity {

    public ProcessorLoadActivity() {
    }

    @Override
    public void closeActivity() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_processor_load);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return super.onCreateOptionsMenu(menu, R.menu.processor_load);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Refresh reloads the list and then still passes the item to the base class, so its
        // handling runs as well.
        if (item.getItemId() == R.id.action_refresh)
        {
            updateTable();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTable();
    }

    public void updateTable() 
    {
        ListView listView1 = (ListView) findViewById(R.id.listview);

        String[] values = ReceiverModel.getInstance().getProcessorLoadFull();

        // A null or empty result leaves the previous adapter and rows in place.
        if ((values != null) && (values.length > 0))
        {
            // We use arrayadapter and stock layout for the row
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values);

            //set the adapter to the listview
            listView1.setAdapter(adapter);
        }
    }

}
