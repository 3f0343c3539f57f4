/*
 * Keeps an in-memory copy of one survey job: survey points and trajectories, design points,
 * total-station points, RTK bases, complex objects, media and feature codes, plus two WGS84
 * boundaries. Points are held twice, in lists that keep insertion order and in name maps
 * (_point_names, _design_point_names, _ts_point_names) used for lookup by name, and the store,
 * set, update and delete methods for those kinds change list and map together. Storing or setting
 * survey points also feeds the running tallies of last used names and descriptions. When a stored
 * survey point or trajectory widens the job boundary, the owning JobDB is asked to save it. A
 * trajectory is recorded in steps, start then end, with the open one held in _last_trajectory
 * between the two calls.
 */
package com.eldenia.storage;

import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;


/**
 * All fields are public raw collections, so a caller that changes a list directly also has to keep
 * the matching name map in step, or the find methods that read the map will disagree with the
 * list.
 */
public class JobDBMemory {

	
	/**
	 * Maps a name prefix to the full name with the highest numeric part seen for that prefix; kept
	 * by updateLastNames.
	 */
	public java.util.Map _last_names;
	/**
	 * Name of the most recently stored plain point; starts as "1" and becomes "" when that point
	 * is deleted and no other plain point remains.
	 */
	public String _last_point_name;
	/**
	 * Same as _last_point_name but for trajectories; starts as "t1".
	 */
	public String _last_trajectory_name;
	/**
	 * Maps a description text to the DescriptionInfo that counts its uses and holds the date of
	 * the latest use.
	 */
	public java.util.Map _last_descriptions;
	/**
	 * Survey points and trajectories share this list and are told apart by objectType.
	 */
	public java.util.ArrayList _points;
	/**
	 * Holds one entry per name, so when two objects in _points share a name, the map points at
	 * whichever was put last.
	 */
	public java.util.Map _point_names;
	public java.util.Map _design_point_names;
	public java.util.Map _ts_point_names;
	public java.util.ArrayList _rtkbases;
	/**
	 * WGS84 extent of survey points and trajectory vertices; built again from scratch by
	 * setSurveyPoints.
	 */
	public com.eldenia.utils.map.Boundary _boundary;
	public java.util.ArrayList _ts_points;
	public java.util.ArrayList _ts_measurements;
	/**
	 * WGS84 extent of total-station points; unlike _boundary it is never saved through _job here.
	 */
	public com.eldenia.utils.map.Boundary _ts_boundary;
	public java.util.ArrayList _design_points;
	public java.util.ArrayList _complex_objects;
	public java.util.ArrayList _medias;
	public java.util.ArrayList _featurecodes;
	/**
	 * Owning job, used to save the boundary when a stored survey object widens it.
	 */
	public JobDB _job;

	// trajectory that was started and is not ended yet
	public SurveyTrajectory _last_trajectory = null;

	public JobDBMemory(JobDB job) {


		_job = job;
		_last_names = new java.util.HashMap();
		// Starting values used until a point or trajectory is stored or loaded.
		_last_point_name = "1";
		_last_trajectory_name = "t1";
		// restore last descriptions
		_last_descriptions = new java.util.HashMap();
		// Only _last_descriptions is touched here, and it was created on the line above, so
		// loading before the other collections exist is fine.
		loadDefaultDescriptions();

		_points =  new java.util.ArrayList();
		_point_names =  new java.util.HashMap();
		_design_point_names =  new java.util.HashMap();
		_ts_point_names =  new java.util.HashMap();
		_rtkbases =  new java.util.ArrayList();
		_boundary = new com.eldenia.utils.map.Boundary();
		_ts_points =  new java.util.ArrayList();
		_ts_measurements =  new java.util.ArrayList();
		_ts_boundary = new com.eldenia.utils.map.Boundary();
		_design_points =  new java.util.ArrayList();
		_complex_objects =  new java.util.ArrayList();
		_medias =  new java.util.ArrayList();
		_featurecodes =  new java.util.ArrayList();

	}

	/**
	 * Lists and maps are cleared in place rather than replaced, so a list handed out earlier by a
	 * getter is emptied as well; the null checks are needed because the setters accept null. The
	 * boundaries are replaced by new empty objects, while the last point and trajectory names,
	 * _last_trajectory and _job are left as they are.
	 */
	public void closeJobInMemory() {
		if (_last_names != null)
			_last_names.clear();
		if (_last_descriptions != null)
			_last_descriptions.clear();
		if (_point_names != null)
			_point_names.clear();
		if (_design_point_names != null)
			_design_point_names.clear();
		if (_ts_point_names != null)
			_ts_point_names.clear();
		if (_points != null)
			_points.clear();
		if (_design_points != null)
			_design_points.clear();
		if (_complex_objects != null)
			_complex_objects.clear();
		if (_rtkbases != null)
			_rtkbases.clear();
		if (_ts_points != null)
			_ts_points.clear();
		if (_ts_measurements != null)
			_ts_measurements.clear();
		if (_medias != null)
			_medias.clear();
		if (_featurecodes != null)
			_featurecodes.clear();
		_boundary = new com.eldenia.utils.map.Boundary();
		_ts_boundary = new com.eldenia.utils.map.Boundary();
	}

	/**
	 * Returns true even when the list was already empty.
	 */
	public boolean deleteAllCodesInMemory() {

			_featurecodes.clear();

		return true;
	}

	/**
	 * The list and its name map are cleared together so findDesignPoint cannot return a point that
	 * is no longer listed.
	 */
	public boolean deleteAllDesignPointsInMemory() {

			_design_points.clear();
			_design_point_names.clear();

		return true;
	}

