/*
 * Acts as the total-station device model for a camera-equipped instrument. One Ethernet connection
 * request is split into four sub-connections (control, log, video and calibration), opened one
 * after another, with each success callback starting the next. Once connected, camera, motor,
 * exposure and EDM calls go to the control sub-model, while this class keeps a zoom window on the
 * camera sensor and converts points between screen and sensor pixels. Station coordinates,
 * heights, orientation and atmospheric parameters are held here and saved to an ini file on each
 * change. They are applied when a measurement is turned into a TSEpoch with coordinates and an
 * error estimate.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Point;
import android.graphics.Rect;

import com.eldenia.communication.CommandAnswer;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ProgressListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.StatusBarData;
import com.eldenia.communication.WorkThread;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSHeights;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.communication.ts.TSParameters;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.jmate.communication.json.camera.CmdGetCamExposureParams_Reply;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class JMateModel extends TSModel {
	/**
	 * Sensor size in pixels; every zoom window produced by zoomRect lies inside 0..SENSOR_WIDTH by
	 * 0..SENSOR_HEIGHT.
	 */
	static final int SENSOR_WIDTH = 2448;
	static final int SENSOR_HEIGHT = 2048;
	public static final int JMATE_VIDEO_SERVER_PORT = 4023;

	public static final double VA0_RAD = -0.018330805282751557;
	public static final double DELTA_H = 0.025;
	JMateControlModel _control;
	JMateCSModel _cs;
	JMateVideoModel _video;

	JMateLogModel _log;

	//Connection order:
	int _connectIndex;
	// 0 - control
	// 1 - log
	// 2 - video
	// 3 - CS
	// 4 - OK

	public JMateModel()
	{
		// Settings are read from the ini file here, so station, heights and orientation are in
		// place before any measurement is converted.
		super(ConnectionConfiguration.TSType.JAVAD, "JMATE");
		_log = new JMateLogModel();
		_control = new JMateControlModel();
		_video = new JMateVideoModel();
		_cs = new JMateCSModel();

		loadJMateSettings();
	}

	int _cameraStreamId;

	public enum Direction {DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN}
	public enum Precision{PRECISE_MOVE, UNPRECISE_MOVE}

	static synchronized public JMateModel getInstance()
	{
		// Replaces the shared instance when it is missing or belongs to another model type, so the
		// cast at the end cannot fail; the old instance is freed first.
		if(ReceiverModel._instance == null)
			ReceiverModel.setSurveyingDevice(new JMateModel(), ReceiverModel.SurveyingDevice.TS, "JMATE",
					ConnectionConfiguration.TSType.JAVAD);
		ReceiverModel i =  ReceiverModel.getInstance();
		if(!(i instanceof JMateModel)) {
			ReceiverModel.freeInstance();
			ReceiverModel.setSurveyingDevice(new JMateModel(), ReceiverModel.SurveyingDevice.TS, "JMATE",
					ConnectionConfiguration.TSType.JAVAD);
			i =  ReceiverModel.getInstance();
		}
		return (JMateModel) i;
	}

	static synchronized public void freeInstance()
	{
		ReceiverModel.freeInstance();
	}

	public int version()
	{
		return _control.version();
	}

	public boolean canZoomPlus()
	{
		// Only the size of the next window is checked; at the innermost 612 by 512 window zoomRect
		// returns that same window again, which still passes the 100-pixel test.
		Rect r = zoomRect(1.0);
		if (r.height() < 100 || r.width() < 100)
			return false;
		return true;
	}

	public boolean canZoomMinus()
	{
		Rect r = zoomRect(-1.0);
		// Refuses the step when the wider window would reach past any sensor edge.
		if(r.left < 0 || r.top < 0)
			return false;
		if(r.left + r.width() > SENSOR_WIDTH)
			return false;
		if(r.top + r.height() > SENSOR_HEIGHT)
			return false;
		return true;
	}

	public boolean zoomMinus()
	{
		if(!canZoomMinus())
			return false;
		_sensorRect = zoomRect(-1.0);
		_control.setSensorRect(_sensorRect);
		return true;
	}

	public boolean zoomPlus()
	{
		if(!canZoomPlus())
			return false;
		_sensorRect = zoomRect(1.0);
		_control.setSensorRect(_sensorRect);
		return true;
	}

	public Rect zoomRect(double koeff)
	{
		// The windows form a fixed ladder of centred insets: full sensor, 1/8 inset
		// (306,256)-(2142,1792), 1/4 inset (612,512)-(1836,1536) and 3/8 inset
		// (918,768)-(1530,1280). A positive koeff moves one rung inward and a negative one moves
		// one rung outward, chosen by comparing the current left edge with the rung boundaries.
		// From the full sensor, zooming out returns the current window unchanged.
		Rect r = _sensorRect;

		if(koeff < 0.0)
		{
			if(r.left >= SENSOR_WIDTH * 3 / 8)
				return new Rect(SENSOR_WIDTH / 4, SENSOR_HEIGHT / 4, 
						SENSOR_WIDTH - SENSOR_WIDTH / 4, SENSOR_HEIGHT - SENSOR_HEIGHT / 4);
			if (r.left >= SENSOR_WIDTH / 4)
				return new Rect(SENSOR_WIDTH / 8, SENSOR_HEIGHT / 8, 
						SENSOR_WIDTH - SENSOR_WIDTH / 8, SENSOR_HEIGHT - SENSOR_HEIGHT / 8);
			if(r.left >= SENSOR_WIDTH / 8)
				return new Rect(0,0,SENSOR_WIDTH, SENSOR_HEIGHT);
			return r;
		}
		else
		{
			if(r.left == 0)
				return new Rect(SENSOR_WIDTH / 8, SENSOR_HEIGHT / 8, 
						SENSOR_WIDTH - SENSOR_WIDTH / 8, SENSOR_HEIGHT - SENSOR_HEIGHT / 8);
			if(r.left <= SENSOR_WIDTH / 8)
				return new Rect(SENSOR_WIDTH / 4, SENSOR_HEIGHT / 4, 
						SENSOR_WIDTH - SENSOR_WIDTH / 4, SENSOR_HEIGHT - SENSOR_HEIGHT / 4);
			return new Rect(SENSOR_WIDTH * 3 / 8 , SENSOR_HEIGHT * 3 / 8, 
					SENSOR_WIDTH * 5 / 8 , SENSOR_HEIGHT*5/8);
		}
	}

	/**
	 * Current zoom window in sensor pixels; starts as the whole sensor and is reset to it by
	 * startVideo.
	 */
	Rect _sensorRect = new Rect(0,0,SENSOR_WIDTH,SENSOR_HEIGHT);
	/**
	 * Null until startVideo runs; the pixel conversions below need both this and _imageRect.
	 */
	Rect _videoRect;
	Rect _imageRect;
	public int align8(double a)
	{
		// Truncates toward zero and then drops the remainder modulo 8, e.g. 803.7 becomes 803 and
		// then 800; for -13, Java's remainder is -5, giving -8.
		int b = (int) a;
		return b - (b % 8);
	}

	public Rect computeVideoSize(Rect imageRect)
	{
		imageRect.width();
		imageRect.height();
		// The returned size is always 800 by 600 whatever image rectangle is passed in.
		return new Rect(0,0,800,600);
	}

	public double dx2Ha(double x)
	{
		// Evaluated left to right in doubles; the video width multiplies and divides out, leaving
		// x times sensor width over image width times 22572/2448. With the full 2448-pixel sensor,
		// an 800-pixel video and a 1224-pixel image, x = 10 gives 20, then 20*22572/2448 ≈ 184.4.
		// Throws if startVideo has not set the rectangles.
		return x*_videoRect.width()/_imageRect.width()*_sensorRect.width()
				/_videoRect.width()*22572/2448;
	}

	public double dy2Va(double y)
	{
		// Same chain as dx2Ha on the vertical axis, using heights and the factor 19512/2048.
		return y*_videoRect.height()/_imageRect.height()*_sensorRect.height()
				/_videoRect.height()*19512/2048;
	}

	public boolean startVideo(Rect imageRect)
	{
		_imageRect = imageRect;
		// Starting video always resets the zoom to the full sensor, so any earlier zoom is
		// dropped.
		_sensorRect = new Rect(0,0,SENSOR_WIDTH,SENSOR_HEIGHT);
		_videoRect = computeVideoSize(imageRect);
		// The stream id is kept so stopVideo can name the same stream.
		_cameraStreamId = _control.startVideo(_videoRect, _sensorRect);		
		return true;
	}	

	public boolean stopVideo()
	{
		return _control.stopVideo(_cameraStreamId);
	}	

	public boolean laserSpotCalibration(ProgressListener progressListener, double ha_deg, double va_deg)
	{
		return _control.laserSpotCalibration(progressListener, ha_deg, va_deg);
	}
	
	public boolean abortLongMove()
	{
		return _control.abortLongMove();
	}

	public int getMotorState() {
		if(_control == null)
			return 0;
		return _control.getMotorState();
	}

	public int getMarkType() {
		if(_control == null)
			return 0;
		return _control.getMarkType();
	}

	public double getVoltagePercent() {
		return _control.getVoltagePercent();
	}

	@Override
	public boolean disableMessagesForStatusBar() {
		// Both the status-bar and the stakeout message switches only turn the EDM on or off; the
		// coordinate-system, battery and temperature arguments are not used.
		return setEdmState(false);
	}

	@Override
	public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS currentCS,
			boolean getBatteryLevel, boolean getTemperature) {
		return setEdmState(true);
	}
	
	@Override
	public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS currentCS) {
		return setEdmState(true);
	}

	public double getTemperature() {
		return _control.getTemperature();
	}

	public boolean edmState() {
		return _control.getEdmState();
	}

	public CmdGetCamExposureParams_Reply getExposure() {
		if(_control != null)
			_control.getExposure();
		return null;
	}

	public boolean setAutoExposure(boolean enable) {
		if(_control != null)
			return _control.setAutoExposure(enable);
		return false;
	}

	public boolean setExposure(double exp_sec, double gain) {
		if(_control != null)
			return _control.setExposure(exp_sec, gain);
		return false;
	}

	public boolean shiftExposure(int step) {
		if(_control != null)
			return _control.shiftExposure(step);
		return false;
	}

	@Override
	public boolean setMarkType(int markType) {
		if(_control != null)
			return _control.setMarkType(markType);
		return false;

	}

	public boolean focus()
	{
		if(_control == null)
			return false;
		return _control.focus();
	}

	public boolean hand()
	{
		if(_control != null)
			return _control.hand();
		return false;
	}

	public boolean awb()
	{
		if(_control != null)
			return _control.awb();
		return false;
	}

	public boolean move(Precision precision, int ha_dss, int va_dss)
	{
		// The control layer takes precision as an integer flag: 1 for PRECISE_MOVE, 0 otherwise.
		return _control.move(precision == Precision.PRECISE_MOVE ? 1 : 0, ha_dss, va_dss);
	}

	public boolean moveAbsolute(Precision precision, int ha_dss, int va_dss)
	{
		return _control.moveAbsolute(precision == Precision.PRECISE_MOVE ? 1 : 0, ha_dss, va_dss);
	}

	public boolean moveLong(Direction direction) {
		int ha_dss = 0;
		int va_dss = 0;

		// Only one axis gets a non-zero target: ±3600*180 (648000) horizontally or ±3600*90
		// (324000) vertically, in the same ha_dss/va_dss units as move; left and up are positive.
		if (direction == Direction.DIRECTION_LEFT)
			ha_dss = 3600*180;
		else
		if (direction == Direction.DIRECTION_RIGHT)
			ha_dss = -3600*180;
		else
		if (direction == Direction.DIRECTION_UP)
			va_dss = 3600*90;
		else
		if (direction == Direction.DIRECTION_DOWN)
			va_dss = -3600*90;

		boolean b = _control.moveLong(ha_dss, va_dss);

		return b;
	}

	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice bluetoothDevice) {
		return false;
	}

	@Override
	public boolean startEthernetConnectThread(ReceiverInfo ri) {
		return true;
	}

	@Override
	public WorkThread createWorkingThread() {
		// The worker thread is stored in the inherited field; connectedOK ignores the return
		// value.
		_threadReceiverWork = new ReceiverWorkThread(_socketEthernet, _device_data_listener);
		return null;
	}


	@Override
	public void connectedError(IOException e) {
		//
		// failed to connect control, video or something else
		//

		switch (_connectIndex) {
		case 0:
			break;
		case 1:
			_control.disconnect(false, false);
			break;
		case 2:
			_control.disconnect(false, false);
			_log.disconnect(false, false);
			break;
		case 3:
			return;
		}

		if (_listener != null)
			_listener.connectedError(e);
		disconnect(true, true);
	}

	@Override
	public void connectedOK(MySocketClient socket) {
		// Each sub-model was given this object as its listener, so every successful connection
		// comes back here. This branch chain then advances _connectIndex by one and starts the
		// next sub-connection on the control's last receiver info with its port changed.
		if (_connectIndex == 0) {
			if (_listener != null)
				_listener.connectionPrompt("Connected. Closing previous connections...");

			//
			// connected to control
			//
			_control.closeAllPreviousConnections();

			if (_listener != null)
				_listener.connectionPrompt("Now connecting to log...");

			//
			// connecting to log
			//
			_connectIndex = 1;
			ReceiverInfo ri = _control.getLastReceiverInfo();
			ri.NetworkPort = "1027";
			_log.connectToEthernet(ri, this);
		} else if (_connectIndex == 1) {
			if (_listener != null)
				_listener.connectionPrompt("Connected to log. Connecting to video...");

			//
			// connected to log; connecting to video
			//
			_connectIndex = 2;
			ReceiverInfo ri = _control.getLastReceiverInfo();
			ri.NetworkPort = Integer.toString(JMATE_VIDEO_SERVER_PORT);
			_video.connectToEthernet(ri, this);
		} else if (_connectIndex == 2) {

			//
			// connected to video; connecting to cs
			//
			_connectIndex = 3;
			if (_listener != null)
				_listener.connectionPrompt("Connected to video. Connecting to calibration...");
			
			// Started before the calibration port is connected.
			_control.startJMCS();
			
			ReceiverInfo ri = _control.getLastReceiverInfo();
			ri.NetworkPort = "5628";
			_cs.connectToEthernet(ri, this);
		} else if (_connectIndex == 3) {
			// The calibration connection is handed to the control model as measurement converter
			// only once it exists. The outer listener is told the whole device is connected only
			// after that.
			_control.setJMateMeasurementConverter(_cs);
			_status = EthernetOrBluetoothConnectedDevice.EConnectionStatus.CS_WORKED;		
			
			_connectIndex = 4;
			
			// all connections are made succesfully			
			createWorkingThread();
			if (_listener != null)
				_listener.connectedOK(socket);
		}
	}

	@Override
	public void connectedOK(BluetoothSocket socket) {			

	}

	@Override
	public boolean connectToBluetooth(BluetoothDevice bluetoothDevice,
			DeviceConnectionListener listener) {
		return super.connectToBluetooth(bluetoothDevice, listener); 
	}

	@Override
	public boolean connectToEthernet(ReceiverInfo ri,
			DeviceConnectionListener listener) {		
		if (listener != null)
			listener.connectionPrompt("Starting connection...");

		// The base connect runs first with the caller's port. _connectIndex is then reset to 0 so
		// the callbacks from the control connection take the first branch of connectedOK.
		boolean b = super.connectToEthernet(ri, listener);
		_connectIndex = 0;
		ri.NetworkPort = "1025";
		_control.connectToEthernet(ri, this);
		return b;
	}

	@Override
	public void connectedLoginError(MySocketClient msc, String errorMsg) {
		if (_listener != null)
			_listener.connectedLoginError(msc, errorMsg);
	}

	@Override
	public void connectionPrompt(String prompt) {
		// prefix the prompt with the connection currently being made
		String source = _connectIndex == 0 ? "JMate control" : "";
		// At index 2 the prompt "Connected" is passed on as "JMate video:Connected"; at index 4
		// the prefix is empty, giving ":Connected".
		if (_connectIndex == 1)
			source = "JMate log";
		if (_connectIndex == 2)
			source = "JMate video";
		if (_connectIndex == 3)
			source = "JMate calibration";
		if (_listener != null)
			_listener.connectionPrompt(source + ":" + prompt);
	}

	@Override
	public boolean requestCoordinate() {
		// тут измерение
		return getJMateMeasurement();
	}

	@Override
	public CommandAnswer sendCommandAndReceiveAnswer(String cmd, String cmdid,
			int timeout_millis) {
		// все отключено
		return new CommandAnswer("", true);
	}


	@Override
	public GPSEpoch getEpoch() {
		// Reads the latest measurement from the control worker thread; null when there is no
		// thread or measureToEpoch rejects the measurement.
		if (_control != null && _control._threadControlWork != null)
			return measureToEpoch(_control._threadControlWork.getMeasurement());
		return null;
	}

	@Override
	public ArrayList<GPSEpoch> getEpochs() {
		if (_control != null && _control._threadControlWork != null) {
			ArrayList<JMateMeasurement> ml = _control._threadControlWork.getMeasurements();
			// An empty collection returns null rather than an empty list; measurements that
			// measureToEpoch rejects are skipped.
			if (ml == null || ml.size() == 0)
				return null;
			ArrayList<GPSEpoch> gl = new ArrayList<GPSEpoch>();
			for (JMateMeasurement m : ml) {
				TSEpoch te = measureToEpoch(m);
				if (te != null)
					gl.add(te);
			}
			return gl;
		}
		return null;
	}

	@Override
	public void setCollectEpochs(boolean collect) {
		if (_control != null && _control._threadControlWork != null)
			_control._threadControlWork.setCollectEpochs(collect);
	}

	@Override
	public void clearEpoch() {
		if (_control != null && _control._threadControlWork != null)
			_control._threadControlWork.clearMeasurement();
	}	


	public File settingsJMateFileName()
	{
		return new File(FileFunctions.getSettingsFolder(),"jmate.ini");
	}

	double _station_N;
	double _station_E;
	double _station_H;
	// heights:
	TSHeights _ts_hiht = new TSHeights();

	// parameters:
	TSParameters _ts_params = new TSParameters();

	/**
	 * Orientation added to every horizontal reading in measureToEpoch; set by setAngle from the
	 * backsight reading.
	 */
	double _ha0_deg = 0;
	double _bs_ha_deg = 0;


	double _bs_va_deg = 0;
	double _bs_d_m = 0;

	double _temperate = Double.NaN;
	double _voltagePercent = Double.NaN;
	long _lastVoltageTime = 0;
	StatusBarData _ssd = new StatusBarData();

	public double getBSHA(){return _bs_ha_deg;}
	public double getBSVA(){return _bs_va_deg;}
	public double getBSD(){return _bs_d_m;}
	public double getH0Deg(){return _ha0_deg;}
	public  void setBSHAVAD(double ha, double va, double d_m){
		_bs_ha_deg = ha;
		_bs_va_deg = va;
		_bs_d_m = d_m;
	}

	public boolean loadJMateSettings()
	{
		IniFile i = new IniFile();
		i.readIniFile(settingsJMateFileName());

		String s;
		// The coordinate is stored as "N,E,H" and is used only when it splits into exactly three
		// parts. Each part is parsed alone, so "100.5,200,abc" sets N and E and leaves H at its
		// previous value.
		s = i.extractIniValue("Station", "Coordinate", "0,0,0");		
		String[] ss = s.split("\\,");
		if(ss.length == 3)
		{
			try{_station_N = Double.parseDouble(ss[0]);}
			catch(NumberFormatException nfe){}
			try{_station_E = Double.parseDouble(ss[1]);}
			catch(NumberFormatException nfe){}
			try{_station_H = Double.parseDouble(ss[2]);}
			catch(NumberFormatException nfe){}
		}

		// Only orientation and backsight HA are read; backsight VA and distance keep their current
		// values.
		_ha0_deg = i.extractIniValueDouble("JMate", "H0Deg", 0.0);
		_bs_ha_deg = i.extractIniValueDouble("JMate", "BSA", 0.0);

		// heights:
		_ts_hiht = new TSHeights();

		// parameters:
		_ts_params = new TSParameters();
		
		// Missing keys give 0 for heights and parameters.
		_ts_hiht.hi = i.extractIniValueDouble("TSParams", "HI", 0);
		_ts_hiht.ht = i.extractIniValueDouble("TSParams", "HT", 0);
		_ts_params.temperature = i.extractIniValueDouble("TSParams", "Temp", 0);
		_ts_params.pressure = i.extractIniValueDouble("TSParams", "Pressure", 0);
		_ts_params.scaleFactorPpm = i.extractIniValueDouble("TSParams", "PPM", 0);
		
		return true;
	}

	public boolean saveJMateSettings()
	{
		// Locale.US keeps the decimal point a dot; a comma separator would add commas and break
		// the three-part split in loadJMateSettings. A missing heights or parameters object is
		// written as zeros.
		String s = String.format(Locale.US, "%1$f,%2$f,%3$f", _station_N,_station_E,_station_H);
		double hi = _ts_hiht != null ? _ts_hiht.hi : 0;
		double ht = _ts_hiht != null ? _ts_hiht.ht : 0; 
		double t = _ts_params != null ? _ts_params.temperature : 0;
		double p = _ts_params != null ? _ts_params.pressure : 0; 
		double f = _ts_params != null ? _ts_params.scaleFactorPpm : 0;
		return TextFile.saveTextFile(settingsJMateFileName(), 
				String.format(Locale.US, 
						"[JMate]\nH0Deg=%1$f\nBSA=%2$f\n\n[Station]\nCoordinate=%3$s\n\n[TSParams]\nHI=%4$f\nHT=%5$f\nTemp=%6$f\nPressure=%7$f\nPPM=%8$f\n\n\n",
						_ha0_deg,_bs_ha_deg,s,hi,ht,t,p,f));
	}	

	@Override
	public boolean setStation(double n, double e, double h, double hi, double ht) {
		_station_N = n;
		_station_E = e;
		_station_H = h;
		if(_ts_hiht == null)
			_ts_hiht = new TSHeights();
		_ts_hiht.hi = hi;
		_ts_hiht.ht = ht;
		// The new station is saved to the ini file before being forwarded to the control model.
		saveJMateSettings();
		if(_control != null)
			_control.setStation(n, e, h, hi, ht);
		return true;
	}

	@Override
	public String getStationCoordinate() {
		if(_control != null)
			_control.getStationCoordinate();
		// Built from the values held here, in the same N,E,H form the ini file uses.
		return String.format(Locale.US, "%1$f,%2$f,%3$f", _station_N, _station_E, _station_H);
	}

	@Override
	public boolean setAngle(double a_deg) {
		// Orientation is the requested angle minus the backsight reading. A known azimuth of 120°
		// with a backsight HA of 30° gives 90°, which measureToEpoch adds to each horizontal
		// angle.
		_ha0_deg = a_deg - _bs_ha_deg;
		saveJMateSettings();
		return true;
	}

	@Override
	public boolean setMarkHeight(double hi, double ht) {
		if(_ts_hiht == null)
			_ts_hiht = new TSHeights();
		_ts_hiht.hi = hi;
		_ts_hiht.ht = ht;
		saveJMateSettings();
		return true;
	}

	@Override
	public boolean setTSParameters(TSParameters params) {
		// A null argument is stored, saved as zeros and reported by returning false;
		// getTSParameters later replaces it with a fresh object.
		_ts_params = params;
		saveJMateSettings();
		return _ts_params != null;
	}	

	@Override
	public TSParameters getTSParameters() {
		if(_ts_params == null)
			_ts_params = new TSParameters();
		return _ts_params;
	}

	public boolean setEdmState(boolean edmState) {
		return _control.toggleEdm(edmState);
	}

	@Override
	public boolean isInMeasure() {
		return false;
	}

	public boolean measure2() {
		return getJMateMeasurement();
	}

	public boolean getJMateMeasurement()
	{
		JMateMeasurement m = getJMateMeasurement("");
		return m != null && m.isOK;
	}

	public JMateMeasurement getJMateMeasurement(String target)
	{
		return _control.measure(target);
	}

	public TSEpoch measureToEpoch(JMateMeasurement m) {

		// Measurements without an EDM distance above 0.01 mm produce no epoch.
		if(m == null || !m.isOK || m.edmData == null || m.edmData.distMM <= 0.01)
			return null;

		TSEpoch e = new TSEpoch();
		double lva_deg;
		double lha_deg;
		double lsd_m;

		// Raw angles arrive in arc-seconds; when calibration succeeded, the calibrated degrees and
		// slope distance replace them.
		lha_deg = m.horAngleSeconds/3600.0;
		lva_deg = m.vertAngleSeconds/3600.0;
		lsd_m = m.edmData != null ? m.edmData.distMM/1000.0 : 0.0;

		if	(m.isCalibratedOK)
		{
			lha_deg = m.HA_Deg;
			lva_deg = m.VA_Deg;
			lsd_m = m.SD_M;
		}

		double lha0_deg;
		lha0_deg = _ha0_deg;

		// horizontal angle normalized to [0, 360]
		double lhaNorm_deg = lha0_deg + lha_deg;
		// Uses strict comparisons, so exactly 360 is kept; 90 + 300 = 390 becomes 30.
		while (lhaNorm_deg > 360)
			lhaNorm_deg -= 360;

		while(lhaNorm_deg < 0)
			lhaNorm_deg += 360;


		e.setHAVAD(lhaNorm_deg, lva_deg, lsd_m, 1);

		e.time = m.time;
		// Date and time come from the current system clock, overwriting the measurement time set
		// just above; Calendar.MONTH counts from 0, hence the +1.
		Calendar c = Calendar.getInstance();
		e.date_year = c.get(Calendar.YEAR);
		e.date_month = c.get(Calendar.MONTH) + 1;
		e.date_day = c.get(Calendar.DAY_OF_MONTH);
		e.time = c.getTimeInMillis();

		// The vertical angle is treated as measured up from the horizon, since cos(90-va) equals
		// sin(va). For va = 30° and sd = 100 m, dh = 50 m and the horizontal distance is 86.6 m.
		// With ha0 + ha = 0 all of that goes north (dn = 86.6, de = 0), and hi - ht is added to
		// the height.
		double l_dh = Math.cos(DEG2RAD.Deg2Rad(90-lva_deg))*lsd_m;
		double l_hi__ht = 0.0;

		if (_ts_hiht != null) {
			l_hi__ht = _ts_hiht.hi - _ts_hiht.ht;
		}
		double stationn=_station_N,stationh=_station_H,statione=_station_E;
		double l_dn = (Math.sin(DEG2RAD.Deg2Rad(90 - lva_deg))*lsd_m)*Math.cos(DEG2RAD.Deg2Rad(lha0_deg+lha_deg));
		double l_de = (Math.sin(DEG2RAD.Deg2Rad(90 - lva_deg))*lsd_m)*Math.sin(DEG2RAD.Deg2Rad(lha0_deg+lha_deg));
		e.setNEH(stationn + l_dn,
				statione + l_de,				
				stationh + l_dh + l_hi__ht, getCWSID());
		
		// A 10 mm base plus 3e-06 of the distance, raised to the EDM's distDelta when that is
		// larger, then combined in quadrature with the angular term. At 1000 m this gives 0.013 m,
		// an angular term of 0.145 m and a total of about 0.146 m, used for both rms values.
		double err_m = (0.01+lsd_m*3e-06);		
		
		if (err_m < m.edmData.distDelta)
			err_m = m.edmData.distDelta;

		// angular error of 30 arc seconds (in radians) times the distance
		double errang_m = lsd_m*0.0001454441043328608;
		err_m = Math.sqrt(err_m*err_m + errang_m*errang_m);		
		e.rms_v = e.rms_h = err_m;
		e.solution_type = 4;

		return e;
	}	

	public int getEdmState() {
		if (_control != null)
			return _control.getEdmState() ? 1 : 0;
		// -1 signals that no control model exists; otherwise 1 for on and 0 for off.
		return -1;
	}	

	// screen position <---> sensor position
	public Point sensorToImage(Point p)
	{
		// Returns null until startVideo has set all three rectangles. Maps through the zoom
		// window, then the video frame, then the on-screen image. With the full sensor, an
		// 800-pixel video and a 1224-pixel image at left 0, sensor x = 1224 gives 400 in video and
		// 612 on screen. Results are truncated to int.
		if(_sensorRect == null || _videoRect == null || _imageRect == null)
			return null;
		double x = p.x - _sensorRect.left;
		double y = p.y - _sensorRect.top;
		x = x/_sensorRect.width()*_videoRect.width();
		y = y/_sensorRect.height()*_videoRect.height();
		x = _imageRect.left + x*_imageRect.width()/_videoRect.width();
		y = _imageRect.top + y*_imageRect.height()/_videoRect.height();
		return new Point((int)x,(int)y);
	}

	// screen position <---> sensor position
	public Point imageToSensor(Point p)
	{
		if(_sensorRect == null || _videoRect == null || _imageRect == null)
			return null;
		// Inverse of sensorToImage: screen x = 612 gives 612*800/1224 = 400 in video and
		// 400*2448/800 = 1224 on the sensor.
		double x = (p.x - _imageRect.left)*_videoRect.width()/_imageRect.width();
		double y = (p.y - _imageRect.top)*_videoRect.height()/_imageRect.height();
		x = x*_sensorRect.width()/_videoRect.width() + _sensorRect.left;
		y = y*_sensorRect.height()/_videoRect.height() + _sensorRect.top;
		return new Point((int)x,(int)y);		
	}	

	public void setVideoDataHandler(JMateVideoHandler handler) {
		if(_video != null)
			_video.setVideoDataHandler(handler);
	}

	public boolean convertAnglesToDevice(JMateMeasurement jmeas) {
		return _cs.convertToDevice(jmeas);
	}

	public void deletePrevLogFile() {
		_log.deletePrevLogFile();
	}

	@Override
	public StatusBarData getStatusBarData() {
		if(_ssd == null)
			_ssd = new StatusBarData();
		// refresh temperature and voltage at most every 5 seconds
		if(System.currentTimeMillis() - _lastVoltageTime > 5000) {
			// The refresh time is updated even when no state comes back, so a failed read is not
			// retried for another 5 seconds.
			JMateSystemState systemState = _control.getSystemState();
			if(systemState != null) {
				_temperate = systemState.temperature;
				_voltagePercent = systemState.voltagepercent;
			}
			_lastVoltageTime = System.currentTimeMillis();
		}
		// Voltage is derived from the percentage on a 12 V scale, so 75% gives 9.0. Until a state
		// has been read the percentage is NaN, so voltage shows 0 and battery shows NaN.
		_ssd.voltage = !Double.isNaN(_voltagePercent) ? _voltagePercent*12.0/100.0 : 0.0;
		_ssd.batteryPercentage = _voltagePercent;
		_ssd.temperature = _temperate;
		_ssd.roverMode = "pd";
		_ssd.freeMemory = -1;
		return _ssd;
	}

	@Override
	public TSHeights getMarkHeight() {
		// Returns the held object itself, so a caller's changes alter the heights used by
		// measureToEpoch without being saved.
		return _ts_hiht;
	}

}
