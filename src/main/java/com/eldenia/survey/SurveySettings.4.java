package com.eldenia.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import androidx.preference.PreferenceManager;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.MapSettings;
import java.util.ArrayList;
import java.util.List;

public class SurveySettings {
	public ArrayList _additionalViewIndexes;
	public ArrayList _codes;
	public ArrayList _descriptions;
	public String[] _lastAntennas;
	public float _maximumCorrectedTiltAngle;
	public float _maximumUncorrectedTiltAngle;
	public double[] _qgrid_deltas_blh;
	public double[] _qgrid_deltas_neh;
	public StakeoutInfo _stakedOut;
	public SelectedPoint _target;
	public String _target_surface_name_prefix;
	public TSStakeoutType _ts_stakeout_type = TSStakeoutType.STAKEOUT_IN_CONTROLER;
	public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
	public double _target_line_along = 0.0;
	public double _target_line_step = 1.0;
	public NorthType _stakeoutOrientation = NorthType.NORTH_UP;
	public StakeoutInfoDetails _stakeoutInfoDetails;
	public NE_AlongAcross _dnde_alongacross;
	public int _stakeoutInfoTextSize;
	public int _stakeoutInfoTextLabels;
	public double _hybridRTKTime;
	public boolean _translucentControls;
	public ShowSatelliteVarians _showSatelliteVariant;
	public int _RTPKTime;
	public boolean _isShowBatteryPercentage;
	public int _qgrid_method;
	public SurveyButton _surveyButton;
	public String _pointName;
	public String _antennaID_base;
	public double _antennaHeight_base;
	public AntennaHeightType _antennaHeightType_base;
	public double _antennaVerticalHeightOffset_base;
	public boolean _antennaUseVerticalHeightOffset_base;
	public String _antennaID_rover;
	public double _antennaHeight_rover;
	public AntennaHeightType _antennaHeightType_rover;
	public double _antennaVerticalHeightOffset_rover;
	public boolean _antennaUseVerticalHeightOffset_rover;
	public double _FileLoggingRate;
	public int _occupationTimePP;
	public int _occupationTimeRTK;
	public double _rejectHRMS;
	public double _rejectVRMS;
	public double _rejectPDOP;
	public boolean _isDoPositionCorrectionByLevels;