	/**
	 * Removes complex objects coded "TRIANGLE" or "ISOLINE"; after each removal the index steps
	 * back so the element that slid into slot i is checked too. Example: [A, TRIANGLE, ISOLINE, B]
	 * removes at i=1, steps back to 0, advances to 1 again, finds ISOLINE there and removes it,
	 * leaving [A, B].
	 */
	public boolean deleteAllIsolinesAndTrianglesInMemory() {

		VSComplexObject co;
			for (int i = 0; i < _complex_objects.size(); i++) {
				co = (VSComplexObject) _complex_objects.get(i);
				if (co.code != null && (co.code.equals("TRIANGLE") || co.code.equals("ISOLINE"))) {
					_complex_objects.remove(i);
					i--;
					continue;
				}
			}

		return true;
	}

	/**
	 * Uses the same step-back as above, so neighbouring duplicates are removed too; returns true
	 * if at least one code named codename was removed.
	 */
	public boolean deleteCodeInMemory(String codename) {

		boolean removed = false;
			for (int i = 0; i < _featurecodes.size(); i++) {

				if (codename.equals(((FeatureCode) _featurecodes.get(i)).name)) {
					_featurecodes.remove(i);
					i--;
					removed = true;
				}
			}

		return removed;
	}

	/**
	 * A dbid of 0 marks an object without a database id, so such input is rejected; the scan stops
	 * at the first matching dbid.
	 */
	public boolean deleteComplexObjectInMemory(VSComplexObject co) {

		if (co == null || co.dbid == 0)
			return false;

		// remove the object with the same dbid, drop invalid entries on the way
		VSComplexObject c;
			for (int i = 0; i < _complex_objects.size(); i++) {
				c = (VSComplexObject) _complex_objects.get(i);
				if (c == null || c.dbid == 0) {
					_complex_objects.remove(i);
					continue;
				}
				if (c.dbid == co.dbid) {
					_complex_objects.remove(i);
					return true;
				}
			}

		return false;
	}

	/**
	 * Removes list entries carrying dp's name and drops the name from the map; the result is true
	 * only when a list entry matched, while the map entry is removed either way.
	 */
	public boolean deleteDesignPointInMemory(DesignPoint dp) {

		if (dp == null || dp.name == null)
			return false;

			boolean removed = false;
			for (int i = 0; i < _design_points.size(); i++) {
				DesignPoint check_dp = (DesignPoint) _design_points.get(i);
				if (check_dp == null || check_dp.name == null)
					_design_points.remove(i);
				else if (check_dp.name.equals(dp.name)) {
					_design_points.remove(i);
					removed = true;
				}
			}

			// delete name from the list
			if (_design_point_names.containsKey(dp.name))
				_design_point_names.remove(dp.name);


		return removed;
	}

	/**
	 * Matching uses RTKBase.equals. Null entries are removed as well and also set the result to
	 * true, so true does not prove r itself was found.
	 */
	public boolean deleteRTKBaseInMemory(RTKBase r) {

		if (r == null) {
			return false;
		}

			boolean removed = false;
			for (int i = 0; i < _rtkbases.size(); i++) {
				RTKBase base = (RTKBase) _rtkbases.get(i);
				if (base == null || base.equals(r)) {
					_rtkbases.remove(i);
					removed = true;
				}
			}

		return removed;
	}

	/**
	 * Serves both points and trajectories. After removing by name from the list and the map, if
	 * the deleted name was the current last name of its kind, _points is scanned from the end for
	 * the newest remaining object of that kind. Returns true for any non-null named input, whether
	 * or not something matched.
	 */
	public boolean deleteSurveyPointInMemory(SurveyObject so) {

		if (so == null || so.name == null) {
			return false;
		}
			// Taken from the argument, not from the removed entries; it decides which last name
			// may need repair.
			boolean isTrajectory = so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY;

			for (int i = 0; i < _points.size(); i++) {
				SurveyObject check_so = (SurveyObject) _points.get(i);
				if (check_so == null || check_so.name == null)
					_points.remove(i);
				else if (check_so.name.equals(so.name))
					_points.remove(i);
			}

			// delete name from the list
			if (_point_names.containsKey(so.name))
				_point_names.remove(so.name);

			// check if we have last_name with the same as deleted
			if (isTrajectory) {
				if (_last_trajectory_name != null && _last_trajectory_name.length() > 0) {
					if (_last_trajectory_name.equals(so.name)) {
						// Set to "" first so that it stays empty when no trajectory remains in
						// _points.
						_last_trajectory_name = "";
						// update last names by scan all trajectories
						if (_points != null && _points.size() > 0) {
							// _points keeps insertion order, so scanning backwards finds the most
							// recently added trajectory. Example: deleting t2 from [p1, t1, p2,
							// t2] sets the last trajectory name to "t1".
							for(int i = _points.size() - 1; i >= 0; i--) {
								SurveyObject _so = (SurveyObject)_points.get(i);
								if(_so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
									_last_trajectory_name = _so.name;
									break;
								}
							}
						}
					}
				}
			}
			else {
				if (_last_point_name != null && _last_point_name.length() > 0) {
					if (_last_point_name.equals(so.name)) {
						// Same repair as for trajectories; deleting p2 from [p1, t1, p2] makes
						// "p1" the last point name.
						_last_point_name = "";
						// update last names by scan all points
						if (_points != null && _points.size() > 0) {
							for(int i = _points.size() - 1; i >= 0; i--) {
								SurveyObject _so = (SurveyObject)_points.get(i);
								if(_so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
									_last_point_name = _so.name;
									break;
								}
							}
						}
					}
				}
			}

		return true;
	}

