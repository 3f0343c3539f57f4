/*
 * Runs the receiving side of a link to a GNSS receiver over a Bluetooth socket or a socket client.
 * processData scans each incoming buffer for NMEA GGA sentences and for binary messages framed as
 * two id characters, three hex length digits and a body; each message is parsed by one reusable
 * parser per id and handed to processMessage. Handlers fold the data into _epoch_current under
 * _current_epoch_mutex until an epoch-end message, or a GGA sentence when _isGGA is set, makes
 * finishEpoch publish a copy, push a mock location and start a new epoch. Readers take cloned
 * snapshots of satellites, levels, link quality, IMU and baselines, each guarded by its own lock
 * object. Commands go out as %prefix%command and are matched to RE/ER replies by prefix, and a
 * block transfer with a running CRC moves files to and from the receiver when a download or upload
 * mode is set.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothSocket;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.SystemClock;
import android.util.Log;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_AN;
import com.eldenia.communication.receivermessages.ReceiverMessage_AR;
import com.eldenia.communication.receivermessages.ReceiverMessage_AZ;
import com.eldenia.communication.receivermessages.ReceiverMessage_BL1;
import com.eldenia.communication.receivermessages.ReceiverMessage_CS;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.receivermessages.ReceiverMessage_DP;
import com.eldenia.communication.receivermessages.ReceiverMessage_E1;
import com.eldenia.communication.receivermessages.ReceiverMessage_E2;
import com.eldenia.communication.receivermessages.ReceiverMessage_E3;
import com.eldenia.communication.receivermessages.ReceiverMessage_E5;
import com.eldenia.communication.receivermessages.ReceiverMessage_EC;
import com.eldenia.communication.receivermessages.ReceiverMessage_EE;
import com.eldenia.communication.receivermessages.ReceiverMessage_EL;
import com.eldenia.communication.receivermessages.ReceiverMessage_ER;
import com.eldenia.communication.receivermessages.ReceiverMessage_ES;
import com.eldenia.communication.receivermessages.ReceiverMessage_ElC;
import com.eldenia.communication.receivermessages.ReceiverMessage_GGA;
import com.eldenia.communication.receivermessages.ReceiverMessage_GS;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.communication.receivermessages.ReceiverMessage_MR;
import com.eldenia.communication.receivermessages.ReceiverMessage_NS;
import com.eldenia.communication.receivermessages.ReceiverMessage_PG;
import com.eldenia.communication.receivermessages.ReceiverMessage_PS;
import com.eldenia.communication.receivermessages.ReceiverMessage_Pg2;
import com.eldenia.communication.receivermessages.ReceiverMessage_Po;
import com.eldenia.communication.receivermessages.ReceiverMessage_QS;
import com.eldenia.communication.receivermessages.ReceiverMessage_RD;
import com.eldenia.communication.receivermessages.ReceiverMessage_RE;
import com.eldenia.communication.receivermessages.ReceiverMessage_RK;
import com.eldenia.communication.receivermessages.ReceiverMessage_RT;
import com.eldenia.communication.receivermessages.ReceiverMessage_SG;
import com.eldenia.communication.receivermessages.ReceiverMessage_SI;
import com.eldenia.communication.receivermessages.ReceiverMessage_SP;
import com.eldenia.communication.receivermessages.ReceiverMessage_SS;
import com.eldenia.communication.receivermessages.ReceiverMessage_SX;
import com.eldenia.communication.receivermessages.ReceiverMessage_Satellite;
import com.eldenia.communication.receivermessages.ReceiverMessage_Snr;
import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;
import com.eldenia.communication.receivermessages.ReceiverMessage_VG;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.communication.receivermessages.ReceiverMessage_WS;
import com.eldenia.communication.receivermessages.ReceiverMessage_bL2;
import com.eldenia.communication.receivermessages.ReceiverMessage_cs2;
import com.eldenia.communication.receivermessages.ReceiverMessage_es2;
import com.eldenia.communication.receivermessages.ReceiverMessage_fA;
import com.eldenia.communication.receivermessages.ReceiverMessage_gs2;
import com.eldenia.communication.receivermessages.ReceiverMessage_ha;
import com.eldenia.communication.receivermessages.ReceiverMessage_mp;
import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_ns2;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.communication.receivermessages.ReceiverMessage_pg3;
import com.eldenia.communication.receivermessages.ReceiverMessage_qs2;
import com.eldenia.communication.receivermessages.ReceiverMessage_sc;
import com.eldenia.communication.receivermessages.ReceiverMessage_su;
import com.eldenia.communication.receivermessages.ReceiverMessage_ws2;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.communication.rtcm3cs.RTCM3CSData;
import com.eldenia.communication.rtcm3cs.mp2WGS84Converter;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Nearly all state is public, and each shared value has its own lock object. run() calls
 * initValues before super.run(), because the message handlers dereference _epoch_current,
 * _epoch_GGA and _satellites_current without null checks.
 */
public class ReceiverWorkThread extends WorkThread
{
	/**
	 * processDownloadUpload acts on DM_DOWNLOAD and DM_UPLOAD and sets DM_OFF once the transfer
	 * returns.
	 */
	static public enum DownloadMode
	{
		DM_OFF,
		DM_ACTIVATING_DOWNLOAD,
		DM_ACTIVATING_UPLOAD,
		DM_DOWNLOAD,
		DM_UPLOAD,
	}

	public DownloadMode _isInDownloadMode		= DownloadMode.DM_OFF;

	/**
	 * The local file a transfer writes to or reads from; createDownloadFile refuses it when it is
	 * a directory.
	 */
	public File									_download_filepathname;
	/**
	 * Name passed to the listener's downloadStarted and downloadFinished callbacks;
	 * activateUploadingMode stores the caller's path here.
	 */
	public String									_download_file_name;
	public DownloadFileListener			_download_file_listener	= null;

	/**
	 * Stream of the running download, null when none is open; downloading still counts received
	 * blocks when it is null but writes nothing.
	 */
	public OutputStream							_downloadfile			= null;

	/**
	 * Every mode other than DM_OFF counts as busy, including the two activating states.
	 */
	public boolean isInDownload()
	{
		return _isInDownloadMode != DownloadMode.DM_OFF;
	}

	/**
	 * Pairs a two-character id with the single parser object used for it. That object is
	 * overwritten by every parse of the id, so a handler that keeps data past the call has to copy
	 * it, as the clone() calls in processMessage do.
	 */
	public class MessageParserTemplate
	{
		public char					ch1;
		public char					ch2;
		public int					message_size;
		public ReceiverMessage	message;

		public MessageParserTemplate(char s1, char s2, int message_size, ReceiverMessage message)
		{
			this.ch1 = s1;
			this.ch2 = s2;
			this.message_size = message_size;
			try
			{
				// The id set here is the string processMessage dispatches on; a null message
				// throws on this line, leaving the template with a null message that processData
				// skips.
				this.message = message;
				this.message.id = "" + s1 + s2;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				this.message = null;
			}
		}

	}

	/**
	 * Commands waiting for their RE/ER reply, in sending order; every access goes through
	 * _commandsToProcessMutex.
	 */
	public ArrayList<CommandAndAnswer>	_commandsToProcess;
	/**
	 * Lock objects are built with new String, so each one is a distinct monitor even when two have
	 * the same text; equal string literals would share one object.
	 */
	public String								_commandsToProcessMutex			= new String("");

	/**
	 * Epoch being assembled from the messages of the current receiver epoch; finishEpoch replaces
	 * it with a fresh GPSEpoch.
	 */
	public GPSEpoch							_epoch_current;
	public String								_current_epoch_mutex				= new String("");

	/**
	 * Last finished epoch, a clone of _epoch_current taken in finishEpoch.
	 */
	public GPSEpoch							_epoch;
	public String								_epoch_mutex						= new String("");
	/**
	 * Position taken from GGA, pg, PG/Pg or Po data with the antenna height removed; it is written
	 * under _current_epoch_mutex, not _gga_mutex.
	 */
	public GPSEpoch							_epoch_GGA;
	public String								_gga_mutex							= new String("");
	/**
	 * Text of the last GGA sentence cut from the stream; it ends with the zero character from the
	 * copy buffer.
	 */
	public String								_gga;
	/**
	 * Finished epochs gathered while _shouldCollectEpochs is set; getEpochs drains it.
	 */
	public ArrayList<GPSEpoch>			_epochs;
	public String								_epochs_mutex						= new String("");

	/**
	 * Copy of the last DL message; processGGA fills it from the GGA age and base id only while it
	 * holds no data links.
	 */
	public ReceiverMessage_DL				_link_quality;
	public String								_link_quality_mutex			= new String("");

	/**
	 * Published satellite snapshot, rebuilt from _satellites_current by syncSatellitesFromCurrent
	 * when an SS message closes a satellite group.
	 */
	public SatelliteInfo[]					_satellites;
	/**
	 * List being built: SX or SI replace it, the GS/NS/ES/WS/QS/CS ids and their lower-case forms
	 * append to it, and AZ, EL, AN, SNR and SS messages fill fields by position in it.
	 */
	public ArrayList<SatelliteInfo>		_satellites_current;
	public String								_satellites_current_mutex	= new String("");
	public String								_satellites_mutex				= new String("");
	public ReceiverMessage_PS				_satellite_used_tracked;
	public String								_satellite_used_tracked_mutex	= new String("PS");

	/**
	 * Templates tried at each scan position, in array order; built by initValues.
	 */
	public MessageParserTemplate[]		_message_templates;

	public boolean							_shouldCollectEpochs				= false;
	public boolean							_isDoPositionCorrectionByLevels						= false;

	/**
	 * Correction messages from the stream: at most 100, and entries more than 30 s old are removed
	 * whenever a new one arrives; getAllCorrections drains the list.
	 */
	public ArrayList<ReceiverMessage_WR>	_corrections;
	public String								_corrections_mutex				= new String("");

	/**
	 * Last mu data; the epoch-time handler clears isOK once it is more than 1500 ms old, which
	 * makes getV6Info and getV6InfoEngineDatas return null.
	 */
	public ReceiverMessage_mu				_v6Info;
	public String								_mu_mutex							= new String("");

	/**
	 * Levels from the receiver (MR, fA messages) and from the controller (setOrientation);
	 * getLevelQ picks one of them by _isUseCorrectionsFromController.
	 */
	public LevelQ								_q_receiver;
	public LevelQ								_q_controller;
	public String								_qMutex							= new String("");
	/**
	 * Applies the level-based position correction in finishEpoch when
	 * _isDoPositionCorrectionByLevels is set.
	 */
	public PositionCorrection				_positionCorrection;
	/**
	 * Subtracted from received heights in the GGA, pg, PG/Pg and mp handlers; setAntennaHeight
	 * turns NaN into 0.
	 */
	public double								_fullAntennaHeightAPC = 0.0f;

	/**
	 * Attitude and baseline data gathered from AR, ha, bL and BL messages.
	 */
	public QuattroData						_quadro;
	public String								_quadroMutex					= new String("");

	/**
	 * First LH message received since the field was last set to null; later ones are ignored until
	 * then.
	 */
	public ReceiverMessage_LH				_lh;
	public String								_lh_mutex						= new String("");

	public secsPeaks[]						_sc;
	public String								_sc_mutex						= new String("sc");

	public String								_receiver_model;

	// CORRECTIONS FROM CONTROLLER
	public boolean							_isUseCorrectionsFromController	= false;

	// CORRECTIONS FROM RECEIVER
	public boolean							_isUseCorrectionsFromReceiver		= false;
	/**
	 * Last controller orientation: element 0 is used as azimuth, elements 1 and 2 as the two level
	 * angles.
	 */
	public double[]							_orientation;
	public String								_orientation_mutex				= new String("orientation");		// mutex
	/**
	 * Baseline whose elements 1 and 2 are subtracted from the angles in setOrientation; while it
	 * is null no controller levels are built.
	 */
	public double[]							_orientation0;

	/**
	 * Quick-grid offsets: the N, E, H set is added to mp grid coordinates, the B, L, H set to PG
	 * and Po positions.
	 */
	public double[]							_qgrid_deltas_neh;								// N E H
	public double[]							_qgrid_deltas_blh;								// B L H
	public String								_qgrid_mutex						= new String("QGRID");

	/**
	 * Static, so one location manager is shared by every instance; setMockLocation does nothing
	 * while it is null.
	 */
	public static LocationManager	_lm;
	public IToCWSConverter					_cws;
	public CSFromVRS							_isUseCSFromVrs					= CSFromVRS.WGS84;
	public String								_lm_mutex							= new String("");

	/**
	 * While set, the PG and Po handlers leave _epoch_current's position to the mp handler unless
	 * the solution type is 1.
	 */
	public ICoordinateToWGS84Convertor	_coordinateToWGS84Convertor = null;
	public String								_coordinateToWGS84ConvertorMutex = new String("WGS84CP");

	/**
	 * Created and dropped together with _coordinateToWGS84Convertor by
	 * setCoordinateToWGS84Convertor.
	 */
	public mp2WGS84Converter				_mpToWGS84Converter				= null;
	public String								_mpConverterMutex				= new String("MP");

	/**
	 * When set, GGA, PG and Po positions pass through its NAD2WGS call, in radians, before they
	 * reach _epoch_current.
	 */
	public IWGS84ToNAD83Converter		_wgs84tonad83;

	public SpectrumListener				_spectrumListener;

	public UHFSpectrumListener			_uhfSpectrumListener;

	/**
	 * When true, every GGA sentence found is parsed into the epoch and closes it through
	 * finishEpoch.
	 */
	public boolean							_isGGA							= false;

	/**
	 * Reset count from the last Pg, Po or mp message; -1 until one arrives.
	 */
	public int									_RTCM3ResetCount					= -1;

	public String								_imu_mutex						= new String("IMU");
	/**
	 * While false, processData skips the AN, AZ, EL, EC, E1 to E5, El and SS templates.
	 */
	public boolean							_isSatsMessageEnabled			= false;
	public ReceiverMessage_pE				_imu;
	public ReceiverMessage_pe2			_imu2;
	public String								_imu_mutex2						= new String("IMU2");
	/**
	 * Time the first IMU status 3 was seen; 0 means none yet, and clearIMU sets it back to 0.
	 */
	public long									_lastIMUWatingTime				= 0L;
	/**
	 * Consecutive scans that found a DOWNLOADRTPK reply without its end marker; once it passes 3
	 * the buffer is dropped.
	 */
	public int									_downloadAttempt					= 0;

	/**
	 * Drains the collected epochs: returns a shallow copy of the list and empties it, or null when
	 * nothing was collected, so each epoch reaches one caller.
	 */
	public ArrayList<GPSEpoch> getEpochs()
	{
		synchronized (_epochs_mutex)
		{
			if (_epochs == null || _epochs.size() == 0)
				return null;
			else
			{
				@SuppressWarnings("unchecked")
				ArrayList<GPSEpoch> epochs = (ArrayList<GPSEpoch>) _epochs.clone();
				_epochs.clear();
				return epochs;
			}
		}
	}