	/**
	 * Finds the next target after _target in the same data source, skipping points that already
	 * have a stakeout record. With no target or no data source, it returns the first design point,
	 * or null when there are none. It returns null when the target name is not found or no later
	 * candidate remains.
	 */
	public SelectedPoint findNextPointTarget() {
		SelectedPoint result = new SelectedPoint();
		JobDB jdb = JobDB.getInstance();
		if (_target == null || _target.dataSource == null) {
			// search first design point
			List designPoints = jdb.getDesignPoints();
			if (designPoints.size() > 0) {
				DesignPoint point = (DesignPoint) designPoints.get(0);
				result.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
				fillSelectedPointData(result, point, point.getCoordinate());
				return result;
			}
			return null;
		}
		SelectPointDataSource ds = _target.dataSource;
		String targetName = _target.name;
		SelectPointDataSource.DataSourceType type = ds.type;
		result.dataSource = ds; // prepare result
		
		// try to find next not staked out
		if (type == SelectPointDataSource.DataSourceType.SURVEY) {
			List survObjects = jdb.getSurveyPoints();
			if (survObjects.size() > 0) {
				for (int i = 0; i < survObjects.size(); i++)
					if (((SurveyObject) survObjects.get(i)).objectType == SurveyObject.EObjectType.OBJECT_POINT && ((SurveyObject)survObjects.get(i)).name.equals(targetName)) { // found point - search for next survey point
						for (int j = i + 1; j < survObjects.size(); j++)
							if (survObjects.get(j) != null && ((SurveyObject) survObjects.get(j)).objectType == SurveyObject.EObjectType.OBJECT_POINT) {
								SurveyPoint point = (SurveyPoint) survObjects.get(j);
								StakeoutInfo info = jdb.findStakeoutForSurveyPoint(point.name);
								if (info == null) {
									// first survey point not staked out yet
									fillSelectedPointData(result, point, point.getCoordinate());
									return result;
								}
							}
					}
			}
			return null;
		} else if (type == SelectPointDataSource.DataSourceType.DESIGN) {
			List designPoints = jdb.getDesignPoints();
			if (designPoints == null || designPoints.size() == 0)
				return null;
			for (int i = 0; i < designPoints.size(); i++)
				if (((DesignPoint)designPoints.get(i)).name.equals(targetName))
					for (int j = i + 1; j < designPoints.size(); j++) {
						DesignPoint point = (DesignPoint) designPoints.get(j);
						// Null entries in the design list are skipped, not treated as the end of
						// the list.
						if (point == null)
							continue;
						StakeoutInfo info = jdb.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, point.name);
						if (info == null) {
							// first design point not staked out yet
							fillSelectedPointData(result, point, point.getCoordinate());
							return result;
						}
					}
			return null;
		} else if (type == SelectPointDataSource.DataSourceType.TS) {
			List tsPoints = jdb.getTSPoints();
			if (tsPoints.size() > 0) {
				for (int i = 0; i < tsPoints.size(); i++)
					if (((TSPoint)tsPoints.get(i)).name.equals(targetName)) // found point - search for next TS point
						for (int j = i + 1; j < tsPoints.size(); j++) {
							TSPoint point = (TSPoint) tsPoints.get(j);
							// Stations are skipped; only plain TS points can become the next
							// target.
							if (!(point instanceof TSStation)) {
								StakeoutInfo info = jdb.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, point.name);
								if (info == null) {
									// first TS point (not a station) not staked out yet
									fillSelectedPointData(result, point, point.getCoordinate());
									return result;
								}
							}
						}
			}
			return null;
		} else if (type == SelectPointDataSource.DataSourceType.CATALOG) {
			List arrayForStakeout = Catalogs.getInstance().getCatalogPoints();
			if (arrayForStakeout.size() > 0) {
				// The bound stops one short of the end so that get(i + 1) stays in range. When the
				// target is the last catalog point, there is no next one and the method returns
				// null.
				for (int i = 0; i < arrayForStakeout.size() - 1; i++)
					if (((CatalogPoint) arrayForStakeout.get(i)).name.equals(targetName)) {
						// Unlike the other sources, a catalog point is returned without checking
						// for a stakeout record.
						CatalogPoint catPoint = (CatalogPoint) arrayForStakeout.get(i + 1);
						fillSelectedPointData(result, catPoint, catPoint.getCoordinate());
						return result;
					}
			}
			return null;
		}
		return null;
	}
	public void fixDebugSurveyIntBoolean(Context context) {
	  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	  try {
		  // The value is read only to test its stored type. getBoolean throws ClassCastException
		  // when the key holds a value of another type.
		  sp.getBoolean("SurveySettings.DebugSurvey", false);
	  } catch (ClassCastException e) {
		  // this is error - we need to change the type
		  SharedPreferences.Editor editor = sp.edit();
		  // The key is overwritten with a boolean taken from SurveyDebug, so later boolean reads
		  // no longer throw.
		  editor.putBoolean("SurveySettings.DebugSurvey", SurveyDebug.shouldWriteSurveyDebug());
		  editor.commit();
	  }
	  // This runs on every call, whether or not the type was rewritten above.
	  SharedPreferences.Editor editor = sp.edit();
	  editor.remove("SurveySettings.DebugSurveyLevel");
	  editor.commit();
	}
	
	public void generateNextPointOrTrajectoryName() {
		JobDB job = JobDB.getInstance();
		boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
		String pointName = "";
		// && binds tighter than ||, so a null button or any button other than the two trajectory
		// kinds produces a point name.
		if (_surveyButton == null || _surveyButton != SurveyButton.TRAJECTORY && _surveyButton != SurveyButton.FAST_TRAJECTORY) // prepare point name
			if (isTS) {
				String prevSurveyPointName = job.getLastPointName();
				pointName = job.generateNextTSPointNameForAdd(prevSurveyPointName);
			} else {
				String prevSurveyPointName = job.getLastPointName();
				pointName = job.generateNextPointName(prevSurveyPointName);
			}
		else // trajectory
			if (isTS) {
				String prevSurveyPointName = job.getLastTrajectoryName();
				pointName = job.generateNextTSPointNameForAdd(prevSurveyPointName);
			} else {
				String prevSurveyPointName = job.getLastTrajectoryName();
				pointName = job.generateNextPointName(prevSurveyPointName);
			}
		// store
		_pointName = pointName;
	}
	public ArrayList getAdditionalViewIndexes() {
		return _additionalViewIndexes;
	}
	/**
	 * true selects the base antenna and false selects the rover, as in the other base/rover
	 * accessors.
	 */
	public boolean getAntenaUseVerticalHeightOffset(boolean base) {
		if (base)
			return _antennaUseVerticalHeightOffset_base;
		else
			return _antennaUseVerticalHeightOffset_rover;
	}
	/**
	 * Get vertical offset of antenna height from base or rover.
	 * Recognize flag whether offset is used and returns zero if offset is not used.
	 * If base equals to true then the base offset is returned otherwise rover's offset is returned 
	 * @param base true for the base antenna, false for the rover antenna
	 * @return the vertical offset, or zero if it is not used or not defined
	 */
	public double getAntenaVerticalHeightOffset(boolean base) {
		if (!getAntenaUseVerticalHeightOffset(base))
			return 0;
		double result = 0;
		if (base)
			result = _antennaVerticalHeightOffset_base;
		else
			result = _antennaVerticalHeightOffset_rover;
		// An offset that is used but stored as NaN is reported as 0.
		if (Double.isNaN(result))
			result = 0;
		return result;
	}
	public double getAntennaHeight(boolean isBase) {
		if (isBase)
			return _antennaHeight_base;
		else
			return _antennaHeight_rover;
	}
	public AntennaHeightType getAntennaHeightType(boolean b) {
		if (b)
			return this._antennaHeightType_base;
		else
			return this._antennaHeightType_rover;
	}
	public String getAntennaID(boolean base) {
		if (base)
			return _antennaID_base;
		else
			return _antennaID_rover;
	}
	public int getAntennaIDPosition(boolean base) {
		int pos;
		if (base)
			pos = findIndexForStringValue(_antennaID_base, antennaIDs());
		else
			pos = findIndexForStringValue(_antennaID_rover, antennaIDs());
		return pos;
	}
	public int getBackgroundColor() {
		MapSettings.getInstance();
		Integer background;
		if (ThemeUtils.isBlackTheme())
			background = Color.BLACK;
		else
			background = Color.WHITE;
		// Translucent controls override the theme color.
		if (_translucentControls)
			background =TRANSPARENT();
		return background;
	}
	public ArrayList getCodes() {
		// Codes are read once and cached. Later calls return the same list until _codes is
		// cleared.
		if (this._codes == null)
			_codes = readCodes();
		return _codes;
	}
	public NE_AlongAcross getDNDEAlongAccross() {
		return _dnde_alongacross;
	}
	public ArrayList getDescriptions() {
		// Descriptions are read once and cached, in the same way as codes.
		if (this._descriptions == null)
			_descriptions = readPreviousDescriptions();
		return _descriptions;
	}
	public boolean getDoPositionCorrectionByLevels() {
		return _isDoPositionCorrectionByLevels;
	}
	/**
	 * Returns the horizontal grid distance from the current epoch to the target. For example, dn 3
	 * and de 4 give 5. Height is ignored. It is 0 when there is no epoch, no coordinate, a failed
	 * grid conversion, or no target coordinate.
	 */
	public double getDtt(GPSEpoch current) {
	    double dtt = 0;
	    if (current == null)
	      dtt = 0;// not defined
		else { // try to compute
			SurveySettings ss = getInstance();
			if (current.isHasBLHCoordinate() || current.isHasNEHCoordinate()) {
				Coordinate tmpCoord = current.getCoordinate();
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				if (caf.toCWSGrid(tmpCoord)) {
					if (ss._target != null && ss._target.getCooordinate() != null) {
						// The target's coordinate is cloned and the clone is converted, not the
						// target's own coordinate object.
						Coordinate coord = ss._target.getCooordinate().clone();
						caf.toCWSGrid(coord);
						double dn = coord.n() - tmpCoord.n();
						double de = coord.e() - tmpCoord.e();
						dtt = Math.sqrt(dn*dn + de*de);
					}
				}
			}
	    }
		return dtt;
	}
	/**
	 * Get full height of antenna from APC. Compute if necessary from slant height based on parameter in antenna DB for specified antenna type. 
	 * @param isBase if true then it returns base antenna height otherwise it returns rover height  
	 * @return the full antenna height, or zero if it is not a number
	 */
	public double getFullAntennaHeightFromAPC(boolean isBase) {
		double antennaHeight;
		if (isBase)
			antennaHeight = _antennaHeight_base;
		else
			antennaHeight = _antennaHeight_rover;
		AntennaDB db = AntennaDB.getInstance();
		AntennaParameters parameter;
		if (isBase)
			parameter = db.getParametersForAntenna(_antennaID_base);
		else
			parameter = db.getParametersForAntenna(_antennaID_rover);
		boolean isSlant;
		if (isBase)
			isSlant = _antennaHeightType_base == AntennaHeightType.SLANT;
		else
			isSlant = _antennaHeightType_rover == AntennaHeightType.SLANT;
		double offset = getAntenaVerticalHeightOffset(isBase);
		if (isSlant) {
			if (parameter != null && parameter.isOKSlant(antennaHeight)) // can compute
				antennaHeight = parameter.computeFullHeightFromSlant(antennaHeight, offset);
		} else
			// vertical height
			if (parameter != null)
				antennaHeight = parameter.computeFullHeightFromVertical(antennaHeight, offset);
		// A NaN height from storage or from the computation is reported as 0.
		if (Double.isNaN(antennaHeight))
			antennaHeight = 0;
		return antennaHeight;
	}
	/**
	 * A position outside the table gives NaN, not an exception.
	 */
	public double getHybridRTKTimeByPosition(int pos) {
		double[] hybridRTKTimes = hybridRTKTimes();
		if (pos >=0 && pos < hybridRTKTimes.length) 
			return hybridRTKTimes[pos];
		return Double.NaN;
	}
	public int getHybridRTKTimePosition() {
		return findIndexForDoubleValue(_hybridRTKTime, hybridRTKTimes());
	}
	public String[] getLastAntennas() {
		return _lastAntennas;
	}
	public int getLogginRatePosition() {
		return findIndexForDoubleValue(_FileLoggingRate, loggingRates());
	}
	/**
	 * A position outside the table gives NaN.
	 */
	public double getLoggingRateByPosition(int pos) {
		double[] loggingRates = loggingRates();
		if (pos >=0 && pos < loggingRates.length) 
			return loggingRates[pos];
		return Double.NaN;
	}
	public double getMaximumCorrectedTiltAngle() {
		return _maximumCorrectedTiltAngle;
	}
	public double getMaximumUncorrectedTiltAngle() {
		return _maximumUncorrectedTiltAngle;
	}
	public String getNearestTargetName(Coordinate coord) {
		String targetName = "";
		if (isPointStakeout()) {
			SelectedPoint sp = findNearestPointTarget(coord);
			if (sp != null)
				targetName = sp.name;
		} else if (isLineStakeout()) {
			// The along value is advanced by one step just long enough to build the next line
			// name, then put back. For example, with along 10 and step 1, the name is built for 11
			// and along stays 10.
			double targetLineAlong = _target_line_along; // backup
			_target_line_along += _target_line_step; // try next value
			targetName = targetLineNameBySettings();
			_target_line_along = targetLineAlong; // restore original value
		} else if (isSurfaceStakeout()) {
			// A null prefix is treated as empty. coord must be non-null in this branch, because
			// its n and e form the name.
			String name = _target_surface_name_prefix;
			if (name == null)
				name = "";
			targetName = name + "N:" + coord.n() + "E:" + coord.e();
		}
		return targetName;
	}
	/**
	 * Unlike getNearestTargetName, surface stakeout has no next name here, so the result is empty.
	 */
	public String getNextTargetName() {
		String targetName = "";
		if (isPointStakeout()) {
			SelectedPoint sp = findNextPointTarget();
			if (sp != null)
				targetName = sp.name;
		} else if (isLineStakeout()) {
			// This uses the same temporary advance and restore of the along value as in
			// getNearestTargetName.
			double targetLineAlong = _target_line_along; // backup
			_target_line_along += _target_line_step; // try next value
			targetName = targetLineNameBySettings();
			_target_line_along = targetLineAlong; // restore original value
		}
		return targetName;
	}
	public int getOccupationTimePositionPP() {
		return findIndexForIntValue(_occupationTimePP, occupationTimesPP());
	}
	public int getOccupationTimePositionRTK() {
		return findIndexForIntValue(_occupationTimeRTK, occupationTimesRTK());
	}
	public List getPointsForStakeout() {
		JobDB jdb = JobDB.getInstance();
	    SelectPointDataSource.DataSourceType dataSource = SelectPointDataSource.DataSourceType.DESIGN;
	    // With no target or no data source, design points are listed.
	    if (_target != null && _target.dataSource != null)
	    	dataSource = _target.dataSource.type;
        ConvertAndFormat.getInstance();
        List points = null;
        if (dataSource == SelectPointDataSource.DataSourceType.SURVEY)
            points = jdb.getSurveyPoints();
        else if (dataSource == SelectPointDataSource.DataSourceType.DESIGN) {
            points = jdb.getDesignPoints();
        } else if (dataSource == SelectPointDataSource.DataSourceType.TS) {
            points = jdb.getTSPoints();
        } else if (dataSource == SelectPointDataSource.DataSourceType.RTKBASE) {
            points = jdb.getRTKBases();
        } else if (dataSource == SelectPointDataSource.DataSourceType.CATALOG) {
            points = Catalogs.getInstance().getCatalogPoints();
        } else
        	return null;
      return ListConverter.convertToListItemArrayList(points);
	}
	/**
	 * Each output array is filled only when the stored deltas exist and have the same length.
	 * Otherwise it is left untouched. neh and blh must be non-null.
	 */
	public void getQuickGridDeltas(double[] neh, double[] blh) {
		if (_qgrid_deltas_neh != null && _qgrid_deltas_neh.length == neh.length)
			for (int i = 0; i < neh.length; i++)
				neh[i] = _qgrid_deltas_neh[i];
		if (_qgrid_deltas_blh != null && _qgrid_deltas_blh.length == blh.length)
			for (int i = 0; i < blh.length; i++)
				blh[i] = _qgrid_deltas_blh[i];
	}
	public int getQuickGridMethod() {
		return _qgrid_method;
	}
	/**
	 * A position outside the table gives -1.
	 */
	public int getRTPKTimeByPosition(int pos) {
		int[] times = RTPKTimes();
		if (pos >=0 && pos < times.length) 
			return times[pos];
		return -1;
	}
	public int getRTPKTimePosition() {
		return findIndexForIntValue(_RTPKTime, RTPKTimes());
	}
	public double getRejectHRMS() {
		return _rejectHRMS;
	}
	/**
	 * Returns the index i where values[i] <= value < values[i+1]. For example, with values {1, 2,
	 * 5}, the value 2 gives 1. A value below the first entry, or at or above the last, gives 0.
	 */
	public int getRejectHRMSPosition() {
		double value = _rejectHRMS;
		double[] values = rejectByHRMSValues();
		for (int i = 0; i < values.length - 1; i++)
			if (value >= values[i] && value < values[i+1])
				return i;
		return 0;
	}
	public double getRejectPDOP() {
		return _rejectPDOP;
	}
	/**
	 * This uses the same half-open interval search as getRejectHRMSPosition, so out-of-range
	 * values map to 0.
	 */
	public int getRejectPDOPPosition() {
		double value = _rejectPDOP;
		double[] values = rejectByPDOPValues();
		for (int i = 0; i < values.length - 1; i++)
			if (value >= values[i] && value < values[i+1])
				return i;
		return 0;
	}
	public double getRejectVRMS() {
		return _rejectVRMS;
	}
	/**
	 * This uses the same half-open interval search as getRejectHRMSPosition, so out-of-range
	 * values map to 0.
	 */
	public int getRejectVRMSPosition() {
		double value = _rejectVRMS;
		double[] values = rejectByVRMSValues();
		for (int i = 0; i < values.length - 1; i++)
			if (value >= values[i] && value < values[i+1])
				return i;
		return 0;
	}
	public boolean getShowBatteryPercentage() {
		return _isShowBatteryPercentage;
	}
	/**
	 * @return 1:showSatsTatal, 2:ShowSatsWithPlus, 3:ShowSatsWithMinus, 4:other
	 */
	public int getShowSatelliteVariantIndex() {
		// A null variant and ShowAllSystems both give 4.
		int index = 4;
		if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsTotal)
			index = 1;
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithPlus)
			index = 2;
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithMinus)
			index = 3;
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowAllSystems)
			index = 4;
		return index;
	}
	public StakeoutInfo getStakedOut() {
		return _stakedOut;
	}
	public StakeoutInfoDetails getStakeoutInfoDetails() {
		return _stakeoutInfoDetails;
	}
	public int getStakeoutInfoTextLabels() {
		return _stakeoutInfoTextLabels;
	}
	public int getStakeoutInfoTextSize() {
		return _stakeoutInfoTextSize;
	}
	/**
	 * Ordinals 1 to 3 map to themselves; ordinal 0 and any higher ordinal give 0. A null method
	 * throws NullPointerException.
	 */
	public int getStakeoutLineHeightComputationModeIndex() {
		int result = 0;
		switch (_stakeoutLineHeightComputationMethod.ordinal()) {
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
			case 3:
				result = 3;
				break;
		}
		return result;
	}
	/**
	 * The modes are tested in this order, surface, then line, then point, so surface wins if more
	 * than one is set. It returns -1 when none is set.
	 */
	public int getStakeoutModeAsInt() {
		if (isSurfaceStakeout())
			return 2;
		if (isLineStakeout())
			return 1;
		if (isPointStakeout())
			return 0;
		return -1;
	}
	public NorthType getStakeoutOrientation() {
		return _stakeoutOrientation;
	}
	public String getSurveyButtonAsString() {
		// Switching on a null button throws NullPointerException.
		switch (_surveyButton) {
		case OFF:
			return "OFF";
		case POINT:
			return "POINT";
		case TRAJECTORY:
			return "TRAJECTORY";
		case OFFSET_OFF_LINE:
			return "OFFSET_OFF_LINE";
		case OFFSET_ALONG_LINE:
			return "OFFSET_ALONG_LINE";
		case OFFSET_INTERSECTION:
			return "OFFSET_INTERSECTION";
		case OFFSET_TRAVERSE:
			return "OFFSET_TRAVERSE";
		case OFFSET_PERPENDICULAR:
			return "OFFSET_PERPENDICULAR";
		case OFFSET_AVERAGE:
			return "OFFSET_AVERAGE";
		case FAST_TRAJECTORY:
			return "FAST_TRAJECTORY";
		case STAKEOUT_POINT:
			return "STAKEOUT_POINT";
		case STAKEOUT_LINE:
			return "STAKEOUT_LINE";
		case STAKEOUT_SURFACE:
			return "STAKEOUT_SURFACE";
		}
		// This is reached only for a constant that has no case above.
		return "OFF";
	}
	public int getTSStakeoutTypeIndex() {
		// Only STAKEOUT_IN_TS gives 1; STAKEOUT_IN_CONTROLER and null both give 0.
		return (_ts_stakeout_type == TSStakeoutType.STAKEOUT_IN_TS) ? 1 : 0;
	}
	public enum AntennaHeightType {
		VERTICAL, // vertical height
		/**
		 * Slant heights depend on an Antenna DB entry; without one, getFullAntennaHeightFromAPC
		 * returns the raw slant value.
		 */
		SLANT; // slant height; an entry in Antenna DB for this antenna is needed to compute the full height from APC
	};
	public enum NE_AlongAcross { dNdE, ALONG_ACROSS};
	public enum NorthType { NORTH_UP, COURSE_UP, SUN_UP};
	public enum SurveyButton { OFF, POINT, TRAJECTORY, OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR, OFFSET_AVERAGE, FAST_TRAJECTORY, STAKEOUT_POINT, STAKEOUT_LINE, STAKEOUT_SURFACE};
	public enum ShowSatelliteVarians { ShowSatsTotal, ShowSatsWithPlus, ShowSatsWithMinus, ShowAllSystems}
	public enum StakeoutInfoDetails { ALL, ALONG_ACROSS_ONLY};
	public enum TSStakeoutType { STAKEOUT_IN_TS, STAKEOUT_IN_CONTROLER }; 
}