	public boolean deleteSurveyTrajectoryInMemory(SurveyTrajectory st) {
		// Trajectories live in the same list and map as points, so the point delete handles them.
		return deleteSurveyPointInMemory(st);
	}

	/**
	 * Same pattern as deleteDesignPointInMemory: true only when a list entry matched, with the map
	 * entry dropped either way.
	 */
	public boolean deleteTSPointInMemory(TSPoint ts) {

		if (ts == null || ts.name == null) {
			return false;
		}

			boolean removed = false;
			for (int i = 0; i < _ts_points.size(); i++) {
				TSPoint target = (TSPoint) _ts_points.get(i);
				if (target == null || target.name == null)
					_ts_points.remove(i);
				else if (target.name.equals(ts.name)) {
					_ts_points.remove(i);
					removed = true;
				}
			}

			// delete name from the list
			if (_ts_point_names.containsKey(ts.name))
				_ts_point_names.remove(ts.name);

		return removed;
	}

	/**
	 * Linear scan in list order; returns the first code with that name, or null.
	 */
	public FeatureCode findCode(String name) {
			for (FeatureCode code : (java.util.ArrayList<FeatureCode>) _featurecodes) {
				if (code.name.equals(name)) {
					return code;
				}
			}
		return null;
	}

	/**
	 * Returns the first code in list order with this number, or null.
	 */
	public FeatureCode findCodeByNumber(int num) {
			for (FeatureCode code : (java.util.ArrayList<FeatureCode>) _featurecodes) {
				if (code.number == num)
					return code;
			}
		return null;
	}

	/**
	 * Linear scan; the first object with this dbid wins.
	 */
	public VSComplexObject findComplexObjectById(long dbid) {
			for (int i = 0; i < _complex_objects.size(); i++) {
				VSComplexObject co = (VSComplexObject) _complex_objects.get(i);
				if (co.dbid == dbid)
					return co;
			}
		return null;
	}

	/**
	 * Looks up the name map, not the list, so a point added straight into the list returned by
	 * getDesignPoints cannot be found here.
	 */
	public DesignPoint findDesignPoint(String name) {

		// check input parameters
		if (_design_points == null)
			return null;
		if (name == null)
			return null;

			DesignPoint dp = (DesignPoint) _design_point_names.get(name);

		return dp;
	}

	public RTKBase findRTKBaseByDbId(long dbid) {
			for (RTKBase rtkbase : (java.util.ArrayList<RTKBase>) _rtkbases) {
				if (dbid == rtkbase.dbid)
					return rtkbase;
			}

		return null;
	}

	/**
	 * Tries three spellings of the name, with the two variants built by String.replace, which
	 * strips the suffixes wherever they occur. Example: "abc.base.jps" gives "abc" and "abc.base",
	 * so a base whose jpsfilename is "abc.base.jps", "abc" or "abc.base" matches; the first in
	 * list order is returned.
	 */
	public RTKBase findRTKBaseByFilename(String jpsfilename) {

		if (jpsfilename == null || jpsfilename.length() == 0)
			return null;

		// compare with the name as given, without ".base.jps"/".jps",
		// and without ".jps" only
		String _jpsfilename = jpsfilename.replace(".base.jps", "").replace(".jps", "");
		String _jpsfilename_simplified = jpsfilename.replace(".jps", "");

			for (RTKBase rtkbase : (java.util.ArrayList<RTKBase>) _rtkbases) {

				if(jpsfilename.equals(rtkbase.jpsfilename) || _jpsfilename.equals(rtkbase.jpsfilename)
						|| _jpsfilename_simplified.equals(rtkbase.jpsfilename))
					return rtkbase;

			}

		return null;
	}

	/**
	 * Null bases and bases without a GUID are skipped rather than compared.
	 */
	public RTKBase findRTKBaseByGUID(BaseGUID guid) {

		if(guid == null)
			return null;

			for (RTKBase rtkbase : (java.util.ArrayList<RTKBase>) _rtkbases) {
				if (rtkbase != null && rtkbase.guid != null && rtkbase.guid.equals(guid))
					return rtkbase;
			}

		return null;
	}

	/**
	 * The first base in list order with an equal name is returned.
	 */
	public RTKBase findRTKBaseByName(String name) {

			if (name == null) {
				return null;
			}

			for (RTKBase rtkbase : (java.util.ArrayList<RTKBase>) _rtkbases) {
				if (rtkbase.name.equals(name)) {
					return rtkbase;
				}
			}

		return null;
	}

	/**
	 * Map lookup; returns points and trajectories alike.
	 */
	public SurveyObject findSurveyPoint (String name) {

		// check input parameters
		if (_points == null)
			return null;
		if (name == null)
			return null;
		if (_point_names == null)
			return null;

			SurveyObject point = (SurveyObject)_point_names.get(name);

		return point;

	}

	/**
	 * Linear scan of _points; a null filename never matches because equals(null) is false.
	 */
	public SurveyObject findSurveyPointByHybridRTKFilename(String filename) {
	
		SurveyObject point;
		for(int idx = 0; idx < _points.size(); idx++) {
			point = (SurveyObject)_points.get(idx);
			if(point != null && point.hybridRTKFilename != null && point.hybridRTKFilename.equals(filename))
				return point;
		}
		
		return null;
	}
	/**
	 * Map lookup keyed by the name the point was stored or last renamed under.
	 */
	public TSPoint findTSPoint(String name) {

		// check input parameters
		if (_ts_points == null)
			return null;
		if (name == null)
			return null;

			TSPoint point = (TSPoint) _ts_point_names.get(name);

		return point;
	}

