package com.eldenia.survey;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Handler;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.TSPoint;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.Statistic;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;
import java.util.Date;
import java.util.Locale;

/**
 * Survey state shared by the screens: session start and stop, NTRIP and base links, accepted
 * epochs and the survey info mode. The start and stop work runs on worker threads and reports back
 * through handlers.
 */
public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener
{

	public long _RTPKEpochCount;
	public long _lastRTPKEpochCount;
	public NtripClient _ntrip_client;
	public NtripServer _ntrip_server;
	public RCVServer _rcv_server;
	public NetHubClient _nethub_client;

	public int _accepted_epoch_count;
	public EpochAverager _result_position;
	public ResultListener _listener;
	public Context _context;
	public Handler _h4;

	public enum SurveyInfoMode { SURVEY_STARTING
						, SURVEY_STOPPING
						, SURVEY
						, SURVEY_CONFIRMATION
						, STAKEOUT_CONFIRMATION};

	public RTKBase _base;

	public MapItem _lastSurveyedObject; // Last surveyed object
	
	public class SessionInfo
	{
		public boolean isSNG, isRTKBase, isRTKRover;
		public String info;
		SessionInfo()
		{
			isSNG = false;
			isRTKBase = false;
			isRTKRover = false;
			info = "";
		}
	}
	
	public boolean _isRTCM3CSReset;
	public boolean _isRoverMoved;
	public boolean _isRoverMoveInformed;
	public Coordinate _lastIMURefPosition;

	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;

	public String getLanguageSuffix() {
		return "En";
	}
	
	// #################################################################
	// ######################## START SURVEY ###########################
	// #################################################################
	
	public void doStartSurvey(Context context, final ResultListener listener)
	{
		// Must be called on a thread with a Looper, because the Handler created below posts
		// results back to that thread. Each failure posts one error and returns without entering
		// SURVEY mode.
		_context = context;
		_listener = listener;
		
		if( _h4 == null)
		{
			_h4 = new Handler();
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				//open file
				SurveySettings ss = SurveySettings.getInstance();
				
				// Session times are computed before the file is opened, so a bad schedule never
				// leaves a receiver file open.
				if( !computeStartAndStopTimes(ss._surveyType) )
				{
					_h4.post(new Runnable()
					{
						@Override
						public void run()
						{if(_listener != null){_listener.resultError(R.string.cant_program_session);}}
					});
					return;
				}
				
				if( ss._isFileLogging && ss._fileName != null && ss._fileName.length() > 0)
				{
	
					long free = ReceiverModel.getInstance().getFreeMemory();
					// Below 1024 free units the file is not started at all.
					if( free < 1024 )
					{
						_h4.post(new Runnable()
						{@Override public void run()
							{if(_listener != null){_listener.resultError(R.string.not_enough_memory);}	}
						});
						return;
					}
					
					if( !ReceiverModel.getInstance().
								startReceiverFile(ss._fileName, ss._FileLoggingRate) )
					{
						_h4.post(new Runnable()
						{@Override public void run()
							{if(_listener != null){_listener.resultError(R.string.cant_create_file);}	}});
						return;
					}

					// Only static and point types get a receiver session. STATIC closes the file
					// when the session ends, other types program a stop point, and a trajectory
					// gets no session. Stop&Go, RTK and base RTK skip this block.
					if((ss._surveyType != SurveySettings.SurveyType.STOP_AND_GO) &&
                            (ss._surveyType != SurveySettings.SurveyType.RTK) &&
					        (ss._surveyType != SurveySettings.SurveyType.BASE_RTK))
					{
						// a trajectory is not programmed to a session
						if( ss._surveyType == SurveySettings.SurveyType.STATIC )
						{
							if( !programSessionToCloseFile())
							{
								_h4.post(new Runnable()
								{@Override public void run()
									{if(_listener != null){_listener.resultError(R.string.cant_start_surveying);}	}
								});
								return;
							}
						}
						else if( ss._surveyType != SurveySettings.SurveyType.TRAJECTORY )
						{
							if( !programSessionToStopPoint())
							{
								_h4.post(new Runnable()
								{@Override public void run()
									{if(_listener != null){_listener.resultError(R.string.cant_start_surveying);}	}
								});
								return;
							}
						}

						if ( !writeStartEvents(ss._surveyType) )
						{
							_h4.post(new Runnable()
							{@Override public void run()
								{if(_listener != null){_listener.resultError(R.string.cant_start_surveying);}	}
							});
							return;
						}
					}

					// Written after the file is opened. getSessionInfo later reads these notes to
					// recognise and resume a running session.
					writeSurveyInfoNotes();
				}
				
				if( ss._surveyType == SurveySettings.SurveyType.RTK )
				{
					readRTKBaseParameters();
					checkRTCM3CS();
				}
				
				_h4.post(new Runnable()
				{@Override public void run()
					{if(_listener != null){_listener.resultOK("");}	}});

				setSurveyInfoModeSurvey();
			}
		}).start();
	}
	
	// #################################################################
	// ######################### STOP SURVEY ###########################
	// #################################################################


	public Handler _h5;
	public ResultListener _listener2;
	
	public void doStopRTKSurvey(final ResultListener listener)
	{
		// The STOPPING mode lets the IMU status read "Stopping survey" while the worker runs.
		setSurveyInfoModeStoppingSurvey();

		_listener2 = listener;
		_h5 = new Handler();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SurveySettings ss = SurveySettings.getInstance();
				// The type is set to OFF before the notes are written, so the notes record that no
				// survey is running.
				ss._surveyType = SurveySettings.SurveyType.OFF;
				writeSurveyInfoNotes();

				stopNtrip();

				ReceiverModel receiver = ReceiverModel.getInstance();
				receiver.stopRTK();
				receiver.setDynamicMode(true);

				_isRoverMoveInformed = false;
				_isRoverMoved = false;
				_isRTCM3CSReset = false;

				// Epoch collection stays on while lift-and-tilt still needs it.
				if( ! isLiftAndTiltActivated() )
                    receiver.setCollectEpochs(false);

				if( ss._isFileLogging &&
					ss._fileName != null && ss._fileName.length() > 0 )
				{
					// The B file is stopped before the main receiver file.
					ReceiverModel.getInstance().stopReceiverFileB();
					// ####### Stopping #############
					if( ! ReceiverModel.getInstance().stopReceiverFile())
					{
						_h5.post(new Runnable()
						{@Override public void run()
						{_listener2.resultError(R.string.string_cant_stop_receiver_file);	}});
					}
				}
				
				_h5.post(new Runnable()
				{@Override public void run()
					{_listener2.resultOK("");	}});

				setSurveyInfoModeSurvey();
			}
		}).start();
	}
	
	// #################################################################
	// ##################### STATUS AND ERROR ##########################
	// #################################################################

	@Override
	public boolean enableMessagesForStatusBarWithPreviousMessages()
	{ return ReceiverModel.getInstance().enableMessagesForStatusBarWithPreviousMessages(); }
	
    
    // #################################################################
    // ############################# FORMAT ############################
    // #################################################################
	
	public String formatTime(Context context, int s)
    {
    	// Whole hours are tried before whole minutes. For example 7200 gives "2" plus the hours
    	// text, 120 gives "2" plus the minutes text, and 90 gives "90" plus the seconds text.
    	if( context == null )
    		return "";
    	
		if( s == 3600 )
			return context.getString(R.string.hour);
		if( s % 3600 == 0)
			return s/3600 + context.getString(R.string.hours);
		if( s == 60 )
			return context.getString(R.string.minute);
		if( s % 60 == 0 )
			return s/60 + context.getString(R.string.minutes) ;
		
		return String.format(Locale.getDefault(), "%d %s", s, context.getString(R.string.seconds));
    }

	// #################################################################
    // ###################### ACCEPTED EPOCHS ##########################
    // #################################################################
	
	public int getAcceptedEpochCount()
	{ return _accepted_epoch_count; }
	
    public GPSEpoch getResultGpsEpoch()
    {
    	if(_result_position == null){return null;}
    	return _result_position.getResultPosition();
    }

    @Override
    public  UtilsEpoch getCurrentEpoch()
    {
		GPSEpoch e = getResultGpsEpoch();
    	// With no accepted epochs there is no position to show, even if an averager exists.
    	if( _accepted_epoch_count == 0 || e == null )
			return null;
    	UtilsEpoch u_epoch = new UtilsEpoch();
    	Coordinate c = e.getCoordinate();
		ConvertAndFormat.getInstance().toWGS84(c);
		u_epoch.latitude = c.lat();
		u_epoch.longitude = c.lon();
		u_epoch.altitude = c.alt();
		u_epoch.solutionType = e.solution_type;

		// The level quality comes from the controller or the receiver, to match the compass and
		// level source chosen in settings.
		u_epoch.levelq = (SurveySettings.getInstance().isUseCompassAndLevelsFromController()) ? e.levelq_controller : e.levelq_receiver;
		u_epoch.velocity_lat = e.velocity_lat;
		u_epoch.velocity_lon = e.velocity_lon;
		u_epoch.velocity_h = e.velocity_h;
    	return u_epoch;
    }

	public TSEpoch getResultPosition()
	{
		TSEpoch res = null;
		if( _result_position != null && _result_position.isResultReady() )
			res = _result_position.getResultPosition();

		// With lift-and-tilt the newest epoch is left out of the averaged result.
		if( isLiftAndTiltActivated() )
		{
			res = null;
			if (_result_position != null && _result_position.isResultReady())
				res = _result_position.getResultPositionWithoutLastEpoch();
		}

		return res;
	}
	
	public int getCurrentSurfaceTriangle()
	{
    	JobDB db = JobDB.getInstance();
    	if(db.getSurfaceTriangles() != null)
    		return db.getSurfaceTriangles().getCurrentSurfaceTriangle();
    	else
    		return -1;
	}

	public GPSEpoch getEpoch()
	{
		GPSEpoch e = ReceiverModel.getInstance().getEpoch();
		handleTSEpoch(e);

		return e;
	}

	public String getIMUStatusString()
	{
		SurveySettings set = SurveySettings.getInstance();
		if( set._useIMU != SurveySettings.IMUMode.OFF )
		{
			ReceiverMessage_pE e =  ReceiverModel.getInstance().getIMUData();

			if( e != null )
			{
				String auto_stop = imuStatusToString(e.status);
				// With auto-stop off, status 4 shows a prompt instead of the receiver's status
				// text.
				if( !set._imuAutoStop )
					if( e.status == 4 )
						auto_stop = __(_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING ? "Stopping survey" : "Collect data");

				if( e.status == 1 )
				{
					String error = imuErrorToString(e.error);
					String text = __("IMU Error") + ":" + error;

					// Error 7 before any IMU reference position is known shows just "IMU" instead
					// of the error text.
					if( e.error == 7 &&
							_lastIMURefPosition == null )
						text = "IMU";

					return text;
				}
				else
				{
					return  "IMU " + auto_stop;
				}
			}
		}
		return "";
	}
	
	public NtripClient.ENtripStatus getNtripStatus()
    { return (_ntrip_client == null) ? NtripClient.ENtripStatus.ENS_DISCONNECTED : _ntrip_client.status();	}

	public NetHubClient.ENtripStatus getNetHubStatus()
	{ return (_nethub_client == null) ? NetHubClient.ENtripStatus.ENS_DISCONNECTED : _nethub_client.status();	}

	public ServerSettings.EProtocol getNtripProtocol()
	{ return _ntrip_client == null || _ntrip_client.getServerSettings() == null ? ServerSettings.EProtocol.PROTOCOL_UNKNWON : _ntrip_client.getServerSettings()._protocol; }
	
    public String getNtripError()
    { return (_ntrip_client == null) ? "" : _ntrip_client.getError();	}

    public Statistic getNtripStatistic()
    { return (_ntrip_client == null) ? null : _ntrip_client.getStatistic();	}
    
    public String getNtripServerAddress()
    {
    	if(_ntrip_client == null || _ntrip_client.getServerSettings() == null)
    		return "";
		ServerSettings.EProtocol protocol = _ntrip_client.getServerSettings()._protocol;

		if(protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP )
		{
			if  (_ntrip_client.getServerSettings()._ntrip == null)
				return "";
			return _ntrip_client.getServerSettings()._ntrip._address;
		}

		if(protocol == ServerSettings.EProtocol.PROTOCOL_RCV )
		{
			if(_ntrip_client.getServerSettings()._rcv == null)
				return "";
			return _ntrip_client.getServerSettings()._rcv._address;
		}
    	return "";
    }
    
    public String getNtripServerPort()
    {
    	if(_ntrip_client == null || _ntrip_client.getServerSettings() == null)
    		return "";
		ServerSettings.EProtocol protocol = _ntrip_client.getServerSettings()._protocol;

		if(protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP )
		{
			if(_ntrip_client.getServerSettings()._ntrip == null)
				return "";
			return ""+_ntrip_client.getServerSettings()._ntrip._port;
		}

		if(protocol == ServerSettings.EProtocol.PROTOCOL_RCV )
		{
			if(_ntrip_client.getServerSettings()._rcv == null)
				return "";
			return ""+_ntrip_client.getServerSettings()._rcv._port;
		}
    	return "";
    }
    
    public String getNtripServerMountPoint()
    {
    	if(_ntrip_client == null || _ntrip_client.getServerSettings() == null || _ntrip_client.getServerSettings()._protocol != ServerSettings.EProtocol.PROTOCOL_NTRIP )
    		return "";
    	if(_ntrip_client.getServerSettings()._ntrip == null)
    		return "";
		return _ntrip_client.getServerSettings()._ntrip._mount_point;
    }
    
    public NtripServer.ENtripStatus getNtripServerStatus()
    { return (_ntrip_server == null) ? NtripServer.ENtripStatus.ENS_DISCONNECTED : _ntrip_server.status();	}

    public RCVServer.ERCVServerStatus getRCVServerStatus()
    {
    	return (_rcv_server == null) ? RCVServer.ERCVServerStatus.ERS_DISCONNECTED : _rcv_server.status();	}

    public RTKBase getRTKBase()
    { return _base; }
    
    
    // #################################################################
    // ######################### PARSE NOTES ###########################
    // #################################################################
    
    public SessionInfo getSessionInfo()
   	{
       	SurveySettings ss = SurveySettings.getInstance();
      	// The session flag is cleared first, so every early return reports no session.
      	ss._isInSession = false;
      	ReceiverModel rm = ReceiverModel.getInstance();
      	SessionInfo si = new SessionInfo();
   	
		SurveyInfoNotes notes = rm.readNotes();
      	if( notes == null || notes.stopAndGo == null )
			return si;
      	
      	si.isSNG = notes.stopAndGo.equals("yes");
      	si.isRTKBase = notes.stopAndGo.equals("rtkbase");
      	si.isRTKRover = notes.stopAndGo.equals("rtkrover");
      	
      	String pname = "";
      	if( si.isSNG || si.isRTKBase || si.isRTKRover )
      		pname = notes.pointName;

     	// A base reports as running without the log file being checked.
     	if( si.isRTKBase )
     	{
     		si.info = String.format(__("RTK Base %s is working..."), pname);
     		return si;
     	}
     	
   		String current_file = rm.getReceiverLogFileName();
   		if( current_file != null && current_file.length() > 0 )
      	{
       		String info = String.format(__("Logging to file %s is in progress!"), current_file);
       		
       		// The notes must name the file the receiver is logging to now. Otherwise the session
       		// is not taken over and info stays empty.
       		if( notes.fileName == null || notes.fileName.length() <= 0 ||
       			notes.surveyMode == null || notes.surveyMode.length() <= 0 ||
       			!notes.fileName.equals(current_file) )
       			return si;
       		
      		ss._isInSession = true;
      		
      		SurveySettings.SurveyType stype;
      		
    		if( si.isSNG )
    		{
    			info = String.format(__("Stop&Go logging to file %1$s is in progress!"), current_file);
    			stype = SurveySettings.SurveyType.STOP_AND_GO;
    		}
    		else if( notes.surveyMode.equals("Trajectory"))
    		{
    			info = String.format(__("Trajectory %1$s logging to file %2$s is in progress!"), pname, current_file);
    			stype = SurveySettings.SurveyType.TRAJECTORY;
    		}
    		else
    		{
    			// If the occupation time cannot be parsed, the previous setting stays.
    			try{ ss._occupationTimePP = Integer.parseInt(notes.occupationTime);}catch(NumberFormatException e){}
    			String rm_ctime = rm.getSessionCurrentTime();
    			long end_time = SurveyInfoNotes.parseSessionTime(notes.endTime );
    			long cur_time = SurveyInfoNotes.parseSessionTime(rm_ctime);
    			// Seconds until the session end. For example, end 3600 and current 3000 give 600,
    			// so _endTime is 600 s from now. With a 900 s occupation, _startTime is 300 s
    			// before now. A negative value puts _endTime in the past.
    			long dtsec = end_time - cur_time;
    			
    			if( cur_time > end_time )
    			{
    				String over = timeFormatted(cur_time - end_time);
    				info = String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s overwriting!"), pname, current_file, over);
    			}
    			else
    			{
    				String remain = timeFormatted(dtsec);
    				info = String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s remain"), pname, current_file, remain);
    			}
    			ss._endTime = new Date(System.currentTimeMillis() + dtsec * 1000);
    			ss._startTime = new Date(ss._endTime.getTime() - 1000L * (ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP) );
    			stype = SurveySettings.SurveyType.STATIC;
    		}
    		
    		ss._surveyType = stype;
    		
    		try
    		{
    			// The logging rate is parsed first, so if it fails the antenna settings are not
    			// applied either.
    			ss._FileLoggingRate = Float.parseFloat(notes.loggingRate);
    			String antw = notes.antennaID;
    			// A decimal comma is accepted: "1,5" becomes 1.5.
    			double hgt = Double.parseDouble(notes.antennaHgt.trim().replace(',', '.'));
    			SurveySettings.AntennaHeightType ht = notes.antennaHgtType.equals("s") ? SurveySettings.AntennaHeightType.SLANT : SurveySettings.AntennaHeightType.VERTICAL;

				AntennaDB adb = AntennaDB.getInstance();
				AntennaParameters ap = adb.getParametersForAntenna(antw);

				// An antenna missing from the antenna database gets a zero vertical offset.
				double vert_offset = ap == null ? 0 : ap.verticalOffset;
				
    			ss.setAntenna(si.isRTKBase, antw, hgt, ht, vert_offset, ss.getAntenaUseVerticalHeightOffset(si.isRTKBase));
    		}
    		catch( NumberFormatException e )
    		{
    			e.printStackTrace();
    		}
    		
    		ss._fileName = current_file;
    		si.info = info;
      	}
    		
   		return si;
 	}
  
    public float getRTPKPercent()
    {
    	// Epochs since the last mark, as a percentage of _RTPKTime. For example, 30 epochs with
    	// _RTPKTime 60 gives 50. A zero time gives 0 instead of dividing by zero.
    	float count = _RTPKEpochCount - _lastRTPKEpochCount;
    	return SurveySettings.getInstance()._RTPKTime > 0 ?count * 100.0f / SurveySettings.getInstance()._RTPKTime : 0.0f;
    }
    
    public int getMaxEpochCount()
    {
    	SurveySettings set = SurveySettings.getInstance();
    	if(set._verifyMode)
    		return set._verifyNumberOfGroups *  set._verifyNumberOfEpochsInGroup;
    	else
    		return set._occupationTimeRTK;
    }
    
	public MapItem getLastSurveyedObject()
    { 
		JobDB db = JobDB.getInstance();
    	
		if(_lastSurveyedObject != null)
		{
			// The cached object is returned only while the job still holds a point of that name.
			// Otherwise the cache is cleared.
			if(_lastSurveyedObject instanceof SurveyObject)
				if( db.findSurveyPoint(_lastSurveyedObject.getName()) != null )
					return _lastSurveyedObject;
			if(_lastSurveyedObject instanceof TSPoint)
				if( db.findTSPoint(_lastSurveyedObject.getName()) != null )
					return _lastSurveyedObject;
			
			_lastSurveyedObject = null;
		}
		
    	return _lastSurveyedObject;	
	}

	public String generateStakeoutSurveyPointName()
	{
		JobDB db = JobDB.getInstance();
		SurveySettings sset = SurveySettings.getInstance();
		SelectedPoint sp = sset.isSurfaceStakeout() ? sset.getStakedOut().design : sset.getTarget();

		if( sp == null )
			return "";

		String name = sp.name;
		if(sset.isPointStakeout())
		{
			SelectPointDataSource ds = sp.dataSource;

			SelectedPoint fsp = ds == null? null : db.findSelectedPoint(sp.name, SelectPointDataSource.typeToString(ds.type));

			// "_st" is added only when the target point already exists in the job with a
			// coordinate.
			if(fsp != null && fsp.getCooordinate() != null)
				name += "_st";
		}

		return db.generateNextPointName(name);
	}

	public String fileNameForHybridRTK()
	{
		final int max_dir_len = 32;
		final int max_job_len = 16;

		JobDB db = JobDB.getInstance();
		SurveySettings ss = SurveySettings.getInstance();

		String jobname 	 = db.getJobName();
		String pointname = ss._pointName;

		jobname = correctNameForFileName(jobname);
		pointname = correctNameForFileName(pointname);

		int jobname_length 	  = jobname.length();
		int pointname_length  = pointname.length();

		// When the names together exceed 32 characters, the point name is cut to 22 and the job
		// name to 9, so the result is at most 9 + 1 + 22 = 32. Otherwise each name is capped at 16
		// characters.
		if( jobname_length + pointname_length > max_dir_len )
		{
			if( pointname_length > max_job_len + 6 )
			{
				pointname = pointname.substring(0, 22);
			}
			if( jobname_length > max_job_len - 7 )
			{
				jobname = jobname.substring(0, 9);
			}
		}
		else
		{
			if( pointname_length > max_job_len )
			{
				pointname = pointname.substring(0, 16);
			}
			if( jobname_length > max_job_len )
			{
				jobname = jobname.substring(0, 16);
			}
		}

		return jobname + "_" + pointname;
	}

	public long getRemainTime()
	{
		long ts = getTimeDifference();
		SurveySettings ss = SurveySettings.getInstance();
		// Occupation seconds become milliseconds, minus the elapsed milliseconds. For example, 60
		// s with 45000 ms elapsed leaves 15000.
		return 1000 * (ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP) - ts;
	}

	public long getRemainTimeRTK()
	{
		SurveySettings ss = SurveySettings.getInstance();
		if( ss._surveyType == SurveySettings.SurveyType.RTK )
			return 1;

		// At 5 Hz an epoch lasts 200 ms, otherwise 1000 ms.
		int epoch_time = ss._is5HzMode ? 200 : 1000;
		int max_time = ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP;
		if( ss._verifyMode )
            max_time = ss._verifyNumberOfGroups * ss._verifyNumberOfEpochsInGroup * epoch_time;
		else
		    max_time *= 1000;

		// In milliseconds. For example, 3 groups × 10 epochs × 1000 ms = 30000, and with 12
		// accepted epochs 18000 ms remain. The result can go below zero.
		long rtime = max_time  - _accepted_epoch_count * epoch_time;

		return rtime;
	}
}
