package com.eldenia.survey;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.widget.TextView;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.cs.CS;
import com.eldenia.cs.CS.CSType;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import java.util.Date;
import java.util.Locale;

/**
 * Survey state used to write receiver events and notes, and to show survey progress text.
 */
public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener 
{

	/**
	 * Selects which progress text updateSurveyingInfoTexts shows.
	 */
	public enum SurveyInfoMode
	{
		SURVEY_STARTING,
		SURVEY_STOPPING,
		SURVEY,
		SURVEY_CONFIRMATION,
		STAKEOUT_CONFIRMATION,
	}
	
	
	/**
	 * Fills the time, session, coordinate and precision views according to _survey_info_mode. Any
	 * view passed as null is skipped.
	 */
	public boolean updateSurveyingInfoTexts(Context ctx, TextView time, TextView sessionTime, TextView coord, TextView prec, boolean epochs, boolean valid)
	{
		SurveySettings tgSettings = SurveySettings.getInstance();
		
		long surveytime = 0;
		tgSettings._endTime = new Date( System.currentTimeMillis() );
		surveytime = getTimeDifference();

		long remainsec;
		if (tgSettings._isRTKMode)
		    remainsec = getRemainTimeRTK();
		else
		    remainsec = getRemainTime();

		long collepochsecs = 0;
		double logging = 0.1;
		if (tgSettings._isRTKMode)
		    logging = SurveySettings.getInstance()._PortLoggingRate; 
		else
		    logging = SurveySettings.getInstance()._FileLoggingRate; 
		
		if (logging > 0)
			collepochsecs = (int)(surveytime/(1000*logging));

		String imuString = getIMUStatusString();
		
		if (_survey_info_mode == SurveyInfoMode.SURVEY)
		{
		    SurveyType type = tgSettings._surveyType;
		    boolean isStarted = getSurveyStatus() == ESurveyMode.ESM_STARTED;

		    if (tgSettings._isRTKMode)
		    {
		    	// no PVT epochs in RTK mode, so the accepted epoch count is used
		    	collepochsecs = _accepted_epoch_count;
		    	
		    	GPSEpoch epoch = null;
		    	if (isStarted)
		    	{
		    		if (type==SurveyType.TRAJECTORY)
		    			epoch = getTrajectoryResultGpsEpoch();
		    		else	    			
		    			epoch = getResultGpsEpoch();
		    	}
		    	else
		    	{
		    		epoch = getEpoch();
		    	}
		    	
				if (coord!=null)
				{
					CS cs = null;
					CSType csType = CSType.GEODETIC;

					Coordinate coordinate = null;
					// A solution type of 0 or less yields no coordinate, so the text falls through
					// to the tilt error branch.
					if (epoch!=null && epoch.solution_type>0)
					{	
						coordinate = epoch.getCoordinate();
						if (coordinate != null)
							ConvertAndFormat.getInstance().toCWS(coordinate);
					}

					String info = "";
					if (coordinate != null)
					{
						String coordStrings[] = ConvertAndFormat.getInstance().coordinateToStrings(coordinate);
						cs = CSFavorites.getInstance().findCSFavorite(coordinate.csid);
						if (cs != null)
						{
							String captions[] = ConvertAndFormat.getInstance().getShortCoordinateNamesForType(cs.type);
							csType = cs.type;
							// Geodetic values are shown bare. Other systems are prefixed with
							// their short captions, and the Peter UI puts the third value on a new
							// line.
							if (csType == CSType.GEODETIC){
								info = coordStrings[0] + "  " + coordStrings[1] + "  " + coordStrings[2];
							}
							else if (JMTBranches.isPeterUI()){
								info = captions[0] + ":" + coordStrings[0] +"\t"+ captions[1] + ":" + coordStrings[1]+"\n"+ captions[2] + ":" + coordStrings[2];
							}
							else{
								info = captions[0] + ":" + coordStrings[0] +"  "+ captions[1] + ":" + coordStrings[1]+"  "+ captions[2] + ":" + coordStrings[2];
							}
						}
					}
					else
					{
						// no coordinates: show the tilt error bits instead
						int error = epoch != null ? epoch.error : 0;
						if ( error != 0)
						{
							String tiltErrorsStr = "Tilt Errors: ";
							// toBinaryString drops leading zeros, so the bits are padded to six
							// characters. That makes charAt(5) bit 0 and charAt(0) bit 5. For
							// example, error 5 gives "000101", which reports No IMU Measurements
							// and No Fixed RTK Position.
							String errs16 = Integer.toBinaryString(error & 0xFFFF);
							errs16 = String.format("%6s", errs16);
							errs16 = errs16.replace(' ', '0'); 

							if (errs16.charAt(5) == '1')
							{
								tiltErrorsStr +=  "No IMU Measurements, ";
							}
							if (errs16.charAt(4) == '1')
							{
								tiltErrorsStr +=  "No GNSS Measurements, ";
							}
							if (errs16.charAt(3) == '1')
							{
								tiltErrorsStr +=  "No Fixed RTK Position, ";
							}
							if (errs16.charAt(2) == '1')
							{
								tiltErrorsStr +=  "No Velocity, ";
							}
							if (errs16.charAt(1) == '1')
							{
								tiltErrorsStr +=  "No XYZ Motion, ";
							}
							if (errs16.charAt(0) == '1'){
								tiltErrorsStr +=  "No Convergence";
							}
							info = tiltErrorsStr;
						}
					}
					coord.setText(info);
				}
				if (prec != null)
				{
					String precStr = "\n";
					
					if (epoch != null && epoch.solution_type>0)
					{
						
						ConvertAndFormat fmt = ConvertAndFormat.getInstance();
						String hprec = fmt.heightToStringWithUnits(epoch.rms_h);
						String vprec = fmt.heightToStringWithUnits(epoch.rms_v);
						
						
						// The format string is passed through translation, and its positional
						// arguments keep the order of the values.
						precStr =String.format(__("HRMS=%1$s\nVRMS=%2$s"), hprec, vprec );
						
					}
					
					prec.setText(precStr);
					
				}
		    }

			
			
		    if (isStarted)
		    {
				if (type==SurveyType.TRAJECTORY)
				{
					String s1 = getTimeDifferenceString(ctx, surveytime);
		
					String str = ctx.getString(R.string.elapsed_time);
		
					if (time!=null)
						time.setText(str + " " + s1);
		
					
					if (sessionTime!=null)
						sessionTime.setText(collepochsecs + " " +ctx.getString(R.string.epochs_collected2));
				}
				else if (type==SurveyType.STATIC)
				{
					// Time and epoch counts are left blank for a TS device.
					if (ReceiverModel.getSurveyingDevice() != SurveyingDevice.TS)
					{
					
						
						String surveytxt = "";
						
						
						if (tgSettings._isRTKMode)
						{
							String s1 = getTimeDifferenceString(ctx, surveytime);

							String str = "";
							if (ctx!=null)
								str = ctx.getString(R.string.elapsed_time);
							
							// When a time view exists the elapsed time goes there. Otherwise it is
							// folded into the front of the session text.
							if (time!=null)
							{
								time.setText(str + " " + s1);
								str = "";
							}
							else
								str += " " + s1 + "\n";
							
							
							
							boolean useIMU = (tgSettings._useIMU != IMUMode.OFF);
							if (!useIMU )
							{
								String epcollectedstr = "";
								// The "collected / limit" form is used only with an RTK occupation
								// time or verify mode, and only while lift-and-tilt is not
								// activated.
								if ( (tgSettings._occupationTimeRTK > 0 || tgSettings._verifyMode) && !isLiftAndTiltActivated())
								{
								    int occupationTime = tgSettings._occupationTimeRTK;
								    
								    if (tgSettings._verifyMode) // in case of verify mode occupation time should be calculated from group and number of groups
								    	occupationTime = tgSettings._verifyNumberOfEpochsInGroup*tgSettings._verifyNumberOfGroups;
								    
								    if ( tgSettings._verifyMode && _isInResetRTK) {
								    	epcollectedstr = "";
								    	epcollectedstr += ctx.getString(R.string.string_epochs_reset);
								    }
									else if (epochs || valid )
									{
										epcollectedstr = "";
										epcollectedstr += String.format(ctx.getString(R.string.string_epochs_format), collepochsecs, occupationTime, _rejected_epoch_count);
									}
									else
									{
										String epacceptedstrw = ctx.getString(R.string.epochs_rejected);
										if (valid && (_rejected_epoch_count>=10 || collepochsecs >=10))
											epacceptedstrw = ctx.getString(R.string.epochs_reject_shorter);
										
										epcollectedstr = str +
										    collepochsecs 
										    + " / " +
										    occupationTime + " " +
										    ctx.getString(R.string.epochs_collected2) +
										" (" + _rejected_epoch_count + " " + epacceptedstrw
										+ ")";
									}
								}
								else // no occupation limit
								{
									if (!epochs && !valid)
									{
										// The rejected count picks the wording: below 100 it uses
										// epochs_rejected, from 100 up it uses epochs_reject.
										String epacceptedstrw = ctx.getString(_rejected_epoch_count<100 ? R.string.epochs_rejected : R.string.epochs_reject);
										
										epcollectedstr = str + collepochsecs + " " + ctx.getString(R.string.epochs_collected2)+" (" + _rejected_epoch_count + " " 
											+ epacceptedstrw
											+ ")";
									}
									else
									{
										epcollectedstr = "";
										epcollectedstr += String.format(ctx.getString(R.string.string_epochs_without_limit), collepochsecs, _rejected_epoch_count);
									}
								}
		
								surveytxt += epcollectedstr;
							}
		
						}
						else // PP Survey
						{
							// Post-processed static survey shows the remaining time, not the
							// elapsed time.
							String s1 = getTimeDifferenceString(ctx, remainsec);
		
		
							String str = "";
							if (ctx!=null)
								str = ctx.getString(R.string.remain);
		
							if (time!=null)
							{
								time.setText(str + " " + s1);
								str = "";
							}
							else
								str += " " + s1 + "\n";
		
							surveytxt = str + collepochsecs + " " + (ctx!=null?ctx.getString(R.string.epochs_collected2):"");
						}
		
						String s2 = "";
						if (tgSettings._useIMU != IMUMode.OFF)
						{
							if (surveytxt.endsWith("\n") && imuString != null && imuString.length() > 0)
									surveytxt += "\n";
							surveytxt += imuString;
								
						}
			
						if (tgSettings._RTPKTime > 0)
						{
							surveytxt += "\nRTPK";
							// -2 marks a job number not yet fetched. It is read once from the
							// receiver and then kept.
							if (_RTPKJobNumber == -2)
							{
								ReceiverModel receiver = ReceiverModel.getInstance();
								_RTPKJobNumber = receiver.getRTPKJobNumber();
							}
							s2 = "j:" + _RTPKJobNumber;
							surveytxt += " " + s2 + " " + _RTPKStatus;
							// An idle job with error 0 shows OK and its solution type. Codes below
							// 100 show "er:" with the code and any text, and codes of 100 or more
							// show the text only.
							if (_RTPKStatus!=null && _RTPKStatus.equals("idle"))
							{
								surveytxt += " ";
								if (_RTPKError==0)
								{
									String solStr =GPSEpoch.solutionTypeToString(_RTPKSolutionType);
									surveytxt += __("OK")+" "+solStr; 
								}
								else if (_RTPKError < 100)
								{
									surveytxt += __("er:")+_RTPKError;
									if (_RTPKErrorString!=null && _RTPKErrorString.length()>0)
										surveytxt += " "+_RTPKErrorString;
								}
								else
								{
									surveytxt += (_RTPKErrorString!=null?_RTPKErrorString:"");
								}
							}
							if (_RTPKStatus.equals("iddle") && _RTPKError>0)
							{
								surveytxt += " Er:"+_RTPKError+" "+_RTPKErrorString;
							}
						}
		
		
						if (surveytxt!=null && sessionTime!=null)
							sessionTime.setText(surveytxt);
		
					}
					else
					{
						// time & epochs not applicable on TS
						if (sessionTime!=null)
							sessionTime.setText("");
					}

				}

				if (!isStarted)
				{
		            if (SurveyDebug.shouldWriteSurveyDebug())
		                SurveyDebug.writeSurveyDebug("updateSurveyInfoTexts: isStopped=" + !isStarted);
					Log.d("SURVEY", "Survey stopped");
				}

				return !isStarted;
			}

			if (time!=null)
				time.setText("");
			
			String imustr  = "";
			// The IMU status shows only in moving-tip mode. When lift-and-tilt mode is on, it also
			// waits until lift-and-tilt is activated.
			if (tgSettings._useIMU == SurveySettings.IMUMode.MOVING_TIP)
			{
				if (tgSettings._isLiftAndTiltMode)
				{
					if (isLiftAndTiltActivated())
						imustr += imuString;
				}
				else
					imustr += imuString;
			}
			
			if (sessionTime!=null)
				sessionTime.setText(imustr);
			
			return false;
		}
		else if (_survey_info_mode == SurveyInfoMode.SURVEY_STARTING)
		{
			String str =  __("Survey is starting...");
			if (time!=null)
			{
				time.setText(str);
				if (sessionTime!=null)
					sessionTime.setText(""); 
			}
			else if (sessionTime!=null)
				sessionTime.setText(str);
					
			
			JavadRingtoneManager.getInstance().stopPlayingRingtone();
			if (sessionTime!=null)
				sessionTime.setText("");
				
			return false;
		}
		else if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING)
		{
			String str;
			str = __( "Survey is stopping...");
			
			String imustr  = "";
			if (tgSettings._useIMU == SurveySettings.IMUMode.MOVING_TIP)
			{
				if (tgSettings._isLiftAndTiltMode)
				{
					if (isLiftAndTiltActivated())
						imustr += imuString;
				}
				else
					imustr += imuString;
			}
			
			if (time!=null)
			{
    			time.setText(str);
    			
    			if (sessionTime!=null)
    				sessionTime.setText(imustr);
			}
			else if (sessionTime!=null)
			{
				sessionTime.setText(str);
			}
			
		}
		
		return false;
	}
	
	
	/**
	 * In verify mode, while set, the epoch line shows the reset text instead of counts.
	 */
	public boolean _isInResetRTK = false;
	
	public int _RTPKJobNumber;
	
	public String _RTPKStatus;
	
	public int _RTPKError;
	
	public String _RTPKErrorString;

	public int _RTPKSolutionType;

	/**
	 * In RTK mode this count replaces the estimate from the logging rate.
	 */
	public int _accepted_epoch_count;
	
	public int _rejected_epoch_count;
	
	
	/**
	 * Starts in SURVEY, so progress text is shown unless another mode is set.
	 */
	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
	
	
	public boolean writeStartEvents(SurveyType surveyType)
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		SurveySettings _tgSettings = SurveySettings.getInstance();
		
		SurveyType stype = _tgSettings._surveyType;
		// Only stop-and-go and RTK surveys pass a point name. Other types pass null.
		boolean isNeedPointName = (stype==SurveyType.STOP_AND_GO || 
				stype == SurveyType.RTK );
		
		String name = null;
		if (isNeedPointName)
			name = _tgSettings._pointName;

		boolean isStatic = (surveyType==SurveyType.STATIC);

		String antenna = _tgSettings.getAntennaID(false);
		double antenna_height = _tgSettings.getAntennaHeight(false);
		double antenna_vertical_height_offset = _tgSettings.getAntenaVerticalHeightOffset(false);
		boolean isSlant = _tgSettings.getAntennaHeightType(false)  == AntennaHeightType.SLANT;

		String aheight_string="";

		// The new format keeps the raw height. Slant heights get an "s" suffix, and a vertical
		// offset larger than 1 mm is written as "height+offset", for example 1.500+0.100.
		// Locale.US keeps the decimal point a dot whatever the device locale.
		if (_tgSettings.isWriteEventsInNewFormat())
		{
			String f = "%.3f";
			if (isSlant)
				aheight_string = String.format(Locale.US, f, antenna_height)+"s";
			else
			{
				if (Math.abs(antenna_vertical_height_offset) > 0.001)
					aheight_string = String.format(Locale.US, 
							"%1$.3f+%2$.3f",
							antenna_height, antenna_vertical_height_offset
							);
				else
					aheight_string = String.format(Locale.US, f, antenna_height);
			}
		}
		else
		{
			// old format: slant height converted to vertical, otherwise height plus offset
			double h = antenna_height;
			if (isSlant)
			{
				AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antenna);
				// Without antenna parameters the slant value is used as it is. A NaN result
				// becomes 0, so the event string never holds "NaN".
				h = (params!=null) ? params.computeVerticalFromSlant(antenna_height) :  antenna_height;
				if (Double.isNaN(h))
					h = 0;
			}
			else 
				h+=antenna_vertical_height_offset;
			
			aheight_string = String.format(Locale.US, "%.3f", h);
		}
		
		String statstr = "";
		// Builds "code,feature=value,..." from the point code and its feature values. Without a
		// code the string stays empty.
		if (_tgSettings._pointCode!=null)
		{
			statstr = "" + _tgSettings._pointCode;
			FeatureCodeFeatureValue values[] =  _tgSettings._pointFeatureCodeValues;
			if (values!=null && values.length>0)
			{
				for (FeatureCodeFeatureValue featureStatus: values)
				{
					statstr += "," + featureStatus.feature + "=" + featureStatus.value;
				}
			}
		}
		
		return receiver.writeStartEvents(
				isStatic,
				antenna, 
				aheight_string, 
				name, 
				_tgSettings._pointDescription,
				statstr);
	}
	
	
	
	/**
	 * Builds the survey info notes and hands them to the receiver model
	 */
	public void writeSurveyInfoNotes()
	{
		SurveyInfoNotes notes = new SurveyInfoNotes();
		SurveySettings tgSettings = SurveySettings.getInstance();
		notes.fileName = tgSettings._fileName;
		// The notes mark the survey as "rtkbase", "rtkrover", "yes" for stop-and-go, or "no"
		// otherwise.
		notes.stopAndGo = "no";
		if (tgSettings._surveyType == SurveyType.BASE_RTK)
		{
			notes.stopAndGo = "rtkbase";
		}
		else if (tgSettings._surveyType == SurveyType.RTK)
		{
			notes.stopAndGo = "rtkrover";
		}
		else if (tgSettings._surveyType == SurveyType.STOP_AND_GO)
		{
			notes.stopAndGo = "yes";
		} 
		
		
		notes.surveyMode = "";
		if (tgSettings._surveyType == SurveyType.STATIC)
		{
			notes.surveyMode = "Static";
		} 
		
		notes.pointName = tgSettings._pointName;
		notes.loggingRate = tgSettings._FileLoggingRate + "";

		// The value is cut, not rounded, to five characters. For example, 0.333333 becomes
		// "0.333".
		if (notes.loggingRate.length() > 5)
			notes.loggingRate = notes.loggingRate.substring(0, 5);
		
		// The occupation time comes from the RTK setting in RTK mode and from the post-processing
		// setting otherwise.
		notes.occupationTime = "" + (tgSettings._isRTKMode ? tgSettings._occupationTimeRTK : tgSettings._occupationTimePP);
		
		notes.startTime = tgSettings._startsessiontime;
		notes.endTime = tgSettings._endsessiontime;
		// The antenna settings of the base are used only for a BASE_RTK survey.
		boolean isbase = tgSettings._surveyType == SurveyType.BASE_RTK;
		notes.antennaID = tgSettings.getAntennaID(isbase);
		notes.antennaHgt = "" + tgSettings.getAntennaHeight(isbase);
		// The value is cut, not rounded, to eight characters. For example, 1.23456789 becomes
		// "1.234567".
		if (notes.antennaHgt.length() > 8)
			notes.antennaHgt = notes.antennaHgt.substring(0, 8);
		
		notes.antennaHgtType = tgSettings.getAntennaHeightType(isbase) == AntennaHeightType.SLANT ?	"s" :"" ;
		
		ReceiverModel receiver = ReceiverModel.getInstance();
		receiver.setNotes(notes);
	}
	
	
	
	public class SessionInfo
	{
		public boolean isSNG = false;
		public boolean isRTKBase = false;
		public boolean isRTKRover = false;
		public String info = "";
	}
	
	public enum ESurveyMode
	{
		ESM_STOPPED,
		ESM_STARTED
	}
	
	public enum EStorePointResult
	{
		OK,
		HYBRID_RTK,
		DUPLICATE,
		ERROR
	}
	
}