	/**
	 * Only TSStation entries are checked, and all three axis differences must be under 0.0001 in
	 * the coordinate's own units. Example: a station at n=100.00005, e=200, h=10 matches a query
	 * of (100, 200, 10), since 0.00005 < 0.0001; the first match in list order is returned.
	 */
	public TSStation findTSStationByCoordinate(double north, double east,
											   double alt) {

			for (TSPoint point : (java.util.ArrayList<TSPoint>) _ts_points) {
				if (point instanceof TSStation) {
					TSStation station = (TSStation) point;
					double tolerance = 0.0001;

					double dist_north = Math.abs(station.coordinate.n() - north);
					double dist_east = Math.abs(station.coordinate.e() - east);
					double dist_height = Math
							.abs(station.coordinate.h() - alt);
					if (dist_north < tolerance
							&& dist_east < tolerance
							&& dist_height < tolerance)
						return station;
				}
			}

		return null;
	}

	public java.util.ArrayList getCodes() {

		// Created on demand so the caller never gets null, even after setCodes(null).
		_featurecodes = (_featurecodes == null)?new java.util.ArrayList():_featurecodes;
		return _featurecodes;
	}

	public java.util.ArrayList getComplexObjects() {

		return _complex_objects;
	}

	/**
	 * Recreates list and map together so storeDesignPointToMemory and the map lookups find both
	 * present; the live list is returned.
	 */
	public java.util.ArrayList getDesignPoints() {

			if (_design_points == null) {
				_design_points = new java.util.ArrayList();
				_design_point_names = new java.util.HashMap();
			}
			return _design_points;
	}

	public com.eldenia.utils.map.Boundary getJobBoundary() {
		return _boundary;
	}

	/**
	 * Returns a new array of the map's values in HashMap order, not sorted by count or date; null
	 * only when the map is null.
	 */
	public DescriptionInfo[] getLastDescriptions() {

			if (_last_descriptions == null)
				return null;
			return (DescriptionInfo[])(_last_descriptions.values().toArray(new DescriptionInfo[0]));

	}

	/**
	 * One name per prefix, the one with the highest number, in HashMap order.
	 */
	public String[] getLastNames() {

			if (_last_names == null)
				return null;
			return (String[])(_last_names.values().toArray(new String[0]));

	}

	// return overall number of survey, design and TS points and complex objects
	// in the specified layer
	public int getNumberObjectsInLayer(long layerid) {

		// Each of the four lists is counted on its own. Example: two survey points and one polygon
		// with layer id 5 give 3.
		int counter = 0;
		for (int i = 0; i < _points.size(); i++) {
			if (((SurveyObject) _points.get(i)).layerid == layerid)
				counter++;
		}
		for (int i = 0; i < _design_points.size(); i++) {
			if (((DesignPoint) _design_points.get(i)).layerid == layerid)
				counter++;
		}
		for (int i = 0; i < _ts_points.size(); i++) {
			if (((TSPoint) _ts_points.get(i)).layerid == layerid)
				counter++;
		}
		for (int i = 0; i < _complex_objects.size(); i++) {
			if (((VSComplexObject) _complex_objects.get(i)).getLayerId() == layerid)
				counter++;
		}
		return counter;
	}

	/**
	 * Builds a new list of CO_POINT_LIST objects; null, not empty, when _complex_objects is null.
	 */
	public java.util.ArrayList getPointLists() {

		if (_complex_objects == null)
			return null;
		java.util.ArrayList ret = new java.util.ArrayList();
		VSComplexObject co;
			for (int i = 0; i < _complex_objects.size(); i++) {
				co = (VSComplexObject) _complex_objects.get(i);
				if (co.type == VSComplexObject.ComplexObjectType.CO_POINT_LIST)
					ret.add(co);
			}

		return ret;
	}

	/**
	 * Same as getPointLists but keeps polylines and polygons.
	 */
	public java.util.ArrayList getPolylinesPolygons() {

		if (_complex_objects == null)
			return null;
		java.util.ArrayList ret = new java.util.ArrayList();
		VSComplexObject co;
			for (int i = 0; i < _complex_objects.size(); i++) {
				co = (VSComplexObject) _complex_objects.get(i);
				if (co.type == VSComplexObject.ComplexObjectType.CO_POLYLINE
						|| co.type == VSComplexObject.ComplexObjectType.CO_POLYGON)
					ret.add(co);
			}

		return ret;
	}

	public java.util.ArrayList getRTKBases() {
		return _rtkbases;
	}

	/**
	 * Recreates list and map together when the list was set to null; returns the live list.
	 */
	public java.util.ArrayList getSurveyPoints() {

		if (_points == null) {
			_points = new java.util.ArrayList();
			_point_names = new java.util.HashMap();
		}
		return _points;
	}

	public java.util.ArrayList getTSPoints() {

		if (_ts_points == null) {
			_ts_points = new java.util.ArrayList();
			_ts_point_names = new java.util.HashMap();
		}
		return _ts_points;
	}

	public com.eldenia.utils.map.Boundary getTSPointsBoundary() {
		return _ts_boundary;
	}

	/**
	 * Stops at the first point list found.
	 */
	public boolean hasPointLists() {

		if (_complex_objects == null)
			return false;
		VSComplexObject co;
			for (int i = 0; i < _complex_objects.size(); i++) {
				co = (VSComplexObject) _complex_objects.get(i);
				if (co.type == VSComplexObject.ComplexObjectType.CO_POINT_LIST)
					return true;
			}

		return false;
	}

