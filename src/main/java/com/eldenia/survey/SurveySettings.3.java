package com.eldenia.survey;

import android.content.Context;
import android.hardware.GeomagneticField;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.list.ListItem;
import java.util.ArrayList;
import java.util.List;

public class SurveySettings
{
  static public enum TrajectoryFilterMethod { BY_DISTANCE, BY_TIME };

  public TrajectoryFilterMethod _trajectoryFilterMethod = TrajectoryFilterMethod.BY_DISTANCE;
  /**
   * Milliseconds since the epoch. Zero lets the first time-filtered epoch through.
   */
  public long                   _trajectoryLastTime     = 0;

  static public enum StakeoutPointMethod { EXISTING_POINT, ENTERED_COORDINATES };

  public StakeoutPointMethod _stakeoutPointMethod = StakeoutPointMethod.EXISTING_POINT;

  static public enum StakeoutLineMethod { TWO_POINTS, POINT_AND_AZIMUTH, ARC2_PC_PT, ARC2_PC_R, ARC3, ALIGNMENET };

  public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;

  static public enum StakeoutLineHeightComputationMethod { INTERPOLATION, P1, P2, AVERAGE };

  public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;

  public double _target_line_distance = 0.0;
  public double _target_line_azimuth  = 0.0;
  public double _target_line_slope    = 0.0;

  public SelectedPoint _target_line1      = null;
  public SelectedPoint _target_line2      = null;
  public boolean       _hasOffsets        = true;
  public double        _target_line_along = 0.0;
  public double        _target_line_accross = 0.0;
  public double        _target_line_step = 1.0;
  public String        _target_line_name_prefix = "";
  public boolean       _target_line_station_naming = true; // true -station naming,  false - point naming

  public SelectedPoint _target_arc3_1 = null;
  public SelectedPoint _target_arc3_2 = null;
  public SelectedPoint _target_arc3_3 = null;

  public SelectedPoint _target_arc2_pc = null;
  public SelectedPoint _target_arc2_pt = null;

  static public enum AzimuthType { MAGNETIC, GEODETIC };
    
  public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;

  public CourseSource _stakeoutCourseSource = CourseSource.COMPASS;

  public double  _longDistanceDTT;
  public boolean _isMultiRTKMode;
  public int     _minimalNumberOfRTKEngines;
  public boolean _isAveragMode;
  public boolean _isAveraging;
  
  /**
   * Replaces both averagers, so any averaged epochs and courses are discarded.
   */
  public void createNewAverager()
  {
    _averager       = new EpochAverager();
    _courseAverager = new CourseAverager();
  }

  static public enum SurveyButton
  {
    OFF,
    POINT,
    TRAJECTORY,
    OFFSET_OFF_LINE,
    OFFSET_ALONG_LINE,
    OFFSET_INTERSECTION,
    OFFSET_TRAVERSE,
    OFFSET_PERPENDICULAR,
    OFFSET_AVERAGE,
    FAST_TRAJECTORY,
    STAKEOUT_POINT,
    STAKEOUT_LINE,
    STAKEOUT_SURFACE
  };

  static public enum EpochFilter
  {
    FIXED_ONLY,
    FLOAT_DGPS,
    ALL
  };

  public SurveyButton _surveyButton;
  public EpochFilter  _useEpochs;

  public float _trajectoryLengthFilter;
  public float _trajectoryTimeFilter;

  public Coordinate _previousTrajectoryVertex;  

  public ArrayList _codes;
  public ArrayList _descriptions;

