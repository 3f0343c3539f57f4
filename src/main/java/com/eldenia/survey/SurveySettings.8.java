package com.eldenia.survey;

import android.content.Context;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.list.ListItem;
import java.util.ArrayList;
import java.util.Iterator;

public class SurveySettings {
	public enum StakeoutLineMethod {TWO_POINTS, POINT_AND_AZIMUTH, ARC2_PC_PT, ARC2_PC_R, ARC3,ALIGNMENET};
	public enum StakeoutLineHeightComputationMethod {INTERPOLATION, P1, P2, AVERAGE};
	public StakeoutLineMethod 		_stakeoutLineMethod=StakeoutLineMethod.TWO_POINTS;
	public StakeoutLineHeightComputationMethod		_stakeoutLineHeightComputationMethod=StakeoutLineHeightComputationMethod.INTERPOLATION;
	
	public double _target_line_distance=0,_target_line_azimuth=0,_target_line_slope=0;
	public SelectedPoint _target_line1=null, _target_line2=null;
	public double _target_line_along=0, _target_line_accross=0;
	
	public enum NorthType {NORTH_UP, COURSE_UP, SUN_UP};
	public NorthType	_stakeoutOrientation=NorthType.NORTH_UP;

	public AzimuthType	_stakeoutAzimuthType=AzimuthType.GEODETIC;

	public CourseSource	_stakeoutCourseSource=CourseSource.COMPASS;

	public boolean 	_isAudioStakeoutEnabled=false;
	public boolean 	_isConfirmPointSurvey = false;
	public boolean 	_isConfirmPointStakeout = true;
	
	/**
	 * Builds the second line point for POINT_AND_AZIMUTH from the first point,
	 * _target_line_azimuth in degrees, _target_line_distance and _target_line_slope in percent. It
	 * does nothing for other methods or when the first point or its coordinate is null.
	 */
	public void setPointAndAzimuthT2()
	{
		if (_stakeoutLineMethod!=StakeoutLineMethod.POINT_AND_AZIMUTH ||
				_target_line1==null ||
				_target_line1.getCooordinate()==null){
			return;
		}
		
		double len=_target_line_distance;
		// Any distance not above 1, including 0, negatives and NaN, falls back to 100, so the
		// azimuth still yields a usable direction.
		if (!(len>1))len=100;
		
		double az=DEG2RAD.Deg2Rad(_target_line_azimuth);
		
		SelectedPoint ts=new SelectedPoint();
		ts.name=_target_line1.name+"_T";
		
		// The grid conversion is applied to the clone, not to the coordinate held by
		// _target_line1, and the offsets below are added in that grid.
		Coordinate cws= _target_line1.getCooordinate().clone();
		
		ConvertAndFormat cf=ConvertAndFormat.getInstance();
		cf.toCWSGrid(cws);

		// North uses cos and east uses sin, so the azimuth is clockwise from north. For example,
		// 90° with length 100 leaves n unchanged and adds 100 to e. A slope of 2 adds 100*2/100 =
		// 2 to h.
		double n=cws.n()+Math.cos(az)*len;
		double e=cws.e() +Math.sin(az)*len;
		double h=cws.h()+len*(_target_line_slope/100.0);
		
		ts.setCooordinate(new Coordinate(cws.csid, n, e, h));
		
		_target_line2=ts;
	}
	
	/**
	 * Names the target before checking the line points. If either point or its coordinate is null,
	 * the target keeps its previous coordinate under the new name.
	 */
	public final void setLineTargetBySettings()
	{
		if (_target==null)
			_target = new SelectedPoint();

		String name = targetLineNameBySettings();
		_target.name = name;
		
		// The second point is regenerated before the null check, so POINT_AND_AZIMUTH only needs
		// _target_line1 to be set.
		if (_stakeoutLineMethod==StakeoutLineMethod.POINT_AND_AZIMUTH)
			setPointAndAzimuthT2();
		
		if(_target_line1==null || _target_line2==null || 
				_target_line1.getCooordinate()==null ||
				_target_line2.getCooordinate()==null)
			return;
		
		// _target gets its own coordinate, starting from the first point, before it is handed to
		// OffsetTask as the last argument.
		_target.setCooordinate(_target_line1.getCooordinate().clone());
		StakeoutMath.OffsetTask(_target_line1.getCooordinate(),_target_line2.getCooordinate(), _target_line_along, _target_line_accross, _target.getCooordinate());
		
		// INTERPOLATION has no branch here, so it keeps the height left by OffsetTask. The other
		// methods overwrite only h.
		if (_stakeoutLineHeightComputationMethod==StakeoutLineHeightComputationMethod.P1)
			_target.getCooordinate().setH(_target_line1.getCooordinate().h());
		else if (_stakeoutLineHeightComputationMethod==StakeoutLineHeightComputationMethod.P2)
			_target.getCooordinate().setH(_target_line2.getCooordinate().h());
		else if (_stakeoutLineHeightComputationMethod==StakeoutLineHeightComputationMethod.AVERAGE)
			_target.getCooordinate().setH((_target_line1.getCooordinate().h()+_target_line2.getCooordinate().h())/2.0);
	}
	