	/**
	 * Reads Descriptions.txt from the settings folder as UTF-8; each trimmed, non-blank line is
	 * counted as a description, so a line that appears twice gets a count bump. A missing file
	 * leaves the tallies untouched, and an IOException is printed rather than thrown.
	 */
	public void loadDefaultDescriptions() {

		// add some default descriptions if needed
		java.io.File jrs_dir_file = FileFunctions.getSettingsFolder();
		java.io.File desc_file = new java.io.File(jrs_dir_file, "Descriptions.txt");
		if (!desc_file.exists())
			return;

		// just load it to list
		try {
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(FileFunctions.newFileInputStream(desc_file), "UTF8"));
			String tmp;
			while ((tmp = reader.readLine()) != null) {
				tmp = tmp.trim();
				if (tmp.length() > 0) {
					// add row to last descriptions
					updateLastDescriptions(tmp);
				}
			}
			reader.close();
		}
		catch(java.io.IOException io_err) {
			io_err.printStackTrace();
		}


	}

	/**
	 * Stores the reference as given; nothing is indexed by name for codes.
	 */
	public void setCodes(java.util.ArrayList codes) {

			_featurecodes = codes;

	}

	public void setComplexObjects(java.util.ArrayList co) {

			_complex_objects = co;

	}

	/**
	 * Rebuilds the name map from the new list; for duplicate names the later point in list order
	 * owns the map entry.
	 */
	public void setDesignPoints(java.util.ArrayList dp) {

			_design_points = dp;
			// fill the HashMap
			_design_point_names = new java.util.HashMap();
			for (DesignPoint point : (java.util.ArrayList<DesignPoint>) _design_points) {
				_design_point_names.put(point.name, point);
			}

	}

	public void setJobBoundary(com.eldenia.utils.map.Boundary _boundary) {
		this._boundary = _boundary;
	}

	public void setRTKBases(java.util.ArrayList rtkbases) {
			_rtkbases = rtkbases;
	}

	/**
	 * Replaces the list and rebuilds everything derived from it: the name map, the boundary and
	 * the name and description tallies. Unlike storeSurveyPointToMemory it does not ask _job to
	 * save the boundary. _last_point_name is reset to "1" and ends as the last plain point in list
	 * order, while _last_trajectory_name is not reset and keeps its old value when the list holds
	 * no trajectory.
	 */
	public void setSurveyPoints(java.util.ArrayList points) {

			_points = points;
			// fill the last names, last descriptions
			// clear points boundary
			_point_names = new java.util.HashMap();
			_boundary = new com.eldenia.utils.map.Boundary();
			_last_point_name = "1";
			for (SurveyObject point : (java.util.ArrayList<SurveyObject>) _points) {
				_point_names.put(point.name, point);
				updateLastNames(point.name);
				updateLastDescriptions(point.description);
				if (point.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
					SurveyPoint kk = (SurveyPoint) point;
					com.eldenia.cs.Coordinate coord = kk.getCoordinateClone();
					// toWGS84 works on the Coordinate passed and reports success; only on success
					// are its lat, lon and alt added to the boundary.
					if (com.eldenia.cws.ConvertAndFormat.getInstance().toWGS84(coord)) {
						_boundary.addPoint(coord.lat(), coord.lon(), coord.alt());
					}
					_last_point_name = point.name;
				}
				else if (point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
					SurveyTrajectory st = (SurveyTrajectory) point;
					updateLastDescriptions(point.description);
					for (int j = 0; j < st.getVertexCount(); j++) {
						com.eldenia.cs.Coordinate coord = st.getVertex(j).getCoordinateLatLon();
						// Vertices without a lat/lon coordinate are skipped, not counted in the
						// boundary.
						if (coord == null)
							continue;
						if (com.eldenia.cws.ConvertAndFormat.getInstance().toWGS84(coord))
							_boundary.addPoint(coord.lat(), coord.lon(), coord.alt());
					}
					_last_trajectory_name = point.name;
				}
			}



	}

	public void setTSPoints(java.util.ArrayList tsp) {

			// Accepts null: the map and boundary are still rebuilt empty, and getTSPoints or
			// storeTSPointToMemory later create a new list.
			_ts_points = tsp;
			_ts_boundary = new com.eldenia.utils.map.Boundary();
			// fill the HashMap
			_ts_point_names = new java.util.HashMap();
			if (tsp != null) {
				com.eldenia.cs.Coordinate spoint_wgs84 = null;
				com.eldenia.cws.ConvertAndFormat convertFmt = com.eldenia.cws.ConvertAndFormat.getInstance();
				for (TSPoint point : (java.util.ArrayList<TSPoint>) tsp) {

					spoint_wgs84 = point.getCoordinateClone();
					if (convertFmt.toWGS84(spoint_wgs84)) {
						_ts_boundary.addPoint(spoint_wgs84.lat(),
								spoint_wgs84.lon(), spoint_wgs84.alt());
					}

					_ts_point_names.put(point.name, point);
				}
			}

	}

	public void setTSPointsBoundary(com.eldenia.utils.map.Boundary _ts_boundary) {
		this._ts_boundary = _ts_boundary;
	}

	public boolean storeCoGoToMemory(CoGoData cogo) {
		return true;
	}

	public boolean storeCodeToMemory(FeatureCode code) {
		if(code == null || code.name == null)
			return false;

			// If a code with this name exists, the passed object is dropped and only the stored
			// one's usage count and date change; true is returned either way, so the caller cannot
			// tell an add from a usage bump.
			_featurecodes = (_featurecodes == null)?new java.util.ArrayList():_featurecodes;
			// if a code with this name exists, just increment its usage
			for (FeatureCode _code : (java.util.ArrayList<FeatureCode>) _featurecodes) {
				if (_code.name.equals(code.name)) {
					_code.lastUsageCount++;
					_code.lastUsageDate = new java.util.Date();
					return true;
				}
			}
			_featurecodes.add(code);

		return true;
	}

	public boolean storeComplexObjectToMemory(VSComplexObject co) {

		if(co == null)
			return false;

			// Appended without checking for an existing object with the same dbid.
			_complex_objects.add(co);

		return true;
	}

	/**
	 * A point with no coordinate is rejected. A second point with an existing name is added to the
	 * list too, and the map then points at the newer one.
	 */
	public boolean storeDesignPointToMemory(DesignPoint dp) {

		if (dp == null || dp.getCoordinate() == null) {
			return false;
		}

			if (_design_points == null) {
				_design_points = new java.util.ArrayList();
				_design_point_names = new java.util.HashMap();
			}
			_design_points.add(dp);
			// fill name/point map
			_design_point_names.put(dp.name, dp);

		return true;
	}

	public boolean storeIntermediatePointToMemory(SurveyObject so) {

		if (so == null)
			return false;

		return true;
	}

	public boolean storeMediaToMemory(MediaFileInfo m) {

		_medias.add(m);

		return true;
	}

	public boolean storeRTKBaseToMemory(RTKBase rtkbase) {

		// A base without a GUID gets one built from its latitude, longitude and altitude, so
		// findRTKBaseByGUID and vbrtkPreparePoints can match it.
		if (rtkbase.guid == null)
			rtkbase.guid = new BaseGUID(rtkbase.latitude, rtkbase.longitude, rtkbase.altitude);

			_rtkbases.add(rtkbase);

		return true;
	}

	/**
	 * Rejects points without a position and trajectories without a vertex list, then appends and
	 * indexes the object, updates the last name of its kind and the description tally, and widens
	 * the boundary. Unlike setSurveyPoints it does not feed _last_names.
	 */
	public boolean storeSurveyPointToMemory(SurveyObject so) {
		if(so == null)
			return false;

			if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				if (((SurveyPoint) so).position == null)
					return false;
			}
			else if (so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
				if (((SurveyTrajectory) so).getImmutableVertexes() == null)
					return false;
			}

			// add new object to points
			if (_points == null) {
				_points = new java.util.ArrayList();
				_point_names = new java.util.HashMap();
			}
			_points.add(so);
			// fill name/point map
			_point_names.put(so.name, so);
			// update last_pointname
			if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				_last_point_name = so.name;
			}
			else if (so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
				_last_trajectory_name = so.name;
			}
			// update last descriptions
			if (so.description != null)
				updateLastDescriptions(so.description);

			// update boundary, save it if it changed
			boolean dirty = false;
			// dirty becomes true only when addPoint reports that the boundary changed, so
			// saveJobBoundary runs at most once per call even for a long trajectory.
			if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				Coordinate spoint_wgs84 = null;

				if (((SurveyPoint) so).position != null) 
					spoint_wgs84 = ((SurveyPoint)(so)).position.getCoordinateLatLon();
				
				if (spoint_wgs84 != null) {
					if (com.eldenia.cws.ConvertAndFormat.getInstance().toWGS84(spoint_wgs84))
						dirty = _boundary.addPoint(spoint_wgs84.lat(),
								spoint_wgs84.lon(), spoint_wgs84.alt());
				}
			} else if (so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
				SurveyTrajectory points = (SurveyTrajectory) so;
				Coordinate spoint_wgs84;
				// Any vertex that widens the boundary sets dirty. Example: of three vertices only
				// the second lies outside the boundary; dirty ends true and the boundary is saved
				// once.
				for (GPSEpoch point : points.getImmutableVertexes()) {
					spoint_wgs84 = (point != null) ? point.getCoordinateLatLon()
							: null;
					if (spoint_wgs84 == null)
						continue;
					if (com.eldenia.cws.ConvertAndFormat.getInstance().toWGS84(spoint_wgs84)) {
						if (_boundary.addPoint(spoint_wgs84.lat(),
								spoint_wgs84.lon(), spoint_wgs84.alt()))
							dirty = true;
					}
				}
			}
			if (dirty)
				_job.saveJobBoundary();

		return true;
	}

	/**
	 * Appends, widens the TS boundary when the WGS84 conversion succeeds and indexes the name; a
	 * duplicate name repoints the map entry to this point.
	 */
	public boolean storeTSPointToMemory(TSPoint tsp) {

		if(tsp == null)
			return false;

			if (_ts_points == null) {
				_ts_points = new java.util.ArrayList();
				_ts_point_names = new java.util.HashMap();
			}
			_ts_points.add(tsp);

			// update boundary
			com.eldenia.cs.Coordinate coord = tsp.getCoordinateClone();
			com.eldenia.cws.ConvertAndFormat convertFmt = com.eldenia.cws.ConvertAndFormat.getInstance();
			if (convertFmt.toWGS84(coord)) {
				_ts_boundary.addPoint(coord.lat(), coord.lon(), coord.alt());
			}
			// fill name/point map
			_ts_point_names.put(tsp.name, tsp);

		return true;
	}

	/**
	 * Closes the trajectory opened by storeTrajectoryStartToMemory; it is already in _points, so
	 * only the open marker is cleared. Returns false when none is open.
	 */
	public boolean storeTrajectoryEndToMemory() {

			if (_last_trajectory == null)
				return false;
			_last_trajectory_name = _last_trajectory.name;
			_last_trajectory = null;

		return true;
	}

	public boolean storeTrajectoryEpochToMemory(GPSEpoch epoch) {

		if (epoch == null)
			return false;

		return true;
	}

	/**
	 * The trajectory is added to _points and the map at once, so it can be found while still being
	 * recorded; no vertex check or boundary update is done here, unlike storeSurveyPointToMemory.
	 * A second start before an end replaces _last_trajectory.
	 */
	public boolean storeTrajectoryStartToMemory(SurveyTrajectory st) {

		if(st == null)
			return false;

			if (_points == null) {
				_points = new java.util.ArrayList();
				_point_names = new java.util.HashMap();
			}
			_points.add(st);
			// fill name/point map
			_point_names.put(st.name, st);
			// update last descriptions
			if (st.description != null)
				updateLastDescriptions(st.description);
			_last_trajectory = st;
			_last_trajectory_name = _last_trajectory.name;

		return true;
	}

	/**
	 * Replaces the first code named oldname with the new object; the old object's usage count is
	 * not carried over.
	 */
	public boolean updateCodeInMemory(String oldname, FeatureCode code) {

			for (int i = 0; i < _featurecodes.size(); i++) {
				if (((FeatureCode) (_featurecodes.get(i))).name.equals(oldname)) {
					_featurecodes.set(i, code);
					return true;
				}
			}
		return false;
	}

	/**
	 * Bumps the count and date on the object held in the list, so later getCodes callers see the
	 * change.
	 */
	public boolean updateCodeUsageToMemory(String name) {

			FeatureCode searched_code = findCode(name);
			if (searched_code == null)
				return false;
			searched_code.lastUsageCount++;
			searched_code.lastUsageDate = new java.util.Date();
		return true;
	}

	/**
	 * Ids of 0 or below are rejected, entries without a dbid are skipped, and the first entry with
	 * this dbid is replaced by co; co's own dbid is not compared.
	 */
	public boolean updateComplexObjectInMemory(long id, VSComplexObject co) {

		if(_complex_objects == null || co == null || id <= 0)
			return false;

			VSComplexObject _co;
			for (int i = 0; i < _complex_objects.size(); i++) {
				_co = (VSComplexObject) _complex_objects.get(i);
				if (_co == null || _co.dbid == 0L)
					continue;

				if (_co.dbid == id) {
					_complex_objects.set(i, co);
					return true;
				}
			}

		return false;
	}

	/**
	 * A rename onto a name held by a point with a different dbid is refused. Example: renaming "A"
	 * to "B" while "B" belongs to dbid 7 and dp.dbid is 3 returns false with nothing changed;
	 * renaming a point to its own name passes because the dbids match.
	 */
	public boolean updateDesignPointInMemory(String oldname, DesignPoint dp) {

		if (_design_points == null || oldname == null || dp == null)
			return false;

			DesignPoint searched_dp = (DesignPoint) _design_point_names.get(oldname);
			if (searched_dp == null)
				return false;

			// check if new name is in the map and is not current dp
			DesignPoint exists_dp = (DesignPoint) _design_point_names.get(dp.name);
			if (exists_dp != null && exists_dp.dbid != dp.dbid)
				return false;

			_design_point_names.remove(oldname);
			_design_point_names.put(dp.name, dp);

			for (int i = 0; i < _design_points.size(); i++) {
				DesignPoint check_dp = (DesignPoint) _design_points.get(i);
				if (check_dp == null || check_dp.name == null)
					continue;
				if (check_dp.name.equals(oldname)) {
					_design_points.set(i, dp);
					return true;
				}
			}


		return false;
	}

	/**
	 * Null and empty texts are ignored. A new text gets a DescriptionInfo from its constructor; a
	 * repeat increments count and sets date to now.
	 */
	public void updateLastDescriptions(String last_descr_value) {

		if (last_descr_value == null)
			return;
		if (last_descr_value.length() == 0)
			return;
		if (_last_descriptions == null)
			_last_descriptions = new java.util.HashMap();
		DescriptionInfo di = (DescriptionInfo) _last_descriptions.get(last_descr_value);
		if (di == null) {
			di = new DescriptionInfo(last_descr_value);
			_last_descriptions.put(last_descr_value, di);
		}
		else {
			di.count++;
			di.date = new java.util.Date();
		}

	}

	/**
	 * NameGenerator splits the name into prefix and number, and per prefix only the name with the
	 * highest number is kept. Example: if "P9" is stored for prefix P and a name with prefix P and
	 * number 12 arrives, it replaces "P9"; a later number 5 is ignored. With nothing stored the
	 * current number counts as 0, so a name whose number is 0 is not recorded.
	 */
	public void updateLastNames(String last_name_value) {

		if (last_name_value == null)
			return;

		String last_name_prefix = com.eldenia.utils.NameGenerator.extractNamePrefix(last_name_value);
		String last_name_number = com.eldenia.utils.NameGenerator.extractNameNumber(last_name_value);
		if (last_name_prefix == null || last_name_number == null)
			return;

		// Unlike updateLastDescriptions, a null map is not recreated; the name is simply not
		// recorded.
		if (_last_names == null) {
			return;
		}
		String curr_last_name = (String) _last_names.get(last_name_prefix);
		String curr_last_name_number = "0";
		if (curr_last_name != null && curr_last_name.length() > 0)
			curr_last_name_number = com.eldenia.utils.NameGenerator.extractNameNumber(curr_last_name);

		int n_last_name_number = 0;
		int n_curr_last_name_number = 0;

		// A number part that Integer.parseInt rejects, such as one too long for an int, leaves the
		// stored name unchanged.
		try {
			if (last_name_number.length() > 0) {
				n_last_name_number = Integer.parseInt(last_name_number);
				if (curr_last_name_number != null && curr_last_name_number.length() > 0) {
					n_curr_last_name_number = Integer.parseInt(curr_last_name_number);
				}
				if (n_last_name_number > n_curr_last_name_number) {
					if (curr_last_name != null && _last_names.containsKey(last_name_prefix))
						_last_names.remove(last_name_prefix);
					_last_names.put(last_name_prefix, last_name_value);
				}
			}
		}
		catch (NumberFormatException nfe) {
			return;
		}

	}

	/**
	 * Copies the layer's visible flag onto every survey, design and TS point in that layer;
	 * complex objects receive the whole Layer through setLayer instead.
	 */
	public void updatePointsVisibilityForLayer(Layer layer) {

		if (layer == null || layer.dbid <= 0) {
			return;
		}

			for (int i = 0; i < _points.size(); i++) {
				SurveyObject so = (SurveyObject) _points.get(i);
				if (so.layerid == layer.dbid)
					so.visible = layer.visible;
			}

			for (int i = 0; i < _design_points.size(); i++) {
				DesignPoint dp = (DesignPoint) _design_points.get(i);
				if (dp.layerid == layer.dbid)
					dp.visible = layer.visible;
			}

			for (int i = 0; i < _ts_points.size(); i++) {
				TSPoint tsp = (TSPoint) _ts_points.get(i);
				if (tsp.layerid == layer.dbid)
					tsp.visible = layer.visible;
			}

			for (int i = 0; i < _complex_objects.size(); i++) {
				VSComplexObject co = (VSComplexObject) _complex_objects.get(i);
				if (co.getLayerId() == layer.dbid)
					co.setLayer(layer);
			}

	}

	/**
	 * Entries with a null name or another dbid are skipped; the first match is replaced by
	 * newbase.
	 */
	public boolean updateRTKBaseInMemory(long rtkbase_dbid, RTKBase newbase) {

		if (_rtkbases == null || rtkbase_dbid <= 0 || newbase == null)
			return false;

			RTKBase basecheck = null;
			for (int i = 0; i < _rtkbases.size(); i++) {
				basecheck = (RTKBase) _rtkbases.get(i);
				if (basecheck == null || basecheck.name == null
						|| basecheck.dbid != rtkbase_dbid)
					continue;
				_rtkbases.set(i, newbase);
				return true;
			}

		return false;

	}

	/**
	 * Unlike the design and TS updates, the list keeps its existing object: cloneToSurveyObject is
	 * called on it with the new data, and the map is re-keyed to that stored object, not to so. A
	 * rename onto a name held by another dbid is refused, and the map changes only when the old
	 * name is found in the list.
	 */
	public boolean updateSurveyPointInMemory(String oldname, SurveyObject so) {

		if (_points == null || oldname == null || so == null)
			return false;

			 SurveyObject searched_so = (SurveyObject) _point_names.get(oldname);
			if (searched_so == null)
				return false;

			// check if new name is in the map and is not current so
			SurveyObject exists_so = (SurveyObject) _point_names.get(so.name);
			if (exists_so != null && exists_so.dbid != so.dbid)
				return false;

			for (int i = 0; i < _points.size(); i++) {
				SurveyObject check_so = (SurveyObject) _points.get(i);
				if (check_so == null || check_so.name == null)
					continue;

				if (check_so.name.equals(oldname)) {
					if (check_so instanceof SurveyPoint)
						((SurveyPoint) check_so).cloneToSurveyObject((SurveyPoint) so);
					else if (check_so instanceof SurveyTrajectory)
						((SurveyTrajectory) check_so)
								.cloneToSurveyObject((SurveyTrajectory) so);
					// re-index the object under its new name
					if (!oldname.equals(so.name)) {
						_point_names.remove(oldname);
						_point_names.put(so.name, check_so);
					}
					return true;
				}
			}

		return false;

	}

	public boolean updateSurveyTrajectoryInMemory(String oldname,
			SurveyTrajectory st) {
		// Trajectories share the point list and map, so the point update handles them.
		return updateSurveyPointInMemory(oldname, st);
	}

	public boolean updateTSPointInMemory(String oldname, TSPoint tsp) {

		if (_ts_points == null || oldname == null || tsp == null)
			return false;

			// The map is re-keyed before the list scan; the list entry named oldname is then
			// replaced by the new object itself.
			TSPoint searched_tsp = (TSPoint) _ts_point_names.get(oldname);
			if (searched_tsp == null)
				return false;
			_ts_point_names.remove(oldname);
			_ts_point_names.put(tsp.name, tsp);

			for (int i = 0; i < _ts_points.size(); i++) {
				TSPoint check_tsp = (TSPoint) _ts_points.get(i);
				if (check_tsp == null || check_tsp.name == null)
					continue;
				if (check_tsp.name.equals(oldname)) {
					_ts_points.set(i, tsp);
					return true;
				}
			}


		return false;
	}

	public boolean updateTrajectoryRTKBaseInMemory(SurveyTrajectory st,
			RTKBase newbase) {

		if (st == null)
			return false;

			// The base is assigned even when newbase is null, yet the result is then false.
			st.base = newbase;

		return (newbase != null) ? true : false;
	}

	/**
	 * Collects survey objects whose base carries an equal GUID, in list order; a null guid gives
	 * an empty list, never null.
	 */
	public java.util.ArrayList vbrtkPreparePoints(BaseGUID guid) {

		java.util.ArrayList vbrtkPoints = new java.util.ArrayList();

		if (guid == null)
			return vbrtkPoints;

			for (SurveyObject so : (java.util.ArrayList<SurveyObject>) _points) {
				if (so.base != null && so.base.guid != null
						&& so.base.guid.equals(guid)) {
					vbrtkPoints.add(so);
				}
			}

		return vbrtkPoints;
	}
}