	/**
	 * Moves every stored correction into corr and empties the store; always returns true, and corr
	 * must not be null.
	 */
	public boolean getAllCorrections(ArrayList<ReceiverMessage_WR> corr)
	{
		synchronized (_corrections_mutex)
		{
			corr.addAll(_corrections);
			_corrections.clear();
			return true;
		}

	}

	public void setNewEpochListener(NewEpochListener new_epoch_listener)
	{
		_new_epoch_listener = new_epoch_listener;
	}

	/**
	 * Returns a clone taken under _qMutex, or null when setOrientation has built no controller
	 * levels.
	 */
	public LevelQ getLevelQController()
	{
		LevelQ q = null;
		synchronized (_qMutex)
		{
			if (_q_controller != null)
				q = _q_controller.clone();
			else
				q = null;
		}
		return q;
	}

	public LevelQ getLevelQReceiver()
	{
		LevelQ q = null;
		synchronized (_qMutex)
		{
			if (_q_receiver != null)
				q = _q_receiver.clone();
			else
				q = null;
		}
		return q;
	}

	/**
	 * Chooses controller levels from setOrientation when _isUseCorrectionsFromController is set,
	 * otherwise receiver levels from MR or fA; returns null when the chosen source has none,
	 * without falling back to the other.
	 */
	public LevelQ getLevelQ()
	{
		LevelQ q = null;
		synchronized (_qMutex)
		{
			if (_isUseCorrectionsFromController)
			{
				if (_q_controller != null)
					q = _q_controller.clone();
				else
					q = null;
			}
			else
			{
				if (_q_receiver != null)
					q = _q_receiver.clone();
				else
					q = null;
			}
		}
		return q;
	}

	public QuattroData getQuadroData()
	{
		QuattroData q = null;
		synchronized (_quadroMutex)
		{
			if (_quadro != null)
				q = _quadro.clone();
			else
				q = null;
		}
		return q;
	}

	/**
	 * Copy of the data-link array, or null when there is no DL data or the array is empty.
	 */
	public ReceiverMessage_DL.DataLink[] getLinkQuality()
	{
		synchronized (_link_quality_mutex)
		{
			if (_link_quality != null)
			{
				ReceiverMessage_DL.DataLink[] d = _link_quality.DLs;
				if (d == null || d.length == 0)
				{
					return null;
				}
				else
				{
					return d.clone();
				}
			}
			else
				return null;
		}
	}

	/**
	 * Also null while isOK is false, which the epoch-time handler sets once the mu data is more
	 * than 1500 ms old.
	 */
	public ReceiverMessage_mu.MultiEngineState[] getV6Info()
	{
		synchronized (_mu_mutex)
		{
			if (_v6Info != null)
			{
				ReceiverMessage_mu.MultiEngineState[] d = _v6Info._engines;
				if (d == null || d.length == 0 || !_v6Info.isOK)
				{
					return null;
				}
				else
				{
					return d.clone();
				}
			}
			else
				return null;
		}
	}

	public byte[] getV6InfoEngineDatas()
	{
		synchronized (_mu_mutex)
		{
			if (_v6Info != null)
			{
				byte[] d = _v6Info.enginedatas;
				if (d == null || d.length == 0 || !_v6Info.isOK)
				{
					return null;
				}
				else
				{
					return d.clone();
				}
			}
			else
				return null;
		}
	}

	/**
	 * Shallow array copy, so the secsPeaks elements are shared with the stored array; null before
	 * any sc message.
	 */
	public secsPeaks[] getSC()
	{
		if (_sc == null)
			return null;
		synchronized (_sc_mutex)
		{
			return _sc.clone();
		}
	}

	public ReceiverMessage_PS getSatelliteUsedTracked()
	{
		synchronized (_satellite_used_tracked_mutex)
		{
			return _satellite_used_tracked != null ? _satellite_used_tracked.clone() : null;
		}
	}

	public SatelliteInfo[] getSatellites()
	{
		synchronized (_satellites_mutex)
		{
			return _satellites != null ? _satellites.clone() : null;
		}
	}

	/**
	 * Clone of the stored LH, which is the first one received since the last reset.
	 */
	public ReceiverMessage_LH getLastLogHistory()
	{
		synchronized (_lh_mutex)
		{
			if (_lh == null)
				return null;
			else
				return _lh.clone();
		}
	}

	public NewEpochListener	_new_epoch_listener;

	/**
	 * Stores the three controller angles and, once setOrientation0 has given a baseline, builds
	 * controller levels: azimuth as given, the two angles relative to the baseline. For example
	 * {120, 3.5, -1.0} against a baseline {0, 0.5, -0.2} gives LevelQ(120, 3.0, -0.8, now), which
	 * is also averaged into the epoch being built. An array of any length other than 3 is ignored.
	 */
	public void setOrientation(double[] orientation)
	{
		if (orientation == null || orientation.length != 3)
			return;
		synchronized (_orientation_mutex)
		{
			if (_orientation == null)
				_orientation = new double[3];
			for (int i = 0; i < 3; i++)
				_orientation[i] = orientation[i];
			if (_orientation == null || _orientation0 == null)
				return;
			double az = _orientation[0];
			double ang1 = _orientation[1];
			double ang2 = _orientation[2];
			ang1 = ang1 - _orientation0[1];
			ang2 = ang2 - _orientation0[2];
			// Taken while _orientation_mutex is held; code that takes these locks together in the
			// opposite order could deadlock with this method.
			synchronized (_qMutex)
			{
				_q_controller = new LevelQ(az, ang1, ang2, System.currentTimeMillis());
			}
			synchronized (_current_epoch_mutex)
			{
				if (_epoch_current != null)
					_epoch_current.averageQController(_q_controller);
			}
		}
	}

	/**
	 * A null or wrong-length argument clears the baseline, which stops setOrientation from
	 * building controller levels.
	 */
	public void setOrientation0(double[] orientation0)
	{
		if (orientation0 != null && orientation0.length == 3)
		{
			synchronized (_orientation_mutex)
			{
				if (_orientation0 == null)
					_orientation0 = new double[3];
				for (int i = 0; i < 3; i++)
					_orientation0[i] = orientation0[i];
			}
		}
		else
		{
			synchronized (_orientation_mutex)
			{
				_orientation0 = null;
			}
		}
	}

	/**
	 * Clone of the last finished epoch, or null before the first one or after clearEpoch.
	 */
	public GPSEpoch getEpoch()
	{
		synchronized (_epoch_mutex)
		{
			GPSEpoch e = _epoch;
			if (e == null)
				return null;
			return e.clone();
		}
	}

	public void clearEpoch()
	{
		synchronized (_epoch_mutex)
		{
			_epoch = null;
		}
	}

	/**
	 * Locks _current_epoch_mutex because the handlers write _epoch_GGA under that lock.
	 */
	public GPSEpoch getEpochForGGA()
	{
		synchronized (_current_epoch_mutex)
		{
			GPSEpoch e = _epoch_GGA;
			if (e == null)
				return null;
			return e.clone();
		}
	}

	public boolean	_isIMURealTime	= false;

	public void setIMURealTime(boolean b)
	{
		_isIMURealTime = b;
	}

	public ReceiverMessage_pE getIMU()
	{
		synchronized (_imu_mutex)
		{
			return _imu != null ? _imu.clone() : null;
		}
	}

	/**
	 * Consumes the value: the stored pe data is cleared, so a second call returns null until
	 * another pe message arrives.
	 */
	public ReceiverMessage_pe2 getIMU2()
	{
		synchronized (_imu_mutex2)
		{
			ReceiverMessage_pe2 imu2;
			imu2 = _imu2 != null ? _imu2.clone() : null;
			_imu2 = null;
			return imu2;
		}
	}

	/**
	 * Snapshot of the epoch still being built, so it may hold only part of the epoch's messages.
	 */
	public GPSEpoch getCurrentEpoch()
	{
		synchronized (_current_epoch_mutex)
		{
			GPSEpoch e = _epoch_current;
			if (e == null)
				return null;
			return e.clone();
		}
	}

	/**
	 * Copy of the last GGA text including its trailing zero character, "" after clearGGA, or null
	 * before any sentence.
	 */
	public String getGGA()
	{
		synchronized (_gga_mutex)
		{
			if (_gga != null)
				return new String(_gga);
			else
				return null;
		}
	}

	/**
	 * Leaves an empty string rather than null, and clears the coordinate flag so getEpochForGGA
	 * reports no position.
	 */
	public void clearGGA()
	{
		synchronized (_gga_mutex)
		{
			_gga = "";
		}
		if (_epoch_GGA != null)
			_epoch_GGA.hasCoordinate = false;
	}

	/**
	 * Also resets the IMU waiting time, so the next status 3 starts a new 800 ms period in which
	 * it is reported as 9.
	 */
	public void clearIMU()
	{
		synchronized (_imu_mutex)
		{
			_imu = null;
		}
		_lastIMUWatingTime = 0;
	}

	public double[] getOrientation0()
	{
		return _orientation0;
	}

	public LocationManager getLocationManager()
	{
		return _lm;
	}

	public IToCWSConverter getToCWSConverter()
	{
		return _cws;
	}

	/**
	 * Also hands the converter to the position correction, if one exists.
	 */
	public void setToCWSConverter(IToCWSConverter cws)
	{
		_cws = cws;
		if (_positionCorrection != null)
			_positionCorrection.setToCWSConverter(cws);
	}

	public void setQickGridOffsets(double[] qgrid_deltas_neh, double[] qgrid_deltas_blh)
	{
		synchronized (_qgrid_mutex)
		{
			_qgrid_deltas_neh = qgrid_deltas_neh;
			_qgrid_deltas_blh = qgrid_deltas_blh;
		}
	}

	/**
	 * The flag picks the level source for getLevelQ and for the bearing in finishEpoch, and is
	 * passed on to the position correction.
	 */
	public void setUseCompassLevelsFromController(boolean b)
	{
		_isUseCorrectionsFromController = b;
		if (_positionCorrection != null)
			_positionCorrection.setFromController(b);
	}

	public boolean isUseCompassLevelsFromController()
	{
		return _isUseCorrectionsFromController;
	}

	public void setUseCompassLevelsFromReceiver(boolean b)
	{
		_isUseCorrectionsFromReceiver = b;
	}

	public boolean isUseCompassLevelsFromReceiver()
	{
		return _isUseCorrectionsFromReceiver;
	}

	public void setDoPositionCorrectionByLevels(boolean b)
	{
		_isDoPositionCorrectionByLevels = b;
	}

	public boolean isDoPositionCorrectionByLevels()
	{
		return _isDoPositionCorrectionByLevels;
	}

	public void setUseCSFromVrs(CSFromVRS cs_from_vrs)
	{
		_isUseCSFromVrs = cs_from_vrs;
	}

	public CSFromVRS isUseCSFromVrs()
	{
		return _isUseCSFromVrs;
	}

	public void setWgs84ToNad83Converter(IWGS84ToNAD83Converter wgs84tonad83)
	{
		_wgs84tonad83 = wgs84tonad83;
	}

	public void setSpectrumListener(SpectrumListener listener)
	{
		_spectrumListener = listener;
	}

	public void setUHFSpectrumListener(UHFSpectrumListener listener)
	{
		_uhfSpectrumListener = listener;
	}

	public void setReceiverModel(String receiver_model)
	{
		_receiver_model = receiver_model;
	}

	/**
	 * Exact, case-sensitive match; blockSize uses the model to pick the Bluetooth block size.
	 */
	public boolean isTriumph3()
	{
		return _receiver_model != null && _receiver_model.length() > 0 && _receiver_model.equals("TRIUMPH3");
	}

	public boolean isOmega()
	{
		return _receiver_model != null && _receiver_model.length() > 0 && _receiver_model.equals("OMEGA");
	}

	/**
	 * Guarded by the same lock setMockLocation holds while it uses the manager.
	 */
	public void setLocationManager(LocationManager lm)
	{
		synchronized (_lm_mutex)
		{
			_lm = lm;
		}
	}

	/**
	 * Both constructors call init, which creates the position correction and clears the cached
	 * data; the epoch objects and templates come later from initValues in run.
	 */
	public ReceiverWorkThread(BluetoothSocket socket, DeviceDataListener device_data_listener)
	{
		super(socket, device_data_listener);
		init();
	}

	public ReceiverWorkThread(MySocketClient socket_client, DeviceDataListener device_data_listener)
	{
		super(socket_client, device_data_listener);
		init();
	}

	/**
	 * Creates no epoch objects or templates; initValues does that when the thread runs.
	 */
	public void init()
	{
		_fullAntennaHeightAPC = 0.0f;
		_isDoPositionCorrectionByLevels = false;
		_positionCorrection = new PositionCorrection(null, _isUseCorrectionsFromController);
		_corrections_mutex = new String("");
		_corrections = new ArrayList<ReceiverMessage_WR>();
		_current_epoch_mutex = new String("");

		_epoch_mutex = new String("");
		_epochs_mutex = new String("");
		_link_quality_mutex = new String("");
		_link_quality = null;
		_qMutex = new String("");
		_q_receiver = null;
		_q_controller = null;
		_quadroMutex = new String("");
		_quadro = null;
		_lh_mutex = new String("");
		_lh = null;
		_sc_mutex = new String("sc");
		_sc = null;
		_imu_mutex = new String("IMU");
		_imu = null;
		_imu_mutex2 = new String("IMU2");
		_imu2 = null;
	}

	/**
	 * Resets the transfer mode, pending commands and cached levels, link quality, baselines and
	 * log data for a new stream pair, then returns whether the start-up command text could be
	 * written.
	 */
	@Override
	public boolean initCommunication(InputStream is, OutputStream os)
	{
		super.initCommunication(is, os);
		_isInDownloadMode = DownloadMode.DM_OFF;

		_commandsToProcessMutex = new String("");
		_commandsToProcess = new ArrayList<CommandAndAnswer>();

		_current_epoch_mutex = new String("");

		_epoch_mutex = new String("");

		_epochs_mutex = new String("");

		_link_quality_mutex = new String("");
		_link_quality = null;

		_qMutex = new String("");
		_q_receiver = null;
		_q_controller = null;

		_quadroMutex = new String();
		_quadro = null;

		_lh_mutex = new String("");
		_lh = null;

		_sc_mutex = new String("sc");
		_sc = null;

		// An existing object is kept, so a converter given earlier through setToCWSConverter stays
		// in place.
		if (_positionCorrection == null)
			_positionCorrection = new PositionCorrection(null, _isUseCorrectionsFromController);
		return sendInitCommand();
	}

