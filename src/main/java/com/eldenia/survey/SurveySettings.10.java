package com.eldenia.survey;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;

public class SurveySettings
{

	public double[] _qgrid_deltas_blh;
	public double[] _qgrid_deltas_neh;

	public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;
	
	public boolean _isScreenLocked;	

	public ShowSatelliteVarians _showSatelliteVariant;
	public boolean _isUseCompassLevelsReceiver;
	public boolean _isUseCompassLevelsController;

	public boolean _isDoPositionCorrectionByLevels;
	
	public SelectedPoint _target_line1 = null;
	public SelectedPoint _target_line2 = null;
	
	public boolean _hasOffsets = true;
	public double _target_line_along = 0;
	public double _target_line_accross = 0;

	public enum EpochFilter
	{
		FIXED_ONLY,
		FLOAT_DGPS,
		ALL
	};

	public enum SurveyType
	{
		OFF,
		STATIC,
		TRAJECTORY,
		STOP_AND_GO,
		RTK,
		BASE_RTK,
		REMOTE_TS
	};

	public enum TrajectoryFilterMethod
	{
		BY_DISTANCE,
		BY_TIME
	};

	public enum SurveyButton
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





	public enum DuplicatePointStrategy
	{
		STOP,
		REWRITE,
		AVERAGE,
		COMPARE
	};

	public enum AntennaHeightType
	{
		VERTICAL,
		SLANT
	};

	public enum ShowSatelliteVarians
	{
		ShowSatsTotal,
		ShowSatsWithPlus,
		ShowSatsWithMinus,
		ShowAllSystems
	};

	public enum RTPKFixMode
	{
		FIRST_FIX,
		COMPARE_FIXED,
		RTPK_ONLY
	}

	public enum SurveyControlOrientation
	{
		SURVEY_ON_TOP,
		SURVEY_ON_BOTTOM
	}

	public enum IMUMode
	{
		OFF,
		FIXED_TIP,
		MOVING_TIP,
		REALTIME
	}

	
	/**
	 * The order must match getTSSurveyMeasurementTypeIndex() in updateTSMeasurementType: 0 sets
	 * angles and coordinates, 1 angles only, 2 coordinates only.
	 */
	public enum TSSurveyMeasurementType
	{
		ANGLES_AND_COORDINATES,
		ANGLES_ONLY,
		COORDINATES_ONLY
	}


	public enum NorthType
	{
	    NORTH_UP,
	    COURSE_UP,
	    SUN_UP
	}

	
	public enum AzimuthType
	{
		MAGNETIC,
		GEODETIC
	}

	public enum NE_AlongAcross
	{
		dNdE,
		ALONG_ACROSS
	}
	
	public enum TSStakeoutType
	{
		STAKEOUT_IN_TS,
		STAKEOUT_IN_CONTROLER
	}
	
	public enum StakeoutInfoDetails
	{
		ALL,
		ALONG_ACROSS_ONLY
	}

	
	public enum StakeoutPointMethod
	{
	    EXISTING_POINT,
	    ENTERED_COORDINATES
	}
	
	public enum StakeoutLineMethod
	{
		TWO_POINTS,
		POINT_AND_AZIMUTH,
		ARC2_PC_PT,
		ARC2_PC_R,
		ARC3,
		ALIGNMENET
	}

	public enum StakeoutLineHeightComputationMethod
	{
		INTERPOLATION,
		P1,
		P2,
		AVERAGE
	}

	public enum StoreSurvveyResult
	{
		SURVEY,
		OFFSET_P1,
		OFFSET_P2
	}
	