	public Coordinate _ts_station_position_cws=null;
	public TSStakeoutType _ts_stakeout_type=TSStakeoutType.STAKEOUT_IN_CONTROLER;
	
	public boolean _isShowCompassLevels=false;
    public boolean _isRejectEpochsByLevels=false;
    public boolean _isShowV6Engines=false;
    
    public float _maximumCorrectedTiltAngle;
    public float _maximumUncorrectedTiltAngle;
    
    public IMUMode _useIMU;
    
	public enum ShowSatelliteVarians {ShowSatsTotal, ShowSatsWithPlus, ShowSatsWithMinus, ShowAllSystems};
    
    public boolean 	_isShowStakoutCoordinateTrail;
    
    public boolean _isSurveyingInStakeout;
    public StakeoutInfo	_stakedOut;	
	
	public enum StakeoutInfoDetails {ALL, ALONG_ACROSS_ONLY};
	public StakeoutInfoDetails	_stakeoutInfoDetails;
	
    public int 	_stakeoutInfoTextSize;
    public int 	_stakeoutInfoTextLabels;
	
	public int 	_offset_type;
	public boolean 	_is5HzMode, _verifyMode;
	public int		_verifyNumberOfEpochsInGroup, _verifyNumberOfGroups; 
	public double	_verifyGroupTolerance, _verifyTolerance;  
	public int		_verifyNumberOfEpochsToSkipBetweenGroups;
	public boolean _isLiftAndTiltMode;
	public boolean _isMultiRTKMode;
	public int 	_minimalNumberOfRTKEngines;
	public boolean _isDetectBaseMovement;
	public boolean _isDetectRoverMovement;
    public double _hybridRTKTime;
    public boolean _debugIMU;
	public boolean _imuAutoStop;
	public ShowSatelliteVarians	_showSatelliteVariant;
	
	public int _RTPKTime;
	public RTPKFixMode _RTPKFixMode;
	public boolean _isShowBatteryPercentage;
	
	public void setUseVerticalOffsetBase(){
		_antennaUseVerticalHeightOffset_base=true;
	}
	
	public void setMultiRTKMode(boolean isMultiRTK)
	{
		_isMultiRTKMode=isMultiRTK;
	}

	public void setTSStakeoutTypeIndex(int index)
	{
		// Only index 1 selects STAKEOUT_IN_TS. Every other value selects the controller.
		if (index == 1)
			_ts_stakeout_type = TSStakeoutType.STAKEOUT_IN_TS;
		else
			_ts_stakeout_type = TSStakeoutType.STAKEOUT_IN_CONTROLER;	

	}

	public void setTSSurveyMeasurementTypeIndex(int index)
	{
		// Index 2 selects coordinates only and 1 selects angles only. Every other value selects
		// both.
		if (index == 2)
		{
			_ts_measurement_type = TSSurveyMeasurementType.COORDINATES_ONLY;
		}
		else if (index == 1)
		{
			_ts_measurement_type = TSSurveyMeasurementType.ANGLES_ONLY;
		}
		else
		{
			_ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
		}
	}
	
	public enum SurveyButton {OFF, POINT, TRAJECTORY, OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR, OFFSET_AVERAGE, FAST_TRAJECTORY,STAKEOUT_POINT,STAKEOUT_LINE,STAKEOUT_SURFACE}

	public int 				_qgrid_method;
	public double			_qgrid_deltas_blh[], _qgrid_deltas_neh[];

	public SurveyButton 	_surveyButton;
	public float 			_trajectoryLengthFilter;

	public EpochFilter 	_useEpochs;
 	public boolean 		_isUseCompassLevelsReceiver;
	public boolean 		_isUseCompassLevelsController;
 	public boolean 		_isDoPositionCorrectionByLevels;
 	