	/**
	 * Also drops the last epoch, the collected epochs and the GGA text, so nothing from the closed
	 * link is read afterwards.
	 */
	@Override
	public void cancel()
	{
		super.cancel();
		synchronized (_epoch_mutex)
		{
			_epoch = null;
		}
		synchronized (_epochs_mutex)
		{
			_epochs.clear();
		}
		clearGGA();
	}

	@Override
	public void threadIsClosing()
	{

	}

	/**
	 * Wakes and removes every pending command whose deadline has passed, after recording elapsed
	 * and remaining time (the latter negative); null entries are removed too. The index steps back
	 * after each removal so the entry that moves into its place is not skipped.
	 */
	public void releaseObsoleteReplies()
	{
		synchronized (_commandsToProcessMutex)
		{
			for (int i = 0; i < _commandsToProcess.size(); i++)
			{
				CommandAndAnswer cca = _commandsToProcess.get(i);
				if (cca == null)
					;
				else if (System.currentTimeMillis() > cca._endTime)
				{
					synchronized (cca)
					{
						cca._dt = System.currentTimeMillis() - cca._startTime;
						cca._rt = cca._endTime - System.currentTimeMillis();

						Log.e("COMMANDS", "Timeout for command " + cca._prefix);
						try
						{
							// Wakes any thread waiting on cca; its _answer holds whatever arrived
							// before the deadline.
							cca.notifyAll();
						}
						catch (IllegalMonitorStateException e)
						{
							cca.isError = true;
						}
					}
				}
				else
					continue;
				_commandsToProcess.remove(i);
				i--;
			}
		}
	}

	/**
	 * Wakes and removes every pending command whatever its deadline.
	 */
	public void releaseAllReplies()
	{
		synchronized (_commandsToProcessMutex)
		{
			while (_commandsToProcess.size() > 0)
			{
				CommandAndAnswer cca = _commandsToProcess.get(0);
				if (cca == null)
					;
				else
				{
					synchronized (cca)
					{
						cca._dt = System.currentTimeMillis() - cca._startTime;
						cca._rt = cca._endTime - System.currentTimeMillis();

						Log.e("COMMANDS", "Released for command " + cca._prefix);
						try
						{
							cca.notifyAll();
						}
						catch (IllegalMonitorStateException e)
						{
							cca.isError = true;
						}
					}
				}
				_commandsToProcess.remove(0);
			}
		}
	}

	/**
	 * Returns writeInternal's result, which initCommunication passes on.
	 */
	public boolean sendInitCommand()
	{
		String answer = "";
		answer += "\n";
		answer += "#OFF#\n";
		answer += "dm\n";
		answer += "dm\n";

		return writeInternal(answer.getBytes());
	}

	/**
	 * Empty string when no converter or no reference frame is set.
	 */
	public String getReferenceFrame()
	{
		synchronized (_coordinateToWGS84ConvertorMutex)
		{
			return _coordinateToWGS84Convertor != null
					&& _coordinateToWGS84Convertor.getReferenceFrame() != null ? _coordinateToWGS84Convertor
					.getReferenceFrame().toString() : "";
		}
	}

	/**
	 * Falls back to a new WGS84 CSGUID when no target converter or id is set.
	 */
	public CSGUID getCWSID()
	{
		return _cws != null && _cws.getCWSID() != null ? _cws.getCWSID() : new CSGUID(CSGUID.WGS84GUID());
	}

	/**
	 * This is reference frame of RTCM3 correction
	 */
	public CSGUID getRTCM3CSID()
	{
		// Tries the converter's RTCM3 id, then the target system id, then WGS84.
		synchronized (_coordinateToWGS84ConvertorMutex)
		{
			return _coordinateToWGS84Convertor != null && _coordinateToWGS84Convertor.getRTCM3CSID() != null ? _coordinateToWGS84Convertor
					.getRTCM3CSID() : (_cws != null && _cws.getCWSID() != null ? _cws.getCWSID()
					: new CSGUID(CSGUID.WGS84GUID()));
		}
	}

	public boolean hasRTCM3CSData()
	{
		synchronized (_mpConverterMutex)
		{
			if (_mpToWGS84Converter == null)
				return false;
			else
				return _mpToWGS84Converter.hasRTCM3CSData();
		}
	}

	/**
	 * Takes _satellites_mutex, then _satellites_current_mutex. Only the container is copied, so
	 * the published array holds the same SatelliteInfo objects as the list.
	 */
	public void syncSatellitesFromCurrent()
	{
		synchronized (_satellites_mutex)
		{
			synchronized (_satellites_current_mutex)
			{
				if (_satellites_current == null)
					return;
				else
				{
					Object o = _satellites_current.clone();
					if (o instanceof ArrayList<?>)
					{
						ArrayList<?> array = (ArrayList<?>) o;
						_satellites = (SatelliteInfo[]) array.toArray(new SatelliteInfo[0]);
					}
				}
			}
		}
	}

	/**
	 * Appends the reply text to a pending command with the same prefix. The command is done when
	 * its text has as many '{' as '}', or when reply is null; it is then removed and its waiters
	 * are notified. Expired commands are swept afterwards, and that call takes
	 * _commandsToProcessMutex again, which Java monitors allow for the thread that already owns
	 * it.
	 */
	public void handleReplyMessage(String prefix, String reply, boolean isError)
	{
		if (prefix == null)
			return;
		CommandAndAnswer current_cca;
		synchronized (_commandsToProcessMutex)
		{
			for (int i = 0; i < _commandsToProcess.size(); i++)
			{
				current_cca = _commandsToProcess.get(i);
				if (current_cca == null)
					;
				else if (prefix.equals(current_cca._prefix))
				{
					current_cca.isError = isError;
					// Replies arrive in parts; each part is trimmed before it is appended, so
					// parts "{a:" and " 1}" become "{a:1}".
					if (reply != null)
						current_cca._answer += reply.trim();
					// a reply is done when its braces are balanced or when no more data comes
					boolean isDone = false;
					if (isMessageComplete(current_cca._answer))
					{
						isDone = true;
					}
					else if (reply == null)
					{
						isDone = true;
					}
					if (isDone)
					{
						_commandsToProcess.remove(i);
						synchronized (current_cca)
						{
							current_cca._dt = System.currentTimeMillis() - current_cca._startTime;
							current_cca._rt = current_cca._endTime - System.currentTimeMillis();
							try
							{
								current_cca.notifyAll();
							}
							catch (IllegalMonitorStateException e)
							{
								e.printStackTrace();
								current_cca.isError = true;
							}
						}
					}
				}
			}
			releaseObsoleteReplies();
		}
	}

