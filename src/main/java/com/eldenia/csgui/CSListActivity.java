package com.eldenia.csgui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.ReceiverCSExtractor;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

/**
 * Browses the coordinate systems of the repository group by group, from the root down. A chosen
 * system opens in CSPreferenceFragment, where it is added; "Read CS from Receiver" and the user
 * defined entry open UserCSPreferenceFragment. Extras: EditCSID (edit that user CS at once),
 * ReadFromReceiver (read the receiver's CS at once), ShouldUpdateJobAndRefFrame (passed on to the
 * fragment). The fragments return AddedCS, CloseScreen and ShouldUpdateJobAndRefFrame; leaving
 * the browser returns ShouldRefresh.
 */
public class CSListActivity extends JavadActivity {

	/**
	 * The groups from the root to the one shown.
	 */
	public ArrayList<CS> _path = new ArrayList<CS>();
	public ArrayList<CS> _items = new ArrayList<CS>();
	public Fragment _fragment;
	public boolean _shouldUpdateJobAndRefFrame = false;

	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cs_list);

		Intent intent = getIntent();
		_shouldUpdateJobAndRefFrame = intent.getBooleanExtra("ShouldUpdateJobAndRefFrame", false);

		ListView list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCSClicked(_items.get(position));
			}
		});

		findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
		showGroup(CSRepository.getInstance().getRootCS());

		if (intent.hasExtra("EditCSID")) {
			String csid = intent.getStringExtra("EditCSID");
			setCSName(csid);
			UserCSPreferenceFragment fragment = new UserCSPreferenceFragment();
			fragment.setCSID(new CSGUID(csid));
			showFragment(fragment);
		} else if (intent.getBooleanExtra("ReadFromReceiver", false)) {
			readFromReceiver();
		}
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Lists the members of group and makes it the last one of the path.
	 */
	public void showGroup(CS group) {
		ArrayList<CS> items = new ArrayList<CS>();
		CSRepository.EnumerateResult result = CSRepository.getInstance().enumerateCS(group, null, items);
		if (result != CSRepository.EnumerateResult.OK) {
			showToastLong(__("Can't read coordinate systems database!"));
			return;
		}
		// An import screen does not exist in this build, so its entry is not offered.
		CS importCS = CSRepository.getInstance().getImportCS();
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).csid.equals(importCS.csid))
				items.remove(i);
		}
		_path.add(group);
		_items = items;

		ArrayList<String> names = new ArrayList<String>();
		for (CS cs : _items)
			names.add(cs.type == CS.CSType.GROUP ? cs.name + " >" : cs.name);
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setTitle(group.name);
	}

	//----------------------------------------------------------------------------------------------
	public void onCSClicked(CS cs) {
		CSRepository repository = CSRepository.getInstance();
		if (cs.type == CS.CSType.GROUP) {
			showGroup(cs);
		} else if (cs.csid.equals(repository.getReadFromReceiverCS().csid)) {
			readFromReceiver();
		} else if (cs.csid.equals(repository.getUserDefinedCS().csid)) {
			setCSName("");
			UserCSPreferenceFragment fragment = new UserCSPreferenceFragment();
			fragment.setShouldUpdateJobAndRefFrame(_shouldUpdateJobAndRefFrame);
			showFragment(fragment);
		} else {
			CSPreferenceFragment fragment = new CSPreferenceFragment();
			fragment._cs = cs;
			showFragment(fragment);
		}
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Reads the coordinate system of the connected receiver and opens it as a user CS, named after
	 * the receiver's CS with " [VRS]" added.
	 */
	public void readFromReceiver() {
		ReadCoordinateSystemInfoListener listener = CSRepository.getInstance().getReadCoordinateSystemInfoListener();
		String csdata = listener != null ? listener.getCoordinateSystemInfo() : null;
		ReceiverCSExtractor parser = new ReceiverCSExtractor();
		CS cs = csdata != null && csdata.length() > 0 ? parser.ParseCSFromReceiver(csdata) : null;
		if (cs == null) {
			showToastLong(__("Can't read coordinate system from receiver!"));
			return;
		}
		Ellipsoid ellipsoid = parser.ParseEllipsoidFromReceiver(csdata);
		Datum datum = parser.ParseDatumReceiver(csdata);
		Projection projection = new Projection();
		ArrayList parameters = new ArrayList();
		if (!parser.ParseProjectionFromReceiver(csdata, projection, parameters)) {
			projection = null;
			parameters = null;
		}

		String name = cs.name;
		if (!name.endsWith("[VRS]"))
			name += " [VRS]";
		setCSName(name);

		UserCSPreferenceFragment fragment = new UserCSPreferenceFragment();
		fragment.setIsReadFromReceiver(true);
		fragment.setShouldUpdateJobAndRefFrame(_shouldUpdateJobAndRefFrame);
		fragment.setInformationFromReceiver(null, ellipsoid, datum, projection, parameters, null);
		showFragment(fragment);
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * The name the fragments show and save under: their preference "CS.Name".
	 */
	public void setCSName(String name) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("CS.Name", name).commit();
	}

	//----------------------------------------------------------------------------------------------
	public void showFragment(Fragment fragment) {
		_fragment = fragment;
		findViewById(R.id.listView1).setVisibility(View.GONE);
		findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Back closes an open system first, then goes up one group; at the root it leaves, asking the
	 * caller to refresh its list.
	 */
	@Override
	public void onBackPressed() {
		boolean direct = getIntent().hasExtra("EditCSID") || getIntent().getBooleanExtra("ReadFromReceiver", false);
		if (_fragment != null && !direct) {
			getSupportFragmentManager().beginTransaction().remove(_fragment).commit();
			_fragment = null;
			findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
			findViewById(R.id.listView1).setVisibility(View.VISIBLE);
			return;
		}
		if (_fragment == null && _path.size() > 1) {
			_path.remove(_path.size() - 1);
			showGroup(_path.remove(_path.size() - 1));
			return;
		}
		Intent result = new Intent();
		result.putExtra("ShouldRefresh", true);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