 	public SelectedPoint _target;
	public double _FileLoggingRate;
	public int  _occupationTimePP;
	public int  _occupationTimeRTK;
	public double 			_rejectPDOP;
 	public double 			_rejectHRMS;
	public double 			_rejectVRMS;
	public String 			_fileName;
	public String 			_pointName;
	public ArrayList 		_receiverFiles;	

 	
 	public String styleName;

	public void setMaximumCorrectedTiltAngle(float angle) {
		_maximumCorrectedTiltAngle=angle;
	}
	
	public void setMaximumUncorrectedTiltAngle(float angle) {
		_maximumUncorrectedTiltAngle=angle;
	}

	public void setPointStakeoutMode()
	{
		_surveyButton=SurveyButton.STAKEOUT_POINT;
	}

	public void setSurfaceStakeoutMode()
	{
		_surveyButton=SurveyButton.STAKEOUT_SURFACE;
	}

	/**
	 * Matching ignores case. Null, empty or unknown names leave both _surveyButton and
	 * _offset_type unchanged. Non-offset buttons reset _offset_type to 0.
	 */
	public void setSurveyButtonAsString(String button)
	{
		if (button==null || button.length()==0)
			return;

		String name=button.toUpperCase();
		// Offset type: off line - 1, along line - 2, intersection - 3, traverse - 4, perpendicular - 5, average - 6
		if (name.equals("OFF")) { _surveyButton=SurveyButton.OFF; _offset_type=0; }
		else if (name.equals("POINT")) { _surveyButton=SurveyButton.POINT; _offset_type=0; }
		else if (name.equals("TRAJECTORY")) { _surveyButton=SurveyButton.TRAJECTORY; _offset_type=0; }
		else if (name.equals("OFFSET_OFF_LINE")) { _surveyButton=SurveyButton.OFFSET_OFF_LINE; _offset_type=1; }
		else if (name.equals("OFFSET_ALONG_LINE")) { _surveyButton=SurveyButton.OFFSET_ALONG_LINE; _offset_type=2; }
		else if (name.equals("OFFSET_INTERSECTION")) { _surveyButton=SurveyButton.OFFSET_INTERSECTION; _offset_type=3; }
		else if (name.equals("OFFSET_TRAVERSE")) { _surveyButton=SurveyButton.OFFSET_TRAVERSE; _offset_type=4; }
		else if (name.equals("OFFSET_PERPENDICULAR")) { _surveyButton=SurveyButton.OFFSET_PERPENDICULAR; _offset_type=5; }
		else if (name.equals("OFFSET_AVERAGE")) { _surveyButton=SurveyButton.OFFSET_AVERAGE; _offset_type=6; }
		else if (name.equals("FAST_TRAJECTORY")) { _surveyButton=SurveyButton.FAST_TRAJECTORY; _offset_type=0; }
		else if (name.equals("STAKEOUT_POINT")) { _surveyButton=SurveyButton.STAKEOUT_POINT; _offset_type=0; }
		else if (name.equals("STAKEOUT_LINE")) { _surveyButton=SurveyButton.STAKEOUT_LINE; _offset_type=0; }
		else if (name.equals("STAKEOUT_SURFACE")) { _surveyButton=SurveyButton.STAKEOUT_SURFACE; _offset_type=0; }
	}

	public void setStakeoutLineHeightComputationModeIndex(int index)
	{
		// Out-of-range indices keep the current method.
		switch(index)
		{
		case 0: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION; break;
		case 1: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.P1; break;
		case 2: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.P2; break;
		case 3: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.AVERAGE; break;
		default: break;
		}
	}

	public void setStakeoutOrientation(NorthType orientation)
	{
		_stakeoutOrientation = orientation;
	}
	
	/**
	 * Recording a staked-out point also marks that surveying happens inside stakeout.
	 */
	public void setStakedOut(StakeoutInfo info)
	{
		_stakedOut = info;
		_isSurveyingInStakeout=true;
	}

	public void setUseVolumeButtonToLockScreenTouch(boolean isYes) {
		_isLockScreenEnabled = isYes;
	}

	public void setStakeoutInfoDetails( StakeoutInfoDetails details)
	{
		_stakeoutInfoDetails = details;
	}

	public void setStakeoutInfoTextSize( int size)
	{
		_stakeoutInfoTextSize = size;
	}

	public void setStakeoutInfoTextLabels( int labels)
	{
		_stakeoutInfoTextLabels = labels;
	}

	public void setUseKeyboardForSurvey(boolean isKeyboardForSurvey) {
		_isUseKeyboardForSurvey=isKeyboardForSurvey;
	}