  /**
   * Returns true only when the code was not known and was added. Null or empty codes return false
   * without touching _pointCode. Codes are read lazily on first use.
   */
  public boolean checkAndAddCode(String code)
  {
    if(code == null || code.length() == 0)
      return false;

    if(_codes == null)
      _codes = readCodes();

    if(_codes == null)
      return false;

    // Only the part before the first comma is kept as the code
    if(code.indexOf(",") != -1)
    {
      code.substring(code.indexOf(",") + 1);
      code = code.substring(0, code.indexOf(","));
    }

    int index = -1;

    for(int i = 0; i < _codes.size(); i++)
    {
      if(code.equals((String)_codes.get(i)))
      {
        index = i;
        break;
      }
    }

    if(index == -1)
    {
      _codes.add(code);
      savePreviousCode();
    }

    // The point code is set even when the code was already known.
    getInstance()._pointCode = code;

    return index == -1;
  }

  /**
   * Unlike codes, empty descriptions are stored too. Returns true only for a newly added
   * description.
   */
  public boolean checkAndAddDescription(String description)
  {
    if(_descriptions == null)
      _descriptions = readPreviousDescriptions();

    if(_descriptions == null)
      return false;

    int index = -1;

    for(int i = 0; i < _descriptions.size(); i++)
    {
      if(description.equals((String)_descriptions.get(i)))
      {
        index = i;
        break;
      }
    }

    if(index == -1)
    {
      _descriptions.add(description);
      savePreviousDescriptions();
    }

    getInstance()._pointDescription = description;

    return index == -1;
  }

  public Coordinate _stakeoutAutoMagnetCoordinate;
  /**
   * Searches only the cached _nearestPoints. Returns null when the cache is empty or when no point
   * converts to grid. The coordinate passed in must already be in grid.
   */
  public SelectedPoint findNearestPointTargetAuto(Coordinate coordinate)
  {
    if(_nearestPoints == null)
      return null;

    double nearestDistance = 0;
    SelectedPoint targetPoint = null;
    ConvertAndFormat convert = ConvertAndFormat.getInstance();

    for(int i = 0; i < _nearestPoints.size(); i++)
    {
      SelectedPoint selectedPoint = (SelectedPoint)_nearestPoints.get(i);
      if(selectedPoint == null || selectedPoint.getCooordinate() == null)
        continue;

      Coordinate coordinateClone = selectedPoint.getCooordinate();

      if (convert.toCWSGrid(coordinateClone))
      {
        double dx = coordinateClone.n() - coordinate.n();
        double dy = coordinateClone.e() - coordinate.e();
        double distance = Math.sqrt(dx * dx + dy * dy);

        // Seeding from the first candidate is needed because nearestDistance starts at 0. On equal
        // distances the earlier point wins.
        if (distance < nearestDistance || targetPoint == null)
        {
          nearestDistance = distance;
          targetPoint     = selectedPoint;
        }
      }
    }

    return targetPoint;
  }

  /**
   * Acts on the singleton rather than this. Clearing _nearestPoints makes
   * findNearestPointTargetAuto return null until the list is rebuilt.
   */
  public void dropMagnetCoordinates()
  {
    SurveySettings settings = SurveySettings.getInstance();

    settings._stakeoutAutoMagnetCoordinate      = Coordinate.WGS84Coordinate(0.0, 0.0, 0.0);
    settings._nearestPoints = null;
  }

  public EpochAverager      _averager;
  public CourseAverager     _courseAverager;

