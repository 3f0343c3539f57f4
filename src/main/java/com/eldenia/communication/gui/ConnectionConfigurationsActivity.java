/*
 * Lists the stored connection configurations as a multiple-choice list and lets the user rename
 * exactly one of them or delete one or more. onResume wires the edit and delete buttons, fills
 * listView1 from the ConfigurationManager instance, and calls updateButtons after every item click
 * so the number of checked rows decides which buttons are enabled. Both buttons read the selection
 * directly from the list's checked state. Delete first asks for confirmation; on yes it removes
 * each checked name, re-enumerates the configurations and installs a new adapter.
 */
package com.eldenia.communication.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.R;
import com.eldenia.utils.JavadActivity;

public class ConnectionConfigurationsActivity extends JavadActivity
{
	/**
	 * Asks the list about every position and counts the checked ones; an empty list gives 0.
	 */
	public int getSelectedItemCount()
	{
		ListView listView = (ListView)findViewById(R.id.listView1);
		int c = 0;

		for (int i = 0; i < listView.getCount(); i++)
		{
			if (listView.isItemChecked(i))
				c++;
		}

		return c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_connection_configurations);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.connection_configuration);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		// Listeners and the adapter are set on every resume, so the list is rebuilt each time the
		// activity comes back to the front, for example after the rename screen closes.
		super.onResume();

		Button button = (Button)findViewById(R.id.buttonEditConfiguration);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// An empty name here means no row is checked, and the click is ignored. Otherwise
				// the first checked row is used, although updateButtons enables this button only
				// when exactly one row is checked.
				String name = "";

				ListView listView = (ListView)findViewById(R.id.listView1);

				// search for selected item
				for (int i = 0; i < listView.getCount(); i++)
				{
					if (listView.isItemChecked(i))
					{
						name = listView.getItemAtPosition(i).toString();
						break;
					}
				}

				if (name.length() == 0)
					return;

				Intent intent = new Intent(ConnectionConfigurationsActivity.this, ConnectionConfigurationRenameActivity.class);
				// The rename screen receives the chosen name under the extra key
				// "ConfigurationName".
				intent.putExtra("ConfigurationName", name);
				startActivity(intent);
			}
		});

		button = (Button)findViewById(R.id.buttonDeleteConfiguration);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String message = __("Are you sure you want to delete this entry?");

				int selected = getSelectedItemCount();

				// More than four checked rows produce a message with only the count, e.g. 6
				// checked rows give the formatted sentence with 6. One to four checked rows get a
				// header followed by their names.
				if (selected > 4)
				{
					message = String.format(__("Are you sure you want to delete %d configurations?"), selected);
				}
				else
				{
					message = __((selected == 1) ? "Are you sure you want to delete configuration \"" : "Are you sure you want to delete configurations:\n");

					ListView listView = (ListView)findViewById(R.id.listView1);

					for (int i = 0; i < listView.getCount(); i++)
					{
						if (listView.isItemChecked(i))
						{
							message += listView.getItemAtPosition(i).toString();

							// selected counts down so that the last listed name gets the closing
							// text instead of a newline. For example, with two names A and B the
							// message ends in "A\nB\" ?".
							selected--;

							if (selected > 0)
								message += "\n";
							else
								message += "\" ?";
						}
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionConfigurationsActivity.this);
				builder.setTitle(__("Delete entry"));
				builder.setMessage(message);

				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ConfigurationManager configurationManager = ConfigurationManager.getInstance(ConnectionConfigurationsActivity.this);
						ListView listView = (ListView)findViewById(R.id.listView1);

						// The checked rows are read from the current adapter before it is replaced
						// below, because the new adapter no longer carries the old checked state.
						for (int i = 0; i < listView.getCount(); i++)
						{
							if (listView.isItemChecked(i))
								configurationManager.deleteConfiguration(listView.getItemAtPosition(i).toString());
						}

						configurationManager.enumerateExistingConfigurations(ConnectionConfigurationsActivity.this);
						listView.setAdapter(configurationManager.arrayAdapter0(ConnectionConfigurationsActivity.this));
						listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						listView.invalidate();
					}
				});

				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.show();
			}
		});

		ListView listView = (ListView)findViewById(R.id.listView1);
		listView.setAdapter(ConfigurationManager.getInstance(this).arrayAdapter0(this));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				updateButtons();
			}
		});

		updateButtons();
	}

	/**
	 * Edit requires exactly one checked row and delete requires at least one. This runs on resume
	 * and after each item click.
	 */
	public void updateButtons()
	{
		Button editButton = (Button)findViewById(R.id.buttonEditConfiguration);
		Button deleteButton = (Button)findViewById(R.id.buttonDeleteConfiguration);
		int selected = getSelectedItemCount();
		editButton.setEnabled(selected == 1);
		deleteButton.setEnabled(selected > 0);
	}
}