	public void setUseVoiceCommands(boolean useVoice) {
		_useVoiceCommands=useVoice;
	}

	public void setWriteEventsInNewFormat(boolean isWriteMandRinNewFormat) {
		_isWriteEventsInNewForm=isWriteMandRinNewFormat;
	}

	public void setUseBluetoothRemoteControl(boolean useBRC) {
		_isUseBluetoothRemoteControl=useBRC;
	}
		
	public boolean setUseEpochByPosition(int epochTypePosition) {
		EpochFilter epochType;
		switch (epochTypePosition) {
		case 0:
			epochType=EpochFilter.FIXED_ONLY;
			break;
		case 1:
			epochType=EpochFilter.FLOAT_DGPS;
			break;
		// default falls through to case 2, so any unknown position selects ALL. This method always
		// returns true.
		default:
		case 2:
			epochType=EpochFilter.ALL;
			break;
		}
		
		_useEpochs=epochType;
		return true;
	}

	public boolean setUseEpochForLongDistanceStakeoutByPosition(int epochTypePosition) {
		EpochFilter epochType;
		switch (epochTypePosition) {
		case 0:
			epochType=EpochFilter.FIXED_ONLY;
			break;
		case 1:
			epochType=EpochFilter.FLOAT_DGPS;
			break;
		// Same mapping as setUseEpochByPosition: unknown positions select ALL.
		default:
		case 2:
			epochType=EpochFilter.ALL;
			break;
		}
		
		_useEpochsForLongDistanceStakeout=epochType;
		return true;
	}

	public boolean setLoggingRateByPosition(int spinnPosition) {
		
		double newRate=getLoggingRateByPosition(spinnPosition);
		// A NaN rate marks a position with no rate. The current rate is then kept and false is
		// returned.
		if (!Double.isNaN(newRate)){
			_FileLoggingRate=newRate;
			return true;
		}
		return false;
	}

	public boolean setRTPKTimeByPosition(int spinnPosition) {
		
		int newTime=getRTPKTimeByPosition(spinnPosition);
		if (!Double.isNaN(newTime)){
			_RTPKTime=newTime;
			return true;
		}
		return false;
	}

	public boolean setOccupationPPTimeByPosition(int spinnPosition) {
		int PPK_OCCUPATION_TIMES[]=occupationTimesPP();

		// An out-of-range position keeps the current time and returns false.
		if (spinnPosition>=0 && spinnPosition<PPK_OCCUPATION_TIMES.length){
			_occupationTimePP=PPK_OCCUPATION_TIMES[spinnPosition];
			return true;
		}
		return false;
	}

	public boolean setOccupationRTKTimeByPosition(int spinnPosition) {
		int RTK_OCCUPATION_TIMES[]=occupationTimesRTK();
		if (spinnPosition>=0 && spinnPosition<RTK_OCCUPATION_TIMES.length){
			_occupationTimeRTK=RTK_OCCUPATION_TIMES[spinnPosition];
			return true;
		}

		return false;
	}
	
	/**
	 * Indices are 1-based. Index 0 and unknown values fall back to ShowSatsWithPlus.
	 */
	public void setShowSatelliteVariantIndex(int index) {
		ShowSatelliteVarians satVar;
		if (index==1)
			satVar=ShowSatelliteVarians.ShowSatsTotal;
		else if (index==2)
			satVar=ShowSatelliteVarians.ShowSatsWithPlus;
		else if (index==3)
			satVar=ShowSatelliteVarians.ShowSatsWithMinus;
		else if (index==4)
			satVar=ShowSatelliteVarians.ShowAllSystems;
		else
			satVar=ShowSatelliteVarians.ShowSatsWithPlus;

		_showSatelliteVariant = satVar;
	}

	public void setShowBetteryPercentage(boolean isShowBatteryPercentage) {
		_isShowBatteryPercentage=isShowBatteryPercentage;
	}
	
	public void setTrajectoryLengthFilter(double rejectEpochByTrajectoryLengthInM) {
		_trajectoryLengthFilter=(float) rejectEpochByTrajectoryLengthInM;
	}
	
	public void setRejectPDOPByPosition(int spinnPosition) {

		double rejectArray[]=rejectByPDOPValues();

		// Out-of-range positions leave the threshold unchanged.
		if (spinnPosition>=0 && spinnPosition<rejectArray.length)
			_rejectPDOP=rejectArray[spinnPosition];
	}
	