  /**
   * Returns null when the epoch is accepted, otherwise the key of the rejection ringtone. The
   * checks run in order, and the first one that fails decides the key. A null epoch gets the
   * solution-type key.
   */
  public String checkEpoch(GPSEpoch gpsEpoch, double distance)
  {
    if(gpsEpoch == null)
      return "General.rejectEpochBySolutionTypeRingtone";

    isStakeout();

    // At or beyond _longDistanceDTT the long-distance solution check is used. The engine-count,
    // HRMS, VRMS and PDOP checks are skipped there, but the height and tilt checks still apply.
    boolean isLongDistance = distance >= _longDistanceDTT;

    boolean solutionTypeOk    = true;
    boolean multiRTKCountIsOk = true;

    if (isLongDistance)
    {
      solutionTypeOk = isEpochOkBySolutionTypeLongDistanceStakeout(gpsEpoch.solution_type);
    } else
    {
      solutionTypeOk = isEpochOkBySolutionType(gpsEpoch.solution_type);

      if (gpsEpoch.solution_type == 4 && _isMultiRTKMode && _useEpochs == SurveySettings.EpochFilter.FIXED_ONLY && gpsEpoch.numberOfRTKEngines < _minimalNumberOfRTKEngines)
      {
        multiRTKCountIsOk = false;
      }
    }

    if (!solutionTypeOk || !multiRTKCountIsOk)
    {
      // A solution-type failure is reported before an engine-count failure. A second key is used
      // when the filter is looser than FIXED_ONLY.
      if (!solutionTypeOk)
      {
        if (SurveyDebug.shouldWriteSurveyDebug())
          SurveyDebug.writeSurveyDebug("epoch rejected by solution type.");

        if (_useEpochs != SurveySettings.EpochFilter.FIXED_ONLY)
          return "General.rejectEpochBySolutionType2Ringtone";

        return "General.rejectEpochBySolutionTypeRingtone";
      }

      if(!multiRTKCountIsOk)
      {
        if (SurveyDebug.shouldWriteSurveyDebug())
          SurveyDebug.writeSurveyDebug("epoch rejected by min rtk engines");

        return "General.rejectEpochByMultiRTKRingtone";
      }
    }

    if (distance < _longDistanceDTT)
    {
      if(!isEpochOkByHRMS(gpsEpoch.rms_h))
        return "General.rejectEpochByHRMSRingtone";

      if(!isEpochOkByVRMS(gpsEpoch.rms_v))
        return "General.rejectEpochByVRMSRingtone";

      if(!isEpochOkByPDOP(gpsEpoch.hdop,gpsEpoch.vdop))
        return "General.rejectEpochByPDOPRingtone";
    }

    {
      Coordinate coordinate = gpsEpoch.getCoordinate();
      // An epoch without a coordinate counts as failing the height filter.
      boolean    goodHeight = coordinate != null ? isEpochOkByHeightFilter(coordinate.alt()) : false;

      if(!goodHeight)
        return "General.rejectEpochByHeightFilterRingtone";
    }

    if (isRejectEpochsByLevel())
    {
      // Tilt rejects an epoch only when level rejection is on and the compass and levels are
      // available and calibrated.
      if ( isCompassAndLevelsAvailableAndCalibratedOK())
      {
        if (!isEpochOkByTilt(gpsEpoch))
        {
          if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("epoch rejected by tilt");

          return "General.rejectEpochByTiltRingtone";
        }
      }
    }

    if (_surveyButton == SurveyButton.TRAJECTORY)
    {
      if (_trajectoryFilterMethod == TrajectoryFilterMethod.BY_DISTANCE)
      {
        boolean isFarEnough = true;

        // A filter of zero or less switches distance filtering off, so isFarEnough stays true. The
        // vertex only moves when an epoch is accepted, so distance is measured from the last
        // accepted point, not the last epoch. With a 1.0 filter and a vertex at (0,0), an epoch at
        // (0.6,0.8) is exactly 1.0 away and is rejected.
        if(_trajectoryLengthFilter > 0.000001)
        {
          ConvertAndFormat convert = ConvertAndFormat.getInstance();
          Coordinate point         = gpsEpoch.getCoordinate();

          convert.toCWSGrid(point);

          if (_previousTrajectoryVertex != null)
          {
            double dx = _previousTrajectoryVertex.n() - point.n();
            double dy = _previousTrajectoryVertex.e() - point.e();

            isFarEnough = Math.sqrt(dx * dx + dy * dy) > _trajectoryLengthFilter;

            if(isFarEnough)
              _previousTrajectoryVertex = point;
          }
          else
          {
            _previousTrajectoryVertex = point;
          }
        }
        if(!isFarEnough)
          return "General.rejectEpochByDistanceRingtone";
      }
      else if(_trajectoryFilterMethod == TrajectoryFilterMethod.BY_TIME)
      {
        // The time filter is set in seconds and compared in milliseconds. With a 2.5 s filter, an
        // epoch 1800 ms after the last accepted one is rejected. That rejection reuses the
        // distance ringtone key, and only accepted epochs move _trajectoryLastTime forward.
        if(System.currentTimeMillis() - _trajectoryLastTime < _trajectoryTimeFilter * 1000.0f)
          return "General.rejectEpochByDistanceRingtone";
        else
          _trajectoryLastTime = System.currentTimeMillis();
      }
    }

    return null;
  }