	public enum ResurveyMode
	{
		RESURVEY_AVERAGE,
		RESURVEY_INCREMENT
	}


	
	public enum ReceiverFileCheck
	{
		OK,
		EMPTY,
		TOO_LONG,
		WRONG_CHAR
	}
	
	
	public enum CourseSource
	{
		NOTHING,
		COMPASS,
		VELOCITY_OR_COMPASS,
		ANDROID
	}
	
	
	public String showSatelliteNumbers(GPSEpoch epoch)
	{
		String s = "";

		// An unset or unmatched variant falls through every branch and returns an empty string.
		if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithMinus)
		{
			int num_gps =epoch.number_of_GPS;
			int num_glonas = epoch.number_of_GLONASS;
			int num_galileo=epoch.number_of_GAL;
			int num_compass=epoch.number_of_BDU;
			int num_qzss=epoch.number_of_QZSS;
			int num_sbas=epoch.number_of_SBAS;
			int num_irnss=epoch.number_of_IRNSS;
			

			int num_const = 0;

			if (num_gps > 0)
				num_const++;
			if (num_glonas > 0)
				num_const++;
			if (num_galileo > 0)
				num_const++;
			if (num_compass > 0)
				num_const++;
			if (num_qzss > 0)
				num_const++;
			if (num_sbas > 0)
				num_const++;
			if (num_irnss > 0)
				num_const++;
			int total = num_gps + num_glonas + num_galileo + num_compass + num_qzss + num_sbas + num_irnss;

			
			
			if (num_const > 0 && total > 0)
			{
				// For any non-empty epoch the suffix becomes the constellation count plus 3 after
				// the minus one below. With GPS 8 and GLONASS 6: total 14, two constellations, so
				// the string is "14-5".
				num_const += 3;
				num_const += 1;
			}
			else
				num_const = 0;

			s = "";
			s += total;
			if (num_const > 0)
			{
				s += "-";
				s += (num_const - 1);
			}
		}
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsTotal)
		{
			int total = epoch.number_of_GPS + epoch.number_of_GLONASS + epoch.number_of_GAL + epoch.number_of_BDU + epoch.number_of_QZSS + epoch.number_of_SBAS + epoch.number_of_IRNSS;

			s = "";
			s += total;

		}
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithPlus)
		{
			int num_galileo=epoch.number_of_GAL;
			int num_compass=epoch.number_of_BDU;
			int num_qzss=epoch.number_of_QZSS;
			int num_sbas=epoch.number_of_SBAS;
			int num_irnss=epoch.number_of_IRNSS;
			
			// Galileo, BeiDou, QZSS, SBAS and IRNSS are summed into one "+n" that is left off when
			// zero. GPS 8, GLONASS 6, others 3 gives "8+6+3".
			int other_const = num_galileo + num_compass + num_qzss +num_sbas +num_irnss;
			String s1 = other_const>0?("+" + other_const):"";

			s = epoch.number_of_GPS + "+" + epoch.number_of_GLONASS +s1;
		}
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowAllSystems)
		{
			// Only QZSS, SBAS and IRNSS are merged here, since Galileo and BeiDou have their own
			// fields.
			int other_const = epoch.number_of_QZSS + epoch.number_of_SBAS + epoch.number_of_IRNSS;
			String s1 = other_const>0?("+" + other_const):"";

			s = epoch.number_of_GPS + "+" + epoch.number_of_GLONASS + "+" + epoch.number_of_GAL + "+" + epoch.number_of_BDU +s1;
		}
		return s;
	}

	public String targetLineNameBySettings()
	{
		// _hasOffsets starts true, so the station string wins unless it is cleared. Otherwise both
		// points and their names must be set, or the result is "".
		if(_hasOffsets)
			return targetLinePrefixName();

		if(_target_line1!=null&&_target_line1.name!=null&&_target_line2!=null&&_target_line2.name!=null)
		{
			return _target_line1.name+"-"+_target_line2.name;
		}
		return "";
	}
	
	public String targetLinePrefixName()
	{
		return ConvertAndFormat.getInstance().stationToString(_target_line_along, _target_line_accross);		
	}


	public void unlockScreen()
	{
		_isScreenLocked = false;
	}
		

	public void updateAntennaHeight(boolean is_apc)
	{						
		double ah = getFullAntennaHeightFromAPC(is_apc);
		// A missing height is sent to the receiver as 0, never as NaN.
		if (Double.isNaN(ah))
			ah = 0;

		ReceiverModel r = ReceiverModel.getInstance();
		r.setAntennaHeight(ah);
		// Correction by levels is always off for an APC height.
		r.setDoPositionCorrectionByLevels(is_apc?false:_isDoPositionCorrectionByLevels);
		r.setUseCompassLevelsFromController(_isUseCompassLevelsController);
		r.setUseCompassAndLevelsFromReceiver(_isUseCompassLevelsReceiver);
		// When both grids are null, this call leaves the receiver's quick grid untouched.
		if(_qgrid_deltas_neh!=null||_qgrid_deltas_blh!=null)
			r.setQuickGrid(_qgrid_deltas_neh, _qgrid_deltas_blh);
	}


	public void updateReferenceFrameAndNadtoWGS()
	{
		ReceiverModel r = ReceiverModel.getInstance();
		{
			// Both converters are cleared first so a previous frame's converter does not outlive a
			// change of frame. With no frame set, only the CWS converter is installed.
			r.setCoordinateToWGS84Convertor(null);
			r.setWgs84ToNad83Converter(null);
			ConvertAndFormat cws = ConvertAndFormat.getInstance();				
	        CSGUID cs = cws.getReferenceFrame();

	        if(cs!=null&&!cs.isNull())
	        {
	        	if(cs.isRTCM3())
	        	{
	            	_isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.RTCM3;	        		
	        		r.setCoordinateToWGS84Convertor(cws);
	        	}
	        	else
	        	{
	            	_isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;	        		
	            	
	        		if(!cs.equals("CSG_WGS_84"))
	   	        		r.setWgs84ToNad83Converter(cws);
	        	}
	        }
	        r.setToCWSConverter(cws);
		}
	}	
	
	public void updateTSMeasurementType()
	{
		if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS&&!ReceiverModel.isJMATE())
		{
			// The cast relies on the check above: a TS device that is not JMATE.
			TSModel m = (TSModel) ReceiverModel.getInstance();
	        m.setSurveyAngles(getTSSurveyMeasurementTypeIndex()==0||getTSSurveyMeasurementTypeIndex()==1);
	        m.setSurveyCoordinates(getTSSurveyMeasurementTypeIndex()==0||getTSSurveyMeasurementTypeIndex()==2);
		}
	}
	
}