	public void setRejectHRMSByPosition(int spinnPosition) {

		double rejectArray[]=rejectByHRMSValues();
		if (spinnPosition>=0 && spinnPosition<rejectArray.length)
			_rejectHRMS=rejectArray[spinnPosition];
	}

	public void setRejectVRMSByPosition(int spinnPosition) {
		double rejectArray[]=rejectByVRMSValues();
		if (spinnPosition>=0 && spinnPosition<rejectArray.length)
			_rejectVRMS=rejectArray[spinnPosition];
	}

	public void setUseCompassAndLevelsFromReceiver(boolean isCheckedCompassAndLevelsReceiver) {
		_isUseCompassLevelsReceiver=isCheckedCompassAndLevelsReceiver;
	}
	
	public void setUseCompassAndLevelsFromController(boolean isCheckedCompassAndLevelsController){
		_isUseCompassLevelsController=isCheckedCompassAndLevelsController;
	}
	
	public void setShowCompassAndLevels(boolean isShowCompassLevels) {
		_isShowCompassLevels=isShowCompassLevels;
	}

	public void setRejectEpochsByLevels(boolean isRejectEpochsByLevelsToRemove) {
		_isRejectEpochsByLevels=isRejectEpochsByLevelsToRemove;
	}

	public void setShowV6Engines(boolean isShowV6Engines) {
		_isShowV6Engines=isShowV6Engines;
	}

	public void setShowStakeoutCoordinateTrail(boolean showTrail) {
		_isShowStakoutCoordinateTrail=showTrail;
	}

	/**
	 * Starts from the name of the newest listed file and steps through generateNextFileName until
	 * isReceiverFileExist says no. A null or empty list starts from "log2" and keeps the previous
	 * _receiverFiles.
	 */
	public void setReceiverFilesAndGenerateNextFileName(ArrayList receiverFiles) {
        String newFileName="log2";

		if (receiverFiles!=null && receiverFiles.size()>0){

            _receiverFiles=receiverFiles;
            ReceiverFileInfo newest = null;

            // pick the newest file
            for (Iterator iterator = receiverFiles.iterator(); iterator.hasNext();) {
                ReceiverFileInfo element = (ReceiverFileInfo) iterator.next();
                if (element==null)continue;
                // The comparison is strictly greater, so on equal filetime the earlier entry in
                // the list wins. Null entries are skipped.
                if (newest==null || element.filetime.compareTo(newest.filetime)>0)
                    newest = element;
            }

            newFileName=newest.filename;
		}
		

		while (isReceiverFileExist(newFileName)){
			newFileName=generateNextFileName(newFileName);
		}

		// The survey point name follows the log file name.
		_fileName=newFileName;
		_pointName=newFileName;
		
 	}

	/**
	 * A delta array is kept only if one of its first three components exceeds 1e-4 in magnitude.
	 * For example, {0, 0, 0.00005} is stored as null, meaning no shift. Non-null arrays need at
	 * least three elements.
	 */
	public void setQuickGrid(int i, double[] _deltas_neh, double[] _deltas_blh) {
		_qgrid_method=i;
		_qgrid_deltas_neh=null;
		_qgrid_deltas_blh=null;
		
		if (_deltas_neh!=null && 
			(Math.abs(_deltas_neh[0])>1e-4 ||
			 Math.abs(_deltas_neh[1])>1e-4 ||
			 Math.abs(_deltas_neh[2])>1e-4))
			_qgrid_deltas_neh=_deltas_neh;

		if (_deltas_blh!=null && 
				(Math.abs(_deltas_blh[0])>1e-4 ||
				 Math.abs(_deltas_blh[1])>1e-4 ||
				 Math.abs(_deltas_blh[2])>1e-4))
				_qgrid_deltas_blh=_deltas_blh;
	}
	
  	public Coordinate _qgrid_base;
	public void setQuickGridBase(Coordinate base){
		_qgrid_base=base;
	}
 	
	public SelectedPoint _qgrid_sp1, _qgrid_sp2;
 	public void setQuickGridSP1SP2(SelectedPoint sp1, SelectedPoint sp2){
 		_qgrid_sp1=sp1;_qgrid_sp2=sp2;
 	}
 	
 	/**
 	 * In TS mode, _target_line1 becomes the same object as _target, and the line ends at a fresh
 	 * "STATION" point at _ts_station_position_cws, which may be null.
 	 */
 	public void setTarget(SelectedPoint newTarget){
 		_target=newTarget;
 		if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
 		{
 	 		// in TS mode the line runs from the target to the station
 	 		_target_line1 = _target;
 	 		_target_line2=new SelectedPoint();
 	 		_target_line2.name="STATION";
 	 		_target_line2.setCooordinate(_ts_station_position_cws);
 		}
 	}
 	