  public String _jobName;

  /**
   * Stakeout targets and line parameters reset only on the first call or when the job name
   * changes, and are then saved. Azimuth type, course source and averaging settings are kept.
   */
  public void checkIsNewJob(String jobName, Context context)
  {
    if(_jobName == null || !_jobName.equals(jobName))
    {
      _target                      = null;
      _target_point                = null;
      _stakeoutPointMethod         = StakeoutPointMethod.EXISTING_POINT;
      _stakeoutLineMethod          = StakeoutLineMethod.TWO_POINTS;
      _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
      _target_line_distance        = 0.0;
      _target_line_azimuth         = 0.0;
      _target_line_slope           = 0.0;
      _target_line1 = null;
      _target_line2 = null;

      _target_arc2_pc = null;
      _target_arc2_pt = null;

      _target_arc3_1 = null;
      _target_arc3_2 = null;
      _target_arc3_3 = null;

      _hasOffsets = true;

      _target_line_along = 0.0;
      _target_line_accross = 0.0;
      _target_line_step = 1.0;
      _target_line_name_prefix = "";
      _target_line_station_naming = true;

      saveSettings(context);
    }
  }

  public SelectedPoint _target;
  public SelectedPoint _target_point;

  /**
   * Conversion works on a clone, so the coordinate passed in is left as it was. A null coordinate
   * becomes an empty Coordinate.
   */
  public void fillSelectedPointData(SelectedPoint selectedPoint, ListItem item, Coordinate coordinate)
  {
    ConvertAndFormat convert = ConvertAndFormat.getInstance();

    selectedPoint.name = item.getName();

    Coordinate pt = coordinate;

    if(pt != null)
    {
      pt = pt.clone();

      convert.toCWSGrid(pt);
    }
    else
      pt = new Coordinate();

    selectedPoint.setCooordinate(pt);

    selectedPoint.description = item.getComment();
    selectedPoint.code        = item.getCode();
  }

  /**
   * The data source follows the current target and defaults to DESIGN. Points that already have a
   * stakeout record are skipped. Returns null when no point can be converted to grid.
   */
  public SelectedPoint findNearestPointTarget(Coordinate coordinate)
  {
    SelectedPoint targetPoint = new SelectedPoint();

    JobDB                  jobDB          = JobDB.getInstance();
    SelectPointDataSource.DataSourceType sourceType     = _target == null || _target.dataSource == null ? SelectPointDataSource.DataSourceType.DESIGN : _target.dataSource.type;
    String                 strSourceType  = SelectPointDataSource.typeToString(sourceType);
    SelectPointDataSource  pointDataSource = new SelectPointDataSource(strSourceType, sourceType);

    targetPoint.dataSource = pointDataSource;


    List          list       = getPointsForStakeout();
    if(list == null)
      return null;

    double        nearestDistance = 0;
    ConvertAndFormat convert            = ConvertAndFormat.getInstance();

    ListItem      selectedItem = null;
    Coordinate    coord        = null;

    for(int i = 0; i < list.size(); i++)
    {
      ListItem item = (ListItem)list.get(i);
      if(item == null)
        continue;

      StakeoutInfo stakeoutInfo = null;

      if(sourceType == SelectPointDataSource.DataSourceType.SURVEY)
        stakeoutInfo = jobDB.findStakeoutForSurveyPoint(item.getName());
      else
      if(sourceType == SelectPointDataSource.DataSourceType.DESIGN)
      {
        stakeoutInfo = jobDB.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, item.getName());
      }
      else
      if(sourceType == SelectPointDataSource.DataSourceType.TS)
      {
        stakeoutInfo = jobDB.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, item.getName());
      }

