/*
 * Keeps a plain list of reusable point descriptions in Descriptions.txt in the settings folder,
 * one per line, and lets the user pick one or delete entries. updateTable reloads the file on
 * every resume and on every edit-mode toggle, so the file, not memory, carries the list between
 * rebuilds. In edit mode rows come from DescriptionsListViewAdapter, and removals are written back
 * at once. Picking a row stores it in SurveySettings and navigates up.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldenia.storage.gui.DescriptionsListViewAdapter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DescriptionsActivitySnG extends JavadActivity
{
    /**
     * Toggled by the delete menu action; decides which adapter and row layout updateTable builds.
     */
    public boolean _edit_mode = false;
    public ArrayList _descriptions;
    public ArrayAdapter _adapter;

    @Override
    public void closeActivity()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_descriptions_sng);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.onCreateOptionsMenu(menu, R.menu.descriptions);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (id == R.id.action_delete)
        {
            // Flipping the mode needs a rebuild because the adapter type depends on it.
            _edit_mode = !_edit_mode;
            updateTable();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateTable();
    }

    public ArrayList readPreviousDescriptions()
    {
        // A missing file yields an empty list; on a read error the lines read before it are kept
        // and returned.
        final ArrayList descriptions = new ArrayList();
        final File descriptions_file = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
        if (descriptions_file.exists())
        {
            try
            {
                final BufferedReader buffered_reader = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(descriptions_file)));
                String descr;
                while (null != (descr = buffered_reader.readLine()))
                {
                    // Lines are trimmed and blank ones dropped, so "  a " becomes "a" and an empty
                    // line adds nothing.
                    descr = descr.trim();
                    if (descr.length() > 0)
                        descriptions.add(descr);
                }
                buffered_reader.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
        return descriptions;
    }

    public void removeDescriptionOnClickHandler(View view)
    {
        // The tag of the clicked view must be the description string itself.
        final String curt = (String) view.getTag();
        if (null != _adapter)
        {
            // getPosition finds the first entry equal to the tag; -1 means the text is no longer
            // listed, and nothing changes.
            final int pos = _adapter.getPosition(curt);
            if (pos >= 0)
            {
                this._descriptions.remove(pos);
                this._adapter.remove(curt);
                // The remaining list is written back immediately, so the removal survives the next
                // reload in updateTable.
                savePreviousDescriptions();
            }
        }
    }

    public boolean savePreviousDescriptions()
    {
        try
        {
            // The file is rewritten from the start with each entry followed by a newline; the
            // result is false only when an IOException is caught.
            final File descriptions_file = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
            if (!descriptions_file.exists())
            {
                FileFunctions.createNewFile(descriptions_file);
            }
            final OutputStream stream = FileFunctions.newFileOutputStream(descriptions_file);
            final OutputStreamWriter writer = new OutputStreamWriter(stream);

            for (int x = 0; x < this._descriptions.size(); x++)
                writer.append((String) this._descriptions.get(x) + "\n");

            writer.close();
            stream.close();
            return true;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void updateTable()
    {
        // The in-memory list is replaced by a fresh read each time, so anything not saved to the
        // file is gone after a rebuild.
        this._descriptions = readPreviousDescriptions();
        final ListView listview = (ListView) findViewById(R.id.listview);
        final ArrayAdapter adapter;
        if (_edit_mode)
        {
            adapter = new DescriptionsListViewAdapter(this, R.layout.descriptions_edit_row, this._descriptions);
        }
        else
        {
            adapter = new ArrayAdapter<>(this, _edit_mode ? R.layout.descriptions_edit_row : R.layout.descriptions_row, this._descriptions);
        }
        _adapter = adapter;
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(final AdapterView parent, final View view, final int position, final long id)
            {
                // Guards against a position outside the current list, since _descriptions is
                // replaced on each rebuild.
                if ((null == _descriptions) || (position < 0) || (position >= _descriptions.size()))
                    return;

                final String description = (String) _descriptions.get(position);
                // The result goes out through the shared SurveySettings field before the screen is
                // left by navigating up.
                SurveySettings.getInstance()._pointDescription = description;

                closeActivity();
                navigateUpFromSameTask();
            }
        });
    }
}