	/**
	 * Does nothing for a null item. Database types that are not listed map to DESIGN. With no
	 * coordinate, the target gets a default Coordinate.
	 */
	public void setNextTarget(ListItem item, Coordinate cws1ss) 
	{
		if (item==null)
			return;
		SelectedPoint sp = new SelectedPoint();
		SelectPointDataSource.DataSourceType dst = SelectPointDataSource.DataSourceType.DESIGN;
		switch (item.getDbType())
		{
			case 1:
			case 6:
				dst = SelectPointDataSource.DataSourceType.SURVEY;
				break;
			case 3:
				dst = SelectPointDataSource.DataSourceType.CATALOG;
				break;
			case 4:
				dst = SelectPointDataSource.DataSourceType.TS;
				break;
			case 5:
				dst = SelectPointDataSource.DataSourceType.RTKBASE;
				break;
		}

		String source_name = SelectPointDataSource.typeToString(dst);
		// Catalog points are labelled with the current catalog name rather than the generic type
		// name.
		if (item instanceof CatalogPoint)
		{
	        source_name = Catalogs.getInstance().getCurrentCatalogName();
		}
        sp.dataSource = new SelectPointDataSource(source_name,dst);

		sp.selected = item.isSelected();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		sp.name=item.getName();

		Coordinate cws = null;
        if (cws1ss!=null)
        {
 			cws = cws1ss.clone();
        	cf.toCWSGrid(cws);
        }
        else
            cws=new Coordinate();

		sp.setCooordinate(cws);
		sp.description=item.getComment();
		sp.code=item.getCode();
		

		setTarget(sp);
	}

	/**
	 * Copies only the listed subset of settings. Targets, stakeout line setup, rejection
	 * thresholds, logging rate and file names keep their current values. The result is saved at
	 * the end.
	 */
	public void setSettingsFromSetting(SurveySettings settings, Context context) {
		styleName=settings.styleName;
		_occupationTimeRTK=settings._occupationTimeRTK;
		_useEpochs=settings._useEpochs;
		_trajectoryLengthFilter=settings._trajectoryLengthFilter;
		_isUseCompassLevelsReceiver=settings._isUseCompassLevelsReceiver;
		_isUseCompassLevelsController=settings._isUseCompassLevelsController;
		_isDoPositionCorrectionByLevels=settings._isDoPositionCorrectionByLevels;
		_isRejectEpochsByLevels=settings._isRejectEpochsByLevels;
		_maximumCorrectedTiltAngle=settings._maximumCorrectedTiltAngle;
		_maximumUncorrectedTiltAngle=settings._maximumUncorrectedTiltAngle;
		_isLiftAndTiltMode=settings._isLiftAndTiltMode;

		_stakeoutOrientation=settings._stakeoutOrientation;
		_stakeoutAzimuthType=settings._stakeoutAzimuthType;
		_stakeoutCourseSource=settings._stakeoutCourseSource;
		_isAudioStakeoutEnabled=settings._isAudioStakeoutEnabled;
		_isConfirmPointStakeout=settings._isConfirmPointStakeout;
		_isConfirmPointSurvey=settings._isConfirmPointSurvey;

		_is5HzMode=settings._is5HzMode;
		_verifyMode=settings._verifyMode;
		_verifyNumberOfEpochsInGroup=settings._verifyNumberOfEpochsInGroup;
		_verifyNumberOfGroups=settings._verifyNumberOfGroups;
		_verifyGroupTolerance=settings._verifyGroupTolerance;
		_verifyTolerance=settings._verifyTolerance;
		_verifyNumberOfEpochsToSkipBetweenGroups=settings._verifyNumberOfEpochsToSkipBetweenGroups;

		_isMultiRTKMode=settings._isMultiRTKMode;
		_minimalNumberOfRTKEngines=settings._minimalNumberOfRTKEngines;
		_isDetectBaseMovement=settings._isDetectBaseMovement;
		_isDetectRoverMovement=settings._isDetectRoverMovement;
		_hybridRTKTime=settings._hybridRTKTime;
		_useIMU=settings._useIMU;
		_debugIMU=settings._debugIMU;
		_imuAutoStop=settings._imuAutoStop;
		_RTPKTime=settings._RTPKTime;
		_RTPKFixMode=settings._RTPKFixMode;

		saveSettings(context);
	}

}
