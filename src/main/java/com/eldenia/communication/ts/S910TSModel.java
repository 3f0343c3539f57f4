/*
 * Drives a Bluetooth LE rangefinder as a total station. measurePrecise sends a one-byte command,
 * and arrivedNewData gathers the distance, horizontal angle and vertical angle callbacks until all
 * three have arrived, then builds a TSEpoch from them. After setStation has been called, each
 * epoch also gets N, E and H coordinates relative to the station. The latest epoch is guarded by
 * _epoch_mutex and handed out as a copy. When collection is enabled, epochs are also queued under
 * _epochs_mutex and drained by getEpochs.
 */
package com.eldenia.communication.ts;

import android.bluetooth.BluetoothDevice;

import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.RangefinderListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class S910TSModel extends TSModel implements RangefinderListener {
	public BleRangefinder _bleRangefinder;
	public double         _N, _E, _H, _HI, _HT;
	public double         SD, HA, VA;
	/**
	 * Each flag records that its reading has arrived since the last epoch was built. All three are
	 * reset together once the set is complete.
	 */
	public boolean        _isNewSD = false, _isNewHA = false, _isNewVA = false;
	public ArrayList      _epochs;
	public TSEpoch        _epoch;
	public long           _timeMils;
	public Date           _time;
	public boolean        _shouldCollectEpochs;

	/**
	 * Using new String gives each lock its own object instead of a shared interned literal.
	 */
	public String         _epoch_mutex  = new String("EPOCH");
	public String         _epochs_mutex = new String("EPOCHS");
	public boolean        _hasStation   = false;
	/**
	 * _isInMeasurement separates a requested measurement from readings that arrive on their own,
	 * and it decides the epoch's remote flag.
	 */
	public boolean        _isRemoteSurveyEnabled = true, _isInMeasurement = false;
	/**
	 * These hold the backsight angles and distance, plus the offset added to every incoming
	 * horizontal angle.
	 */
	public double         _bs_ha_deg, _bs_va_deg, _bs_d_m, _ha0_deg;

	public S910TSModel(BleRangefinder bleRangefinder) {
		super(ConnectionConfiguration.TSType.LEICA, "Leica S910");
		_bleRangefinder        = bleRangefinder;
		_shouldCollectEpochs   = false;
		_epochs                = new ArrayList();
		_epoch                 = null;
		_HI                    = 0.0;
		_HT                    = 0.0;
		_bs_ha_deg             = 0.0;
		_bs_va_deg             = 0.0;
		_bs_d_m                = 0.0;
		_ha0_deg               = 0.0;
	}

	public void setCollectEpochs(boolean should) {
		_shouldCollectEpochs = should;
	}

	public boolean measureFast() {
		return measurePrecise();
	}

	public boolean measurePrecise() {
		boolean res = false;
		// The flag is cleared first so that, without a rangefinder, no measurement is left marked
		// as pending.
		_isInMeasurement = false;
		if (_bleRangefinder != null) {
			_isInMeasurement = true;
			byte[] command   = new byte[]{0x67};
			res              = _bleRangefinder.sendCommand(BleRangefinder.LEICA_VALUE9_CHARACTERISTIC, command);
		}
		return res;
	}

	public void cleanH0Deg() {
		_ha0_deg = 0.0;
	}

	public boolean setAngle(double h0_deg) {
		// For example, an orientation of 90 with a backsight HA of 30 gives an offset of 60, so a
		// raw HA of 30 then reads as 90. setBSHAVAD must run first for the backsight to count.
		_ha0_deg = h0_deg - _bs_ha_deg;
		return true;
	}

	public GPSEpoch getEpochForGGA() {
		return getEpoch();
	}

	public GPSEpoch getEpoch() {
		synchronized (_epoch_mutex) {
			if (_epoch == null)
				return null;
			// The copy is made under the lock, so the caller never holds the model's own epoch
			// object.
			return _epoch.clone();
		}
	}

	public String getStationCoordinate() {
		if (_hasStation)
			return String.format(Locale.US, "%1$.4f,%2$.4f,%3$.4f", _N, _E, _H);

		return "";
	}

	public void clearEpoch() {
		synchronized (_epoch_mutex) {
			_epoch = null;
		}
	}

	public ArrayList getEpochs() {
		synchronized (_epochs_mutex) {
			// An empty queue yields null, not an empty list.
			if (_epochs == null || _epochs.size() == 0)
				return null;
			// The list is copied and then cleared under the lock, so each epoch is handed out only
			// once.
			ArrayList list = (ArrayList)_epochs.clone();
			_epochs.clear();
			return list;
		}
	}

	public boolean isInMeasure() {
		return _isInMeasurement;
	}

	public boolean isRemoteTSSurveying() {
		return _isRemoteSurveyEnabled ;
	}

	public boolean enableRemoteTSSurveying(boolean enable) {
		_isRemoteSurveyEnabled =  enable;
		return true;
	}

	public boolean setMarkHeight(double hi, double ht) {
		_HI = hi;
		_HT = ht;
		return true;
	}

	public TSHeights getMarkHeight() {
		TSHeights heights = new TSHeights();
		heights.hi = _HI;
		heights.ht = _HT;
		return heights;
	}

	public boolean requestCoordinate() {
		if (_bleRangefinder != null) {
			// No command is sent here. This only marks the next completed reading set as local.
			_isInMeasurement = true;
			return true;
		}
		return false;
	}

	public void setBSHAVAD(double HA, double VA, double D) {
		_bs_ha_deg = HA;
		_bs_va_deg = VA;
		_bs_d_m    = D;
	}

	public boolean setStation(double N, double E, double He_Ellips, double hi, double ht) {
		_N          = N;
		_E          = E;
		_H          = He_Ellips;
		_HI         = hi;
		_HT         = ht;
		_hasStation = true;
		return true;
	}

	@Override
	public boolean arrivedNewData(RangefinderListener.DATATYPE type, float value) {
		switch (type) {
			case LENGTH:
				SD = value;
				_isNewSD = true;
				break;
			case HA:
				// The offset is applied as each reading arrives, so changing it affects only later
				// HA values.
				HA = value + _ha0_deg;
				_isNewHA = true;
				break;
			case VA:
				VA = value;
				_isNewVA = true;
				break;
		}
		// A repeated reading of one type before the set is complete simply overwrites the earlier
		// value.
		if (_isNewSD && _isNewHA && _isNewVA) {
			_isNewSD  = _isNewHA = _isNewVA = false;
			_timeMils = System.currentTimeMillis();
			_time     = new Date();
			synchronized (_epoch_mutex) {
				_epoch = new TSEpoch();
				_epoch.setHAVAD(HA, VA, SD, 1);
				if (_hasStation) {
					// es is the height difference, SD times cos of the zenith angle. ns and vs
					// split the horizontal distance by HA. For example, SD 100, VA 0 (so ZA 90)
					// and HA 0 give es 0, ns 100 and vs 0.
					double es = SD * Math.cos(DEG2RAD.Deg2Rad(_epoch.getZA()));
					double ns = SD * Math.sin(DEG2RAD.Deg2Rad(_epoch.getZA())) * Math.cos(DEG2RAD.Deg2Rad(HA));
					double vs = SD * Math.sin(DEG2RAD.Deg2Rad(_epoch.getZA())) * Math.sin(DEG2RAD.Deg2Rad(HA));
					// The height is the station height plus the height difference plus the
					// instrument height minus the target height.
					double hi = _H + es + _HI - _HT;
					CSGUID cwsid = getCWSID();
					_epoch.setNEH(_N + ns, _E + vs, hi, cwsid);
					_epoch.solution_type = 4;
				}
				_epoch.time = System.currentTimeMillis();
				// An epoch that no measurement asked for is marked as remote.
				_epoch.remote = !_isInMeasurement;

				if (_shouldCollectEpochs) {
					synchronized (_epochs_mutex) {
						_epochs.add(_epoch);
					}
				}
			}
			_isInMeasurement = false;
		}
		return true;
	}

	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice device) {
		// This uses the shared instance, not the _bleRangefinder field.
		BleRangefinder bleRangefinder = BleRangefinder.getInstance();
		JavadActivity activity = JavadActivity.getActiveContext();
		if (activity == null) {
			connectedError(new IOException("No active context"));
			return false;
		}

		return bleRangefinder.connectToBluetooth(activity, device, this);
	}

	@Override
	public boolean startCommunication() {
		// Only the status is set here. No exchange with the device takes place.
		_status = EthernetOrBluetoothConnectedDevice.EConnectionStatus.CS_WORKED;
		return true;
	}

}
