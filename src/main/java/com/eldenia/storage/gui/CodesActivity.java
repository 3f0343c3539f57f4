/*
 * Shows the stored feature codes as a sortable, searchable list and lets the user add, edit,
 * delete, import and export them. Import and export both begin with a format dialog whose chosen
 * index is kept in _format. A file chooser or the column importer is then launched, and its answer
 * comes back through onActivityResult. Export runs the chosen exporter on a worker thread behind a
 * progress dialog, and the exporter reports progress and reads the cancel flag through
 * updatePercent and isCanceled. importOrExportCompleted returns to the UI thread to close the
 * dialog, show a toast and refresh the list, with all codes read from and written to the JobDB
 * singleton.
 */
package com.eldenia.storage.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureCodeLibrary;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.codes.CodeImportExportListener;
import com.eldenia.storage.codes.CodeTextImporterExporter;
import com.eldenia.storage.codes.FCLImporterExporter;
import com.eldenia.storage.codes.FXLImporterExporter;
import com.eldenia.storage.codes.JCLImporterExporter;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CodesActivity extends ListWithSortAndSearchActivity implements CodeImportExportListener
{
	public boolean						fromHomeScreen					= false;
	public boolean						isNewJob						= true;
	public boolean						_isReadFromReceiverAndReturn	= false;

	@Override
	public String getItemName()
	{
		return this.__("code");
	}

	@Override
	public String getItemsName()
	{
		// The plural label is what the delete-all dialog and its toast insert into their messages.
		return this.__("codes");
	}

	/**
	 * Filled once in onCreate from the database's code groups; when it is null the spinner shows
	 * only the all-codes entry.
	 */
	public ArrayList<FeatureCodeLibrary>	_libraries;

	/**
	 * Each of these overrides hands the base list activity a view from activity_codes, so that
	 * layout must contain these ids; findViewById returns null for a missing one.
	 */
	@Override
	public EditText getFilterEditText()
	{
		return (EditText) findViewById(R.id.inputSearch);
	}

	@Override
	public TableLayout getControlLayout()
	{
		return (TableLayout) findViewById(R.id.layoutControls);
	}

	@Override
	public ListView getListViewOnly()
	{
		return (ListView) findViewById(R.id.listView1);
	}

	@Override
	public View getListViewScroll()
	{
		return findViewById(R.id.listViewScroll);
	}

	@Override
	public GridView getGridViewOnly()
	{
		return (GridView) findViewById(R.id.gridView1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base class inflates the given layout, so the view lookups below work only after this
		// call.
		super.onCreate(savedInstanceState, R.layout.activity_codes);

		_libraries = JobDB.getInstance().getCodeGroups();
		// Entry 0 of the spinner is always the all-codes choice, so library k of _libraries sits
		// at spinner position k+1.
		ArrayList<String> codes = new ArrayList<String>();
		codes.add(this.__("All codes"));
		if (_libraries != null)
		{
			for (FeatureCodeLibrary l : _libraries)
			{
				codes.add(l.name);
			}
		}
		Spinner s = (Spinner) this.findViewById(R.id.spinnerLibraries);
		this.setSpinnerAdapter(s, codes);

		// The floating add button may be absent from the layout, hence the null check; it opens
		// the same add screen as the menu entry.
		View b = this.findViewById(R.id.buttonAddFab);
		if (b != null)
			b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					addCode();
				}
			});

		Intent i = this.getIntent();
		// A caller may pass a Title extra to replace the action bar title.
		if (i.hasExtra("Title"))
			setTitleActionBar(i.getStringExtra("Title"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.codes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_import)
		{
			startCodeImport();
		}

		if (item.getItemId() == R.id.action_export)
		{
			startCodeExport();
			return true;
		}

		if (item.getItemId() == R.id.action_add)
		{
			addCode();
			return true;
		}

		if (item.getItemId() == R.id.action_delete_all)
		{
			askToDeleteAllCodes();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the screen directly instead of running the base classes' back handling.
		this.finish();
	}

	// ========================================================================
	// Data list

	public ProgressDialog	_progress;
	/**
	 * Last percentage pushed to the progress bar; updatePercent compares new values against it to
	 * throttle UI updates.
	 */
	public int				_percent;

//@formatter:off
	public final int ADD_ACTIVITY_CODE = 20;
	/**
	 * Request codes tell onActivityResult which launched screen is answering, so they must stay
	 * distinct from each other.
	 */
	public final int IMPORTCODE_CODE = 21;
	public final int IMPORTCUSTOMCODE_CODE = 22;
	public final int EXPORT_FILE_CHOOSER = 23;

	// onActivityResult() method will be called after
	// explicitly return back to your first activity using
	// finish() method of second activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
	{
		// An OK result from the add or edit screen ends handling here without reaching the base
		// class; other results fall through to the checks below.
		if (requestCode == ADD_ACTIVITY_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				return;
			}
		}
		

		if (requestCode == IMPORTCODE_CODE)
		{
			if (resultCode == RESULT_OK && returnedIntent != null)
			{
				// The file selector library extracts the picked file from the result, and
				// importFile(File) then interprets it according to the format index saved in
				// _format.
				File f = JavadFileSelector.getSelectedFile(this, returnedIntent);
				importFile(f);
			}
		}
		
		if (requestCode == IMPORTCUSTOMCODE_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				int n = 0;
				// ImportPointsActivity hands back its parsed rows through a static accessor rather
				// than the intent; null and non-FeatureCode entries are skipped, and n counts only
				// codes the database accepted.
				ArrayList p = ImportPointsActivity.getResultArray();
				if (p != null)
				{
					JobDB db = JobDB.getInstance();
					for (int i = 0; i < p.size(); i++)
					{
						Object o = p.get(i);
						if (o != null)
						{
							if (o instanceof FeatureCode)
							{
								FeatureCode code = (FeatureCode) o;
								if (db.storeCode(code))
									n++;
							}
						}
					}
				}
				showToastLong(String.format("Imported %d codes", n));

				return;
			}
		}
		
		if (requestCode == EXPORT_FILE_CHOOSER)
		{
			if (resultCode == RESULT_OK)
			{
				// The chooser returns the chosen path as the FILE_SELECTED string extra.
				String fileToShare = returnedIntent
						.getStringExtra("FILE_SELECTED");
				returnedIntent.getBooleanExtra("FILE_SHARING", false);

				this.exportFile(fileToShare);

				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}

	/**
	 * Message set by importFile(File); when non-empty it replaces the generic result text in
	 * importOrExportCompleted, and doExport clears it so an earlier import message does not
	 * reappear after an export.
	 */
	public String	_importResult;

	public void addCode()
	{
		// Opened without a Code extra, whereas editCode passes the code's name; both reuse
		// ADD_ACTIVITY_CODE as the request code.
		Intent addActivity = new Intent(this, CodeActivity.class);
		startActivityForResult(addActivity, ADD_ACTIVITY_CODE);
	}

	public void editCode(FeatureCode code)
	{
		Intent editActivity = new Intent(this, CodeActivity.class);
		editActivity.putExtra("Code", code.name);
		startActivityForResult(editActivity, ADD_ACTIVITY_CODE);
	}

	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem openItem, ArrayList actionStrings, ArrayList actionIds, ArrayList actionImages)
	{
		// Action ids here must match the cases in doMenuActionClicked: 9 edits and 6 asks to
		// delete the selected items.
		actionStrings.add(this.__("Edit"));
		actionIds.add(9);
		actionImages.add(R.drawable.list_edit);

		actionStrings.add(this.__("Delete"));
		actionIds.add(6);
		actionImages.add(R.drawable.list_delete);
	}

	@Override
	public void createActionNamesAndIds(ListItem openItem, ArrayList actionStrings, ArrayList actionIds)
	{
		// The menu always offers edit (9), delete this code (3) and close (7); delete-filtered (5)
		// appears only when the filter hides some items, and delete-selected (6) only in
		// check-mark mode with at least one selection.
		actionStrings.add(String.format(__("Edit code %s"), openItem.getName()));
		actionIds.add(9);

		FeatureCode code = (FeatureCode) openItem;
		actionStrings.add(String.format(__("Delete code %s"), openItem.getName()));
		actionIds.add(3);

		DataSource adapter = getAdapter();
		int n1 = adapter.getAllItems().size();
		int n2 = adapter.getItems().size();
		// Example: 40 codes with a filter showing 12 give n1=40 and n2=12, producing the entry
		// "Delete 12 filtered codes (of 40)".
		if (n1 != n2)
		{
			actionStrings.add(String.format(__("Delete %1$d filtered codes (of %2$d)"), n2, n1));
			actionIds.add(5);
		}

		if (adapter.isCheckMark())
		{
			int n = adapter.getSelectedItems().size();
			if (n > 0)
			{
				actionStrings.add(String.format(__("Delete %1$d selected codes (of %2$d)"), n, n1));
				actionIds.add(6);
			}
		}

		actionStrings.add(__("Close"));
		actionIds.add(7);
	}

	@Override
	public void doMenuActionClicked(int actionItemId, ListItem openItem)
	{
		// The cast throws ClassCastException if the opened item is not a FeatureCode.
		FeatureCode code = (FeatureCode) openItem;

		switch (actionItemId)
		{
		// Close: the menu is dismissed with no further action.
		case 7:
			break;

		case 6:
			askToDeleteAllSelected();
			break;

		case 9:
			editCode(code);
			break;

		case 3:
			askToDeleteOneItem(openItem);
			break;

		case 5:
			askToDeleteAllFiltered();
			break;

		default:
			break;
		}
	}

	public void startCodeExport()
	{
		// The index of the tapped entry becomes the format number used by exportFormat and
		// doExport, so this order must match their switch cases.
		final CharSequence[] items = new CharSequence[]{__("XML file *.xml"),
														__("XML JustinLink classificator *.xml"),
														__("JustinLink classificator *.jlc"),
														__("CSV file *.csv"),
														__("Text (N,code,description) *.txt"),
														__("Text (code,description) *.txt"),
														__("Text (code only) *.txt"),
														__("Carlson FCL *.fcl"),
														__("Trimble FXL *.fxl"),
														__("DBF File *.dbf")};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Select Format"));
		// Passing -1 preselects nothing; tapping an entry immediately starts the export path and
		// closes the dialog.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				exportFormat(item);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Index from the last import or export format dialog; read later on the worker thread in
	 * doExport, or when the picked import file comes back.
	 */
	public int	_format;
	/**
	 * Set by the progress dialog's Cancel button and polled by the exporters through isCanceled;
	 * exportFile resets it before each export.
	 */
	public boolean	_isCanceled			= false;

	public void doExport(final File file)
	{
		_progress = new ProgressDialog(this);
		// The horizontal style shows a bar whose default maximum of 100 matches the percentages
		// that updatePercent forwards.
		_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progress.setTitle(__("Export"));
		_progress.setMessage(__("Exporting..."));

		_importResult = "";
		// The export runs off the UI thread, and each exporter receives this activity as its
		// listener for progress and cancellation.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// Every stored code is exported, regardless of the filter or the spinner
				// selection.
				ArrayList<FeatureCode> codes = JobDB.getInstance().getCodes();
				boolean ok = false;
				// Numbering follows startCodeExport's list: 2 is jlc, 4 to 6 are the text
				// variants, 7 is FCL and 8 is FXL.
				switch (_format)
				{
				case 0: // xml
					break;
				case 1: // xml classificator
					break;
				case 2: // jlc
					JCLImporterExporter exp1 = new JCLImporterExporter();
					ok = exp1.doExport(codes, file, CodesActivity.this);
					break;
				case 3: // csv
					break;
				case 4: // text
					// The constructor flags are the only difference between formats 4, 5 and 6:
					// (true,true), (false,true) and (false,false).
					CodeTextImporterExporter exp2 = new CodeTextImporterExporter(true, true);
					ok = exp2.doExport(codes, file, CodesActivity.this);
					break;
				case 5: // text code,descr
					CodeTextImporterExporter exp3 = new CodeTextImporterExporter(false, true);
					ok = exp3.doExport(codes, file, CodesActivity.this);
					break;
				case 6: // text code
					CodeTextImporterExporter exp4 = new CodeTextImporterExporter(false, false);
					ok = exp4.doExport(codes, file, CodesActivity.this);
					break;
				case 7: // Carlson FCL
					FCLImporterExporter exp5 = new FCLImporterExporter();
					ok = exp5.doExport(codes, file, CodesActivity.this);
					break;
				case 8: // Trimble FXL
					FXLImporterExporter exp6 = new FXLImporterExporter();
					ok = exp6.doExport(codes, file, CodesActivity.this);
					break;
				default: // All
					break;
				}

				// Called from the worker thread; importOrExportCompleted itself switches to the UI
				// thread.
				importOrExportCompleted(ok);
			}
		});

		// Cancel only sets the flag and closes the dialog; the thread keeps running until the
		// exporter checks isCanceled, and completion still arrives through
		// importOrExportCompleted.
		_progress.setButton(Dialog.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				_isCanceled = true;
				dialog.dismiss();
			}
		});

		// The dialog is shown before the thread starts, so _progress is already set when the
		// exporter first reports progress.
		_progress.show();
		t.start();

		return;
	}

	public void exportFile(String fileName)
	{
		_isCanceled = false;
		File file = new File(fileName);
		doExport(file);
	}

	/**
	 * Stores the chosen format, then opens the file chooser in save mode, filtered to that
	 * format's extension; the chosen path returns under EXPORT_FILE_CHOOSER.
	 */
	public void exportFormat(int format)
	{
		_format = format;

		Intent fileChooser = new Intent(CodesActivity.this, FileChooserActivity.class);
		ArrayList<String> extensions = new ArrayList<String>();

		// An index that matches no case keeps the ".*" filter.
		String ext = ".*";
		switch (format)
		{
		case 0: // xml
			ext = ".xml";
			break;
		case 1: // xml classificator
			ext = ".xml";
			break;
		case 2: // jlc
			ext = ".jcl";
			break;
		case 3: // csv
			ext = ".csv";
			break;
		case 4: // text
			ext = ".txt";
			break;
		case 5: // text code,description
			ext = ".txt";
			break;
		case 6: // text code
			ext = ".txt";
			break;
		case 7: // Carlson FCL *.fcl
			ext = ".fcl";
			break;
		case 8: // Trimble FXL *.fxl
			ext = ".fxl";
			break;
		case 9: // DBF File 
			ext = ".dbf";
			break;
		default: // All
			break;
		}

		extensions.add(ext);
		fileChooser.putStringArrayListExtra("EXTENSIONS", extensions);
		fileChooser.putExtra("InitialFolder", FileFunctions.getCodesFolder().getAbsolutePath());
		fileChooser.putExtra("SaveDialog", true);
		// The suggested file name is the name of the codes folder itself.
		fileChooser.putExtra("PreferredFileName", FileFunctions.getCodesFolder().getName());

		startActivityForResult(fileChooser, EXPORT_FILE_CHOOSER);
	}

	public void startCodeImport()
	{
		final CharSequence[] items = new CharSequence[]{__("XML file *.xml"),
														__("JustinLink classificator *.jlc"),
														__("CSV file *.csv"),
														__("Text file *.txt"),
														__("Tracy code file *.txt"),
														__("Carlson FCL *.fcl"),
														__("Trimble FXL *.fxl"),
														__("DBF File *.dbf"),
														__("Text file group *.*")};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Select Format"));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				// Entries 2 (CSV) and 3 (text) go to the general column importer, configured for
				// FeatureCode objects, whose rows return under IMPORTCUSTOMCODE_CODE; every other
				// entry opens a plain file dialog through importFile(int).
				if (item == 2 || item == 3) // csv or txt
				{
					Intent i = new Intent(CodesActivity.this, ImportPointsActivity.class);
					i.putExtra("ClassType", FeatureCode.class.getName());
					i.putExtra("Format", (item == 2) ? ".csv" : ".txt");
					i.putExtra("CodeImport", true);
					startActivityForResult(i, IMPORTCUSTOMCODE_CODE);
				}
				else
					importFile(item);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void importFile(int format)
	{
		// Remembered so that importFile(File) knows which importer to use when the picked file
		// comes back.
		_format = format;
		ArrayList<String> extensions = new ArrayList<String>();

		String ext = ".*";
		switch (format)
		{
		case 0: // xml
			ext = ".xml";
			extensions.add(ext);
			break;
		case 1: // jlc
			ext = ".jcl";
			extensions.add(ext);
			break;
		case 2: // csv
			ext = ".csv";
			extensions.add(ext);
			break;
		case 3: // text
			extensions.add(".txt");
			break;
		case 4: // Tracy code file
			extensions.add(".txt");
			break;
		case 5: // Carlson FCL *.fcl
			ext = ".fcl";
			extensions.add(ext);
			break;
		case 6: // Trimble FXL *.fxl
			ext = ".fxl";
			extensions.add(ext);
			break;
		case 8: // DBF File *.dbf
			ext = ".dbf";
			extensions.add(ext);
			break;
		case 9:
			extensions.add(".*");
			break;
		default: // All
			break;
		}
		
		// An index that matches no case leaves the extension list empty; the picked file returns
		// under IMPORTCODE_CODE.
		JavadFileSelector.showFileDialog(this, null, extensions, IMPORTCODE_CODE);
	}

	public void importOrExportCompleted(final boolean ok)
	{
		// Posted to the UI thread because the export calls this from its worker thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (_progress != null)
				{
					_progress.dismiss();
					// Clearing _progress also stops later updatePercent callbacks from touching a
					// dismissed dialog.
					_progress = null;
				}

				String msg = "";
				// Cancellation overrides every other message; otherwise a non-empty _importResult
				// wins over the generic OK or error text.
				if (_importResult != null && _importResult.length() > 0)
					msg = _importResult;
				else
				{
					msg = (ok) ? __("Imported OK") : __("Imported with errors");
				}
				if (isCanceled())
					msg = __("Cancelled by user");

				Toast.makeText(CodesActivity.this, msg, Toast.LENGTH_LONG).show();

				// Refreshes so that the list shows the current database contents after the import
				// or export.
				doRefresh();
			}
		});

	}

	public void importFile(File file)
	{
		// Runs synchronously on the thread that delivered the activity result, with no progress
		// dialog.
		ArrayList<FeatureCode> codes = new ArrayList<FeatureCode>();

		// The extension is taken as it appears in the file name, so formats 1, 5 and 6 return
		// silently, with no toast, unless it matches exactly; for example "survey.FCL" gives "FCL"
		// and fails the "fcl" check.
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

		CodeTextImporterExporter exp1;
		switch (_format)
		{
		case 0: // xml

			break;
		case 1: // jlc
			if (!ext.equals("jcl"))
				return;
			JCLImporterExporter exp2 = new JCLImporterExporter();
			exp2.doImport(file, codes, this);
			break;
		case 2: // csv
			exp1 = new CodeTextImporterExporter(true, true);
			exp1.doImport(file, codes, this);
			break;
		case 3: // text with count
			exp1 = new CodeTextImporterExporter(true, true);
			exp1.doImport(file, codes, this);
			break;
		case 4: // Tracy code file
			exp1 = new CodeTextImporterExporter(true, true);
			exp1.doImport(file, codes, this);
			break;
		case 5: // Carlson FCL *.fcl
			if (!ext.equals("fcl"))
				return;
			FCLImporterExporter exp3 = new FCLImporterExporter();
			exp3.doImport(file, codes, this);
			break;
		case 6: // Trimble FXL *.fxl
			if (!ext.equals("fxl"))
				return;
			FXLImporterExporter exp4 = new FXLImporterExporter();
			exp4.doImport(file, codes, this);
			break;
		default: // All
			break;
		}

		// Store codes in db
		int n = 0;
		// Codes whose name already exists in the database are skipped, so a re-import adds only
		// new names; a file of 10 codes with 3 existing stores 7 and reports "Successfully
		// imported 7 code".
		JobDB db = JobDB.getInstance();
		for (FeatureCode code : codes)
		{
			if (db.findCode(code.name) == null)
			{
				if (db.storeCode(code))
					n++;
			}
		}

		_importResult = String.format(__("Successfully imported %d code"), n);
		// Always passes true; the count in _importResult is what the user sees, unless the cancel
		// flag is set.
		importOrExportCompleted(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems()
	{
		// The third argument is the sort key handed to the base list; the down variants use the
		// negated key, so 1 sorts by name ascending and -1 descending.
		return new SortImageButtonItem[] {	new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
											new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 2),
											new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 3),
											new SortImageButtonItem(R.string.string_count_sort, 	R.drawable.image_sort_size_up, 6)
		};
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems()
	{
		return new SortImageButtonItem[] {	new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
											new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -2),
											new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -3),
											new SortImageButtonItem(R.string.string_count_sort, 	R.drawable.image_sort_size_down, -6)
		};
	}

	@Override
	public boolean doEditItem(ListItem openItem)
	{
		// Returns false for any item that is not a FeatureCode, without opening anything.
		if (openItem instanceof FeatureCode)
		{
			FeatureCode code = (FeatureCode) openItem;
			editCode(code);
			return true;
		}
		return false;
	}

	public void doDeleteAllItems()
	{
		JobDB db = JobDB.getInstance();
		// Removes every stored code, not only the visible or selected ones.
		db.deleteAllCodes();
		doRefresh();
	}

	public void askToDeleteAllCodes()
	{
		ListItemAdapter adapter = getAdapter();
		// The count only decides whether the confirmation dialog appears at all; confirming calls
		// doDeleteAllItems.
		List<ListItem> allItems = adapter.getSelectedItems();
		if (allItems.size() == 0)
			allItems = adapter.getAllItems();

		int count = allItems.size();
		if (count == 0)
		{
			Toast.makeText(this, __("No codes to delete!"), Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(__("Delete all %s"), getItemsName()));
		builder.setMessage(String.format(__("Do you want to delete all %1$s?"), getItemsName()));
		builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				doDeleteAllItems();
				Toast.makeText(CodesActivity.this, String.format(__("All %s were deleted"), getItemsName()), Toast.LENGTH_LONG)
						.show();
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	@Override
	public void updatePercent(double percent)
	{
		// Progress is forwarded only when it rises more than 5 points above the last sent value,
		// which limits UI posts; with _percent at 10, 14.9 is dropped and 15.5 is sent as 15.
		if (percent - _percent > 5)
		{
			_percent = (int) percent;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (_progress != null)
						_progress.setProgress(_percent);
				}
			});
		}
	}

	@Override
	public boolean isCanceled()
	{
		return _isCanceled;
	}

	@Override
	public List updateItemList()
	{
		// The list is rebuilt from every code currently in the database.
		return ListConverter.convertToListItemArrayList(JobDB.getInstance().getCodes());
	}

	@Override
	public ListItemAdapter createItemAdapter(List listItems)
	{
		// Each list built by updateItemList is wrapped in a new CodesListAdapter bound to this
		// activity.
		return new CodesListAdapter(this, listItems, this);
	}

}
