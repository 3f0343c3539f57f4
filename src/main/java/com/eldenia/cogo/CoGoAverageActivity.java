/*
 * Averages the grid coordinates of the selected points into one result point, reports the largest
 * N, E and H deviation of any input from that mean, and lists each input's offsets from the
 * result. It builds on CoGoBaseActivity's _points, _coordinates and _spres fields and its select,
 * report and create wiring. computeResultCoordinate fills _spres and the max-delta strings, which
 * getCoGoTaskParamString, getReportData and getMapObjects then read, so those are meant to run
 * after a successful computation.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoAverageActivity extends CoGoBaseActivity {
	/**
	 * Formatted maximum deviations; null until a computation reaches the delta step.
	 */
	public String _MaxDNStr, _MaxDEStr, _MaxDHStr;
	
	/**
	 * Row 0 is a header and rows 1..n map to _points entries; getCount, not the two-string array
	 * given to super, sets the row count.
	 */
	public class AveragePointListAdapter extends ArrayAdapter {
		public AveragePointListAdapter(Context context) {
			super(context, 0, new String[] { "header", "items" });
		}

		@Override
		public int getCount() {
			int n = 0;
			if (_points != null)
				n = _points.size();
			// The extra row is the header, so with no points only the header is shown.
			return n + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(position == 0 ? R.layout.info_2point_list_header : R.layout.info_2point_list_items, parent, false);

			if (position != 0) {
				String sb = "---", sd = "---", sdn = "---", sde = "---", sdh = "---", pname = "---";
				// Until a result coordinate exists, every cell of an item row shows "---".
				if (_spres != null && _spres.getCooordinate() != null) {
					ConvertAndFormat cwf = ConvertAndFormat.getInstance();
					Coordinate acoord = _spres.getCooordinate();
					Object point = null;
					if (position - 1 >= 0 && (position - 1) < _points.size())
						point = _points.get(position - 1);
					// Once a result exists, the name starts empty, so entries that are not
					// SelectedPoint show a blank name and "---" offsets.
					pname = "";
					Coordinate curr = null;
					if (point != null) {
						if(point instanceof SelectedPoint){
							SelectedPoint spp=(SelectedPoint)point;
							pname=spp.name;
							Coordinate coord = spp.getCooordinate().clone();
							// Offsets appear only if the clone converts to grid; otherwise they
							// keep "---".
							if (cwf.toCWSGrid(coord)) {
								curr = coord;
							}
						}
					}
					if (curr != null) {
						double b = DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(curr, acoord));
						double s = CoGoMath.InverseTaskDistance(curr, acoord);
						// Deltas are input minus average: an input N of 105.0 against an average N
						// of 100.0 gives ΔN 5.0.
						double sN = curr.n() - acoord.n();
						double sH = curr.h() - acoord.h();
						double sE = curr.e() - acoord.e();
						sb = cwf.angleToStringUpToSec1(b);
						sd = cwf.heightToStringWithUnits(s);
						sdn = cwf.heightToStringWithUnits(sN);
						sde = cwf.heightToStringWithUnits(sE);
						sdh = cwf.heightToStringWithUnits(sH);
					}
				}
				((TextView) view.findViewById(R.id.textBearing)).setText(pname);
				((TextView) view.findViewById(R.id.textDistance)).setText(sd);
				((TextView) view.findViewById(R.id.textDN)).setText(sdn);
				((TextView) view.findViewById(R.id.textDE)).setText(sde);
				((TextView) view.findViewById(R.id.textDH)).setText(sdh);
			} else {
				// In the header, the bearing column is labelled "Point" because item rows put the
				// point name there.
				TextView tb = (TextView) view.findViewById(R.id.textBearing);
				if (tb != null) {
					tb.setText(__("Point"));
				}
			}
			return view;
		}

	}

	/**
	 * Running-mean update: given the mean a of the first n-1 values and the nth value v, it
	 * returns the mean of all n. For example, a=10, n=3, v=16 gives (10*2+16)/3=12.
	 */
	public double average(double a,int n,double v){
		return (a*(n - 1)+v)/n;
	}
	@Override
	public String computeResultCoordinate() {
		String MSG;
		if (_coordinates == null || _coordinates.size() == 0) {
			MSG = __("Select points");
		} else {
			if (_spres == null)
				_spres = new SelectedPoint();
			// Cleared first so a failed run leaves no stale result coordinate.
			_spres.setCooordinate(null);
			Coordinate acoord=null;
			ConvertAndFormat cwf = ConvertAndFormat.getInstance();
			int cnt=0;
			// The first coordinate is cloned as the seed (cnt=1), so the in-place set calls never
			// touch list entries. N values 100, 102 and 106 give 101 after the second point, then
			// (101*2+106)/3≈102.667.
			for (Coordinate coord : (ArrayList<Coordinate>) _coordinates) {
				cnt++;
				if(acoord!=null){
					double nn=average(acoord.n(),cnt,coord.n());
					acoord.setN(nn);
					double nh=average(acoord.h(),cnt,coord.h());
					acoord.setH(nh);
					double ne=average(acoord.e(),cnt,coord.e());
					acoord.setE(ne);
				}else
					acoord = coord.clone();
			}

			// Per-axis maximum absolute deviation from the mean, starting from 0 so a single point
			// yields zeros.
			double mdn=0.0,mde=0.0,mdh=0.0;
			for (Coordinate coord : (ArrayList<Coordinate>) _coordinates) {
				double adn = Math.abs(acoord.n()-coord.n());
				double ade = Math.abs(acoord.e()-coord.e());
				double adh = Math.abs(acoord.h()-coord.h());
				if(adn>mdn)
					mdn=adn;
				if(ade>mde)
					mde=ade;
				if(adh>mdh)
					mdh=adh;
			}
			_MaxDNStr=cwf.heightToStringWithUnits(mdn);
			_MaxDEStr=cwf.heightToStringWithUnits(mde);
			_MaxDHStr=cwf.heightToStringWithUnits(mdh);
			// Only N and E are checked for NaN; the height is not.
			if (acoord == null || Double.isNaN(acoord.n()) || Double.isNaN(acoord.e())) {
				MSG = __("Can't compute coordinates!");
			} else {
				_spres.setCooordinate(acoord);
				JobDB db = JobDB.getInstance();
				EditText nameEditText = (EditText) findViewById(R.id.editPResName);
				if (nameEditText != null) {
					String pName = nameEditText.getText().toString().trim();
					// The result name is produced by the job database from the typed name.
					_spres.name = db.generateNextDesignPointNameForAdd(pName);
				}
				TextView tv=(TextView)findViewById(R.id.textDeltas);
				tv.setText("max \u0394N="+_MaxDNStr+"\n"+
						"max \u0394E="+_MaxDEStr+"\n"+
						"max \u0394H="+_MaxDHStr);
				setPointListTable();
				// Null signals success; any returned string is a message for the user.
				return null;
			}
		}
		return MSG;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_average);
		setSelectPointsListener();
		loadDataFromIni();
		setReportButton();
		setCreateButtonListener();
	}
	@Override
	public void onResume() {
		super.onResume();
		checkResultPointName();
	}
	public void setPointListTable() {
		ListView lv = (ListView) findViewById(R.id.listViewInfo);
		if (lv == null)
			return;
		lv.setAdapter(new AveragePointListAdapter(this));
		setListViewHeightBasedOnChildren(lv);
	}
	@Override
	public ArrayList getMapObjects() {
		ArrayList l = new ArrayList();
		ConvertAndFormat cwf = ConvertAndFormat.getInstance();
		{
			// The result is marked red and the inputs green by setting drawableImage on the shared
			// point objects themselves.
			SelectedPoint pp = _spres;
			pp.drawableImage = R.drawable.red_circle;
			l.add(pp);
		}
		for (int i = 0; i < _points.size(); i++) {
			Object acp = _points.get(i);
			if (acp instanceof SelectedPoint) {
				SelectedPoint pp = (SelectedPoint)acp;
				pp.drawableImage = R.drawable.green_circle;
				l.add(pp);
			}
		}
		return l;
	}
	@Override
	public String getCoGoTaskParamString() {
		ConvertAndFormat cwf = ConvertAndFormat.getInstance();
		String[] pst = cwf.coordinateToStrings(_spres.getCooordinate());
		String params;
		// The first three strings from coordinateToStrings are embedded in order, followed by the
		// input count and the formatted deltas.
		params =	"Average="+"'"+_spres.name+"'"+
				"("+pst[0]+","+pst[1]+","+pst[2]+")"+
				"; From "+_coordinates.size()+" points"+
				";MaxDN="+_MaxDNStr+
				";MaxDE="+_MaxDEStr+
				";MaxDH="+_MaxDHStr;
		return params;
	}
	@Override
	public String getIniGroup() {
		return "Average";
	}
	public void loadDataFromIni() {
		IniFile ini_file = getIniFile();
		String groupName = getIniGroup();
	}

	@Override
	public void saveDataToIni() {
		String groupName = getIniGroup();
		IniFile ini_file = getIniFile();
		
		// The group is removed and the file rewritten, so no "Average" settings persist.
		ini_file.removeGroup(groupName);
		ini_file.saveIniFile(iniFileName(), ini_file.getString());
	}

	@Override
	public Map getReportData() {
		// Adds the three max-delta placeholders to the base report map.
		Map m = super.getReportData();
		m.put("%MaxDN%", _MaxDNStr);
		m.put("%MaxDE%", _MaxDEStr);
		m.put("%MaxDH%", _MaxDHStr);
		return m;
	}
}
