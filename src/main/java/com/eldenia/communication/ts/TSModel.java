/*
 * Drives a total station over a Bluetooth or Ethernet socket on top of the shared ReceiverModel
 * plumbing, picking one of three command dialects from the TSType given to the constructor. Each
 * public operation branches on the _isSokkia, _isNikon and _isLeica flags, sends text commands
 * through sendCommandAndReceiveAnswer and parses reply fields, while the family-specific worker
 * thread built in createWorkingThread holds epochs, battery data, mark type and unit codes. State
 * persists between calls in fields: station position, cached instrument and target heights, unit
 * codes and the instrument name, so methods such as getReceiverModel, setTSParameters and
 * setStakeoutTarget depend on earlier calls having filled them. Overrides for features this class
 * does not drive return fixed values without sending anything.
 */
package com.eldenia.communication.ts;

import android.util.Log;

import com.eldenia.communication.CommandAnswer;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.OAFItem;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.StatusBarData;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.WorkThread;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.SurveyDebug;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TSModel extends ReceiverModel {

	Date _lastMeasureTime;

	/**
	 * Set by setStation and setStationCoordinateInt. setStakeoutTarget reads it as the origin for
	 * distance and bearing, so one of those must run before a stakeout target is sent on the
	 * _isLeica path.
	 */
	protected Coordinate _stationPos;

	/**
	 * Filled only from the first field of the "A" reply in getReceiverInfo's _isSokkia branch.
	 * While it is null or empty, getReceiverModel falls back to fixed names or _TSModel.
	 */
	String _InstrumentName = null;

	/**
	 * At most one of these flags is true, because the constructor compares the same _tsType
	 * against three distinct constants. When all are false, most methods fall through to their
	 * final failure value, while createWorkingThread still builds a TSSokkiaWorkThread.
	 */
	boolean _isSokkia = false;
	boolean _isNikon = false;
	boolean _isLeica = false;

	/**
	 * Both default to true and are read only by requestCoordinate. It uses them to decide whether
	 * to request angles, coordinates or both, and on the _isLeica path maps them onto
	 * collectEpochLeica's distance and angle arguments.
	 */
	boolean _surveyAngles = true;
	boolean _surveyCoordinates = true;

	/**
	 * Time in milliseconds of the last battery/temperature query in getStatusBarData. Starting at
	 * 0 makes the first call always query.
	 */
	long _lastVoltageTime = 0;

	ConnectionConfiguration.TSType _tsType;

	/**
	 * Model name reported by getReceiverModel and getReceiverBoard when the type matches none of
	 * the three family flags.
	 */
	String _TSModel;

	public TSModel(ConnectionConfiguration.TSType tsType, String tsModel) {
		super();

		_tsType = tsType;
		_TSModel = tsModel;

		// The flags are derived once here; no later code reads _tsType, so every branch in the
		// class depends only on these three booleans.
		_isSokkia = (_tsType == ConnectionConfiguration.TSType.SOKKIA);
		_isNikon = (_tsType == ConnectionConfiguration.TSType.NIKON);
		_isLeica = (_tsType == ConnectionConfiguration.TSType.LEICA);

		_InstrumentName = null;
	}

	/**
	 * Returns the direction from p1 to p2 in radians in [0, 2π), measured from the c[0] axis
	 * toward the c[1] axis as atan2(dy, dx) does. Example: p1 = (0,0), p2 = (0,10) gives π/2. With
	 * p2 = (0,-5), atan2 returns -π/2, which the loop lifts once to 3π/2.
	 */
	public double InverseTaskBearing(Coordinate p1, Coordinate p2) {
		double bearing = Math.atan2(p2.c[1] - p1.c[1],
				p2.c[0] - p1.c[0]);
		while (bearing < 0)
			bearing += 2 * Math.PI;
		return bearing;
	}

	/**
	 * Plane distance between p1 and p2 using only c[0] and c[1]; the third component is ignored.
	 * For example, (0,0) to (3,4) gives 5.
	 */
	public double InverseTaskDistance(Coordinate p1, Coordinate p2) {
		return Math.sqrt((p2.c[0] - p1.c[0])
				* (p2.c[0] - p1.c[0]) + (p2.c[1] - p1.c[1])
				* (p2.c[1] - p1.c[1]));
	}

	@Override
	public void checkIMU() {

		_hasIMU = 0;
	}

	/**
	 * Performs one measurement through the _isLeica worker: it optionally queries coordinates and
	 * angles, builds a TSEpoch and hands it to the thread with setEpoch. The thread's in-measure
	 * flag is raised before any command and lowered after the epoch is stored, so isInMeasure
	 * reports true while the queries run. measureFast, measurePrecise and requestCoordinate call
	 * it.
	 */
	public boolean collectEpochLeica(boolean measureDistance,
			boolean measureAngles) {

		if (_threadReceiverWork == null)
			return false;

		((TSLeicaWorkThread) _threadReceiverWork).setIsInMeasure(true);

		TSEpoch epoch = new TSEpoch();
		epoch.time = System.currentTimeMillis();
		// only unparsable values count as a failure
		boolean isError = false;

		if (measureDistance) {

			// The reply needs at least four comma-separated fields. The first three are read as
			// easting, northing and height and passed to setNEH in northing, easting order. A
			// short reply or a command error leaves the epoch without fresh coordinates.
			CommandAnswer reply = sendCommandAndReceiveAnswer("2082", "5000,0",
					5000);
			if (!reply.isError) {
				String[] ss = reply.answer.split("\\,");
				if ((ss != null) && (ss.length > 3)) {
					try {
						double easting = Double.parseDouble(ss[0]);
						double northing = Double.parseDouble(ss[1]);
						double height = Double.parseDouble(ss[2]);
						epoch.setNEH(northing, easting, height, getCWSID());
					} catch (NumberFormatException e) {
						isError = true;
					}
				}
			}

		} else {
			// Without a distance query, the previous epoch is reused, but only when it is a
			// TSEpoch that already carries BLH or NEH coordinates. Its clone gets a fresh
			// timestamp, so the angles below are combined with the last known coordinates.
			GPSEpoch epoch2 = getEpoch();
			if (epoch2 != null)
				if (epoch2.isHasBLHCoordinate() || epoch2.isHasNEHCoordinate())
					if (epoch2 instanceof TSEpoch) {
						epoch = (TSEpoch) epoch2.clone();
						epoch.time = System.currentTimeMillis();
					}
		}

		if (measureAngles) {
			// The first two reply fields are treated as radians and converted with Rad2Deg; the
			// third is the distance. Horizontal and vertical rms are both precision times
			// distance: with a thread precision of 0.00005 and a 200 m distance, each becomes
			// 0.01.
			CommandAnswer reply = sendCommandAndReceiveAnswer("2108",
					"5000,0", 5000);
			if (!reply.isError) {
				String[] ss = reply.answer.split("\\,");
				if ((ss != null) && (ss.length > 2)) {
					try {
						double horiz = DEG2RAD.Rad2Deg(Double
								.parseDouble(ss[0]));
						double vertica = DEG2RAD.Rad2Deg(Double
								.parseDouble(ss[1]));
						double dist = Double.parseDouble(ss[2]);
						epoch.setHAZAD(horiz, vertica, dist, 1);
						double precision = 0.0005;
						if (_threadReceiverWork != null)
							precision = ((TSLeicaWorkThread) _threadReceiverWork)
									.getPrecision();
						epoch.rms_h = precision * dist;
						epoch.rms_v = precision * dist;
					} catch (NumberFormatException e) {
						isError = true;
					}
				}
			}
		}

		// The epoch is stored even when a value failed to parse, so the thread's epoch is replaced
		// by one lacking the unparsed parts.
		if (_threadReceiverWork == null)
			return false;

		((TSLeicaWorkThread) _threadReceiverWork).setEpoch(epoch);

		((TSLeicaWorkThread) _threadReceiverWork).setIsInMeasure(false);

		return !isError;
	}

	@Override
	public WorkThread createWorkingThread() {

		// A Bluetooth socket takes priority over an Ethernet one. With neither set, the field is
		// left as it was and returned unchanged, which may be null. A type matching none of the
		// three flags falls back to TSSokkiaWorkThread on either transport.
		if (_socketBluetooth != null) {

			if (_isLeica) {
				_threadReceiverWork = new TSLeicaWorkThread(_socketBluetooth,
						_device_data_listener);
			} else if (_isSokkia) {
				_threadReceiverWork = new TSSokkiaWorkThread(_socketBluetooth,
						_device_data_listener);
			} else if (_isNikon) {
				_threadReceiverWork = new TSNikonWorkThread(_socketBluetooth,
						_device_data_listener);
			} else {
				_threadReceiverWork = new TSSokkiaWorkThread(_socketBluetooth,
						_device_data_listener);
			}
		} else	if (_socketEthernet != null) {

			if (_isLeica) {
				_threadReceiverWork = new TSLeicaWorkThread(_socketEthernet,
						_device_data_listener);
			} else if (_isSokkia) {
				_threadReceiverWork = new TSSokkiaWorkThread(_socketEthernet,
						_device_data_listener);
			} else if (_isNikon) {
				_threadReceiverWork = new TSNikonWorkThread(_socketEthernet,
						_device_data_listener);
			} else {
				_threadReceiverWork = new TSSokkiaWorkThread(_socketEthernet,
						_device_data_listener);
			}
		}

		return _threadReceiverWork;
	}

	/**
	 * From here on, the status-bar, stakeout and RTK message switches report success without
	 * sending anything to the instrument.
	 */
	@Override
	public boolean disableMessagesForStatusBar() {
		return true;
	}

	@Override
	public boolean disableRTKInfoMessages() {
		return true;
	}

	@Override
	public boolean disableRTKInfoMessages2() {
		return true;
	}

	@Override
	public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS csFromVRS) {
		return true;
	}

	@Override
	public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS csFromVRS,
			boolean enable, boolean bDisableRTKInfoMessages) {
		return true;
	}

	@Override
	public boolean enableRTKInfoMessages(boolean p, boolean bDisableClientInfo) {
		return true;
	}

	@Override
	public boolean enableRTKInfoMessages2(boolean p, boolean bDisableClientInfo2, boolean bEnableEph) {
		return true;
	}

	/**
	 * The flag is first stored on the worker thread through setRemoteTSSurveying. _isSokkia then
	 * returns true with nothing sent. _isNikon sends $DNX to enable or $DOF to disable with a 100
	 * ms timeout, ignores the reply and returns true.
	 */
	public boolean enableRemoteTSSurveying(boolean enable) {

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.enableRemoteSurveying isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		setRemoteTSSurveying(enable);

		if (_isSokkia)
			return true;

		if (_isNikon) {
			
			if(enable)			
				sendCommandAndReceiveAnswer("$DNX", "DNX", 100);
			else
				sendCommandAndReceiveAnswer("$DOF", "DNX", 100);
			
			return true;
			
		}
		
		// The setting is written as "SET/76/1" or "SET/76/0" followed by CRLF. isRemoteTSSurveying
		// reads the same setting back with "CONF/76".
		if (_isLeica) {
			
			String s = "SET/76/";
			if(enable)
				s += "1"+"\r\n";
			else
				s += "0"+"\r\n";
			
			CommandAnswer reply = sendCommandAndReceiveAnswer(s, TSLeicaWorkThread.GSI_PREFIX,
					1000);

		}
		return false;
	}

	/**
	 * Only the _isLeica branch contacts the instrument, sending "X" and returning false only when
	 * that command reports an error. Every other type returns true.
	 */
	public boolean exitStakeout() {

		if (_isSokkia)
			return true;

		if (_isLeica) {
			CommandAnswer reply = sendCommandAndReceiveAnswer("X\r\n",
					TSLeicaWorkThread.GSI_PREFIX,
					1000);

			if (reply.isError)
				return false;

			return true;
		}

		return true;
	}

	/**
	 * On _isNikon, returns the averaging count parsed from the trimmed ?AVE reply. It returns -1
	 * for an error reply, an unparsable number or any other instrument type.
	 */
	public int getAverageCount() {

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.getAverageCount isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isSokkia)
			return -1;

		if (_isNikon) {

			CommandAnswer reply = sendCommandAndReceiveAnswer("?AVE", "?AVE");
			
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getAverageCount _isNikon ?AVE sent " + !reply.isError);
			}
			
			if (reply.isError)
				return -1;
			
			int ave = -1;
			try {
				ave = Integer.parseInt(reply.answer.trim());
			} catch (NumberFormatException e) {

			}
			return ave;
		}

		return -1;
	}

	@Override
	public int getBluetoothRSSI() {
		
		return 0;
	}

	@Override
	public String getCoordinateSystemInfo() {
		return "";
	}

	@Override
	public int getElevationMask() {
		return 0;
	}

	/**
	 * Reads the EDM setting back by comparing the whole reply with a fixed string: "1" for ?LPT on
	 * _isNikon, "0036/0001" for CONF/36 on _isLeica. Any error, any other reply text, or _isSokkia
	 * yields false.
	 */
	public boolean getEDM() {

		if (_isSokkia)
			return false;
		
		String reply2 = null;
		String reply1 = null;
		
		if (_isNikon) {			
			
			reply1 = "?LPT";
			reply2 = "1";
			
			CommandAnswer reply = sendCommandAndReceiveAnswer(reply1, reply1, 1000);
			
			if (reply.isError)
				return false;

			return reply.answer.equals(reply2);
		}

		if (_isLeica) {

			reply1 = "CONF/36\r\n";
			reply2 = "0036/0001";
			
			CommandAnswer reply = sendCommandAndReceiveAnswer(reply1, TSLeicaWorkThread.GSI_PREFIX,
					2000);
			
			if (reply.isError)
				return false;

			return reply.answer.equals(reply2);
		}

		return false;
	}

	/**
	 * Reads instrument height (hi) and target height (ht) and caches them in _hi and _ht, which
	 * setTSParameters later resends on the _isSokkia path. On _isSokkia and _isNikon a failed
	 * command returns null. On _isSokkia a De reply with fewer than five fields also returns null;
	 * in both null cases the cached heights are kept.
	 */
	public TSHeights getMarkHeight() {

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isSokkia) {

			CommandAnswer reply = sendCommandAndReceiveAnswer("De\r", "DE",
					2000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia De sent " + !reply.isError);
			}

			if (reply.isError) {
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia return null");
				}
				return null;
			}

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia reply32.answer=" + reply.answer);
			}

			// The "De " echo is stripped before splitting, so fields 0 and 1 are hi and ht here,
			// while getTSParameters reads fields 2 to 4 of the same reply as temperature, pressure
			// and ppm. A field that fails to parse keeps its TSHeights default.
			String ss1 = reply.answer.replace("De ", "");
			String[] ss = ss1.split("\\,");

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia De ss.length=" + ss.length);
			}

			TSHeights params = null;
			if (ss.length >= 5) {
				params = new TSHeights();
				try {
					params.hi = Double.parseDouble(ss[0].trim());
				} catch (NumberFormatException e) {

				}
				try {
					params.ht = Double.parseDouble(ss[1].trim());
				} catch (NumberFormatException e) {

				}

				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia De params.hi=" + params.hi + 
							" params.ht=" + params.ht);
				}
			}

			if (params != null) {
				_hi = params.hi;
				_ht = params.ht;
			}

			return params;
		}

		if (_isNikon) {

			CommandAnswer reply = sendCommandAndReceiveAnswer("?BSE", "?BSE", 5000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight _isNikon ?BSE sent " + !reply.isError);
			}

			if (reply.isError)
				return null;

			// The ?BSE reply's first two fields are hi and ht. After a successful command an
			// object is always returned and cached, even if the reply has fewer than two fields
			// and the defaults remain.
			TSHeights params = new TSHeights();
			String[] ss = reply.answer.split("\\,");
			if (ss.length >= 2) {
				try {
					params.hi = Double.parseDouble(ss[0].trim());
				} catch (NumberFormatException e) {

				}
				try {
					params.ht = Double.parseDouble(ss[1].trim());
				} catch (NumberFormatException e) {

				}
			}

			_hi = params.hi;
			_ht = params.ht;

			return params;

		}

		// Target height comes alone from "2011", while hi is read at index 3 of the "2009" reply,
		// the same position hi takes in the value setStation writes with "2010". Either command
		// may fail on its own; the object is returned and cached regardless.
		if (_isLeica) {

			TSHeights params = new TSHeights();

			CommandAnswer reply = sendCommandAndReceiveAnswer("2011", "",
					1000);
			
			if(!reply.isError){				
				try {
					params.ht = Double.parseDouble(reply.answer.trim());
				} catch (NumberFormatException e) {

				}
			}

			reply = sendCommandAndReceiveAnswer("2009", "",
					1000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate isLeica sent " + !reply.isError);
			}

			if (!reply.isError) {

				String[] ss = reply.answer.split("\\,");
				if ((ss != null) && (ss.length > 3)) {
					try {
						params.hi = Double.parseDouble(ss[3].trim());
					} catch (NumberFormatException e) {

					}
				}
			}

			_hi = params.hi;
			_ht = params.ht;

			return params;
		}

		return null;
	}

	@Override
	public int getMultiRTKNumberOfEngines(boolean isRover) {
		return 0;
	}

	@Override
	public ArrayList<OAFItem> getOAFForOptions(String[] options) {
		return new ArrayList<OAFItem>();
	}

	/**
	 * Returns "" until the connection is working; otherwise a fixed string per family, or _TSModel
	 * for other types. Unlike getReceiverModel, it never uses _InstrumentName.
	 */
	@Override
	public String getReceiverBoard() {
		
		if (!isWorking())
			return "";

		if (_isLeica)
			return "Geomax";
		
		if (_isSokkia)
			return "SOKKIA_TS";

		if (_isNikon)
			return "Nivo5m";

		return _TSModel;
	}

	/**
	 * Builds identity from fixed defaults, then overrides Model and SN from the second and third
	 * ':'-separated parts of getSurveyingDeviceModel ("a:M1:42" gives Model "M1", SN "42"). It
	 * then queries the instrument, which also refreshes the unit-code fields and pushes them to
	 * the worker thread. info.Model is taken from getReceiverModel before the "A" reply sets
	 * _InstrumentName, so that name is reported by getReceiverModel only on later calls.
	 */
	@Override
	public ReceiverInfo getReceiverInfo() {

		ReceiverInfo info = new ReceiverInfo();
		info.Model = getReceiverModel();
		info.Board = getReceiverBoard();
		info.SN = "0000";
		info.Id = "1234567890123";

		String ss = ReceiverModel.getSurveyingDeviceModel();

		if (ss != null) {
			String ss1[] = ss.split("\\:");

			if ((ss1 != null) && (ss1.length >= 3)) {
				info.Model = ss1[1];
				info.SN = ss1[2];
			}

		}

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isSokkia) {

			// For the "A" reply, the two leading characters are dropped. Field 0 then becomes the
			// cached instrument name and field 1 the serial number; at least three fields are
			// required.
			CommandAnswer reply = sendCommandAndReceiveAnswer("A\r", "A",
					1000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia A sent " + !reply.isError);
			}

			if (!reply.isError) {
				if ((reply.answer != null) && (reply.answer.length() > 3)) {
					String[] ss12 = reply.answer.substring(2).split("\\,");

					if ((ss12 != null) && (ss12.length > 2)) {
						_InstrumentName = ss12[0];
						info.SN = ss12[1];
					}
				}
			}

			reply = sendCommandAndReceiveAnswer("B\r", "B",
					1000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia B sent " + !reply.isError);
			}

			if (!reply.isError) {
				if ((reply.answer != null) && (reply.answer.length() > 3)) {

					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia B reply22.answer=" + reply.answer);
					}					
					
					// The "B" reply carries unit settings at fixed field positions: 0 distance
					// units, 1 a combined temperature/pressure code, 4 angle units, 6
					// vertical-angle type and 10 coordinate order, so at least eleven fields are
					// needed. All codes are reset to 0 first, so a short reply or an unparsable
					// field leaves 0 rather than a stale value.
					String s = reply.answer.substring(2);
					
					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia B s=" + s);
					}
					
					String[] ss12 = s.split("\\,");

					_measureUnits = 0;
					_temperatureUnits = 0;
					_pressureUnits = 0;
					_angleUnits = 0;
					_verticalAngleType = 0;
					_coordinateOrder = 0;
					if ((ss12 != null) && (ss12.length > 10)) {

						try {
							_measureUnits = Integer.parseInt(ss12[0]);
						} catch (NumberFormatException e) {

						}

						try {
							int v = Integer.parseInt(ss12[1]);

							// Splits the combined code into the two unit fields; for example, code
							// 4 gives temperature 1 and pressure 2. Codes outside 0 to 5 keep the
							// zeros set above.
							switch (v) {
							case 0:
								_temperatureUnits = 0;
								_pressureUnits = 0;
								break;
							case 1:
								_temperatureUnits = 0;
								_pressureUnits = 1;
								break;
							case 2:
								_temperatureUnits = 1;
								_pressureUnits = 0;
								break;
							case 3:
								_temperatureUnits = 1;
								_pressureUnits = 1;
								break;
							case 4:
								_temperatureUnits = 1;
								_pressureUnits = 2;
								break;
							case 5:
								_temperatureUnits = 0;
								_pressureUnits = 2;
								break;
							}

						} catch (NumberFormatException e) {

						}

						try {
							_angleUnits = Integer.parseInt(ss12[4]);
						} catch (NumberFormatException e) {

						}

						try {
							_verticalAngleType = Integer.parseInt(ss12[6]);
						} catch (NumberFormatException e) {

						}

						try {
							_coordinateOrder = Integer.parseInt(ss12[10]);
						} catch (NumberFormatException e) {

						}

						if (SurveyDebug.shouldWriteSurveyDebug()) {
							SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo measureUnits=" + _measureUnits + " angleUnits=" + _angleUnits
									+ " verticalAngleType=" + _verticalAngleType);
						}
						
						((TSSokkiaWorkThread) _threadReceiverWork)
								.setUnitsAnglesAndCoordinates(_measureUnits,
										_angleUnits, _verticalAngleType,
										_coordinateOrder);

						info.SN = ss12[1];
					}
				}
			}

		} else if (_isNikon) {

			CommandAnswer reply = sendCommandAndReceiveAnswer("?CND", "?CND");

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _isNikon ?CND sent " + !reply.isError);
			}

			if (!reply.isError) {
				if ((reply.answer != null) && (reply.answer.length() > 3)) {

					// The ?CND reply is read by fixed character positions 13 to 17. Its
					// temperature/pressure table differs from the one used for the "B" reply: '1'
					// here gives pressure 2, whereas code 1 there gives pressure 1.
					String s = reply.answer;
					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _s=" + s);
					}

					_temperatureUnits = 0;
					_pressureUnits = 0;

					char c = s.charAt(13);

					switch (c) {
					case '0':
						_temperatureUnits = 0;
						_pressureUnits = 0;
						break;

					case '1':
						_temperatureUnits = 0;
						_pressureUnits = 2;
						break;

					case '2':
						_temperatureUnits = 0;
						_pressureUnits = 1;
						break;
						
					case '3':
						_temperatureUnits = 1;
						_pressureUnits = 0;
						break;						
					case '4':
						_temperatureUnits = 1;
						_pressureUnits = 2;
						break;						
					case '5':
						_temperatureUnits = 1;
						_pressureUnits = 1;
						break;						
					}

					// Each digit character becomes its numeric value by subtracting '0', so '3'
					// gives 3. The worker thread receives the raw characters rather than these
					// ints.
					char measureChar = s.charAt(14);

					_measureUnits = (int) (measureChar - '0');

					char angleChar = s.charAt(15);

					_angleUnits = (int) (angleChar - '0');

					char verticalChar = s.charAt(16);

					_verticalAngleType = (int) (verticalChar - '0');

					char orderChar = s.charAt(17);

					_coordinateOrder = (int) (orderChar - '0');

					((TSNikonWorkThread) _threadReceiverWork)
							.setUnitsAnglesAndCoordinates(measureChar, angleChar,
									verticalChar, orderChar);
				}
			}
		} else if (_isLeica) {

			// Without a worker thread, the defaults and the device-model override are returned
			// without any query, since the precision and unit codes below are stored on the
			// thread.
			if (_threadReceiverWork == null)
				return info;
			
			TSLeicaWorkThread tsLeicaThread = ((TSLeicaWorkThread) _threadReceiverWork);
			
			CommandAnswer reply = sendCommandAndReceiveAnswer("5003", "");

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _isLeica %R1Q,5003: sent " + !reply.isError);
			}

			if (!reply.isError) {
				if ((reply.answer != null) && (reply.answer.length() > 0)) {

					String s = reply.answer;
					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _sSN=" + s);
					}

					// The "5003" reply is used verbatim as both Id and SN.
					info.Id = s;
					info.SN = s;
				}
			}

			reply = sendCommandAndReceiveAnswer("5004", "");

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _isLeica %R1Q,5004: sent " + !reply.isError);
			}

			if (!reply.isError) {
				if ((reply.answer != null) && (reply.answer.length() > 0)) {

					String s = reply.answer;
					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _s=" + s);
					}

					// Escaped quotes are shielded as '$', bare quotes are removed, then '$' is
					// turned back into a quote. A reply "X 5\"" (with surrounding quotes) becomes
					// X 5", which matches the first test and sets precision 0.00002. That
					// precision scales rms_h and rms_v in collectEpochLeica and measureAnglesOnly.
					info.Model = s.replace("\\" + "\"", "$");
					info.Model = info.Model.replace("\"", "");
					info.Model = info.Model.replace("$", "\"");

					if (info.Model.indexOf("5\"") != -1)
						tsLeicaThread.setPrecision(0.00002);
					else if (info.Model.indexOf("10\"") != -1)
						tsLeicaThread.setPrecision(0.00005);
					else if (info.Model.indexOf("30\"") != -1)
						tsLeicaThread.setPrecision(0.000145);

				}
			}

			// The _isLeica thread always receives unit, angle, vertical and order codes of 0.
			tsLeicaThread.setUnitsAnglesAndCoordinates(0, 0, 0, 0);

		}

		return info;
	}

	/**
	 * Returns "" until working. Otherwise it returns the instrument name cached by getReceiverInfo
	 * on the _isSokkia path when non-empty, else a fixed per-family name or _TSModel.
	 */
	@Override
	public String getReceiverModel() {

		if (!isWorking())
			return "";

		if (_InstrumentName != null)
			if (_InstrumentName.length() > 0)
				return _InstrumentName;

		if (_isLeica)
			return "Geomax";

		if (_isSokkia)
			return "SOKKIA_TS";

		if (_isNikon)
			return "Nivo5m";

		return _TSModel;
	}

	@Override
	public RoverRTKBaseParameters getRoverRTKBaseParameters() {
		return new RoverRTKBaseParameters();
	}

	/**
	 * Reads the station position, caches it in _stationPos through setStationCoordinateInt, and
	 * returns the text as easting, northing, height (plus hi on _isLeica). An error reply yields
	 * "" and leaves _stationPos untouched.
	 */
	public String getStationCoordinate() {

		String reply2 = null;
		CommandAnswer reply = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isSokkia) {
			reply2 = "Da\r";
			reply = sendCommandAndReceiveAnswer(reply2, "DA",
					5000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate isSokkia Da sent " + !reply.isError);
			}

			if (reply.isError)
				return "";

			setStationCoordinateInt(reply.answer);
			return reply.answer;
		}

		if (_isNikon) {
			reply2 = "*?BSE";

			Log.e("Nikon", "getStationCoordinate started");

			reply = sendCommandAndReceiveAnswer(reply2, reply2, 5000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate _isNikon *?BSE sent " + !reply.isError);
			}

			Log.e("Nikon", "getStationCoordinate: reply3.answer=" + reply.answer);

			if (reply.isError)
				return "";

			setStationCoordinateInt(reply.answer);
			return reply.answer;
		}

		if (_isLeica) {
			reply = sendCommandAndReceiveAnswer("2009", "",
					1000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate isLeica sent " + !reply.isError);
			}

			if (!reply.isError) {

				String[] ss = reply.answer.split("\\,");
				if ((ss != null) && (ss.length > 2)) {

					// The "2009" reply puts northing before easting, matching what setStation
					// writes with "2010", so the first two fields are swapped. For example,
					// "100,200,50,1.5" becomes "200,100,50,1.5", giving easting 200 and northing
					// 100. A reply with fewer than three fields is returned as is, without
					// updating _stationPos.
					reply2 = ss[1] + "," + ss[0] + "," + ss[2];

					if (ss.length > 3) {
						reply2 = reply2 + "," + ss[3];
					}

					setStationCoordinateInt(reply2);

					return reply2;

				} else {

					return reply.answer;
				}
			}

			return "";
		}

		return "";
	}

	/**
	 * Fills status data from the worker thread's getters. The instrument is queried at most once
	 * every 180000 ms (three minutes), tracked in _lastVoltageTime, which starts at 0 so the first
	 * call always queries. Replies to ?BAT, Ej and Ek are not parsed here, so the values shown are
	 * whatever the worker threads hold.
	 */
	@Override
	public StatusBarData getStatusBarData() {

		StatusBarData data = new StatusBarData();

		if (_isNikon) {
			if (_threadReceiverWork != null) {
				
				// _isNikon also queries early when the thread has no battery text yet, so a
				// missing first reading is retried on the next call rather than three minutes
				// later.
				if ((System.currentTimeMillis() - _lastVoltageTime > 180000) || 
						(((TSNikonWorkThread) _threadReceiverWork).getBatteryValue() == null) ||
						(((TSNikonWorkThread)_threadReceiverWork).getBatteryValue().length() == 0) ) {					
					_lastVoltageTime = System.currentTimeMillis();					
					sendCommandAndReceiveAnswer("?BAT", "?BAT");
				}

				TSNikonWorkThread tsNikonWorkThread = ((TSNikonWorkThread) _threadReceiverWork);

				data.isExternalPower = tsNikonWorkThread.isExternalPower();
				data.batteryPercentage = tsNikonWorkThread
						.getBatteryPercentage();
				data.voltage = tsNikonWorkThread.getBatteryVoltage();
				data.temperature = tsNikonWorkThread.getTemperature();

			}

		} else if (_isSokkia) {
			if (_threadReceiverWork != null) {

				TSSokkiaWorkThread threadSokkia = (TSSokkiaWorkThread) _threadReceiverWork;

				if (System.currentTimeMillis() - _lastVoltageTime > 180000) {

					_lastVoltageTime = System.currentTimeMillis();
					boolean isErrorInt = sendCommandAndReceiveAnswer("Ej", "EJ").isError;
					isErrorInt = sendCommandAndReceiveAnswer("Ek", "EK").isError;
				}

				data.isExternalPower = threadSokkia.isExternalPower();
				data.voltage = threadSokkia.getBatteryVoltage();
				data.batteryPercentage = threadSokkia.getBatteryPercentage();
				data.temperature = threadSokkia.getTemperature();
			}
		} else if (_isLeica) {
			if (_threadReceiverWork != null) {

				TSLeicaWorkThread threadLeica = (TSLeicaWorkThread) _threadReceiverWork;

				if (System.currentTimeMillis() - _lastVoltageTime > 180000) {

					_lastVoltageTime = System.currentTimeMillis();

					// _isLeica replies are parsed here and written into the thread. "5011" gives
					// the temperature. "5039" needs at least three fields: battery percentage, an
					// external-power flag where only 1 means true, and a voltage.
					CommandAnswer reply = sendCommandAndReceiveAnswer("5011",
							"");
					if (!reply.isError) {
						try {
							threadLeica.setTemperature(Double
									.parseDouble(reply.answer.trim()));
						} catch (NumberFormatException e) {

						}
					}

					reply = sendCommandAndReceiveAnswer("5039", "");

					if (!reply.isError) {

						String[] ss = reply.answer.split("\\,");
						if ((ss != null) && (ss.length > 2)) {

							int percentage = 0;
							try {
								percentage = Integer.parseInt(ss[0]);
								threadLeica
										.setBatteryPercentage((double) percentage);
							} catch (NumberFormatException e) {

							}

							try {
								int ext = Integer.parseInt(ss[1]);
								if (ext == 1)
									threadLeica.setIsExternalPower(true);
								else
									threadLeica.setIsExternalPower(false);
							} catch (NumberFormatException e) {

							}

							// A zero voltage is estimated as percentage × 5 / 100, so 80 % gives
							// 4.0. If the percentage failed to parse, it stays 0 and so does this
							// estimate.
							double voltage = 0.0;
							try {
								voltage = (double) Integer.parseInt(ss[2]);
								if (voltage == 0.0)
									voltage = (double) percentage * 5.0 / 100.0;
								threadLeica.setBatteryVoltage(voltage);
							} catch (NumberFormatException e) {

							}

						}

					}

				}

				data.temperature = threadLeica.getTemperature();
				data.isExternalPower = threadLeica.isExternalPower();
				data.voltage = threadLeica.getBatteryVoltage();
				data.batteryPercentage = threadLeica.getBatteryPercentage();
			}
		}

		// These two fields get the same constants for every family, including when no worker
		// thread exists.
		data.roverMode = "pd";
		data.freeMemory = -1;

		return data;
	}

	/**
	 * Reads atmospheric and prism settings into TSParameters. _isSokkia returns null when the De
	 * command fails, and returns an object only when that reply has at least five fields. The
	 * other families always return an object, with unparsable or missing values left at their
	 * defaults.
	 */
	public TSParameters getTSParameters() {

		TSParameters tsParameters = new TSParameters();
		String reply2 = null;
		CommandAnswer reply = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isNikon=" + _isNikon + " isSokia=" + _isSokkia + " isLeica="
					+ _isLeica);
		}

		if (_isSokkia) {
			reply = sendCommandAndReceiveAnswer("De\r", "DE",
					2000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia De sent " + !reply.isError);
			}

			if (reply.isError) {
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia return null");
				}
				return null;
			}

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia reply32.answer=" + reply.answer);
			}

			reply2 = reply.answer.replace("De ", "");
			String[] ss = reply2.split("\\,");

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia De ss.length=" + ss.length);
			}

			// Fields 2, 3 and 4 of the De reply are temperature, pressure and ppm scale factor;
			// fields 0 and 1 are the heights read by getMarkHeight.
			TSParameters params = null;
			if (ss.length >= 5) {
				params = new TSParameters();
				try {
					params.temperature = Double.parseDouble(ss[2].trim());
				} catch (NumberFormatException e) {

				}
				try {
					params.pressure = Double.parseDouble(ss[3].trim());
				} catch (NumberFormatException e) {

				}
				try {
					params.scaleFactorPpm = Double.parseDouble(ss[4].trim());
				} catch (NumberFormatException e) {

				}

				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia De temperature=" + params.temperature + 
							" pressure=" + params.pressure + " ppm=" + params.scaleFactorPpm);
				}
			}

			reply = sendCommandAndReceiveAnswer("B\r", "B",
					1000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia B sent " + !reply.isError);
			}

			if (!reply.isError) {
				if ((reply.answer != null) && (reply.answer.length() > 3)) {

					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia B reply22.answer=" + reply.answer);
					}	
					
					String s = reply.answer.substring(2);
					
					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isSokkia B bs=" + s);
					}	
					
					String[] ss12 = s.split("\\,");
					// The prism constant is field 3 of the "B" reply divided by 1000, so "-30"
					// gives -0.03; setTSParameters writes it back multiplied by 1000 into the same
					// position. It is skipped when params is null, so a short De reply also
					// discards this value.
					if ((params != null) && (ss12 != null) && (ss12.length > 10)) {

						try {
							params.prismConst = Double.parseDouble(ss12[3]) / 1000.0;
						} catch (NumberFormatException e) {

						}
					}
				}
			}

			return params;
		}

		if (_isNikon) {
			TSParameters params = new TSParameters();

			reply2 = "?T-P";

			reply = sendCommandAndReceiveAnswer(reply2, reply2, 1000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getTSParameters _isNikon ?T-P sent " + !reply.isError);
			}

			if (!reply.isError) {

				String[] ss = reply.answer.split("\\,");
				if (ss.length >= 2) {
					try {
						params.temperature = Double
								.parseDouble(ss[0].trim());
					} catch (NumberFormatException e) {

					}
					try {
						params.pressure = Double.parseDouble(ss[1].trim());
					} catch (NumberFormatException e) {

					}
				}
			}

			reply2 = "?PSM";

			reply = sendCommandAndReceiveAnswer(reply2, reply2, 1000);

			if (!reply.isError) {
				try {
					// Applies the same /1000 scaling as the _isSokkia path, here to the whole ?PSM
					// reply.
					params.prismConst = Double.parseDouble(reply.answer) / 1000.0;
				} catch (NumberFormatException e) {

				}
			}

			return params;
		}

		// The _isLeica values fill the tsParameters object created at the top. The prism constant
		// comes from "2023" without the /1000 scaling used elsewhere, atmospheric ppm from "2151",
		// the scale factor from the second field of "2154", and four atmospheric values from
		// "2029". setTSParameters sends that last group back with "2028" in the same order.
		if (_isLeica) {

			reply2 = "2023";

			reply = sendCommandAndReceiveAnswer(reply2, "",
					1000);
			if (!reply.isError) {
				try {
					tsParameters.prismConst = Double.parseDouble(reply.answer
							.trim());
				} catch (NumberFormatException e) {

				}
			}

			reply2 = "2151";

			reply = sendCommandAndReceiveAnswer(reply2, "",
					1000);
			if (!reply.isError) {
				try {
					tsParameters.atmPpm = Double.parseDouble(reply.answer
							.trim());
				} catch (NumberFormatException e) {

				}
			}

			reply2 = "2154";

			reply = sendCommandAndReceiveAnswer(reply2, "",
					1000);
			if (!reply.isError) {

				String[] ss = reply.answer.split("\\,");
				if (ss.length > 1) {

					try {
						tsParameters.scaleFactorPpm = Double
								.parseDouble(ss[1]);
					} catch (NumberFormatException e) {

					}
				}
			}

			reply2 = "2029";

			reply = sendCommandAndReceiveAnswer(reply2, "",
					1000);
			if (!reply.isError) {

				String[] ss = reply.answer.split("\\,");
				if (ss.length > 3) {

					try {
						tsParameters.atm_lambda = Double.parseDouble(ss[0]);
					} catch (NumberFormatException e) {

					}

					try {
						tsParameters.pressure = Double.parseDouble(ss[1]);
					} catch (NumberFormatException e) {

					}

					try {
						tsParameters.temperature_dry = Double
								.parseDouble(ss[2]);
					} catch (NumberFormatException e) {

					}

					try {
						tsParameters.temperature_wet = Double
								.parseDouble(ss[3]);
					} catch (NumberFormatException e) {

					}

					// temperature mirrors the dry temperature, so code that reads only temperature
					// gets the dry value.
					tsParameters.temperature = tsParameters.temperature_dry;

				}
			}
		}

		return tsParameters;
	}

	int getWiFiRSSI() {
		return 0;
	}

	@Override
	public boolean isCompassAndLevelsAvailable() {
		return false;
	}

	@Override
	public boolean isCompassCalibrated() {
		return false;
	}

	@Override
	public boolean isFileExist(String filename) {
		return false;
	}

	/**
	 * Reports the busy flag held by the family's worker thread; on _isLeica, collectEpochLeica
	 * raises and lowers that flag around its queries. Without a thread, or for other types, it
	 * returns false.
	 */
	public boolean isInMeasure() {

		if (_threadReceiverWork == null) {
			
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.isInMeasure return false");
			}
			
			return false;
		}
		
		if (_isSokkia) {
			
			boolean result = ((TSSokkiaWorkThread) _threadReceiverWork)
					.isInMeasure();
			
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.isInMeasure _isSokkia isInMeasure=" + result);
			}
			
			return result;
		}

		if (_isNikon) {
			
			boolean result = ((TSNikonWorkThread) _threadReceiverWork)
					.isInMeasure();
			
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.isInMeasure _isNikon isInMeasure=" + result);
			}
			
			return result;
		}

		if (_isLeica)
			return ((TSLeicaWorkThread) _threadReceiverWork).isInMeasure();

		return false;
	}

	@Override
	public boolean isLevelsCalibrated() {
		return false;
	}

	@Override
	public boolean isMultiRTKOn() {
		return false;
	}

	@Override
	public boolean isOAFForJMT() {
		return false;
	}

	/**
	 * _isSokkia and _isNikon return the thread's cached flag. _isLeica first reads setting 76 back
	 * with "CONF/76" and updates the thread flag when the reply succeeds, treating only
	 * "0076/0001" as enabled. On an error reply, the previously cached flag is returned.
	 */
	public boolean isRemoteTSSurveying() {

		if (_threadReceiverWork == null)
			return false;

		if (_isSokkia)
			return  ((TSSokkiaWorkThread) _threadReceiverWork)
					.isRemoteTSSurveying();

		if (_isNikon)
			return ((TSNikonWorkThread) _threadReceiverWork)
					.isRemoteTSSurveying();
		
		
		if (_isLeica) {
			
			CommandAnswer reply = sendCommandAndReceiveAnswer("CONF/76\r\n", TSLeicaWorkThread.GSI_PREFIX,
					5000);
			
			if(!reply.isError){
				
				boolean fl = reply.answer.equals("0076/0001");
				
				((TSLeicaWorkThread) _threadReceiverWork).setRemoteTSSurveying(fl);
			}
				
			
			return ((TSLeicaWorkThread) _threadReceiverWork).isRemoteTSSurveying();
		}

		return false;

	}

	@Override
	public V6State isV6Enabled() {
		return V6State.ERROR;
	}

	/**
	 * Triggers an angle-only reading. Only _isLeica builds and stores an epoch here; the other
	 * families just send commands and report whether they succeeded.
	 */
	public boolean measureAnglesOnly() {

		String reply2 = null;
		CommandAnswer reply = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isNikon) {
			boolean isError = false;

			if (_threadReceiverWork == null)
				return false;

			((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(false);

			reply2 = "?VAN";
			CommandAnswer replyVan = sendCommandAndReceiveAnswer(reply2, reply2);
			if (replyVan.isError)
				isError = true;
			reply2 = "?HAN";
			reply = sendCommandAndReceiveAnswer(reply2, reply2);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly isNikon ?VAN sent " + !replyVan.isError);
			}

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly isNikon ?HAN sent " + !reply.isError);
			}

			if (reply.isError)
				isError = true;

			return !isError;
		}

		if (_isSokkia) {

			reply2 = "Ee\r";

			reply = sendCommandAndReceiveAnswer(reply2, "EE",
					2000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly _isSokkia Ee sent " + !reply.isError);
			}

			return !reply.isError;
		}

		if (_isLeica) {

			if (_threadReceiverWork == null)
				return false;

			boolean isError = false;
			// The last TSEpoch is cloned so its distance and distance type carry over to the new
			// angles; with no earlier TSEpoch, a new one supplies its default distance. The rms
			// values use that carried distance: precision 0.00002 and 500 m give 0.01.
			TSEpoch epoch = new TSEpoch();
			GPSEpoch epoch2 = getEpoch();
			if (epoch2 != null)
				if (epoch2 instanceof TSEpoch)
					epoch = (TSEpoch) epoch2.clone();

			epoch.time = System.currentTimeMillis();

			reply = sendCommandAndReceiveAnswer("2107", "0",
					500);
			if (!reply.isError) {

				String[] ss = reply.answer.split("\\,");

				if ((ss == null) || (ss.length < 2))
					isError = true;
				else {

					try {
						double horiz = DEG2RAD.Rad2Deg(Double
								.parseDouble(ss[0]));
						double vertica = DEG2RAD.Rad2Deg(Double
								.parseDouble(ss[1]));
						double dist = epoch.d;
						epoch.setHAZAD(horiz, vertica, dist, epoch.dtype);

						double precision = 0.0005;
						if (_threadReceiverWork != null)
							precision = ((TSLeicaWorkThread) _threadReceiverWork)
									.getPrecision();
						epoch.rms_h = precision * dist;
						epoch.rms_v = precision * dist;
					} catch (NumberFormatException e) {
						isError = true;
					}

				}

			} else
				isError = true;

			if (_threadReceiverWork == null)
				return false;

			// Unlike collectEpochLeica, this path leaves the thread's epoch untouched after a
			// failed command, a reply with fewer than two fields, or an unparsable value.
			if (!isError)
				((TSLeicaWorkThread) _threadReceiverWork).setEpoch(epoch);

			return !isError;
		}

		return false;
	}

	/**
	 * _isSokkia returns true without sending anything. _isNikon sets NeedCDR and sends $TRK,
	 * expecting "measure" within 5 seconds.
	 */
	public boolean measureFast() {

		String reply2 = null;
		CommandAnswer reply = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.measureFast isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isNikon) {

			if (_threadReceiverWork == null)
				return false;

			((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(true);
			reply2 = "$TRK";
			reply = sendCommandAndReceiveAnswer(reply2, "measure", 5000);
			
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.measureFast isNikon $TRK sent " + !reply.isError);
			}
			
			return !reply.isError;
		}

		if (_isSokkia) {
			return true;
		}

		if (_isLeica) {

			int markType = ((TSLeicaWorkThread) _threadReceiverWork)
					.getMarkType();

			// Only mark types 0 and 1 send "2020": type 0 with "3" here (measurePrecise uses "2"),
			// and type 1 with "5" in both. Other types skip it. "2008" is then sent and the epoch
			// collected with both distance and angles, so the result depends only on
			// collectEpochLeica.
			if ((markType == 0) || (markType == 1)) {

				sendCommandAndReceiveAnswer("2020", (markType == 0 ? "3" : "5"));
			}

			sendCommandAndReceiveAnswer("2008", "1,0");

			return collectEpochLeica(true, true);
		}

		return false;
	}

	/**
	 * Same flow as measureFast, except _isNikon sends $MSR and _isLeica passes "2" for mark type
	 * 0.
	 */
	public boolean measurePrecise() {

		String reply2 = null;
		CommandAnswer reply = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.measurePrecise isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isNikon) {

			if (_threadReceiverWork == null)
				return false;

			((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(true);

			reply2 = "$MSR";

			reply = sendCommandAndReceiveAnswer(reply2, "measure", 5000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.measurePrecise isNikon $MSR sent " + !reply.isError);
			}

			return !reply.isError;
		}

		if (_isSokkia) {
			return true;
		}

		if (_isLeica) {

			int markType = ((TSLeicaWorkThread) _threadReceiverWork)
					.getMarkType();

			if ((markType == 0) || (markType == 1)) {

				sendCommandAndReceiveAnswer("2020", (markType == 0 ? "2" : "5"));
			}

			sendCommandAndReceiveAnswer("2008", "1,0");

			return collectEpochLeica(true, true);
		}

		return false;
	}

	/**
	 * Instrument height (hi) and target height (ht) as last read by getMarkHeight or written by
	 * setMarkHeight or setStation callers. setTSParameters' _isSokkia path resends them, so they
	 * must be current before it is called.
	 */
	protected double _hi = 0.0;
	protected double _ht = 0.0;

	/**
	 * Unit codes parsed by getReceiverInfo from the "B" or ?CND reply. All default to 0, which is
	 * also the value left when parsing fails.
	 */
	int _measureUnits = 0;

	int _angleUnits = 0;
	int _verticalAngleType = 0;
	int _coordinateOrder = 0;

	/**
	 * Temperature and pressure codes decoded from one combined value; the mapping tables in
	 * getReceiverInfo differ between the "B" and ?CND replies.
	 */
	int _temperatureUnits = 0;
	int _pressureUnits = 0;

	@Override
	public void postConnection() {

	}

	@Override
	public SurveyInfoNotes readNotes() {
		return new SurveyInfoNotes();
	}

	/**
	 * Requests a survey reading according to _surveyAngles and _surveyCoordinates, which both
	 * default to true. Each requested step is sent even if an earlier one failed, and any failure
	 * makes the result false. The _isSokkia and _isNikon branches only send commands and do not
	 * parse readings here; _isLeica stores its epoch through collectEpochLeica.
	 */
	public boolean requestCoordinate() {

		String reply2 = null;
		CommandAnswer reply = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isSokkia) {

			boolean isError = false;

			if (_threadReceiverWork == null)
				return false;

			((TSSokkiaWorkThread) _threadReceiverWork)
					.setNeedCDR(_surveyCoordinates);

			if (_surveyAngles) {

				((TSSokkiaWorkThread) _threadReceiverWork).setIsWaitingEa();
				// Before each E-command, a 0x12 control character is sent and its reply ignored;
				// setIsWaitingEa is called before any bytes go out. Ea and Ed each allow 10
				// seconds.
				CommandAnswer reply3 = sendCommandAndReceiveAnswer("\u0012",
						"0x12", 1000);

				reply2 = "Ea\r";
				reply = sendCommandAndReceiveAnswer(reply2, "EA",
						10000);

				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate isSokkia Ea sent " + !reply.isError);
				}

				if (reply.isError)
					isError = true;

			}

			if (_surveyCoordinates) {
				CommandAnswer reply4 = sendCommandAndReceiveAnswer("\u0012",
						"0x12", 1000);

				reply2 = "Ed\r";
				reply = sendCommandAndReceiveAnswer(reply2, "ED",
						10000);

				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate isSokkia Ed sent " + !reply.isError);
				}

				if (reply.isError)
					isError = true;
			}

			return !isError;
		}

		if (_isNikon) {

			boolean isError = false;

			if (_threadReceiverWork == null)
				return false;

			((TSNikonWorkThread) _threadReceiverWork)
					.setNeedCDR(_surveyCoordinates);

			if (_surveyAngles) {
				reply2 = "*$REC";
				reply = sendCommandAndReceiveAnswer(reply2, "*$REC");

				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate _isNikon *$REC sent " + !reply.isError);
				}

				if (reply.isError)
					isError = true;
			}

			if (_surveyCoordinates) {
				reply2 = "*?CDR";
				reply = sendCommandAndReceiveAnswer(reply2, "*?CDR", 5000);

				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate _isNikon *?CDR sent " + !reply.isError);
				}

				if (reply.isError)
					isError = true;
			}

			return !isError;

		}

		if (_isLeica) {

			if (_threadReceiverWork == null)
				return false;

			// The argument order is distance first, so _surveyCoordinates drives the "2082" query
			// and _surveyAngles drives the "2108" one.
			return collectEpochLeica(_surveyCoordinates, _surveyAngles);

		}

		return false;
	}

	/**
	 * Rounds to five decimals by scaling, adding 0.5 and truncating to int: 59.999996 becomes
	 * 6000000.1, then 6000000, then 60.0. Truncation goes toward zero, so -1.000006 gives
	 * -100000.1, then -100000, then -1.0.
	 */
	public double roundrec(double x) {
		double xx = (double) ((int) (x * 100000.0 + 0.5)) / 100000.0;
		return xx;
	}

	/**
	 * On _isLeica, any command not expecting GSI_PREFIX must parse as an integer code such as
	 * "2082". Anything else is answered locally with an error CommandAnswer carrying the command
	 * and an empty answer, without reaching the superclass. GSI-prefixed commands such as
	 * "CONF/76" pass straight through.
	 */
	@Override
	public CommandAnswer sendCommandAndReceiveAnswer(String command,
			String expectedReplyPrefix, int timeout) {
		
		if(_isLeica && !expectedReplyPrefix.equals(TSLeicaWorkThread.GSI_PREFIX)){
			
			int gsi = 0;
			
			try{
				gsi = Integer.parseInt(command);
			}catch(NumberFormatException e){
				CommandAnswer reply = new CommandAnswer("", true);
				reply.command = command;
				return reply;
			}		
			
		}
		return super.sendCommandAndReceiveAnswer(command, expectedReplyPrefix,
				timeout);
	}

	/**
	 * Sets the horizontal angle, given in degrees. A negative value gets 360 added once, and
	 * values above 360 are reduced in steps of 360, so -30 becomes 330 and 725 becomes 5.
	 */
	public boolean setAngle(double angleH) {

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.setAngle isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		String cmd = null;
		String reply2 = null;
		CommandAnswer reply = null;

		if (angleH < 0.0)
			angleH += 360.0;

		while (angleH > 360.0)
			angleH -= 360.0;

		if (_isSokkia) {

			// Splits decimal degrees into degrees, minutes and rounded seconds; 123.5 gives 123,
			// 30 and 0 and the command "/Dc 123.3000".
			int deg = (int) (angleH);
			double frac = angleH - deg;
			int min = (int) (frac * 60.0);
			double sec3 = roundrec((frac - min / 60.0) * 3600.0);

			// Rounding can yield 60 seconds. For example, 10.99999999999 gives 59 minutes and
			// seconds that round to 60.0, which carries to "/Dc 011.0000" instead of "/Dc
			// 010.5960". A minute overflow carries into degrees the same way.
			if (sec3 >= 59.99999) {
				sec3 -= 60.0;
				if (sec3 < 0)
					sec3 = 0;
				min++;

				if (min >= 60) {
					min -= 60;
					if (min < 0)
						min = 0;
					deg++;
				}

			}
			int sec = (int) sec3;

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setAngle deg=" + deg + " min=" + min + " sec=" + sec);
			}

			reply2 = String.format(Locale.US, "/Dc %1$03d.%2$02d%3$02d\r\n",
							deg, min, sec);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setAngle cmd=" + reply2);
			}

			reply = sendCommandAndReceiveAnswer(reply2, "DC2", 3000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setAngle isSokkia /Dc sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		if (_isNikon) {

			// The angle is encoded by TSNikonWorkThread.digitAngleType7 and appended to !HAN, with
			// a 500 ms timeout.
			cmd = "!HAN" + TSNikonWorkThread.digitAngleType7(angleH);

			reply = sendCommandAndReceiveAnswer(cmd, "!HAN", 500);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setAngle _isNikon !HAN sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;

		}

		if (_isLeica) {

			// A "2108" query is issued first and its answer ignored. The angle is then sent to
			// "2113" in radians with nine decimals, so 90° becomes "1.570796327".
			sendCommandAndReceiveAnswer("2108", "5000,0");

			reply2 = String.format(Locale.US, "%.9f", DEG2RAD.Deg2Rad(angleH));

			CommandAnswer reply1 = sendCommandAndReceiveAnswer("2113", reply2);

			if (reply1.isError)
				return false;

			return true;
		}

		return false;
	}

	public boolean setAverageCount(int nb) {

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.setAverageCount isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		// Only the _isNikon branch sends a command; _isSokkia and any other type return false.
		if (_isSokkia)
			return false;

		if (_isNikon) {

			String cmd = null;

			cmd = String.format(Locale.US, "!AVE %02d", nb);

			CommandAnswer reply = sendCommandAndReceiveAnswer("!AVE", "!AVE");

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setAverageCount _isNikon !AVE sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		return false;
	}

	@Override
	public boolean setDynamicMode(boolean enable) {
		return true;
	}

	/**
	 * Switches EDM on or off: _isNikon sends $LPT1 or $LPT0, and _isLeica sends "1004" with "1" or
	 * "0". Both return true unless the command reports an error.
	 */
	public boolean setEDM(boolean on) {

		if (_isSokkia) {

			String cmdLaser = on ? "*GLON\r" : "*GLOFF\r";

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setEDM isSokkia *GL cmdLaser=" + cmdLaser);
			}

			CommandAnswer reply = sendCommandAndReceiveAnswer(cmdLaser, "*GL",
					2000);
			
			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setEDM isSokkia *GL sent. answer=" + reply.answer + " isError=" + reply.isError);
			}

			return false;
		}

		if (_isNikon) {

			String cmd = "$LPT" + (on ? "1" : "0");

			CommandAnswer reply = sendCommandAndReceiveAnswer(cmd, "$LPT", 500);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setEDM _isNikon $LPT sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		if (_isLeica) {

			String cmd = (on ? "1" : "0");

			CommandAnswer reply1 = sendCommandAndReceiveAnswer("1004", cmd,
					1000);

			if (reply1.isError)
				return false;

			return true;
		}

		return false;
	}

	/**
	 * Caches hi and ht before any command, so _hi and _ht change even when the instrument rejects
	 * them. _isSokkia sends both heights with three decimals; _isNikon and _isLeica send only the
	 * target height.
	 */
	public boolean setMarkHeight(double hi, double ht) {

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.getTSParameters isNikon=" + _isNikon + " isSokia=" + _isSokkia + " isLeica="
					+ _isLeica);
		}

		String reply2 = null;
		CommandAnswer reply = null;

		_hi = hi;
		_ht = ht;

		if (_isSokkia) {

			String cmd = String
					.format(Locale.US, "/De %1$.3f,%2$.3f,,\r\n", hi, ht);

			reply = sendCommandAndReceiveAnswer(cmd, "DE2", 3000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setMarkHeight isSokkia /De sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		if (_isNikon) {

			// Only the target height goes out, encoded by digitDistanceType7 after the *!H-T
			// prefix.
			reply2 = "*!H-T" + TSNikonWorkThread.digitDistanceType7(ht);

			reply = sendCommandAndReceiveAnswer(reply2, "*!H-T", 500);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setMarkHeight _isNikon *!H-T sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		if (_isLeica) {

			reply2 = String.format(Locale.US, "%.3f", ht);

			CommandAnswer reply1 = sendCommandAndReceiveAnswer("2012", reply2,
					1000);

			if (reply1.isError)
				return false;

			return true;
		}

		return false;
	}

	/**
	 * Mark type 0 and every other value map to two choices: _isSokkia sends "/C 0" or "/C 2", and
	 * _isNikon sends "!TGTP" or "!TGTN". The worker thread is told the type before the command on
	 * _isNikon and after it on _isLeica, where measureFast and measurePrecise later read it back.
	 */
	public boolean setMarkType(int markType) {

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.setMarkType isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isSokkia) {

			String str = String.format(Locale.US, "/C %d\r\n",
					(markType == 0 ? 0: 2));

			CommandAnswer reply = sendCommandAndReceiveAnswer(str, "C/", 3000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setMarkType isSokkia /C sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		if (_isNikon) {
			
			((TSNikonWorkThread) _threadReceiverWork)
					.setMarkType(markType);
			
			String cmd = "!TGT" + (markType == 0 ? "P" : "N");
			
			CommandAnswer reply = sendCommandAndReceiveAnswer(cmd, "!TGT", 500);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setMarkType _isNikon !TGT sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		if (_isLeica) {

			// Only mark type 1 sends "1". The reply is not checked, so this branch returns true
			// whatever the instrument answers.
			sendCommandAndReceiveAnswer("17021",
					(markType == 1 ? "1" : "0"), 1000);

			((TSLeicaWorkThread) _threadReceiverWork).setMarkType(markType);

			return true;
		}

		return false;
	}

	/**
	 * Only stores the flag on the family's worker thread; nothing is sent to the instrument.
	 * Without a thread, the call is ignored.
	 */
	public void setRemoteTSSurveying(boolean enable) {
		if (_threadReceiverWork == null)
			return;

		if (_isSokkia) {

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setRemoteTSSurveying isSokia enable=" + enable);
			}

			((TSSokkiaWorkThread) _threadReceiverWork)
					.setRemoteTSSurveying(enable);

			return;
		}

		if (_isNikon) {
			((TSNikonWorkThread) _threadReceiverWork)
					.setRemoteTSSurveying(enable);
			return;
		}

		if (_isLeica) {
			((TSLeicaWorkThread) _threadReceiverWork)
					.setRemoteTSSurveying(enable);
			return;
		}

	}

	/**
	 * Sends a stakeout point. _isSokkia returns false. _isNikon sends the three coordinates in
	 * 12-digit fields via *!SOC with a 500 ms timeout.
	 */
	public boolean setStakeoutTarget(String targetName, double easting,
			double norhting, double height, double prismHeight) {

		String cmd1 = null;
		CommandAnswer reply = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.setStakeoutTarget isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		if (_isSokkia) {
			return false;
		}

		if (_isNikon) {

			cmd1 = " *!SOC" + TSNikonWorkThread.digitDistanceType12(easting)
					+ " " + TSNikonWorkThread.digitDistanceType12(norhting)
					+ " " + TSNikonWorkThread.digitDistanceType12(height);

			reply = sendCommandAndReceiveAnswer(cmd1, "*!SOC", 500);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setStakeoutTarget _isNikon *!SOC sent " + !reply.isError);
			}

			if (reply.isError)
				return false;

			return true;
		}

		// This path needs the station position from setStation or getStationCoordinate, because
		// the point is sent as distance and bearing from _stationPos rather than as coordinates.
		if (_isLeica) {

			boolean isError = false;

			TSLeicaWorkThread tSLeicaWorkThread = ((TSLeicaWorkThread) _threadReceiverWork);

			double gridDist = InverseTaskDistance(_stationPos, new Coordinate(
					getCWSID(), easting, norhting, height));
			double gridAz = InverseTaskBearing(_stationPos, new Coordinate(
					getCWSID(), easting, norhting, height));
			gridAz = DEG2RAD.Rad2Deg(gridAz);
			_stationPos.h();

			// The name is cut or left-padded with '0' to exactly eight characters: "A12" becomes
			// "00000A12", and "ABCDEFGHIJ" becomes "ABCDEFGH".
			if (targetName.length() >= 8)
				targetName = targetName.substring(0, 8);

			while (targetName.length() < 8)
				targetName = "0" + targetName;

			// Distances and heights are sent in millimetres as eight-digit zero-padded integers,
			// so 123.4567 m gives "00123457". The bearing is scaled so 90° becomes "10000000".
			String strDist = String.format(Locale.US, "%08.0f", gridDist * 1e3);
			// degrees to gon
			String strAz = String.format(Locale.US, "%08.0f", gridAz * 1.111111111111
					* 1e5);
			String strHeight = String.format(Locale.US, "%08.0f", height * 1e3);
			String str2 = String.format(Locale.US, "%08.0f", prismHeight * 1e3);

			// SETOUT opens the sequence, then PUT records 11, 24, 34, 83 and 87 carry the name,
			// bearing, distance, point height and prism height. Every command is sent even after a
			// failure, and any error returns false.
			reply = sendCommandAndReceiveAnswer("SETOUT\r\n",
					TSLeicaWorkThread.GSI_PREFIX,
					1000);
			if (reply.isError)
				isError = true;

			reply = sendCommandAndReceiveAnswer("PUT/11....+" + targetName
					+ " \r\n", TSLeicaWorkThread.GSI_PREFIX,
					1000);
			if (reply.isError)
				isError = true;

			reply = sendCommandAndReceiveAnswer("PUT/24...2+" + strAz + " \r\n",
					TSLeicaWorkThread.GSI_PREFIX,
					1000);
			if (reply.isError)
				isError = true;

			reply = sendCommandAndReceiveAnswer("PUT/34...0+" + strDist
					+ " \r\n", TSLeicaWorkThread.GSI_PREFIX,
					1000);
			if (reply.isError)
				isError = true;

			reply = sendCommandAndReceiveAnswer("PUT/83...0+" + strHeight
					+ " \r\n", TSLeicaWorkThread.GSI_PREFIX,
					1000);
			if (reply.isError)
				isError = true;

			reply = sendCommandAndReceiveAnswer("PUT/87...0+" + str2 + " \r\n",
					TSLeicaWorkThread.GSI_PREFIX,
					1000);
			if (reply.isError)
				isError = true;

			if (isError)
				return false;

			return true;
		}

		return false;
	}

	/**
	 * The station is stored in _stationPos before the worker-thread check, so the position used by
	 * setStakeoutTarget is updated even when the call returns false.
	 */
	public boolean setStation(double easting, double northing, double height,
			double hi, double ht) {

		String cmd1 = null;
		String cmd2 = null;
		CommandAnswer reply = null;
		CommandAnswer reply1 = null;
		CommandAnswer reply2 = null;

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("TSModel.setStation isNikon=" + _isNikon + " isSokia=" + _isSokkia);
		}

		_stationPos = new Coordinate(ReceiverModel.getInstance().getCWSID(), easting, northing, height);

		if (_threadReceiverWork == null)
			return false;

		// Coordinates and heights are sent as two commands, /Da and /De, each with three decimals;
		// the second is sent even if the first fails.
		if (_isSokkia) {

			String cmd = String
					.format(Locale.US,
							"/Da %1$.3f,%2$.3f,%3$.3f\r\n",
							easting, northing, height);

			reply = sendCommandAndReceiveAnswer(cmd, "DA2",
					5000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setStation isSokkia /Da sent " + !reply.isError);
			}

			boolean isError = reply.isError;

			String strHeight = String.format(Locale.US, "/De %1$.3f,%2$.3f,,\r\n", hi,
					ht);

			reply = sendCommandAndReceiveAnswer(strHeight, "DE2",
					5000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setStation isSokkia /De sent " + !reply.isError);
			}

			if (reply.isError)
				isError = true;

			if (isError)
				return false;

			return true;
		}

		if (_isNikon) {

			// !BSE uses 9-digit fields, and only for values below 10000; larger values are sent as
			// nine zeros. *!BSE then carries the target height and full coordinates in 12-digit
			// fields. Both commands are sent, and either error makes the call fail.
			String strEast = "", strNorth = "", strHeight = "";

			if (easting < 10000)
				strEast = TSNikonWorkThread.digitDistanceType9(easting);
			else
				strEast = "000000000";

			if (northing < 10000)
				strNorth = TSNikonWorkThread.digitDistanceType9(northing);
			else
				strNorth = "000000000";

			if (height < 10000)
				strHeight = TSNikonWorkThread.digitDistanceType9(height);
			else
				strHeight = "000000000";

			cmd2 = "!BSE" + TSNikonWorkThread.digitDistanceType6(ht) + " "
					+ TSNikonWorkThread.digitDistanceType6(hi) + " "
					+ strEast + " " + strNorth + " " + strHeight;

			reply2 = sendCommandAndReceiveAnswer(cmd2, "!BSE");
			
			SurveyDebug.writeSurveyDebug("TSModel.setStation _isNikon !BSE sent " + !reply2.isError);

			cmd1 = "*!BSE" + TSNikonWorkThread.digitDistanceType7(ht) + " "
					+ TSNikonWorkThread.digitDistanceType12(easting) + " "
					+ TSNikonWorkThread.digitDistanceType12(northing) + " "
					+ TSNikonWorkThread.digitDistanceType12(height);			

			reply1 = sendCommandAndReceiveAnswer(cmd1, "*!BSE");
			
			SurveyDebug.writeSurveyDebug("TSModel.setStation _isNikon *!BSE sent " + !reply1.isError);

			boolean isError = reply1.isError || reply2.isError;

			if (isError)
				return false;

			return true;
		}

		if (_isLeica) {
			String strEN = "", strH = "";

			// "2010" takes northing before easting, followed by height and hi;
			// getStationCoordinate and getMarkHeight read the same layout back from "2009". Target
			// height goes separately to "2012".
			strEN = String.format(Locale.US, "%1$.3f,%2$.3f,%3$.3f,%4$.3f", northing,
					easting, height, hi);

			strH = String.format(Locale.US, "%1$.3f", ht);

			reply1 = sendCommandAndReceiveAnswer("2010", strEN);
			reply2 = sendCommandAndReceiveAnswer("2012", strH);

			boolean isError = reply1.isError || reply2.isError;

			if (isError)
				return false;

			return true;
		}

		return false;
	}

	/**
	 * Parses "easting,northing,height" text into _stationPos. Missing or unparsable fields become
	 * 0.0, so "5.0,7.5" gives (5.0, 7.5, 0.0).
	 */
	public void setStationCoordinateInt(String stationCoordinate) {

		stationCoordinate = stationCoordinate.trim();

		String[] ss = stationCoordinate.split("\\,");

		double e = 0.0;
		double n = 0.0;
		double h = 0.0;

		if (ss.length > 0)
			e = string2double(ss[0]);

		if (ss.length > 1)
			n = string2double(ss[1]);

		if (ss.length > 2)
			h = string2double(ss[2]);

		_stationPos = new Coordinate(getCWSID(), e, n, h);
	}

	public void setSurveyAngles(boolean angles) {
		_surveyAngles = angles;
	}

	public void setSurveyCoordinates(boolean coords) {
		_surveyCoordinates = coords;
	}

	/**
	 * Writes atmospheric and prism settings; a null argument returns false without sending
	 * anything.
	 */
	public boolean setTSParameters(TSParameters tsParameters) {

		if (tsParameters == null)
			return false;

		String cmd = null;
		String cmd1 = null;
		String reply2 = null;

		CommandAnswer reply = null;

		if (_isSokkia) {

			// The /De line also carries the cached _hi and _ht, so getMarkHeight or setMarkHeight
			// must run first or heights of 0.0 are written. Temperature and pressure are rounded
			// to whole numbers, so 21.6 becomes 22.
			cmd = String.format("/De %1$.3f %2$.3f %3$.0f %4$.0f\r\n", _hi,
					_ht, tsParameters.temperature, tsParameters.pressure);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setTSParameters isSokkia /De prepared" + cmd);
			}

			reply = sendCommandAndReceiveAnswer(cmd, "DE2", 2000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setTSParameters isSokkia /De sent. answer=" + reply.answer + " isError=" + 
						reply.isError);
			}

			boolean isError = reply.isError;

			// The prism constant is multiplied by 1000 into the fourth field, so -0.03 gives "/B
			// ,,,-30,,,,,,,,", the inverse of getTSParameters' /1000 scaling.
			cmd = String.format("/B ,,,%1$.0f,,,,,,,,\r\n",
							tsParameters.prismConst * 1000.0);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setTSParameters isSokkia /B prepared" + cmd);
			}

			reply = sendCommandAndReceiveAnswer(cmd, "/B", 2000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.setTSParameters isSokkia /B sent. answer=" + reply.answer + " isError="
						+ reply.isError);
			}

			if (reply.isError)
				isError = true;

			if (isError)
				return false;

			return true;
		}

		if (_isNikon) {

			// The casts truncate toward zero, so 21.9 is sent as 21 and 1013.7 as 1013, formatted
			// "!T-P021 1013".
			int temperature = (int) tsParameters.temperature;
			int pressure = (int) tsParameters.pressure;

			cmd = String.format("!T-P%1$03d %2$04d", temperature, pressure);

			reply = sendCommandAndReceiveAnswer(cmd, "!T-P", 2000);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug("TSModel.getTSParameters _isNikon ?T-P sent " + !reply.isError);
			}

			boolean isError = reply.isError;

			cmd = String.format("!PSM%1$04d",
					(int) (tsParameters.prismConst * 1000.0));

			cmd1 = "!PSM";
			reply = sendCommandAndReceiveAnswer(cmd1, "!PSM", 1000);

			if (reply.isError)
				isError = true;

			if (isError)
				return false;

			return true;
		}

		if (_isLeica) {

			// The prism constant goes to "2024" with four decimals. The four atmospheric values go
			// to "2028" in the order getTSParameters reads them from "2029". Both are sent, and
			// either error returns false.
			reply2 = "2024";

			reply = sendCommandAndReceiveAnswer(reply2,
					String.format(Locale.US, "%.4f", tsParameters.prismConst),
					1000);

			boolean isError = reply.isError;

			String par = String.format(Locale.US,
					"%1$.3f,%2$.3f,%3$.3f,%4$.3f", tsParameters.atm_lambda,
					tsParameters.pressure, tsParameters.temperature_dry,
					tsParameters.temperature_wet);
			
			reply2 = "2028";

			reply = sendCommandAndReceiveAnswer(reply2, par,
					1000);

			if (reply.isError)
				isError = true;

			par = String.format(Locale.US, "%f", tsParameters.atmPpm);

			if (isError)
				return false;

			return true;
		}

		return false;
	}

	@Override
	public boolean startReceiverFileB(String folder, double rate) {
		return true;
	}

	@Override
	public boolean stopReceiverFileB() {
		return true;
	}

	/**
	 * Trims, turns decimal commas into points and parses; any unparsable text gives 0.0. So " 12,5
	 * " gives 12.5 and "abc" gives 0.0.
	 */
	public double string2double(String st) {

		st = st.trim();
		st = st.replace(",", ".");

		double d = 0.0;

		try {
			d = Double.parseDouble(st);
		} catch (NumberFormatException e) {
			d = 0.0;
		}

		return d;
	}

	@Override
	public boolean writeEventEvents(String eventName) {
		return true;
	}

	@Override
	public boolean writeStartEvents(boolean isStatic,
			String startName, String monumentNumber,
			String sessionName, String pdop, String masksISEnabled) {
		return true;
	}

	@Override
	public boolean writeStopEvents(String eventName) {
		return true;
	}
}
