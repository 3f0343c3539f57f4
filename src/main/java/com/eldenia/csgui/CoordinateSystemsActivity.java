/*
 * Shows the user's coordinate systems from the favorites singleton in a sortable, searchable list
 * and turns item actions into selecting, switching the job CS, editing, viewing info, sharing or
 * deleting. Launch extras read in onResume set mode flags that decide which actions appear and
 * whether the screen finishes with a result. Adding, editing and reading from a receiver all go
 * through CSListActivity under ADD_ACTIVITY_CODE, and onActivityResult reads its extras. It may
 * then call setCWS, which asks how to treat existing job points before setCWS2 changes the job CS.
 * Fields set in one callback are read later by dialog listeners and setCWS2.
 */
package com.eldenia.csgui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoordinateSystemsActivity extends ListWithSortAndSearchActivity {

	/**
	 * Reset and re-read in onResume; when true, item edit is refused and the menu offers "Change
	 * job CS" (id 8) in place of "Select CS" (id 1).
	 */
	public boolean fromHomeScreen = false;
	/**
	 * onResume sets this false unless the "isNewJob" extra is present; when true, a CS returned as
	 * "AddedCS" makes this screen finish with it as the result.
	 */
	public boolean isNewJob = true;
	/**
	 * Taken from the "initialCS" extra, or from the current CWS GUID when that extra is null or
	 * empty.
	 */
	public CSGUID _initialCS;
	public boolean _isReadFromReceiverAndReturn = false;
	public boolean _shouldUpdateJobAndRefFrame = false;
	
	/**
	 * GUID string returned by CSListActivity as "AddedCS"; dialog listeners and setCWS2 read it
	 * later to build the result intent.
	 */
	public String _addedCSName;
	/**
	 * When true, setCWS2 finishes the screen with the added CS as result once the CS has been
	 * changed.
	 */
	public boolean _isCloseAfterAlertDialog = false;
	
	@Override
	public List updateItemList() {
		// Each user CS is wrapped in a CSMapListItem so the list adapter and the action handlers
		// can get the CS back by casting.
		ArrayList<CS> userCSes = CSFavorites.getInstance().getUserCSList();
		ArrayList<CSMapListItem> cses = new ArrayList<CSMapListItem>();
		for (CS cs : userCSes) {
			cses.add(new CSMapListItem(cs));
		}
		return ListConverter.convertToListItemArrayList(cses);
	}

	@Override
	public boolean doEditItem(ListItem item) {
		// Returning false leaves the edit unhandled; otherwise editing behaves like "Select CS",
		// which returns the CS to the caller and finishes.
		if (fromHomeScreen) {
			return false;
		}
		doMenuActionClicked(1, item);
		return true;
	}
	/**
	 * Request code shared by the add, edit and read-from-receiver launches of CSListActivity;
	 * onActivityResult only handles this code.
	 */
	public final int ADD_ACTIVITY_CODE = 20;
	/**
	 * Set from the "CloseScreen" result extra; decides whether the screen finishes after an added
	 * CS is handled.
	 */
	public boolean _shouldClose = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cses);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.cses);
	}

	@Override
	public TableLayout getControlLayout() {
		return (TableLayout) findViewById(R.id.layoutControls);
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		// The down buttons carry the negated ids of the up buttons (name 1, type 2).
		SortImageButtonItem[] items = {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2)
		};
		return items;
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		SortImageButtonItem[] items = {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2)
		};
		return items;
	}

	@Override
	public String getItemName() {
		return __("CS");
	}
	@Override
	public String getItemsName() {
		return __("CSes");
	}


	@Override
	public GridView getGridViewOnly() {
		return (GridView) findViewById(com.eldenia.catalog.R.id.gridView1);
	}

	@Override
	public ListView getListViewOnly() {
		return (ListView) findViewById(com.eldenia.catalog.R.id.listView1);
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText) findViewById(R.id.inputSearch);
	}

	@Override
	public ListItemAdapter createItemAdapter(List items) {
		return new CoordinateSystemListAdapter(this, items, this);
	}


	@Override
	public void createActionNamesAndIds(
			ListItem item,
			ArrayList actionNames,
			ArrayList actionIds) {

		// The action ids chosen here are the values doMenuActionClicked switches on.
		if (!fromHomeScreen) {
			actionNames.add(__("Select CS"));
			actionIds.add(1);
		}
		else {
			actionNames.add(__("Change job CS"));
			actionIds.add(8);
		}
		actionNames.add(__("Edit user CS"));
		actionIds.add(9);
		actionNames.add(__("View CS Info"));
		actionIds.add(2);
		actionNames.add(__("Share CS"));
		actionIds.add(10);

		CS cs = ((CSMapListItem) item).getCS();
		CSGUID csid = ConvertAndFormat.getInstance().getCWS().csid;
		// Delete is offered only for a CS that is neither WGS84 nor the current CWS.
		if (!cs.csid.guid.equals(CSGUID.WGS84GUID()) && !cs.csid.equals(csid)) {
			actionNames.add(String.format(__("Delete CS %s"), item.getName()));
			actionIds.add(3);
		}

		DataSource data = getAdapter();
		// size1 counts all items and size2 only those passing the search filter, so they differ
		// only while a filter hides items, e.g. 10 and 3 give "Delete 3 filtered CSes (of 10)".
		int size1 = data.getAllItems().size();
		int size2 = data.getItems().size();
		if (size1 != size2)
		{
			actionNames.add(String.format(__("Delete %1$d filtered CSes (of %2$d)"), size2, size1));
			actionIds.add(5);
		}
		
		if (data.isCheckMark())
		{
			// Bulk delete of selected items is offered only in check-mark mode with at least one
			// item checked.
			int selectedCount = data.getSelectedItems().size();
			if (selectedCount > 0)
			{
				actionNames.add(String.format(__("Delete %1$d selected CSes (of %2$d)"), selectedCount, size1));
				actionIds.add(6);
			}
		}

		actionNames.add(__("Close"));
		actionIds.add(11);
	}

	@Override
	public void createActionNamesAndIdsAndBitmaps(
			ListItem item, 
			ArrayList actionNames,
			ArrayList actionIds, 
			ArrayList actionBitmaps) {
		// These toolbar actions reuse ids 6 and 10, so they reach the same handlers as the menu
		// entries.
		actionNames.add(__("Delete"));
		actionIds.add(6);
		actionBitmaps.add(R.drawable.list_delete);
		
		actionNames.add(__("Share"));
		actionIds.add(10);
		actionBitmaps.add(R.drawable.list_share);
	}

	@Override
	public void doMenuActionClicked(int action, ListItem item) {

		// A null item, or an item whose CS is null, is ignored.
		if (item == null) {
			return;
		}

		CS cs = ((CSMapListItem) item).getCS();
		if (cs == null) {
			return;
		}

		switch (action) {
		case 1:
			// Marks the CS in the adapter and hands its GUID back to the caller as "selectedCS"
			// before finishing.
			CoordinateSystemListAdapter.setSelectedCS(cs.csid);
			Intent intent3 = new Intent();
			intent3.putExtra("selectedCS", cs.csid.guid);
			
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case 8:
			// Changes the job CS in place without leaving; when setCWS shows its dialog this
			// refresh runs before the change, and the dialog listener refreshes again.
			CoordinateSystemListAdapter.setSelectedCS(cs.csid);
			setCWS(cs.csid);
			doRefresh();
			break;
		case 9:
			editUserCS(cs);
			break;
		case 2:
			Intent intent = new Intent(this, CoordinateSystemInfoActivity.class);
			intent.putExtra("CSID", cs.csid.guid);
			startActivity(intent);
			break;
		case 10:
			shareCS(cs);
			break;
		case 3:
			askToDeleteOneItem(item);
			break;
		case 6:
			askToDeleteAllSelected();
			break;
		case 5:
			askToDeleteAllFiltered();
			break;
		case 11:
			shareSelectedCSes();
			break;

		default:
			break;
		}
	}


	/**
	 * A CS counts as a user CS only if its stored XML contains all three markers: the GRID type,
	 * the seven-parameter transformation element and a selected="true" attribute; a missing
	 * favorite or XML gives false.
	 */
	public boolean isUserCS(CS cs) {
		CSFavorite csf = CSFavorites.getInstance().findCSFavorite(cs.csid);
		if (csf == null || csf.xml == null)
			return false;
		int pos1 = csf.xml.indexOf("<type>GRID</type>");
		boolean isGrid = pos1 != -1;
		int pos2 = csf.xml.indexOf("<MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION");
		boolean isMDL = pos2 != -1;
		int pos3 = csf.xml.indexOf("selected=\"true\"");
		boolean isSelectedInternal = pos3 != -1;
		return isGrid && isMDL && isSelectedInternal;
	}

	public void editUserCS(CS cs) {
		
		// A CS that fails isUserCS is refused with a toast showing its GUID.
		if (!isUserCS(cs))
		{
			showToastLong(String.format(__("CS %s is not user CS!"), cs.csid.guid));
			return;
		}
		
		Intent intent = new Intent(this, CSListActivity.class);
		intent.putExtra("EditCSID", cs.csid.guid);
		startActivityForResult(intent, ADD_ACTIVITY_CODE);
	}

	public void onImportCS() {
	}

	public void onAddCS() {
		Intent intent = new Intent(this, CSListActivity.class);
		startActivityForResult(intent, ADD_ACTIVITY_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The superclass sees every result first; only this request code is handled here.
		if (requestCode == ADD_ACTIVITY_CODE) {
			if (resultCode == RESULT_OK) {
				// Both flags are recomputed on each result and are false when data or the extra is
				// missing.
				_shouldClose = data != null && data.hasExtra("CloseScreen") && data.getBooleanExtra("CloseScreen", false);
				_shouldUpdateJobAndRefFrame = data != null && data.hasExtra("ShouldUpdateJobAndRefFrame") && data.getBooleanExtra("ShouldUpdateJobAndRefFrame", false);
				// Only the presence of "ShouldRefresh" matters, not its value.
				if (data != null && data.hasExtra("ShouldRefresh")) {
					doRefresh();
				}
				
				if (data != null && data.hasExtra("AddedCS")) {
					String csName = data.getStringExtra("AddedCS");
					if (csName != null) {
						_addedCSName = csName;
						if (isNewJob) {
							Intent intent2 = new Intent();
							intent2.putExtra("AddedCS", _addedCSName);
							intent2.putExtra("selectedCS", _addedCSName);
							setResult(RESULT_OK, intent2);
							finish();
						}
						if (_shouldUpdateJobAndRefFrame) {
							// The reference frame and RTCM CS are saved, cleared and set back to
							// the saved values; the close flag then makes setCWS2 finish with the
							// added CS once the job CS is changed.
							CSGUID id = new CSGUID(_addedCSName);
							ConvertAndFormat conv = ConvertAndFormat.getInstance();
							CSGUID refFrame = conv.getReferenceFrame();
							CSGUID rtcmCSID = conv.getRTCM3CSID();
							conv.setRefFrame(null, null);
							conv.setRefFrame(refFrame, rtcmCSID); // recover
							_isCloseAfterAlertDialog = true;
							setCWS(id);
						}
						else {
							// Otherwise the user is asked whether to apply the new CS to the
							// current job; both buttons refresh the list and finish with "AddedCS"
							// only when _shouldClose is set.
							String jobName = JobDB.getInstance().getJobName();
									
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(__("Confirm"));
							builder.setMessage(String.format(__("Do you want to set the new CS '%1$s' for current job '%2$s'?"), csName, jobName));
							// Not cancelable, so one of the two buttons must be pressed to leave
							// the dialog.
							builder.setCancelable(false);
							builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CSGUID id = new CSGUID(_addedCSName);
									setCWS(id);
									doRefresh();
									if (_shouldClose)
									{
										Intent intent2 = new Intent();
										intent2.putExtra("AddedCS", _addedCSName);
										setResult(RESULT_OK, intent2);
										finish();
									}
								}
							});
							builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doRefresh();
									if (_shouldClose)
									{
										Intent intent2 = new Intent();
										intent2.putExtra("AddedCS", _addedCSName);
										setResult(RESULT_OK, intent2);
										finish();
									}
								}
							});
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.show();
						}
					}
					// Returning here skips the plain _shouldClose finish below, since every path
					// with an added CS handles closing itself.
					return;
				}
				if (_shouldClose) {
					finish();
				}
			}
			else if (resultCode == 1) {
				// A result code of 1 from CSListActivity closes this screen as well.
				finish();
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
			onAddCS();
			return true;
		}
		else if (item.getItemId() == R.id.action_import) {
			onImportCS();
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	public void shareSelectedCSes() {
		// Each selected CS is shared separately; selected items that are not CSMapListItem are
		// skipped.
		List<ListItem> items = (List<ListItem>) getAdapter().getSelectedItems();
		for (ListItem item : items) {
			if (item instanceof CSMapListItem)
				shareCS(((CSMapListItem)item).getCS());
		}
	}

	public void shareCS(CS cs) {
		if (cs != null) {
			// The file is the CS name plus ".jcs" in the favorites folder; it is copied to a
			// scoped location and the copy is shared.
			File src = new File(FileFunctions.getCSFavoritesFolder(), cs.name + ".jcs");
			File dest = FileFunctions.getScopedFileCopy(src);
			ShareFile.share(this, dest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Flags are reset on each resume so values from an earlier intent do not carry over when
		// the extras are absent.
		fromHomeScreen = false;
		_isCloseAfterAlertDialog = false;
		if (getIntent().hasExtra("fromHomeScreen")) {
			fromHomeScreen = getIntent().getBooleanExtra("fromHomeScreen", false); 
		}
		if (getIntent().hasExtra("ReadFromReceiverAndReturn")) {
			_isCloseAfterAlertDialog = true;
			_isReadFromReceiverAndReturn = getIntent().getBooleanExtra("ReadFromReceiverAndReturn", false); 
			// Overwriting the extra with false after reading it keeps a later resume, such as
			// returning from CSListActivity, from launching the receiver read again.
			getIntent().putExtra("ReadFromReceiverAndReturn", false);
		}
		if (getIntent().hasExtra("ShouldUpdateJobAndRefFrame")) {
			_isCloseAfterAlertDialog = true;
			_shouldUpdateJobAndRefFrame = getIntent().getBooleanExtra("ShouldUpdateJobAndRefFrame", false); 
			// Cleared for the same reason as the receiver extra above.
			getIntent().putExtra("ShouldUpdateJobAndRefFrame", false);
		}
		this.isNewJob = false;
		if (getIntent().hasExtra("isNewJob")) {
			this.isNewJob = getIntent().getBooleanExtra("isNewJob", false);
			if (getIntent().hasExtra("initialCS")) {
				String value = getIntent().getStringExtra("initialCS");
				// A missing or empty "initialCS" value falls back to the current CWS GUID.
				if (value == null || value.length() <= 0) {
					value = ConvertAndFormat.getInstance().getCWS().csid.guid;
				}
				_initialCS = new CSGUID(value);
				CoordinateSystemListAdapter.setSelectedCS(_initialCS);
			}
			else {
				CoordinateSystemListAdapter.setSelectedCS(ConvertAndFormat.getInstance().getCWS().csid);
			}
		}
		else {
			CoordinateSystemListAdapter.setSelectedCS(ConvertAndFormat.getInstance().getCWS().csid);
		}
		
		if (_isReadFromReceiverAndReturn) {
			// Immediately opens CSListActivity to read a CS from the receiver; its result comes
			// back through onActivityResult.
			Intent intent = new Intent(this, CSListActivity.class);
			intent.putExtra("ReadFromReceiver", true);
			intent.putExtra("ShouldUpdateJobAndRefFrame", _shouldUpdateJobAndRefFrame);
			startActivityForResult(intent, ADD_ACTIVITY_CODE);
	    }
        
        View addFab = findViewById(com.eldenia.storage.R.id.buttonAddFab);
        // The add button may be absent from the layout, so the listener is attached only when it
        // is found.
        if (addFab != null) {
        	addFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) { onAddCS(); }
			});
        }
	}

	/**
	 * Ensures the CS exists as a favorite, then changes it at once when the job has no design or
	 * TS points; otherwise a dialog offers ID-only change (0), recompute coordinates (1) or cancel
	 * (2). Returns true whenever the dialog is shown, even if the user later cancels.
	 */
	public boolean setCWS(final CSGUID csid2) {
		
		// make sure the CS exists:
		CSFavorite csClone = CSFavorites.getInstance().findOrAddCSFavorite(csid2);
		
		if (csClone == null) {
			showToastLong(__("Can't create coordinate system!"));
			return false;
		}

		JobDB jobDB = JobDB.getInstance();
		int designPointCount = jobDB.getDesignPoints().size();
		int tsPointCount = jobDB.getTSPoints().size();
		
		if (designPointCount <= 0 && tsPointCount <= 0) {
			return setCWS2(csid2, false);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(com.eldenia.storage.R.string.job_cs_changed);
			builder.setCancelable(false);
			CharSequence[] items = { getResources().getString(com.eldenia.storage.R.string.change_cs_id_only), getResources().getString(com.eldenia.storage.R.string.recompute_job_coordinates), getResources().getString(android.R.string.cancel)};

			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice 2 (cancel) changes nothing.
					if (which == 0 || which == 1) {
						setCWS2(csid2, which == 1);
						doRefresh();
					}
				}
			});
			builder.show();
		}


		return true;
	}

	/**
	 * Updates the job database first and then the global CWS, returning the latter's result; with
	 * the close flag set it finishes, putting _addedCSName in both "AddedCS" and "selectedCS".
	 */
	public boolean setCWS2(CSGUID csid2, boolean recomputeJobCoordinates) {
		JobDB jobDB = JobDB.getInstance();
		CSFavorite newCS = CSFavorites.getInstance().findOrAddCSFavorite(csid2);
		jobDB.changeJobCoordinateSystem(newCS, recomputeJobCoordinates);
		boolean result1 = ConvertAndFormat.getInstance().setCWS(csid2);
		if (_isCloseAfterAlertDialog) {
			Intent intent2 = new Intent();
			intent2.putExtra("AddedCS", _addedCSName);
			intent2.putExtra("selectedCS", _addedCSName);
			setResult(RESULT_OK, intent2);
			finish();
		}
		return result1;
	}
}