	/**
	 * Uses _timeout_normal_ms, 1000 ms unless changed.
	 */
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String prefix)
	{
		return sendCommandAndReceiverAnswer(command, prefix, _timeout_normal_ms);
	}

	public int					_timeout_normal_ms	= 1000;

	/**
	 * Frames the command as %prefix%command plus a newline; returns null when the write fails,
	 * otherwise the registered CommandAndAnswer that handleReplyMessage completes.
	 */
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String prefix,
			RTListener rt_listener)
	{
		CommandAndAnswer cca = new CommandAndAnswer(prefix);
		String full_command = "%" + prefix + "%" + command + "\n";
		boolean ok = writeExternal(full_command.getBytes());
		if (!ok)
			return null;
		synchronized (_commandsToProcessMutex)
		{
			int k = _commandsToProcess.size();
			_commandsToProcess.add(cca);
		}
		releaseObsoleteReplies();
		return cca;
	}

	/**
	 * The deadline is set before writing, so the time spent writing counts against the timeout;
	 * the prefix is how handleReplyMessage matches the reply back.
	 */
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String prefix, int timeout_ms)
	{
		CommandAndAnswer cca = new CommandAndAnswer(prefix);
		cca._endTime = System.currentTimeMillis() + timeout_ms;
		String full_command = "%" + prefix + "%" + command + "\n";
		boolean ok = writeExternal(full_command.getBytes());
		if (!ok)
			return null;
		synchronized (_commandsToProcessMutex)
		{
			_commandsToProcess.add(cca);
		}
		releaseObsoleteReplies();
		return cca;
	}

	/**
	 * Reads the three ASCII hex digits after the id as the body length: "0A3" gives 0*256 + 10*16
	 * + 3 = 163. A non-hex digit gives -1, and the caller must keep pos+2 inside the array.
	 */
	public int getMessageLength(byte message[], int pos)
	{
		byte b0 = message[pos];
		byte b1 = message[pos + 1];
		byte b2 = message[pos + 2];
		int v0 = byte2hex(b0);
		int v1 = byte2hex(b1);
		int v2 = byte2hex(b2);
		if (v0 < 0 || v1 < 0 || v2 < 0)
			return -1;
		return v0 * 256 + v1 * 16 + v2;
	}

	/**
	 * Accepts 0-9, A-F and a-f; anything else returns -1.
	 */
	public int byte2hex(byte b)
	{
		if (b >= 0x30 && b <= 0x39)
			return b - 0x30;
		else if (b >= 0x41 && b <= 0x46)
			return b - 0x41 + 10;
		else if (b >= 0x61 && b <= 0x66)
			return b - 0x61 + 10;
		else
			return -1;
	}

	/**
	 * Counts braces regardless of order or quoting: "{a{b}" gives 2 against 1 and is not complete,
	 * while "}{" and text without braces count as complete.
	 */
	public boolean isMessageComplete(String s)
	{
		int count0 = 0;
		int count1 = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '{')
				count0++;
			if (c == '}')
				count1++;
		}
		if (count0 == count1)
			return true;
		else
			return false;
	}

	/**
	 * The level correction is applied once to the epoch being built; isCorrectedByTilt blocks a
	 * second pass and is also set by the Po handler. Then a clone is published, the listener gets
	 * it, a mock location is pushed and the clone may be collected. Only after that does a new
	 * empty epoch start.
	 */
	public void finishEpoch()
	{
		synchronized (_current_epoch_mutex)
		{
			if (_epoch_current != null)
			{
				if (SurveyDebug.shouldWriteSurveyDebug())
				{
					SurveyDebug.writeSurveyDebug("finishEpoch _epoch_current.isCorrectedByTilt=" + (_epoch_current.isCorrectedByTilt ? 1 : 0), 5);
				}
				// Skipped when the epoch already holds a tilt-corrected position from a Po
				// message.
				if (_isDoPositionCorrectionByLevels && _positionCorrection != null && !_epoch_current.isCorrectedByTilt)
				{
					_positionCorrection.doCorrection(_epoch_current, _fullAntennaHeightAPC);
					if (SurveyDebug.shouldWriteSurveyDebug())
					{
						SurveyDebug.writeSurveyDebug("finishEpoch corrected by tilt", 5);
					}
					_epoch_current.isCorrectedByTilt = true;
				}
			}
		}
		synchronized (_epoch_mutex)
		{
			if (_epoch_current != null)
			{
				// Takes _current_epoch_mutex inside _epoch_mutex; other code that nests these two
				// should keep this order.
				synchronized (_current_epoch_mutex)
				{
					_epoch = _epoch_current.clone();
				}
				if (_new_epoch_listener != null)
					_new_epoch_listener.onNewEpoch(_epoch);
				// The bearing comes from the compass of the same level source getLevelQ would use;
				// with no levels it stays 0.
				if (_epoch.hasCoordinate)
				{
					double az = 0;
					if (_isUseCorrectionsFromController)
					{
						if (_epoch.levelq_controller != null)
							az = _epoch.levelq_controller.getCompassTrue();
					}
					else if (_epoch.levelq_receiver != null)
						az = _epoch.levelq_receiver.getCompassTrue();

					double lat = _epoch.latitude;
					double lon = _epoch.longitude;
					double alt = _epoch.altitude;
					// Horizontal and vertical RMS become the location's accuracies, and velocity_h
					// becomes its speed.
					double a = _epoch.rms_h;
					double b = _epoch.rms_v;
					double c = _epoch.velocity_h;
					setMockLocation(lat, lon, alt, a, b, c, az);
				}

				// The list holds the published epoch object itself, not another clone.
				if (_shouldCollectEpochs && _epoch != null)
				{
					if (_epochs != null)
						synchronized (_epochs_mutex)
						{
							_epochs.add(_epoch);
						}
				}
			}
			else
				_epoch = null;
		}
		// A new object starts the next epoch with every field at its default.
		synchronized (_current_epoch_mutex)
		{
			_epoch_current = new GPSEpoch();
		}
	}

	/**
	 * Publishes the position through the GPS test provider; the test-provider calls throw
	 * SecurityException when the app may not supply mock locations.
	 */
	public void setMockLocation(double latitude, double longitude, double alt, double a, double b,
			double c, double az)
	{
		synchronized (_lm_mutex)
		{
			if (_lm == null)
				return;

			Location location = new Location(LocationManager.GPS_PROVIDER);

			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAltitude(alt);
			location.setAccuracy((float) a);
			location.setSpeed((float) c);
			location.setBearing((float) az);
			try
			{
				// Where this method is absent the call throws NoSuchMethodError, which is caught
				// so the location is still sent without vertical accuracy.
				location.setVerticalAccuracyMeters((float) b);
			}
			catch (java.lang.NoSuchMethodError e)
			{
				e.printStackTrace();
			}

			location.setTime(System.currentTimeMillis());

			// Both time fields are set because the location manager rejects an incomplete test
			// location.
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

			if (_lm != null)
			{
				_lm.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
			}

			if (_lm != null)
			{
				_lm.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null,
						System.currentTimeMillis());
			}

			if (_lm != null)
			{
				_lm.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
			}
		}
	}

	/**
	 * _epoch_GGA gets the GGA altitude minus the antenna height, and _epoch_current adds gga.geoid
	 * to that: altitude 100.000, antenna 2.000 and geoid 30.000 give 98.000 and 128.000. Both
	 * epoch objects must already exist, which initValues ensures.
	 */
	public void processGGA(ReceiverMessage_GGA gga)
	{
		if (gga == null || !gga.isOK)
			return;
		// The message object itself is changed, so the antenna height is removed once per call.
		gga.altitude -= _fullAntennaHeightAPC;
		synchronized (_current_epoch_mutex)
		{
			_epoch_GGA.latitude = gga.latitude;
			_epoch_GGA.longitude = gga.longitude;
			_epoch_GGA.altitude = gga.altitude;
			// GGA supplies no RMS here, so it is set to zero.
			_epoch_GGA.rms_h = 0.0f;
			_epoch_GGA.number_of_GPS = gga.number_of_sats;
			_epoch_GGA.solution_type = gga.solution_type;
			_epoch_GGA.hasCoordinate = gga.solution_type > 0;

			double lat = _epoch_GGA.latitude;
			double lon = _epoch_GGA.longitude;
			double alt = _epoch_GGA.altitude;

			_epoch_current.latitude = lat;
			_epoch_current.longitude = lon;
			_epoch_current.altitude = alt + gga.geoid;
			_epoch_current.rms_h = 0.0f;
			_epoch_current.hdop = gga.hdop;
			_epoch_current.number_of_GPS = gga.number_of_sats;
			_epoch_current.solution_type = gga.solution_type;
			_epoch_current.hasCoordinate = gga.solution_type > 0;

			if (Math.abs(_fullAntennaHeightAPC) < 1E-5)
			{
				Log.e("JMT", "Antenna Height == 0!!!");
			}
			// Converts degrees to radians for NAD2WGS and the result back to degrees; on failure
			// _epoch_current keeps the GGA values.
			if (_wgs84tonad83 != null)
			{
				double[] lat_ = new double[1];
				double[] lon_ = new double[1];
				double[] hel_ = new double[1];
				boolean isConverted = _wgs84tonad83.NAD2WGS(DEG2RAD.Deg2Rad(gga.latitude),
						DEG2RAD.Deg2Rad(gga.longitude), gga.altitude, lat_, lon_, hel_);
				if (isConverted)
				{
					_epoch_current.latitude = DEG2RAD.Rad2Deg(lat_[0]);
					_epoch_current.longitude = DEG2RAD.Rad2Deg(lon_[0]);
					_epoch_current.altitude = hel_[0];
				}
			}
		}
		synchronized (_link_quality_mutex)
		{
			// Age and base id fill the link quality only for ages 0 to 989 with a non-negative
			// base id, and only while no DL message has supplied data links.
			if (gga.baseId >= 0 && gga.age >= 0 && gga.age < 990)
			{
				if (_link_quality == null)
					_link_quality = new ReceiverMessage_DL();
				ReceiverMessage_DL.DataLink[] d = _link_quality.DLs;
				if (d == null || d.length == 0)
					_link_quality.fromGGA(gga.age, gga.baseId);
			}
		}
	}

	/**
	 * Dispatches on the two-character id. RE and ER go to the command replies and return; the
	 * others update the epoch in progress, the satellite lists or the other snapshots under their
	 * locks, and '||' ends the epoch. Handlers that keep a message copy it with clone(), because
	 * the object belongs to its template and the next parse reuses it.
	 */
	public void processMessage(ReceiverMessage msg)
	{
		Log.d("MSGIDS", msg.id);
		DownloadMode mode = DownloadMode.DM_OFF;
		if (msg.id.equals("RE"))
		{
			ReceiverMessage_RE re = (ReceiverMessage_RE) msg;
			handleReplyMessage(re.prefix, re.data, false);
			return;
		}
		else if (msg.id.equals("ER"))
		{
			ReceiverMessage_ER er = (ReceiverMessage_ER) msg;
			handleReplyMessage(er.prefix, er.data, true);
			return;
		}
		else if (msg.id.equals("~~"))
		{
			// Epoch time marker: stamps the epoch and marks the multi-engine info stale after 1500
			// ms without a new mu message.
			ReceiverMessage_RT rt_ = (ReceiverMessage_RT) msg;
			synchronized (_current_epoch_mutex)
			{
				_epoch_current.time = rt_.time;
			}
			synchronized (_mu_mutex)
			{
				if (_v6Info != null && System.currentTimeMillis() - _v6Info.time > 1500)
				{
					_v6Info.isOK = false;
				}
			}
		}
		else if (msg.id.equals("RD"))
		{
			ReceiverMessage_RD rd = (ReceiverMessage_RD) msg;
			synchronized (_current_epoch_mutex)
			{
				_epoch_current.date_year = rd.year;
				_epoch_current.date_month = rd.month;
				_epoch_current.date_day = rd.day;
			}
		}
		// Not part of the else-if chain above, so it is also tested after those branches; none of
		// them share this id.
		if (msg.id.equals("pg"))
		{
			synchronized (_current_epoch_mutex)
			{
				ReceiverMessage_pg3 pg = (ReceiverMessage_pg3) msg;
				_epoch_current.error = pg.error;

				Log.d("pg_Data", "Error Flags = " + Integer.toBinaryString(_epoch_current.error & 0xFFFF));

				// Only solution type 4 with no error flags is taken; any other pg message changes
				// only the error field.
				if ((pg.solution_type == 4) && (pg.error == 0))
				{
					_epoch_current.latitude = pg.latitude;
					_epoch_current.longitude = pg.longitude;
					_epoch_current.altitude = pg.altitude;
					_epoch_current.rms_h = pg.sigma;
					_epoch_current.solution_type = pg.solution_type;
					_epoch_current.hasCoordinate = pg.solution_type > 0;
					_epoch_current.tilt = pg.tilt;
					_epoch_current.azimuth = pg.azimuth;
					_epoch_current.stationary_period = pg.stationary_period;
					Log.d("pg_Data", "Latitude = " + pg.latitude);
					Log.d("pg_Data", "Longitude = " + pg.longitude);
					Log.d("pg_Data", "Altitude = " + pg.altitude);
					Log.d("pg_Data", "Position 3D RMS = " + pg.sigma);
					Log.d("pg_Data", "Solution Type = " + pg.solution_type);
					Log.d("pg_Data", "Solution Time = " + pg.solution_time);
					Log.d("pg_Data", "Tilt Angle (degrees) = " + pg.tilt);
					Log.d("pg_Data", "Azimuth Angle (degrees) = " + pg.azimuth);
					Log.d("pg_Data", "IMU Period = " + pg.stationary_period);

					// The subtraction happens after _epoch_current.altitude was set, so only
					// _epoch_GGA and the origin height carry the antenna-reduced value.
					if (!Double.isNaN(_fullAntennaHeightAPC))
					{
						pg.altitude -= _fullAntennaHeightAPC;
					}

					_epoch_GGA.latitude = pg.latitude;
					_epoch_GGA.longitude = pg.longitude;
					_epoch_GGA.altitude = pg.altitude;
					_epoch_GGA.rms_h = pg.sigma;
					_epoch_GGA.solution_type = pg.solution_type;
					_epoch_GGA.hasCoordinate = pg.solution_type > 0;

					_epoch_current.hasOriginCoordinate = pg.solution_type > 0;
					_epoch_current.origin_latitude = _epoch_GGA.latitude;
					_epoch_current.origin_longitude = _epoch_GGA.longitude;
					_epoch_current.origin_altitude = _epoch_GGA.altitude;
				}
			}
		}

		// The height is reduced by the antenna and shifted by the B, L, H quick-grid deltas before
		// it goes into _epoch_GGA and the origin fields. _epoch_current gets the position only
		// without a coordinate converter or for solution type 1, because otherwise the mp handler
		// sets it.
		if (msg.id.equals("PG") || msg.id.equals("Pg"))
		{
			synchronized (_current_epoch_mutex)
			{
				ReceiverMessage_PG pg = (ReceiverMessage_PG) msg;
				// The same object is cast to ReceiverMessage_PG above and to ReceiverMessage_Pg2
				// here, so the Pg parser has to be both.
				if (msg.id.equals("Pg"))
				{
					_RTCM3ResetCount = ((ReceiverMessage_Pg2) msg).resetCount;
				}
				if (SurveyDebug.shouldWriteSurveyDebug())
				{
					try
					{
						SurveyDebug.writeSurveyDebug(String.format(Locale.US,
								"[PG] message: lat=%1$.8f lon=%2$.8f alt=%3$.4f alt-h=%4$.4f (antH=%5$.4f)",
								pg.latitude, pg.longitude, pg.altitude, pg.altitude - _fullAntennaHeightAPC,
								_fullAntennaHeightAPC), 5);
					}
					catch (Exception e)
					{

					}
				}
				if (Math.abs(_fullAntennaHeightAPC) < 1E-5)
				{
					Log.e("JMT", "Antenna Height == 0!!!");
				}

				// A NaN antenna height is skipped here; setAntennaHeight already stores NaN as 0.
				if (!Double.isNaN(_fullAntennaHeightAPC))
					pg.altitude -= _fullAntennaHeightAPC;

				synchronized (_qgrid_mutex)
				{
					if (_qgrid_deltas_blh != null)
					{
						pg.latitude += _qgrid_deltas_blh[0];
						pg.longitude += _qgrid_deltas_blh[1];
						pg.altitude += _qgrid_deltas_blh[2];
					}
				}
				_epoch_GGA.latitude = pg.latitude;
				_epoch_GGA.longitude = pg.longitude;
				_epoch_GGA.altitude = pg.altitude;
				_epoch_GGA.rms_h = pg.sigma;
				_epoch_GGA.solution_type = pg.solution_type;
				_epoch_GGA.hasCoordinate = pg.solution_type > 0;
				_epoch_current.hasOriginCoordinate = pg.solution_type > 0;
				_epoch_current.origin_latitude = _epoch_GGA.latitude;
				_epoch_current.origin_longitude = _epoch_GGA.longitude;
				_epoch_current.origin_altitude = _epoch_GGA.altitude;

				if (_coordinateToWGS84Convertor == null || pg.solution_type == 1)
				{
					if (pg.solution_type > 0)
					{
						if (_wgs84tonad83 != null)
						{
							_epoch_current.refFrame = _wgs84tonad83.getReferenceFrame() != null ? _wgs84tonad83
									.getReferenceFrame().toString() : null;
							double[] lat_ = new double[1];
							double[] lon_ = new double[1];
							double[] hel_ = new double[1];
							// Degrees go in as radians and the result comes back in radians; when
							// the conversion fails pg keeps its own values.
							boolean isConverted = _wgs84tonad83.NAD2WGS(DEG2RAD.Deg2Rad(pg.latitude),
									DEG2RAD.Deg2Rad(pg.longitude), pg.altitude, lat_, lon_, hel_);
							if (isConverted)
							{
								pg.latitude = DEG2RAD.Rad2Deg(lat_[0]);
								pg.longitude = DEG2RAD.Rad2Deg(lon_[0]);
								pg.altitude = hel_[0];
								if (SurveyDebug.shouldWriteSurveyDebug())
								{
									try
									{
										SurveyDebug.writeSurveyDebug(String.format(Locale.US,
												"[PG] message: _epoch_current.latitude=%1$.8f _epoch_current.longitude=%2$.8f _epoch_current.altitude=%3$.4f (ground)",
												_epoch_current.latitude, _epoch_current.longitude, _epoch_current.altitude), 5);
									}
									catch (Exception e)
									{

									}
								}
							}
						}
						_epoch_current.latitude = pg.latitude;
						_epoch_current.longitude = pg.longitude;
						_epoch_current.altitude = pg.altitude;
						_epoch_current.rms_h = pg.sigma;
						_epoch_current.solution_type = pg.solution_type;
						_epoch_current.hasCoordinate = pg.solution_type > 0;
					}
				}
			}
		}
		else if (msg.id.equals("Po"))
		{
			// The reset count is taken from every Po message, including those the system check
			// below turns away.
			ReceiverMessage_Po po = (ReceiverMessage_Po) msg;
			_RTCM3ResetCount = po.resetCount;

			// Only system 4 is used; for any other value the method returns here.
			if (po.system != 4)
				return;
			synchronized (_current_epoch_mutex)
			{
				if (SurveyDebug.shouldWriteSurveyDebug())
				{
					try
					{
						SurveyDebug.writeSurveyDebug(String.format(Locale.US,
								"[PoLnd] message: po.x=%1$.4f po.y=%2$.4f po.z=%3$.4f", po.x, po.y, po.z), 5);
					}
					catch (Exception e)
					{

					}
				}
				// Marks the position as already corrected so finishEpoch does not apply the level
				// correction to it.
				_epoch_current.isCorrectedByTilt = true;
				// Cartesian X, Y, Z become latitude and longitude in radians plus height, as the
				// Rad2Deg calls below show; a null, short or NaN result leaves the epoch unchanged
				// apart from the flag.
				double[] lat_lon_alt = BLH2XYZ.XYZ_To_BLH(po.x, po.y, po.z);
				if (lat_lon_alt == null || lat_lon_alt.length < 3 || Double.isNaN(lat_lon_alt[0]))
					return;
				synchronized (_qgrid_mutex)
				{
					if (_qgrid_deltas_blh != null)
					{
						lat_lon_alt[0] += _qgrid_deltas_blh[0];
						lat_lon_alt[1] += _qgrid_deltas_blh[1];
						lat_lon_alt[2] += _qgrid_deltas_blh[2];
					}
				}
				_epoch_GGA.latitude = DEG2RAD.Rad2Deg(lat_lon_alt[0]);
				_epoch_GGA.longitude = DEG2RAD.Rad2Deg(lat_lon_alt[1]);
				_epoch_GGA.altitude = lat_lon_alt[2];
				_epoch_GGA.rms_h = po.sigma;
				_epoch_GGA.solution_type = po.solution_type;
				_epoch_GGA.hasCoordinate = _epoch_GGA.solution_type > 0;

				_epoch_current.latitude = DEG2RAD.Rad2Deg(lat_lon_alt[0]);
				_epoch_current.longitude = DEG2RAD.Rad2Deg(lat_lon_alt[1]);
				_epoch_current.altitude = lat_lon_alt[2];
				_epoch_current.rms_h = po.sigma;
				_epoch_current.solution_type = po.solution_type;
				_epoch_current.hasCoordinate = _epoch_current.solution_type > 0;
				_epoch_current.isCorrectedByTilt = true;

				if (SurveyDebug.shouldWriteSurveyDebug())
				{
					try
					{
						SurveyDebug.writeSurveyDebug(String.format(Locale.US,
								"[PoLnd] message: _epoch_current.latitude=%1$.8f _epoch_current.longitude=%2$.8f _epoch_current.altitude=%3$.4f (ground)",
								_epoch_current.latitude, _epoch_current.longitude, _epoch_current.altitude), 5);
					}
					catch (Exception e)
					{

					}
				}

				// Same rule as PG: without a converter, or for solution type 1, _epoch_current
				// gets the position, passed in radians through NAD2WGS when that converter is set.
				if (_coordinateToWGS84Convertor == null || po.solution_type == 1)
				{
					if (po.solution_type > 0)
					{
						double lat = lat_lon_alt[0];
						double lon = lat_lon_alt[1];
						double alt = lat_lon_alt[2];
						if (_wgs84tonad83 != null)
						{
							_epoch_current.refFrame = _wgs84tonad83.getReferenceFrame() != null ? _wgs84tonad83
									.getReferenceFrame().toString() : null;
							double[] lat_ = new double[1];
							double[] lon_ = new double[1];
							double[] hel_ = new double[1];
							boolean isConverted = _wgs84tonad83.NAD2WGS(lat, lon, alt, lat_, lon_, hel_);
							if (isConverted)
							{
								lat = lat_[0];
								lon = lon_[0];
								alt = hel_[0];
							}
						}
						_epoch_current.latitude = DEG2RAD.Rad2Deg(lat);
						_epoch_current.longitude = DEG2RAD.Rad2Deg(lon);
						_epoch_current.altitude = alt;
						_epoch_current.rms_h = po.sigma;
						_epoch_current.solution_type = po.solution_type;
						_epoch_current.hasCoordinate = _epoch_current.solution_type > 0;
					}
				}
			}
		}
		else if (msg.id.equals("mp"))
		{
			synchronized (_current_epoch_mutex)
			{
				// Grid N, E, H from mp: the antenna height is removed and the N, E, H deltas
				// added, then the epoch stores N, E and the height minus the geoid undulation.
				// With a coordinate converter and a solution, the mp converter overwrites the
				// primary latitude, longitude and height and the coordinate converter fills the
				// second set; a failed mp conversion sets solution_type to -1.
				ReceiverMessage_mp mp = (ReceiverMessage_mp) msg;
				if (SurveyDebug.shouldWriteSurveyDebug())
				{
					try
					{
						SurveyDebug.writeSurveyDebug(String.format(Locale.US,
								"original [mp] message: n=%1$.4f e=%2$.4f hel=%3$.4f geoid=%4$.4f", mp.n,
								mp.e, mp.h, mp.geoidUnd), 5);
					}
					catch (Exception e)
					{

					}
				}

				mp.h -= _fullAntennaHeightAPC;
				synchronized (_qgrid_mutex)
				{
					if (_qgrid_deltas_neh != null)
					{
						mp.n += _qgrid_deltas_neh[0];
						mp.e += _qgrid_deltas_neh[1];
						mp.h += _qgrid_deltas_neh[2];
					}
				}
				// getRTCM3CSID takes _coordinateToWGS84ConvertorMutex while _current_epoch_mutex
				// is held.
				CSGUID csguid = getRTCM3CSID();
				_epoch_current.setNEH(mp.n, mp.e, mp.h - mp.geoidUnd, csguid);
				_epoch_current.hasNEH = true;
				_epoch_current.geoidUnd = mp.geoidUnd;
				_epoch_current.rms_h = mp.sigma;
				_epoch_current.solution_type = mp.solution_type;

				if (_coordinateToWGS84Convertor != null && mp.solution_type > 0)
				{
					if (SurveyDebug.shouldWriteSurveyDebug())
					{
						try
						{
							SurveyDebug.writeSurveyDebug(String.format(Locale.US,
									"[mp] message: n=%1$.4f e=%2$.4f hort=%3$.4f", mp.n, mp.e, mp.h), 5);
						}
						catch (Exception e)
						{

						}
					}
					_epoch_current.refFrame = getReferenceFrame();
					_epoch_current.rtcm3CS = getRTCM3CSID().toString();
					// Lock order here is _current_epoch_mutex, then _mpConverterMutex, then
					// _coordinateToWGS84ConvertorMutex.
					synchronized (_mpConverterMutex)
					{
						if (_mpToWGS84Converter != null)
						{
							if (SurveyDebug.shouldWriteSurveyDebug())
							{
								SurveyDebug.writeSurveyDebug(String.format(Locale.US,
										"[mp] message: _mpToWGS84Converter != null"), 5);
							}
							double[] mp_ar =
								{ mp.n, mp.e, mp.h };
							double[] blh =
								{ _epoch_current.latitude, _epoch_current.longitude,
										_epoch_current.altitude };
							// blh holds the epoch's present position when passed in; on success it
							// holds the result, read as radians below.
							boolean k = _mpToWGS84Converter.toWGS84(mp_ar, blh);

							if (k)
							{
								double lat = DEG2RAD.Rad2Deg(blh[0]);
								double lon = DEG2RAD.Rad2Deg(blh[1]);
								double hort = blh[2];
								_epoch_current.setLatLonHgt(lat, lon, hort);
								if (SurveyDebug.shouldWriteSurveyDebug())
								{
									try
									{
										SurveyDebug.writeSurveyDebug(String.format(Locale.US,
												"[mp] message: lat=%1$.8f lon=%2$.8f alt=%3$.4f", _epoch_current.latitude,
												_epoch_current.longitude, _epoch_current.altitude), 5);
									}
									catch (Exception e)
									{

									}
								}
							}
							else
								_epoch_current.solution_type = -1;
						}
						synchronized (_coordinateToWGS84ConvertorMutex)
						{
							if (_coordinateToWGS84Convertor != null)
							{
								if (SurveyDebug.shouldWriteSurveyDebug())
								{
									SurveyDebug.writeSurveyDebug(String.format(Locale.US,
											"[mp] message: _coordinateConvertorToWGS84 != null"), 5);
								}
								// This converter gets the height minus the geoid undulation, the
								// same height setNEH stored.
								double mp_h = mp.h - mp.geoidUnd;
								double[] lat = new double[1];
								double[] lon = new double[1];
								double[] h = new double[1];
								boolean k = false;
								if (_coordinateToWGS84Convertor != null)
									k = _coordinateToWGS84Convertor.ToWGS84PGMessage(mp.n, mp.e, mp_h, lat,
											lon, h);
								if (k)
								{
									double lat1 = DEG2RAD.Rad2Deg(lat[0]);
									double lon1 = DEG2RAD.Rad2Deg(lon[0]);
									double h1 = h[0];
									_epoch_current.setLatLonHgt2(lat1, lon1, h1);
									_epoch_current.hasCoordinate2 = true;
									if (SurveyDebug.shouldWriteSurveyDebug())
									{
										try
										{
											SurveyDebug.writeSurveyDebug(String.format(Locale.US,
													"[mp] message: lat2=%1$.8f lon2=%2$.8f alt2=%3$.4f", _epoch_current.latitude2,
													_epoch_current.longitude2, _epoch_current.altitude2), 5);
										}
										catch (Exception e)
										{

										}
									}
								}
							}
						}
					}
				}

				// Runs for every mp message, whether or not any conversion took place.
				_RTCM3ResetCount = mp.resetCount;
			}
		}

		else if (msg.id.equals("VG"))
		{
			synchronized (_current_epoch_mutex)
			{
				ReceiverMessage_VG vg = (ReceiverMessage_VG) msg;
				_epoch_current.velocity_lat = vg.velocity_latitude;
				_epoch_current.velocity_lon = vg.velocity_longitude;
				_epoch_current.velocity_h = vg.velocity_altitude;
			}
		}
		else if (msg.id.equals("SG"))
		{
			synchronized (_current_epoch_mutex)
			{
				ReceiverMessage_SG sg = (ReceiverMessage_SG) msg;
				_epoch_current.rms_h = sg.hrms;
				_epoch_current.rms_v = sg.vrms;
			}
		}
		else if (msg.id.equals("SP"))
		{
			synchronized (_current_epoch_mutex)
			{
				ReceiverMessage_SP sp = (ReceiverMessage_SP) msg;
				_epoch_current.corrMatrixXX = sp.xx;
				_epoch_current.corrMatrixXY = sp.xy;
				_epoch_current.corrMatrixXZ = sp.xz;
				_epoch_current.corrMatrixXT = sp.xt;
				_epoch_current.corrMatrixYY = sp.yy;
				_epoch_current.corrMatrixYZ = sp.yz;
				_epoch_current.corrMatrixYT = sp.yt;
				_epoch_current.corrMatrixZZ = sp.zz;
				_epoch_current.corrMatrixZT = sp.zt;
				_epoch_current.corrMatrixTT = sp.tt;
				_epoch_current.hasCorrMatrix = true;
			}
		}
		else if (msg.id.equals("PS"))
		{
			// The clone is kept for getSatelliteUsedTracked; per-system counts go into the epoch,
			// and the first four also into _epoch_GGA.
			ReceiverMessage_PS ps = (ReceiverMessage_PS) msg;
			synchronized (_satellite_used_tracked_mutex)
			{
				_satellite_used_tracked = ps.clone();
			}
			synchronized (_current_epoch_mutex)
			{
				_epoch_current.number_of_GPS = (byte) ps.GPS_used;
				_epoch_current.number_of_GLONASS = (byte) ps.GLO_used;
				_epoch_current.number_of_GAL = (byte) ps.GAL_used;
				_epoch_current.number_of_BDU = (byte) ps.BDU_used;
				_epoch_current.number_of_QZSS = ps.QZSS_used;
				_epoch_current.number_of_SBAS = ps.SBASS_used;
				_epoch_current.number_of_IRNSS = ps.IRNSS_used;
				_epoch_GGA.number_of_GPS = (byte) ps.GPS_used;
				_epoch_GGA.number_of_GLONASS = (byte) ps.GLO_used;
				_epoch_GGA.number_of_GAL = (byte) ps.GAL_used;
				_epoch_GGA.number_of_BDU = (byte) ps.BDU_used;
			}
		}
		else if (msg.id.equals("DP"))
		{
			synchronized (_current_epoch_mutex)
			{
				ReceiverMessage_DP dp = (ReceiverMessage_DP) msg;
				_epoch_current.hdop = dp.hdop;
				_epoch_current.vdop = dp.vdop;
				_epoch_current.tdop = dp.tdop;
			}
		}
		else if (msg.id.equals("MR"))
		{
			ReceiverMessage_MR mr = (ReceiverMessage_MR) msg;
			// Only flags 1 and 3 update the receiver levels.
			if (mr.flag == 1 || mr.flag == 3)
			{
				synchronized (_qMutex)
				{
					_q_receiver = new LevelQ(mr.q00, mr.q01, mr.q02, mr.q12, mr.time);
				}
				synchronized (_current_epoch_mutex)
				{
					_epoch_current.averageQReceiver(_q_receiver);
				}
			}
		}
		else if (msg.id.equals("fA"))
		{
			// Receiver levels from three values, also averaged into the epoch being built as for
			// MR.
			ReceiverMessage_fA fa = (ReceiverMessage_fA) msg;
			synchronized (_qMutex)
			{
				_q_receiver = new LevelQ(fa.ax, fa.ay, fa.az);
			}
			synchronized (_current_epoch_mutex)
			{
				_epoch_current.averageQReceiver(_q_receiver);
			}
		}
		else if (msg.id.equals("AR"))
		{
			// Only flag 1 records pitch, roll and heading.
			ReceiverMessage_AR ar = (ReceiverMessage_AR) msg;
			if (ar.flag == 1)
			{
				synchronized (_quadroMutex)
				{
					if (_quadro == null)
						_quadro = new QuattroData();
					_quadro.hasPitchRollHeading = true;
					_quadro.time = ar.time;
					_quadro.pitch = ar.pitch;
					_quadro.roll = ar.roll;
					_quadro.heading = ar.heading;
					_quadro.rmsPitch = ar.rmsPitch;
					_quadro.rmsRoll = ar.rmsRoll;
					_quadro.rmsHeading = ar.rmsHeading;
				}
			}
		}
		else if (msg.id.equals("ha"))
		{
			ReceiverMessage_ha haa = (ReceiverMessage_ha) msg;
			synchronized (_quadroMutex)
			{
				if (_quadro == null)
					_quadro = new QuattroData();
				_quadro.hasPitchRollHeading = true;

				_quadro.pitch = haa.pitch;
				// ha supplies no roll, so roll is set to 0.
				_quadro.roll = 0;
				_quadro.heading = haa.heading;
			}
		}
		else if (msg.id.equals("bL"))
		{
			// The arrays are copied because the parser object is reused.
			ReceiverMessage_bL2 bl = (ReceiverMessage_bL2) msg;
			synchronized (_quadroMutex)
			{
				if (_quadro == null)
					_quadro = new QuattroData();
				_quadro.bl0 = bl.bl0 != null ? bl.bl0.clone() : null;
				_quadro.bl1 = bl.bl1 != null ? bl.bl1.clone() : null;
				_quadro.bl2 = bl.bl2 != null ? bl.bl2.clone() : null;
				_quadro.rmsBLs = bl.bl0 != null ? bl.rmsBLs.clone() : null;
				_quadro.solTypes = bl.solTypes != null ? bl.solTypes.clone() : null;
				_quadro.hasBLs = true;
			}
		}
		else if (msg.id.equals("BL"))
		{
			// A single baseline is stored as the first of three; the other two are removed and
			// their RMS and solution type set to 0.
			ReceiverMessage_BL1 bl = (ReceiverMessage_BL1) msg;
			synchronized (_quadroMutex)
			{
				if (_quadro == null)
					_quadro = new QuattroData();
				_quadro.bl0 = new float[3];
				_quadro.bl0[0] = (float) bl.x;
				_quadro.bl0[1] = (float) bl.y;
				_quadro.bl0[2] = (float) bl.z;
				_quadro.bl1 = null;
				_quadro.bl2 = null;
				_quadro.rmsBLs = new float[3];
				_quadro.rmsBLs[0] = bl.rms;
				_quadro.rmsBLs[1] = 0;
				_quadro.rmsBLs[2] = 0;
				_quadro.solTypes = new byte[3];
				_quadro.solTypes[0] = bl.solType;
				_quadro.solTypes[1] = 0;
				_quadro.solTypes[2] = 0;
				_quadro.time = bl.time;
				_quadro.hasBLs = true;
			}
		}
		else if (msg.id.equals("||"))
		{
			// Epoch end marker: publishes the epoch and starts the next one.
			finishEpoch();
			return;
		}
		else if (msg.id.equals("DL"))
		{
			synchronized (_link_quality_mutex)
			{
				try
				{
					// Copied because the DL parser object is reused; if cloning fails an empty DL
					// replaces the old data.
					_link_quality = (ReceiverMessage_DL) ((ReceiverMessage_DL) msg).clone();
				}
				catch (CloneNotSupportedException e)
				{
					e.printStackTrace();
					_link_quality = new ReceiverMessage_DL();
				}
			}
		}
		else if (msg.id.equals("GS") || msg.id.equals("NS") || msg.id.equals("ES")
				|| msg.id.equals("WS") || msg.id.equals("QS") || msg.id.equals("CS")
				|| msg.id.equals("gs") || msg.id.equals("ns") || msg.id.equals("es")
				|| msg.id.equals("ws") || msg.id.equals("qs") || msg.id.equals("cs"))
		{
			// Appends copies of the parsed satellites to the list that SX or SI started.
			synchronized (_satellites_current_mutex)
			{
				try
				{
					ReceiverMessage_Satellite msg_s = (ReceiverMessage_Satellite) msg;
					for (SatelliteInfo info : msg_s._sats)
					{
						if (info != null)
							_satellites_current.add(info.clone());
					}
				}
				catch (CloneNotSupportedException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (msg.id.equals("SX"))
		{
			// Replaces the satellite list with the SatelliteInfo objects the SX parser produced.
			ReceiverMessage_SX m = (ReceiverMessage_SX) msg;
			if (m._sats_indices != null)
			{
				synchronized (_satellites_current_mutex)
				{
					_satellites_current = new ArrayList<SatelliteInfo>();
					_satellites_current.addAll(Arrays.asList(m._sats_indices));
				}
			}
		}
		else if (msg.id.equals("SI"))
		{
			ReceiverMessage_SI m = (ReceiverMessage_SI) msg;
			if (m._sats_indices != null)
			{
				// Builds one SatelliteInfo per index byte. Index 40 falls in the 38 to 69 range,
				// so ssid is 2 and svid 40 - 37 = 3; index 125 gives ssid 3 and svid 5. An index
				// above 247 leaves a visible entry with default ids.
				SatelliteInfo[] sats = new SatelliteInfo[m._sats_indices.length];
				for (int i = 0; i < m._sats_indices.length; i++)
				{
					sats[i] = new SatelliteInfo();
					sats[i].visible = true;
					int sx = m._sats_indices[i] & 0xFF;
					// the index range selects the satellite system, the offset gives the satellite number
					if (sx <= 37)
					{
						sats[i].ssid = 1;
					}
					else if (sx <= 69)
					{
						sx -= 37;
						sats[i].ssid = 2;
					}
					else if (sx <= 119)
					{
						sx -= 71;
						sats[i].ssid = 4;
					}
					else if (sx <= 142)
					{
						sx -= 120;
						sats[i].ssid = 3;
					}
					else if (sx <= 197)
					{
						sx -= 193;
						sats[i].ssid = 5;
					}
					else if (sx <= 247)
					{
						sx -= 211;
						sats[i].ssid = 6;
					}
					else
						continue;
					sats[i].svid = sx; // sat id
				}
				// The new list replaces the old one, so the later AZ, EL, AN, SNR and SS data line
				// up with this order.
				synchronized (_satellites_current_mutex)
				{
					_satellites_current = new ArrayList<SatelliteInfo>();
					_satellites_current.addAll(Arrays.asList(sats));
				}
			}
		}
		else if (msg.id.equals("AZ"))
		{
			ReceiverMessage_AZ m = (ReceiverMessage_AZ) msg;
			if (m._azimuths != null)
			{
				synchronized (_satellites_current_mutex)
				{
					// With an empty list the method returns, and the azimuths are dropped.
					if (_satellites_current == null || _satellites_current.size() == 0)
						return;
					for (int i = 0; i < m._azimuths.length; i++)
					{
						if (i < _satellites_current.size())
						{
							int a = m._azimuths[i] & 0xFF;
							// A byte of 90 is stored as azimuth 180.
							_satellites_current.get(i).azimuth = a * 2;
						}
					}
				}
			}
		}
		else if (msg.id.equals("EL"))
		{
			ReceiverMessage_EL m = (ReceiverMessage_EL) msg;
			if (m._elevations != null)
			{
				synchronized (_satellites_current_mutex)
				{
					if (_satellites_current == null || _satellites_current.size() == 0)
						return;
					for (int i = 0; i < m._elevations.length; i++)
					{
						if (i < _satellites_current.size())
						{
							int e = m._elevations[i] & 0xFF;
							_satellites_current.get(i).elevation = e;
						}
					}
				}
			}
		}
		else if (msg.id.equals("AN"))
		{
			// Antenna names are matched to satellites by position; names beyond the list length
			// are ignored.
			ReceiverMessage_AN m = (ReceiverMessage_AN) msg;
			if (m._sats_ant_names != null)
			{
				synchronized (_satellites_current_mutex)
				{
					if (_satellites_current == null || _satellites_current.size() == 0)
						return;
					for (int i = 0; i < m._sats_ant_names.length; i++)
					{
						if (i < _satellites_current.size())
						{
							_satellites_current.get(i).antenna = m._sats_ant_names[i];
						}
					}
				}
			}
		}
		else if (msg.id.equals("EC") || msg.id.equals("E1") || msg.id.equals("E2")
				|| msg.id.equals("E3") || msg.id.equals("E5") || msg.id.equals("El"))
		{
			ReceiverMessage_Snr m = (ReceiverMessage_Snr) msg;
			int index = m.index; // in one message all SNRs come for one signal
			synchronized (_satellites_current_mutex)
			{
				if (_satellites_current == null || _satellites_current.size() == 0)
					return;
				for (int i = 0; i < m._snrs.length; i++)
				{
					if (i < _satellites_current.size())
					{
						SatelliteInfo si = _satellites_current.get(i);
						// SNR arrays line up with the satellite list by position; 255 is stored as
						// -1, m.index 0 to 5 picks sn1 to sn6, and any other index changes
						// nothing.
						int snr = m._snrs[i] & 0xFF;
						if (snr == 255)
							snr = -1;
						if (index == 0)
							si.sn1 = snr;
						else if (index == 1)
							si.sn2 = snr;
						else if (index == 2)
							si.sn3 = snr;
						else if (index == 3)
							si.sn4 = snr;
						else if (index == 4)
							si.sn5 = snr;
						else if (index == 5)
							si.sn6 = snr;
					}
				}
			}
		}
		else if (msg.id.equals("SS"))
		{
			// SS closes a satellite group: after the statuses are set, the list is published
			// through syncSatellitesFromCurrent; the early return for an empty list skips that
			// step.
			ReceiverMessage_SS m = (ReceiverMessage_SS) msg;
			if (m._statuses != null)
			{
				synchronized (_satellites_current_mutex)
				{
					if (_satellites_current == null || _satellites_current.size() == 0)
						return;
					for (int i = 0; i < m._statuses.length; i++)
					{
						if (i < _satellites_current.size())
						{
							int s = m._statuses[i] & 0xFF;
							_satellites_current.get(i).status = s;
						}
					}
				}
			}
			syncSatellitesFromCurrent();
		}
		else if (msg.id.equals("sc"))
		{
			ReceiverMessage_sc m = (ReceiverMessage_sc) msg;

			synchronized (_sc_mutex)
			{
				_sc = m._sats != null ? m._sats.clone() : null;
			}
		}
		else if (msg.id.equals(">>"))
		{
			// Kept without copying. The list holds at most 100 entries, and each new arrival
			// removes those whose time is more than 30 s before now.
			ReceiverMessage_WR m = (ReceiverMessage_WR) msg;

			synchronized (_corrections_mutex)
			{
				_corrections.add(m);
				if (_corrections.size() > 100)
				{
					_corrections.remove(0);
				}
				long time = System.currentTimeMillis();
				for (int i = 0; i < _corrections.size(); i++)
				{
					if (time - _corrections.get(i).time > 30000)
					{
						_corrections.remove(i);
						i--;
					}
				}
			}
		}
		else if (msg.id.equals("mu"))
		{
			synchronized (_mu_mutex)
			{
				_v6Info = ((ReceiverMessage_mu) msg).clone();
				synchronized (_current_epoch_mutex)
				{
					// Lock order here is _mu_mutex, then _current_epoch_mutex.
					_epoch_current.numberOfRTKEngines = _v6Info.numberOfRTKEnginesInFix;
				}
			}
		}
		else if (msg.id.equals("su"))
		{
			synchronized (_mu_mutex)
			{
				// Engine data attaches to the last mu data; without any, the su message is
				// dropped.
				ReceiverMessage_su su = (ReceiverMessage_su) msg;
				if (_v6Info != null)
				{
					_v6Info.enginedatas = su.enginedatas;
				}
			}
		}
		else if (msg.id.equals("RK"))
		{
			synchronized (_mu_mutex)
			{
				// RK describes one engine: unless the info already has exactly one engine, it is
				// replaced by one-engine info. Status is 0 at 100 percent and 1 below that;
				// nWeight is rms in thousandths, so rms 0.012 gives 12. Satellite counts come from
				// the epoch being built.
				ReceiverMessage_RK rk_ = (ReceiverMessage_RK) msg;
				if (_v6Info == null || _v6Info._engines == null || _v6Info._engines.length != 1)
					_v6Info = new ReceiverMessage_mu(1);
				ReceiverMessage_mu.MultiEngineState mes = _v6Info._engines[0];
				mes.valid = rk_.isDataValid;
				mes.status = (byte) (rk_.percent == 100 ? 0 : 1);
				mes.progress = rk_.percent;
				mes.rms = (float) rk_.rms;
				mes.nWeight = (int) (rk_.rms * 1000);
				mes.epochsSinceReset = 0;
				synchronized (_epoch_mutex)
				{
					mes.ngps = _epoch_current != null ? (byte) _epoch_current.number_of_GPS : 0;
					mes.nglo = _epoch_current != null ? (byte) _epoch_current.number_of_GLONASS : 0;
				}
				mes.nWeight = (int) (rk_.rms * 1000);
			}
		}
		else if (msg.id.equals("LH"))
		{
			synchronized (_lh_mutex)
			{
				// Stamps the message with the epoch time, then keeps it only when no LH is stored
				// yet.
				ReceiverMessage_LH lh = (ReceiverMessage_LH) msg;
				if (_epoch_current != null)
					lh.epoch_time = _epoch_current.time;
				if (_lh == null)
					_lh = lh;
			}
		}
		else if (msg.id.equals("Sp"))
		{
			// The spectrum listeners for Sp and ms get clones, since the parser objects are
			// reused.
			if (_spectrumListener != null)
			{
				_spectrumListener.spectrumArrived(((ReceiverMessage_Sp3) msg).clone());
			}
		}
		else if (msg.id.equals("ms"))
		{
			if (_uhfSpectrumListener != null)
			{
				_uhfSpectrumListener.uhfSpectrumArrived(((ReceiverMessage_ms) msg).clone());
			}
		}
		else if (msg.id.equals("pE"))
		{
			// A status 3 is reported as 9 until 800 ms have passed since the first status 3 seen
			// after clearIMU. With _isIMURealTime set, the IMU position becomes the primary
			// position, any previous one moves to the second set, solution type becomes 4, and the
			// velocity components become the cosine and sine of the heading times 10.
			ReceiverMessage_pE e = (ReceiverMessage_pE) msg;
			synchronized (_imu_mutex)
			{
				if (e.status == 3)
				{
					if (_lastIMUWatingTime == 0)
						_lastIMUWatingTime = System.currentTimeMillis();
					if (System.currentTimeMillis() - _lastIMUWatingTime < 800)
					{
						e.status = 9;
					}
				}
				_imu = e.clone();

				if (_isIMURealTime)
				{
					_epoch_current.velocity_lat = Math.cos(e.heading) * 10;
					_epoch_current.velocity_lon = Math.sin(e.heading) * 10;
				}
				if (_isIMURealTime)
				{
					if (_epoch_current.hasCoordinate)
						_epoch_current.setLatLonHgt2(_epoch_current.latitude, _epoch_current.longitude,
								_epoch_current.altitude);
					_epoch_current.setLatLonHgt(e.latitude, e.longitude, e.altitude);
				}
				if (_isIMURealTime)
					_epoch_current.solution_type = 4;
			}
		}
		else if (msg.id.equals("pe"))
		{
			// Kept until getIMU2 takes it.
			ReceiverMessage_pe2 pe = (ReceiverMessage_pe2) msg;
			synchronized (_imu_mutex2)
			{
				_imu2 = pe.clone();
			}
		}
	}

	/**
	 * Leaves any transfer mode before stopping.
	 */
	@Override
	public boolean tryToStop()
	{
		_isInDownloadMode = DownloadMode.DM_OFF;
		return super.tryToStop();
	}

	/**
	 * Creates fresh epoch objects, satellite lists, correction and epoch stores and parser
	 * templates, and switches epoch collection off. The handlers rely on _epoch_current,
	 * _epoch_GGA and _satellites_current being non-null.
	 */
	public void initValues()
	{
		_commandsToProcessMutex = new String("");
		_commandsToProcess.clear();

		_current_epoch_mutex = new String("");
		_epoch_current = new GPSEpoch();

		_epoch_mutex = new String("");
		_epoch = new GPSEpoch();

		_gga_mutex = new String("");
		_epoch_GGA = new GPSEpoch();

		_link_quality_mutex = new String("");
		_link_quality = new ReceiverMessage_DL();

		_mu_mutex = new String();
		_v6Info = new ReceiverMessage_mu();

		_satellites_mutex = new String("sat");
		_satellites = new SatelliteInfo[0];

		_satellites_current_mutex = new String("csat");
		_satellites_current = new ArrayList<SatelliteInfo>();

		_shouldCollectEpochs = false;
		_epochs_mutex = new String("");

		_epochs = new ArrayList<GPSEpoch>();

		_corrections_mutex = new String();
		_corrections = new ArrayList<ReceiverMessage_WR>();

		_lh_mutex = new String("lh");
		_lh = null;

		_sc_mutex = new String("sc");
		_sc = null;

		// New templates mean new parser objects, so nothing parsed before this call carries over.
		_message_templates = initMessageParseTemplates();
	}

	@Override
	public void run()
	{
		// Must come before super.run() so the handlers find their objects.
		initValues();
		super.run();
	}

	/**
	 * Scans rawBytes from index 0 up to bufferLength. A GGA sentence is cut out of the buffer and
	 * stored; at each position every enabled template is compared with the two bytes there, and a
	 * whole binary message is copied out, parsed and dispatched. When a message or sentence is
	 * incomplete, the unread tail is moved to the start of rawBytes and its length returned;
	 * otherwise the return value counts the final bytes too few to hold a header.
	 */
	@Override
	public int processData(byte[] rawBytes, int bufferLength)
	{
		int size = bufferLength;
		int count_gga = 0;
		int pos;
		// Stops three bytes before the end, so the three length digits after pos are always inside
		// the data.
		for (pos = 1; pos < size - 3; pos++)
		{
			if (pos < 1)
				pos = 1;
			byte b0 = rawBytes[pos - 1];
			// Spaces and control bytes are skipped, also between GGA characters, without resetting
			// the match count.
			if ((char) b0 <= 32)
			{
				continue;
			}
			{
				String tmp0 = "$GPGGA";
				// count_gga counts how many characters of "$GPGGA" have matched in a row; five,
				// through "$GPGG", are enough.
				if (b0 == tmp0.charAt(count_gga))
				{
					count_gga++;
					if (count_gga >= 5)
					{
						// The five matched bytes end at pos - 1, so the sentence starts five bytes
						// back: with '$' at index 2 the fifth match comes at pos 7 and start_pos
						// is 2.
						int start_pos = pos - count_gga;
						int final_pos = -1;
						// The sentence ends with CR LF, and final_pos is the index just past the
						// LF. Without CR LF in the buffer, up to 100 bytes of it are kept for the
						// next read; a longer match is dropped and stays in place as ordinary data.
						for (int i = pos; i < size; i++)
						{
							if (rawBytes[i - 1] == 0x0D && rawBytes[i] == 0x0A)
							{
								final_pos = i + 1;
								break;
							}
						}
						if (final_pos < 0 && size - start_pos <= 100)
						{
							// the sentence's end is still to come: keep it for the next read
							System.arraycopy(rawBytes, start_pos, rawBytes, 0, size - start_pos);
							return size - start_pos;
						}
						else if (final_pos < 0)
						{
							// Longer than 100 bytes without CR LF: matching starts over and the
							// bytes are scanned as binary data.
							count_gga = 0;
						}
						else
						{
							// One extra byte holds a zero after the sentence.
							int size_of_array = final_pos - start_pos + 1;
							byte[] gga_message_array = new byte[size_of_array];
							System.arraycopy(rawBytes, start_pos, gga_message_array, 0, gga_message_array.length - 1);
							gga_message_array[gga_message_array.length - 1] = 0;
							// The data shrinks by the sentence length, and the bytes after the
							// sentence are moved down to start_pos.
							size -= gga_message_array.length - 1;

							try
							{
								// Keeps the copy inside the array; on an index error the rest of
								// the buffer is dropped.
								if (start_pos + size >= rawBytes.length)
								{
									size = rawBytes.length - start_pos;
									if (size < 0)
										size = 0;
								}
								System.arraycopy(rawBytes, start_pos + (gga_message_array.length - 1),
										rawBytes, start_pos, size);
							}
							catch (ArrayIndexOutOfBoundsException e)
							{
								e.printStackTrace();
								gga_message_array[0] = 0;
								size = 0;
							}
							synchronized (_gga_mutex)
							{
								String s = new String(gga_message_array);
								if (s.length() > 0)
									_gga = s;
							}
							// With _isGGA every sentence is a whole epoch: its position is taken
							// and finishEpoch runs at once.
							if (_isGGA)
							{
								ReceiverMessage_GGA gga = new ReceiverMessage_GGA(_gga);
								processGGA(gga);
								finishEpoch();
							}
							count_gga = 0;
							// the sentence was cut out of the buffer; continue scanning where it started
							pos = start_pos;
							continue;
						}
					}
				}
				else
				{
					count_gga = 0;
				}
			}

			// Every template is tried at each position; after a match pos advances by the body
			// length, so the remaining templates are tested at the new position.
			MessageParserTemplate[] templates = _message_templates;
			// Start of the earliest message found incomplete at this position, or -1; once set,
			// the scan stops and the buffer is kept from there.
			int _last_parsed_message_pos0 = -1;
			for (MessageParserTemplate template : templates)
			{
				if (template == null)
					continue;
				if (!_isSatsMessageEnabled)
				{
					char ch1 = template.ch1;
					char ch2 = template.ch2;
					// satellite detail messages are skipped unless enabled
					if ((ch1 == 'A' && (ch2 == 'N' || ch2 == 'Z'))
							|| (ch1 == 'E' && (ch2 == 'L' || ch2 == 'C' || ch2 == '1' || ch2 == '2' || ch2 == '3'
									|| ch2 == '4' || ch2 == '5' || ch2 == 'l'))
							|| (ch1 == 'S' && ch2 == 'S'))
						continue;
				}
				// The id occupies pos - 1 and pos, the length digits pos + 1 to pos + 3, and the
				// body follows.
				int message_start = pos - 1;
				if ((char) rawBytes[message_start] == template.ch1 && (char) rawBytes[pos] == template.ch2)
				{
					int messageLength = getMessageLength(rawBytes, pos + 1);
					// A length below 1, or 4095 and above, including -1 for bad digits, means
					// these bytes are not a header.
					if (messageLength < 1 || messageLength >= 4095)
						continue;

					int content_pos = pos + messageLength;
					// True when the message's last byte, at message_start + length + 4, is inside
					// the data. With "~~004" at index 0 and a 4-byte body, pos is 1 and
					// content_pos 5, so size must be at least 9, the message's 4 + 5 bytes.
					if (content_pos + 3 < size)
					{
						int messageTotalLength = messageLength + 5;
						byte messagebytes[] = new byte[messageTotalLength];
						System.arraycopy(rawBytes, message_start, messagebytes, 0, messagebytes.length);

						// The template's parser decides whether the bytes form a valid message; a
						// failed parse is skipped without carrying anything over.
						if (template.message != null && template.message.parse(messagebytes))
						{
							boolean isOK = true;
							if (template.message.id.equals("RE"))
							{
								ReceiverMessage_RE msg_RE = (ReceiverMessage_RE) template.message;
								// A DOWNLOADRTPK reply is followed by free text after the message,
								// ended by "\nRE0"; that text becomes the reply data.
								if (msg_RE.prefix.equals("DOWNLOADRTPK"))
								{
									// content_pos + 5 is one byte past the end of the RE message,
									// where the search for the end marker starts.
									content_pos += 5;
									int final_pos = findEndOfContent(rawBytes, content_pos, size);
									String rtpk_string = null;
									if (final_pos > content_pos)
									{
										int size_of_array = final_pos - content_pos;
										byte[] rtpk_message_array = new byte[size_of_array];
										System.arraycopy(rawBytes, content_pos, rtpk_message_array, 0, rtpk_message_array.length);
										rtpk_string = new String(rtpk_message_array);
									}

									if (rtpk_string == null)
									{
										// content not complete yet: keep the bytes, give up after a few attempts
										if (pos <= 0)
											message_start = 0;
										// After more than three incomplete tries nothing is kept,
										// since a position equal to size makes the carry-over
										// length 0; otherwise the buffer is kept from the RE
										// message for the next read.
										if (++_downloadAttempt > 3)
										{
											_downloadAttempt = 0;
											_last_parsed_message_pos0 = size;
										}
										else
											_last_parsed_message_pos0 = message_start;
										isOK = false;
									}
									else
									{
										msg_RE.data = rtpk_string.trim();
										_downloadAttempt = 0;
										pos = final_pos;
									}
								}
							}
							if (isOK)
								processMessage(template.message);
						}
						// Skips over the body; the loop's own increment and the further scanning
						// cover the bytes that follow.
						pos += messageLength;
					}
					else
					{
						// Incomplete message: the earliest such start is kept so none of its bytes
						// are lost.
						if (_last_parsed_message_pos0 == -1 || message_start < _last_parsed_message_pos0)
							_last_parsed_message_pos0 = message_start;
					}
				}
			}
			// Carry-over ends the scan: the bytes from the incomplete message on are moved to the
			// front and their count returned.
			if (_last_parsed_message_pos0 >= 0)
			{
				int size2 = size - _last_parsed_message_pos0;
				System.arraycopy(rawBytes, _last_parsed_message_pos0, rawBytes, 0, size2);
				return size2;
			}
		}
		// the last bytes, from pos - 1 on (or from the start of a sentence begun before them), were too
		// few to read a header: keep them for the next read
		int rest = Math.max(0, size - (pos - 1 - count_gga));
		System.arraycopy(rawBytes, size - rest, rawBytes, 0, rest);
		return rest;
	}

	/**
	 * Runs at most one transfer per call, checking download first, and sets DM_OFF after either
	 * transfer returns.
	 */
	@Override
	public void processDownloadUpload()
	{
		if (_isInDownloadMode == DownloadMode.DM_DOWNLOAD)
		{
			downloading();
			_isInDownloadMode = DownloadMode.DM_OFF;
			Log.d("RECEIVER", "_isInDownloadMode = DownloadMode.DM_OFF");
		}

		if (_isInDownloadMode == DownloadMode.DM_UPLOAD)
		{
			uploading();
			_isInDownloadMode = DownloadMode.DM_OFF;
			Log.d("RECEIVER", "_isInDownloadMode = DownloadMode.DM_OFF");
		}
	}

	public MessageParserTemplate[] initMessageParseTemplates()
	{
		// Array order decides which template is tried first at a position; processData takes the
		// length from the stream's digits.
		MessageParserTemplate[] templates =
			{
				new MessageParserTemplate('R','E', -1, new ReceiverMessage_RE()),
				new MessageParserTemplate('E','R', -1, new ReceiverMessage_ER()),
				new MessageParserTemplate('~','~', 4, new ReceiverMessage_RT()),
				new MessageParserTemplate('R','D', 6, new ReceiverMessage_RD()),
				new MessageParserTemplate('P','G', 30, new ReceiverMessage_PG()),
				new MessageParserTemplate('P','g', 40, new ReceiverMessage_Pg2()),
				new MessageParserTemplate('p','g', 46, new ReceiverMessage_pg3()),
				new MessageParserTemplate('m','p',33, new ReceiverMessage_mp()),
				new MessageParserTemplate('V','G',18, new ReceiverMessage_VG()),
				new MessageParserTemplate('S','G',18, new ReceiverMessage_SG()),
				new MessageParserTemplate('S','P',47, new ReceiverMessage_SP()),
				new MessageParserTemplate('D','P',14, new ReceiverMessage_DP()),
				new MessageParserTemplate('P','S',9, new ReceiverMessage_PS()),
				new MessageParserTemplate('M','R',15, new ReceiverMessage_MR()),
				new MessageParserTemplate('|','|',1, new ReceiverMessage_EE()),
				new MessageParserTemplate('D','L',-1, new ReceiverMessage_DL()),
				new MessageParserTemplate('S','I',-1, new ReceiverMessage_SI()),
				new MessageParserTemplate('G','S',-1, new ReceiverMessage_GS()),
				new MessageParserTemplate('N','S',-1, new ReceiverMessage_NS()),
				new MessageParserTemplate('E','S',-1, new ReceiverMessage_ES()),
				new MessageParserTemplate('W','S',-1, new ReceiverMessage_WS()),
				new MessageParserTemplate('Q','S',-1, new ReceiverMessage_QS()),
				new MessageParserTemplate('C','S',-1, new ReceiverMessage_CS()),
				new MessageParserTemplate('g','s',-1, new ReceiverMessage_gs2()),
				new MessageParserTemplate('n','s',-1, new ReceiverMessage_ns2()),
				new MessageParserTemplate('e','s',-1, new ReceiverMessage_es2()),
				new MessageParserTemplate('w','s',-1, new ReceiverMessage_ws2()),
				new MessageParserTemplate('q','s',-1, new ReceiverMessage_qs2()),
				new MessageParserTemplate('c','s',-1, new ReceiverMessage_cs2()),
				new MessageParserTemplate('S','X',-1, new ReceiverMessage_SX()),
				new MessageParserTemplate('A','N',-1, new ReceiverMessage_AN()),
				new MessageParserTemplate('A','Z',-1, new ReceiverMessage_AZ()),
				new MessageParserTemplate('E','L',-1, new ReceiverMessage_EL()),
				new MessageParserTemplate('E','C',-1, new ReceiverMessage_EC()),
				new MessageParserTemplate('E','1',-1, new ReceiverMessage_E1()),
				new MessageParserTemplate('E','2',-1, new ReceiverMessage_E2()),
				new MessageParserTemplate('E','3',-1, new ReceiverMessage_E3()),
				new MessageParserTemplate('E','5',-1, new ReceiverMessage_E5()),
				new MessageParserTemplate('E','l',-1, new ReceiverMessage_ElC()),
				new MessageParserTemplate('S','S',-1, new ReceiverMessage_SS()),
				new MessageParserTemplate('>','>',-1, new ReceiverMessage_WR()),
				new MessageParserTemplate('m','u',-1, new ReceiverMessage_mu()),
				new MessageParserTemplate('s','u',253, new ReceiverMessage_su()),
				new MessageParserTemplate('R','K',-1, new ReceiverMessage_RK()),
				new MessageParserTemplate('L','H',-1, new ReceiverMessage_LH()),
				new MessageParserTemplate('s','c',-1, new ReceiverMessage_sc()),
				new MessageParserTemplate('A','R', 30, new ReceiverMessage_AR()),
				new MessageParserTemplate('b','L', 52, new ReceiverMessage_bL2()),
				new MessageParserTemplate('h','a', 10, new ReceiverMessage_ha()),
				new MessageParserTemplate('B','L',34, new ReceiverMessage_BL1()),
				new MessageParserTemplate('S','p',-1, new ReceiverMessage_Sp3()),
				new MessageParserTemplate('m','s',9, new ReceiverMessage_ms()),
				new MessageParserTemplate('p','E',71, new ReceiverMessage_pE()),
				new MessageParserTemplate('p','e',14, new ReceiverMessage_pe2()),
				new MessageParserTemplate('f','A',7, new ReceiverMessage_fA()),
				new MessageParserTemplate('P', 'o', 38,  new ReceiverMessage_Po())
			};
		return templates;
	}

	public double getAntennaHeight()
	{
		return _fullAntennaHeightAPC;
	}

	/**
	 * NaN is stored as 0.
	 */
	public void setAntennaHeight(double value)
	{
		_fullAntennaHeightAPC = Double.isNaN(value) ? 0 : value;
	}

	/**
	 * Collection starts with the next finished epoch; getEpochs drains what is gathered.
	 */
	public void setCollectEpochs(boolean b)
	{
		_shouldCollectEpochs = b;
	}

	public void setIsGGA(boolean b)
	{
		_isGGA = b;
	}

	public int getRTCM3ResetCount()
	{
		return _RTCM3ResetCount;
	}

	/**
	 * Also creates the mp converter when a converter is given, keeping an existing one, and drops
	 * it for null; the two locks are taken one after the other, not nested.
	 */
	public void setCoordinateToWGS84Convertor(ICoordinateToWGS84Convertor coordinate_to_wgs84_convertor)
	{
		synchronized (_coordinateToWGS84ConvertorMutex)
		{
			_coordinateToWGS84Convertor = coordinate_to_wgs84_convertor;
		}
		synchronized (_mpConverterMutex)
		{
			if (coordinate_to_wgs84_convertor != null)
			{
				if (_mpToWGS84Converter == null)
					_mpToWGS84Converter = new mp2WGS84Converter();
			}
			else
				_mpToWGS84Converter = null;
		}
	}

	/**
	 * Ignored while no mp converter exists, so it only takes effect after
	 * setCoordinateToWGS84Convertor has been given a converter.
	 */
	public void setRTCM3CSData(RTCM3CSData data)
	{
		synchronized (_mpConverterMutex)
		{
			if (_mpToWGS84Converter != null)
				_mpToWGS84Converter.setRTCM3CSData(data);
		}
	}

	public enum CSFromVRS
	{
		WGS84,
		RTCM3,
	}

	/**
	 * Bluetooth links use 1024-byte blocks for the TRIUMPH3 and OMEGA models and 128 for others;
	 * other links use DownloadFileBlock.BLOCK_SIZE. Both transfer directions take their block
	 * layout from this value.
	 */
	public int blockSize()
	{
		int block_size = DownloadFileBlock.BLOCK_SIZE;
		if (isBluetooth())
		{
			if (isTriumph3() || isOmega())
				return 1024;
			else
				return 128;
		}
		return block_size;
	}

	/**
	 * Closes any open download file, records the target and listener, reports the start, then sets
	 * DM_DOWNLOAD so processDownloadUpload runs downloading.
	 */
	public void activateDownloadingMode(String file_name, DownloadFileListener listener, File rootdir)
	{
		closeDownloadFile();
		Log.d("RECEIVER", "activateDownloadingMode:_isInDownloadMode = DownloadMode.DM_ACTIVATING");
		_download_filepathname = rootdir;
		this._download_file_name = file_name;
		this.setDownloadFileListener(listener);

		if (_download_file_listener != null)
			_download_file_listener.downloadStarted(_download_file_name);
		_isInDownloadMode = DownloadMode.DM_DOWNLOAD;
	}

	/**
	 * Like the download setup, but the mode ends at DM_UPLOAD so processDownloadUpload runs
	 * uploading; filepath only names the transfer for the listener.
	 */
	public void activateUploadingMode(String filepath, DownloadFileListener downloadFileListener, File rootdir)
	{
		_isInDownloadMode = DownloadMode.DM_ACTIVATING_UPLOAD;
		closeDownloadFile();
		Log.d("RECEIVER", "activateUploadingMode:_isInDownloadMode = DownloadMode.DM_ACTIVATING_UPLOAD");
		_download_filepathname = rootdir;
		this._download_file_name = filepath;
		this.setDownloadFileListener(downloadFileListener);

		if (_download_file_listener != null)
			_download_file_listener.downloadStarted(_download_file_name);
		_isInDownloadMode = DownloadMode.DM_UPLOAD;
	}

	/**
	 * Sends the file in blocks of blockSize() bytes. The first block goes out unasked; after that
	 * each answer byte decides: 6 sends the next block, 33 stops, anything else resends the same
	 * block, after 30 ms for 21. A cancel, a short file read or five sends without a new block
	 * writes byte 35 and stops. A 300-byte file with 128-byte blocks goes as STX 0 and STX 1 with
	 * 128 bytes each, then EOT with length 44.
	 */
	public boolean uploadWithResult()
	{
		if (_download_filepathname == null)
			return false;
		if (_outStream == null)
			return false;
		if (_inStream == null)
			return false;
		if (!_download_filepathname.exists())
			return false;

		boolean result = false;
		int answer;
		int repeat_count = 0;
		InputStream is = null;
		if (_download_file_listener != null)
			_download_file_listener.downloadStarted(_download_file_name);
		int block_size = blockSize();
		// The CRC covers type, number and data and is stored at block_size + 3.
		int crc_offset = block_size + 3;
		// block: type, 2 bytes of number or length, data, 2 bytes of crc, ETX
		byte[] block = new byte[crc_offset + 3];
		// The CRC runs on across blocks, so it is reset once per transfer.
		DownloadFileBlock.crc16init();
		try
		{
			is = new BufferedInputStream(FileFunctions.newFileInputStream(_download_filepathname));
			long filesize = _download_filepathname.length();
			_isInDownloadMode = DownloadMode.DM_UPLOAD;
			Log.d("UPLOAD", "uploading:_isInDownloadMode = DownloadMode.DM_UPLOAD");
			long position = 0;
			int block_id = 0;
			while (true)
			{
				if (position >= filesize)
				{
					result = true;
					break;
				}
				boolean cancel = _download_file_listener != null ? _download_file_listener.isCanceled() : false;
				if (cancel)
				{
					byte[] b = new byte[] { 35 };
					_outStream.write(b);
					break;
				}

				// For the first block no answer is read and answer is set to 21.
				if (position > 0)
					answer = _inStream.read();
				else
					answer = 21;
				Log.d("UPLOAD", "after read. answer=" + answer);
				if (cancel)
				{
					byte[] b = new byte[] { 35 };
					_outStream.write(b);
					break;
				}

				// repeat_count counts sends since the last new block; at 5 the upload is
				// abandoned.
				if (repeat_count >= 5)
				{
					byte[] b = new byte[] { 35 };
					_outStream.write(b);
					break;
				}
				if (answer == 33)
					break;
				else if (answer == 21 && position > 0) // NAK
				{
					try
					{
						Thread.sleep(30);
					}
					catch (InterruptedException e)
					{

						e.printStackTrace();
					}
				}
				// A new block is read only on ACK or for the first block; otherwise the previous
				// block bytes are sent again.
				if (answer == 6 || position == 0) // ACK or first block
				{
					if (_download_file_listener != null)
						_download_file_listener.progress((int) position);
					int need_read = (int) (filesize - position);
					if (need_read > block_size)
						need_read = block_size;
					// Data goes in at index 3, after the type byte and the two number bytes.
					int readed_count = is.read(block, 3, need_read);
					if (readed_count != need_read)
					{
						byte[] b = new byte[] { 35 };
						_outStream.write(b);
						break;
					}
					position += need_read;

					if (position < filesize)
					{
						block[0] = 2; // STX
						block[1] = (byte) (block_id % 256);
						block[2] = (byte) (block_id / 256);
					}
					else // last block
					{
						// Last block: the number field carries the data length, and the unused
						// rest of the data area is zeroed.
						block[0] = 4; // EOT
						block[1] = (byte) (need_read % 256);
						block[2] = (byte) (need_read / 256);
						for (int z = need_read; z < block_size; z++)
							// fill new block
							block[z + 3] = (byte) 0;
					}

					int crc16_value = DownloadFileBlock.crc16(block, crc_offset);
					// CRC low byte first, then the high byte, then ETX.
					block[crc_offset] = (byte) (crc16_value % 256 & 0xFF);
					block[crc_offset + 1] = (byte) (crc16_value / 256 & 0xFF);
					block[crc_offset + 2] = 3; // ETX
					Log.d("UPLOAD", "block=" + block_id);
					block_id++;

					repeat_count = 0;
				}
				// Every pass writes the block, whether new or repeated.
				writeInternal(block);
				repeat_count++;
				Log.d("UPLOAD", "after write. repeatCount=" + repeat_count);
			}
		}
		catch (IOException e)
		{
			result = false;
			e.printStackTrace();
		}
		if (is != null)
			try
			{
				is.close();
			}
			catch (IOException e)
			{

				e.printStackTrace();
			}
		// The answer to the EOT block is read here, after the file is closed; on 6 the method
		// waits one second before returning.
		if (result)
		{
			try
			{
				Log.d("UPLOAD", "before last read");
				answer = _inStream.read();
				Log.d("UPLOAD", "after last read. answer=" + answer);
				Log.d("UPLOAD", "before last 2 read");
				Log.d("UPLOAD", "after last 2 read. answer=" + answer);
				if (answer == 6)
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Runs the upload, then sets DM_OFF and reports the result to the listener.
	 */
	public final void uploading()
	{
		boolean result = uploadWithResult();
		_isInDownloadMode = DownloadMode.DM_OFF;
		Log.d("RECEIVER", "uploading:_isInDownloadMode = DownloadMode.DM_OFF");
		if (_download_file_listener != null)
			_download_file_listener.downloadFinished(_download_file_name, result);
	}

	/**
	 * Receives a file in blocks, appending to an existing file. Each round writes one answer byte
	 * (21 to ask again, 6 to accept), then reads one block of blockSize() + 6 bytes within 5 s. A
	 * block is accepted when its type is 2 or 4, its ETX byte is 3 and its CRC matches the running
	 * CRC; type 4 ends the transfer. Returns true only after an EOT block or a type-35 block, and
	 * an IOException also cancels the connection.
	 */
	public final boolean downloading()
	{
		if (_download_filepathname == null)
			return false;
		if (_outStream == null)
			return false;
		if (_inStream == null)
			return false;
		boolean sob = false;
		_isInDownloadMode = DownloadMode.DM_DOWNLOAD;
		Log.d("filemanager", "downloading:_isInDownloadMode = DownloadMode.DM_DOWNLOAD");
		byte[] answer_message = new byte[1];
		answer_message[0] = 21; // NAK
		int downloaded_length = 0;
		// Progress starts from the length already on disk, since an existing file is opened for
		// appending.
		if (_download_filepathname.exists())
			downloaded_length = (int) _download_filepathname.length();

		// If the file cannot be opened, byte 33 is sent and the transfer ends.
		if (!createDownloadFile(_download_filepathname))
		{
			answer_message[0] = 33;
			_isInDownloadMode = DownloadMode.DM_OFF;
			writeInternal(answer_message);
			return false;
		}

		boolean should_cancel = true;
		int block_size = blockSize();
		// block: type, 2 bytes of number or length, data, 2 bytes of crc, ETX
		int crc_offset_in_block = block_size + 3;
		int full_block_size = crc_offset_in_block + 3;
		// Ten spare bytes beyond one full block; reads never ask for more than full_block_size.
		byte[] block = new byte[full_block_size + 10];

		DownloadFileBlock.crc16init();
		try
		{
			// Counts 50 ms waits without data since the last byte arrived, across rounds; more
			// than 18 ends the transfer.
			int timeout_count = 0;
			while (true)
			{
				boolean canceled = _download_file_listener != null ? _download_file_listener.isCanceled() : false;
				if (canceled)
				{
					break;
				}

				Log.d("filemanager", "request=" + answer_message[0]);
				_outStream.write(answer_message);
				if (answer_message[0] == 33)
				{
					break;
				}
				int readedBytes = 0;
				int currentByte;
				long start = System.currentTimeMillis();
				while (true)
				{
					canceled = _download_file_listener != null ? _download_file_listener.isCanceled() : false;
					if (canceled)
					{
						break;
					}
					// Asks only for what is still missing from the current block, and no more than
					// is available.
					currentByte = full_block_size - readedBytes;
					int available = _inStream.available();
					if (available > 0)
					{
						if (available < currentByte)
							currentByte = available;
						int count = _inStream.read(block, readedBytes, currentByte);
						if (count > 0)
						{
							readedBytes += count;
							timeout_count = 0;
						}
					}
					else
					{
						timeout_count++;
						try
						{
							Thread.sleep(50);
						}
						catch (InterruptedException e)
						{
						}
					}
					// A round ends after 5 s or with a full block, whichever comes first.
					if (System.currentTimeMillis() - start > 5000)
						break;
					if (readedBytes >= full_block_size)
						break;
				}
				if (timeout_count > 18)
				{
					Log.d("filemanager", "timeout_count>20. break");
					break;
				}
				Log.d("filemanager", "downloaded " + readedBytes + " bytes");
				if (readedBytes > 0)
				{
					int block_type = block[0];
					// A type-35 block from the peer ends the transfer with answer 33; the log
					// calls it abort.
					if (block_type == 35)
					{
						Log.d("filemanager", "blocktype=BT_ABORT");
						answer_message[0] = 33;
						sob = true;
						break;
					}
					answer_message[0] = 21;
					// A partial block keeps answer 21, so the next round asks for the block again.
					if (readedBytes == full_block_size)
					{
						// The number field is little-endian: bytes 0x2C, 0x01 give 300.
						int block_number = block[1] & 0xFF;
						block_number |= block[2] << 8 & 0xFF00;
						int control_sum = block[crc_offset_in_block] & 0xFF;
						control_sum += (block[crc_offset_in_block + 1] & 0xFF) * 0x100;

						// The running CRC is saved before it takes in this block.
						int crc_before = DownloadFileBlock._crc;
						int real_control_sum = DownloadFileBlock.crc16(block, crc_offset_in_block);
						byte etx_byte = block[crc_offset_in_block + 2];
						Log.d("filemanager", "blocktype=" + block_type);
						Log.d("filemanager", "blocknumber=" + block_number);
						// STX carries a full data block, EOT the last one with its length in the number field
						if ((block_type == 4 || block_type == 2) && block_number >= 0
								&& etx_byte == 3 && control_sum == real_control_sum)
						{
							// For EOT the number field is the data length, so 50 writes 50 bytes;
							// a length above block_size is not written but is still counted in the
							// progress.
							int current_block_size = block_type == 4 ? block_number : block_size;
							// write current block to file
							if (_downloadfile != null && current_block_size <= block_size)
								_downloadfile.write(block, 3, current_block_size);
							downloaded_length += current_block_size;
							if (_download_file_listener != null)
								_download_file_listener.progress(downloaded_length);

							if (block_type == 4)
							{
								sob = true;
								break;
							}
							answer_message[0] = 6; // ACK
						}
						else
						{
							// the running CRC must not take in a rejected block: the resent one follows the last good block
							DownloadFileBlock._crc = crc_before;
							answer_message[0] = 21;
						}
					}
				}
				// A cancel sets the answer to 33; the loop then ends, and the closing bytes below
				// are still sent.
				if (canceled)
					answer_message[0] = 33;

				if (answer_message[0] == 21)
				{
					try
					{
						TimeUnit.MILLISECONDS.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace(); 
					}
				}
			}
			// Every exit from the loop that is not an IOException sends these three closing bytes.
			_outStream.write(new byte[] { 33, 0x0A, 0x0A });
			should_cancel = false;
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			sob = false;
		}
		closeDownloadFile();
		if (_download_file_listener != null)
			_download_file_listener.downloadFinished(_download_file_name, sob);
		_isInDownloadMode = DownloadMode.DM_OFF;
		// Only an IOException leaves should_cancel true, and then the connection itself is
		// cancelled.
		if (should_cancel)
			cancel();
		Log.d("RECEIVER", "downloading:_isInDownloadMode = DownloadMode.DM_OFF");
		return sob;
	}

	/**
	 * set download file listener
	 * 
	 * @param listener
	 *           listener of download progress
	 */
	public void setDownloadFileListener(DownloadFileListener listener)
	{
		_download_file_listener = listener;
	}

	/**
	 * close download file (with flushing file data)
	 * 
	 * @return True if OK. False - if error while writting data
	 */
	public boolean closeDownloadFile()
	{
		boolean sz = true;
		try
		{
			if (_downloadfile != null)
				_downloadfile.close();
		}
		catch (IOException e)
		{
			sz = false;
			e.printStackTrace();
		}
		_downloadfile = null;
		return sz;
	}

	/**
	 * creates download file
	 * 
	 * @param rootdir
	 *           file to download into
	 * @return True if OK. False - if can't write to local fs
	 */
	public boolean createDownloadFile(File rootdir)
	{
		// The parameter is the file itself: a new file is created, an existing file is opened for
		// appending, and a directory is refused.
		OutputStream os = null;
		try
		{
			if (!rootdir.exists())
				os = FileFunctions.newFileOutputStream(rootdir, false);
			else if (rootdir.isDirectory())
				return false;
			else
				// if exists
				os = FileFunctions.newFileOutputStream(rootdir, true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			closeDownloadFile();// clear if error
			return false;// error
		}
		_downloadfile = os;
		return true;// ok
	}
	@Override
	public boolean writeInternal(byte[] data)
	{
		return super.writeInternal(data);
	}

	/**
	 * Searches from start for the bytes "\nRE0" and returns i - 4, where i is the index of the
	 * final '0', which is the index of the byte before the newline; -1 when the marker is absent.
	 * processData uses the result as an exclusive end, so that byte is not part of the content.
	 */
	public int findEndOfContent(byte[] rawBytes, int start, int size)
	{
		int final_pos = -1;
		byte[] endOfContent = "\nRE0".getBytes();
		int pos = 0;
		for (int i = start; i < size; i++)
		{
			if (rawBytes[i] == endOfContent[pos])
				pos++;
			else
				pos = 0;
			if (pos == endOfContent.length)
				return i - pos;
		}
		return final_pos;
	}

}