      if(stakeoutInfo != null)
        continue;

      if (item.getCoordinateClone() != null)
      {
        Coordinate coordinateClone = item.getCoordinateClone();

        if (convert.toCWSGrid(coordinateClone))
        {
          double dx = coordinateClone.n() - coordinate.n();
          double dy = coordinateClone.e() - coordinate.e();
          double distance = Math.sqrt(dx * dx + dy * dy);

          // Seeding from the first candidate is needed because nearestDistance starts at 0. On
          // equal distances the earlier item wins.
          if (distance < nearestDistance || selectedItem == null)
          {
            nearestDistance = distance;
            selectedItem    = item;
            coord           = coordinateClone;
          }
        }
      }
    }

    if(selectedItem == null || coord == null)
      return null;

    fillSelectedPointData(targetPoint, selectedItem, coord);

    return targetPoint;
  }

  public Coordinate _ts_station_position_cws = null;

  public double computeCourseDeg(GPSEpoch gpsEpoch)
  {
    SurveySettings surveySettings = SurveySettings.getInstance();
    double         course         = Double.NaN;

    if(gpsEpoch != null)
    {
      // This switches on the ordinal, not the constant. Ordinal 0, or any ordinal outside 1 to 3,
      // leaves the course NaN, so reordering CourseSource changes which source is read.
      switch(surveySettings._stakeoutCourseSource.ordinal())
      {
        case 1:
          course = gpsEpoch.getCourseDegReceiverCompass();
          break;

        case 2:
          course = gpsEpoch.getCourseDegReceiverVelocity();

          if (Double.isNaN(course))
            course = gpsEpoch.getCourseDegReceiverCompass();

          break;

        case 3:
          course = gpsEpoch.getCourseDegController();
          break;

        default:
          break;
        }

        if (Double.isNaN(course) && (gpsEpoch instanceof TSEpoch))
        {
          TSEpoch ts = (TSEpoch)gpsEpoch;
          if(ts.hasNEH && surveySettings._ts_station_position_cws != null)
          {
            Coordinate pos = ts.getCoordinate();
            double dn = pos.n() - surveySettings._ts_station_position_cws.n();
            double de = pos.e() - surveySettings._ts_station_position_cws.e();
            // Azimuth from the station to the measured point, clockwise from north: de=10, dn=0
            // gives 90 degrees.
            course = DEG2RAD.Rad2Deg(Math.atan2(de,dn));
          }
        }
    }
    if(!Double.isNaN(course))
    {
      if (surveySettings._stakeoutAzimuthType == AzimuthType.MAGNETIC && ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS)
      {
        // The geomagnetic field is built once, from the first epoch's position and the current
        // time, and is then reused. Later epochs never recompute the declination.
        if (_gf == null)
        {
          Coordinate coordinate = gpsEpoch.getCoordinate();

          if (coordinate != null)
          {
            if (ConvertAndFormat.getInstance().toWGS84(coordinate))
              _gf = new GeomagneticField((float) coordinate.lat(), (float)coordinate.lon(), (float)coordinate.alt(), System.currentTimeMillis());
          }
        }

        if (_gf != null)
          course += _gf.getDeclination();
      }

      // In averaging mode the returned course is the averager's result. New courses are fed in
      // only while _isAveraging is set.
      if(_isAveragMode)
      {
        if(_isAveraging)
          _courseAverager.average(course);

        course = _courseAverager.getResultCourse();
      }

      // Wraps the course into 0 to 360. For example, -30 becomes 330 and 370 becomes 10. A course
      // of exactly 360 is left as it is, and NaN skips this block and is returned unchanged.
      while(course < 0.0)
        course += 360.0;

      while(course > 360.0)
        course -= 360.0;
    }

    return course;
  }

  public GeomagneticField _gf;

  public Coordinate computePointOnArc(Coordinate p1, double radius, Coordinate p2)
  {
    // The angle is _target_line_along times 2π divided by radius, added to the direction from p1
    // to p2. The point is placed radius plus _target_line_accross from p1. With radius 100 and
    // across 5, it lies 105 from p1.
    double a = _target_line_along * 2 * Math.PI / radius;
    Coordinate p3 = p1.clone();
    p3.setN(p2.n());
    a += Math.atan2(p2.e() - p1.e(), p2.n() - p1.n());

    double north = (radius + _target_line_accross)* Math.cos(a);
    double east  = (radius + _target_line_accross)* Math.sin(a);

    Coordinate p4 = p1.clone();

    p4.setN(p1.n() + north);
    p4.setE(p1.e() + east);

    return p4;
  }

  public ArrayList _nearestPoints;

  /**
   * Collects points within 50 grid units, skipping already staked-out SURVEY and DESIGN points.
   * Returns an empty list, never null.
   */
  public ArrayList findNearestPoints(Coordinate coordinate)
  {
    ArrayList targetPoints = new ArrayList();

    List list = getPointsForStakeout();
    if(list == null)
      return targetPoints;

    JobDB                  jobDB = JobDB.getInstance();

    SelectPointDataSource.DataSourceType sourceType     = _target == null || _target.dataSource == null ? SelectPointDataSource.DataSourceType.DESIGN : _target.dataSource.type;
    String                 strSourceType  = SelectPointDataSource.typeToString(sourceType);
    SelectPointDataSource  pointDataSource = new SelectPointDataSource(strSourceType, sourceType);

    ConvertAndFormat  convert = ConvertAndFormat.getInstance();

    for(int i = 0; i < list.size(); i++)
    {
      ListItem item = (ListItem)list.get(i);
      if(item == null)
        continue;

      StakeoutInfo stakeoutInfo = null;

      if(sourceType == SelectPointDataSource.DataSourceType.SURVEY)
        stakeoutInfo = jobDB.findStakeoutForSurveyPoint(item.getName());

      else if(sourceType == SelectPointDataSource.DataSourceType.DESIGN)
      {
        stakeoutInfo = jobDB.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, item.getName());
      }

      if(stakeoutInfo != null)
        continue;

      if (item.getCoordinateClone() != null)
      {
        Coordinate coordinateClone = item.getCoordinateClone();

        if (convert.toCWSGrid(coordinateClone))
        {
          double dx = coordinateClone.n() - coordinate.n();
          double dy = coordinateClone.e() - coordinate.e();
          double distance = Math.sqrt(dx * dx + dy * dy);

          if (distance < 50)
          {
            SelectedPoint selectedPoint = new SelectedPoint();
            selectedPoint.dataSource = pointDataSource;

            fillSelectedPointData(selectedPoint, item, coordinateClone);
            targetPoints.add(selectedPoint);
          }
        }
      }
    }

    // Too many candidates: keep only the points within 25 units
    if(targetPoints.size() > 100)
    {
      for(int i = 0; i < targetPoints.size(); i++)
      {
        Coordinate coordinateClone = ((SelectedPoint)targetPoints.get(i)).getCooordinate();

        double dx = coordinateClone.n() - coordinate.n();
        double dy = coordinateClone.e() - coordinate.e();

        double distance = Math.sqrt(dx * dx + dy * dy);
        if(distance > 25)
        {
          // Steps back after removal so the element shifted into slot i is still checked.
          targetPoints.remove(i);
          i--;
        }
      }
    }
    return targetPoints;
  }
}
