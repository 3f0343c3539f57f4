/*
 * Shows and edits which satellite systems and signals a connected receiver tracks and uses,
 * together with local display preferences for the satellite view. onResume wires each checkbox
 * group to its action. Display boxes are written into a SatsMsgOut through saveSatSettings. Use,
 * track and RTK boxes send commands through the ReceiverModel singleton and show a toast when a
 * setter returns false. When the model reports it is working, a background thread copies receiver
 * state into the shared fields and posts message 1, which runs updateReceiverDataReady on the UI
 * thread to fill the boxes and build the per-signal table.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SatTrackInfo;
import com.eldenia.communication.SatsMsgOut;
import com.eldenia.communication.UseMeasurementsInRTK;
import com.eldenia.utils.JavadActivity;

public class SatelliteTypesActivity extends JavadActivity {
	
	/**
	 * At most one progress dialog exists at a time; null means none is shown, which both
	 * showUpdateProgress and closeProgressDialog depend on.
	 */
	public ProgressDialog _progressDialog;
	/**
	 * Created in onResume before the reader thread starts, because the thread posts to it; only
	 * message code 1 is acted on.
	 */
	public Handler _update_info_handler;

	/**
	 * Computed on the reader thread from the model's receiver checks; together with _L1Center it
	 * decides whether the L1 center switch is shown.
	 */
	public boolean _isOldReceiver;
	/**
	 * Read on the reader thread; 0 or less hides the L1 switch in updateReceiverDataReady.
	 */
	public int _L1Center;
	/**
	 * Raw text from getSignalsAvailability, parsed by availableSignal to decide which signal boxes
	 * are enabled.
	 */
	public String _signalsAvailability;
	/**
	 * Raw text from getSignals, parsed by isOnSignal to decide which enabled signal boxes start
	 * checked.
	 */
	public String _signalsOnOff;
	
	/**
	 * Filled from getSatTrackInfo on the reader thread; may be null, and every read in
	 * updateReceiverDataReady checks for that.
	 */
	public SatTrackInfo _si;
	/**
	 * Filled from getSatUseInfo on the reader thread; may be null, and every read checks for that.
	 */
	public SatTrackInfo _su;
	/**
	 * Filled from getUseMeasurementsInRTK; its six flags set the six RTK boxes.
	 */
	public UseMeasurementsInRTK _usertk;

	/**
	 * Holds the display preferences; it is replaced with a new instance on every onResume, and
	 * saveSatSettings creates one if it is still null.
	 */
	public SatsMsgOut _satsmsgout;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_satellite_types);
		initTables();
	}

	public void initTables() {
		
	}

	/**
	 * Reports whether a "system/signal" tag appears in the availability text. It finds the first
	 * occurrence of the system part, then takes the text up to the next "}" and searches that
	 * section for the signal part. For example, with "gps/ca" and a text such as "gps{ca=1,p1=1}",
	 * the section is "gps{ca=1,p1=1" and "ca" is found, so the result is true.
	 */
	public boolean availableSignal(String signal_name,String sat_track_signals)
	{
		// The tag must contain a "/", otherwise tmp[1] does not exist; every entry in
		// tableSignalsTags does.
		String tmp[] = signal_name.split("\\/");
		
		int id_sys = sat_track_signals.indexOf(tmp[0]);
		if (id_sys >= 0)
		{			
			// The system's section runs to the first "}" after its name. If there is no such
			// brace, the result is false.
			int id_sys_end = sat_track_signals.indexOf("}", id_sys);
			if(id_sys_end > id_sys)
			{
				String signal_part = sat_track_signals.substring(id_sys,id_sys_end);
				// The match is a plain substring search inside the section, so a signal name is
				// also found where it is part of a longer name.
				int id_signal = signal_part.indexOf(tmp[1]);
				if( id_signal >= 0 && id_signal < signal_part.length() )
					return true;
			}
		}

		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Initial states of the display boxes come from the fields of this fresh instance.
		_satsmsgout = new SatsMsgOut();
		
		CheckBox signalview_checkboxs[] = new CheckBox[] {
			(CheckBox) findViewById(R.id.checkGPSView),
			(CheckBox) findViewById(R.id.checkGLOView),
			(CheckBox) findViewById(R.id.checkGALView),
			(CheckBox) findViewById(R.id.checkBDUView),
			(CheckBox) findViewById(R.id.checkQZSSView),
			(CheckBox) findViewById(R.id.checkSBASView),
			(CheckBox) findViewById(R.id.checkIRNSSView),
		};

		CheckBox showInvisible_checkbox = (CheckBox) findViewById(R.id.checkShowInvisible);

		CheckBox groupBySystems_checkbox = (CheckBox) findViewById(R.id.checkGroupBySystems);
		
		signalview_checkboxs[0].setChecked(_satsmsgout.showGPS);
		signalview_checkboxs[1].setChecked(_satsmsgout.showGLNS);
		signalview_checkboxs[2].setChecked(_satsmsgout.showGAL);
		signalview_checkboxs[3].setChecked(_satsmsgout.showBeiDou);
		signalview_checkboxs[4].setChecked(_satsmsgout.showQZSS);
		signalview_checkboxs[5].setChecked(_satsmsgout.showSBAS);
		signalview_checkboxs[6].setChecked(_satsmsgout.showIRNSS);

		// Every display box saves the whole set of display flags on each click, not only its own
		// flag.
		signalview_checkboxs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				saveSatSettings();
			}
		});

		signalview_checkboxs[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				saveSatSettings();
			}
		});

		signalview_checkboxs[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				saveSatSettings();
			}
		});

		signalview_checkboxs[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				saveSatSettings();
			}
		});

		signalview_checkboxs[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				saveSatSettings();
			}
		});

		signalview_checkboxs[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				saveSatSettings();
			}
		});

		signalview_checkboxs[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				saveSatSettings();
			}
		});
		
		// The show-invisible and group-by-systems boxes follow the same rule and are saved with
		// the same call.
		showInvisible_checkbox.setChecked(_satsmsgout.showInvisibleSats);
		showInvisible_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSatSettings();
			}
		});
		
		groupBySystems_checkbox.setChecked(_satsmsgout.groupBySystems);
		groupBySystems_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSatSettings();
			}
		});

		// Use boxes in system order. The numbers 1 to 7 passed to checkSystemCompatibitiy below
		// follow this order and must match the switch statements in that method.
		CheckBox satellites_checkboxs[] = new CheckBox[] {
			(CheckBox) findViewById(R.id.checkGPSUse),
			(CheckBox) findViewById(R.id.checkGLOUse),
			(CheckBox) findViewById(R.id.checkGALUse),
			(CheckBox) findViewById(R.id.checkBDUUse),
			(CheckBox) findViewById(R.id.checkQZSSUse),
			(CheckBox) findViewById(R.id.checkSBASUse),
			(CheckBox) findViewById(R.id.checkIRNSSUse),
		};

		satellites_checkboxs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkGPSUse);
				boolean newState = cbox.isChecked();
				// Turning a system on goes through the compatibility check first. A false result
				// means a confirm dialog is now open, and its buttons either send the command or
				// uncheck the box, so this handler stops. Turning a system off skips the check.
				if( newState && !checkSystemCompatibitiy(1) )
				{
					return;
				}

				// On failure only a toast is shown; the box keeps the state the user clicked.
				if( !model.setGPSSatUse(newState) )
				{
					String msg = newState ? "Can't turn on GPS using!" : "Can't turn off GPS using!";
					showToastLong(__(msg));
				}
			}
		});

		// Same flow as the GPS box, with system number 2. The remaining use handlers differ only
		// in the box, the model setter and the number.
		satellites_checkboxs[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkGLOUse);
				boolean newState = cbox.isChecked();
				if( newState && !checkSystemCompatibitiy(2) )
				{
					return;
				}

				if( !model.setGLOSatUse(newState) )
				{
					String msg = newState ? "Can't turn on GLONASS using!" : "Can't turn off GLONASS using!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});

		satellites_checkboxs[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkGALUse);
				boolean newState = cbox.isChecked();
				
				if( newState && !checkSystemCompatibitiy(3) )
				{
					return;
				}
				
				if( !model.setGALSatUse(newState)  )
				{
					String msg = newState ? "Can't turn on Gallileo using!" : "Can't turn off Gallileo using!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});

		satellites_checkboxs[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkBDUUse);
				boolean newState = cbox.isChecked();
				if( newState && !checkSystemCompatibitiy(4) )
				{
					return;
				}

				if( !model.setBDUSatUse(newState) )
				{
					String msg = newState ? "Can't turn on BeiDou using!" : "Can't turn off BeiDou using!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});

		satellites_checkboxs[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkQZSSUse);
				boolean newState = cbox.isChecked();
				if( newState && !checkSystemCompatibitiy(5) )
				{
					return;
				}

				if( !model.setQZSSSatUse(newState) )
				{
					String msg = newState ? "Can't turn on QZSS using!" : "Can't turn off QZSS using!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		satellites_checkboxs[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkSBASUse);
				boolean newState = cbox.isChecked();
				if( newState && !checkSystemCompatibitiy(6) )
				{
					return;
				}

				if( !model.setSBASSatUse(newState) )
				{
					String msg = newState ? "Can't turn on SBAS using!" : "Can't turn off SBAS using!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});

		satellites_checkboxs[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkIRNSSUse);
				boolean newState = cbox.isChecked();
				if( newState && !checkSystemCompatibitiy(7) )
				{
					return;
				}

				if( !model.setIRNSSSatUse(newState) )
				{
					String msg = newState ? "Can't turn on IRNSS using!" : "Can't turn off IRNSS using!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//tracking
		satellites_checkboxs = new CheckBox[]{
				(CheckBox) findViewById(R.id.checkGPSTrack),
				(CheckBox) findViewById(R.id.checkGLOTrack),
				(CheckBox) findViewById(R.id.checkGALTrack),
				(CheckBox) findViewById(R.id.checkBDUTrack),
				(CheckBox) findViewById(R.id.checkQZSSTrack),
				(CheckBox) findViewById(R.id.checkSBASTrack),
				(CheckBox) findViewById(R.id.checkIRNSSTrack)
		};

		// Tracking boxes send the tracking command, then keep the matching use box consistent. A
		// system that is not tracked cannot be marked as used.
		satellites_checkboxs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkGPSTrack);
				boolean newState = cbox.isChecked();
				if( !model.setGPSSatTracking(newState) )
				{
					String msg = newState ? "Can't turn on GPS tracking!" : "Can't turn off GPS tracking!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}

				// The use box is updated even when the tracking command failed, so it follows the
				// clicked state rather than the receiver's reply.
				CheckBox cbox_use = (CheckBox) findViewById(R.id.checkGPSUse);
				if( !newState )
				{
					// setChecked changes only the box; it does not run the use box's click
					// listener, so no use command is sent from here.
					boolean ucheck = cbox_use.isChecked();
					if( ucheck )
						cbox_use.setChecked(false);

					cbox_use.setEnabled(false);
				}
				else
				{
					cbox_use.setEnabled(true);
				}
			}
		});

		satellites_checkboxs[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkGLOTrack);
				boolean newState = cbox.isChecked();
				if( !model.setGLOSatTracking(newState) )
				{
					String msg = newState ? "Can't turn on GLO tracking!" : "Can't turn off GLO tracking!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}

				CheckBox cbox_use = (CheckBox) findViewById(R.id.checkGLOUse);
				if( !newState )
				{
					boolean ucheck = cbox_use.isChecked();
					if( ucheck )
						cbox_use.setChecked(false);
					cbox_use.setEnabled(false);
				}
				else
				{
					cbox_use.setEnabled(true);
				}
			}
		});

		satellites_checkboxs[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkGALTrack);
				boolean newState = cbox.isChecked();
				if( !model.setGALSatTracking(newState) )
				{
					String msg = newState ? "Can't turn on GAL tracking!"
							: "Can't turn off GAL tracking!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}

				CheckBox cbox_use = (CheckBox) findViewById(R.id.checkGALUse);
				if( !newState )
				{
					boolean ucheck = cbox_use.isChecked();
					if( ucheck )
						cbox_use.setChecked(false);

					cbox_use.setEnabled(false);
				}
				else
				{
					cbox_use.setEnabled(true);
				}
			}
		});

		satellites_checkboxs[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkBDUTrack);
				boolean newState = cbox.isChecked();
				if( !model.setBDUSatTracking(newState) )
				{
					String msg = newState ? "Can't turn on BeiDou tracking!"
							: "Can't turn off BeiDou tracking!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}

				CheckBox cbox_use = (CheckBox) findViewById(R.id.checkBDUUse);
				if( !newState )
				{
					if( cbox_use.isChecked() )
						cbox_use.setChecked(false);

					cbox_use.setEnabled(false);
				}
				else
				{
					cbox_use.setEnabled(true);
				}

				// When BeiDou tracking is switched off on one receiver model, an L1 center other
				// than 1575 is set back to 1575. A value of 0 is left as it is.
				if( model.isTriumph2() && !newState  )
				{
					int f = model.getL1Center();
					if( f != 1575 && f != 0 )
					{
						if( model.setL1Center(1575) )
						{
							CheckBox cbox_L1 = (CheckBox) findViewById(R.id.checkBDUChangeL1Freq);
							cbox_L1.setChecked(true);
						}
					}
				}
			}
		});

		satellites_checkboxs[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkQZSSTrack);
				boolean newState = cbox.isChecked();
				if( !model.setQZSSSatTracking(newState) )
				{
					String msg = newState ? "Can't turn on QZSS tracking!"
							: "Can't turn off QZSS tracking!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}

				CheckBox cbox_use = (CheckBox) findViewById(R.id.checkQZSSUse);
				if( !newState )
				{
					boolean ucheck = cbox_use.isChecked();
					if( ucheck )
						cbox_use.setChecked(false);
					cbox_use.setEnabled(false);
				}
				else
				{
					cbox_use.setEnabled(true);
				}
			}
		});

		satellites_checkboxs[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkSBASTrack);
				boolean newState = cbox.isChecked();
				if( !model.setSBASSatTracking(newState) )
				{
					String msg = newState ? "Can't turn on SBAS tracking!"
							: "Can't turn off SBAS tracking!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}

				CheckBox cbox_use = (CheckBox) findViewById(R.id.checkSBASUse);
				if( !newState )
				{
					boolean ucheck = cbox_use.isChecked();
					if( ucheck )
						cbox_use.setChecked(false);
					cbox_use.setEnabled(false);
				}
				else
				{
					cbox_use.setEnabled(true);
				}
			}
		});
		
		satellites_checkboxs[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkIRNSSTrack);
				boolean newState = cbox.isChecked();
				if( !model.setIRNSSSatTracking(newState) )
				{
					String msg = newState ? "Can't turn on IRNSS tracking!"
							: "Can't turn off IRNSS tracking!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}

				CheckBox cbox_use = (CheckBox) findViewById(R.id.checkIRNSSUse);
				if( !newState )
				{
					boolean ucheck = cbox_use.isChecked();
					if( ucheck )
						cbox_use.setChecked(false);
					cbox_use.setEnabled(false);
				}
				else
				{
					cbox_use.setEnabled(true);
				}
			}
		});

		//rtk_checkboxs
		CheckBox rtk_checkboxs[] = new CheckBox[]{
			(CheckBox) findViewById(R.id.checkCAL1),
			(CheckBox) findViewById(R.id.checkPL1),
			(CheckBox) findViewById(R.id.checkL1C),
			(CheckBox) findViewById(R.id.checkCAL2),
			(CheckBox) findViewById(R.id.checkPL2),
			(CheckBox) findViewById(R.id.checkL5),
		};

		// Each RTK box maps to one model setter, and a failure is reported by a toast.
		rtk_checkboxs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkCAL1);
				boolean newState = cbox.isChecked();
				if( !model.setCAL1(newState) )
				{
					String msg = newState ? "Can't turn on use CA/L1!"
							: "Can't turn off use CA/L1!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});

		rtk_checkboxs[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkPL1);
				boolean newState = cbox.isChecked();
				if( !model.setPL1(newState) )
				{
					String msg = newState ? "Can't turn on use P/L1!"
							: "Can't turn off use P/L1!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		rtk_checkboxs[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkL1C);
				boolean newState = cbox.isChecked();
				if( !model.setL1C(newState) )
				{
					String msg = newState ? "Can't turn on use L1C!"
							: "Can't turn off use L1C!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		rtk_checkboxs[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkCAL2);
				boolean newState = cbox.isChecked();
				if( !model.setCAL2(newState) )
				{
					String msg = newState ? "Can't turn on use CA/L2!"
							: "Can't turn off use CA/L2!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		rtk_checkboxs[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkPL2);
				boolean newState = cbox.isChecked();
				if( !model.setPL2(newState) )
				{
					String msg = newState ? "Can't turn on use P/L2!"
							: "Can't turn off use P/L2!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		rtk_checkboxs[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiverModel model = ReceiverModel.getInstance();
				CheckBox cbox = (CheckBox) findViewById(R.id.checkL5);
				boolean newState = cbox.isChecked();
				if( !model.setL5(newState) )
				{
					String msg = newState ? "Can't turn on use L5/E5a!"
							: "Can't turn off use L5/E5a!";
					Toast.makeText(SatelliteTypesActivity.this, __(msg), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The spinner may be absent from the layout, so it is only wired when found.
		Spinner spinner = (Spinner) findViewById(R.id.spinnerViewSats);
		if (spinner != null) {		
			// The stored variant index starts at 1 while spinner positions start at 0. For
			// example, a stored 2 selects position 1, and picking position 1 stores 2 again.
			spinner.setSelection(SurveySettings.getInstance().getShowSatelliteVariantIndex() - 1);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			    @Override
			    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

					SurveySettings settings = SurveySettings.getInstance();
					settings.setShowSatelliteVariantIndex(position + 1);
					// Each selection is saved immediately rather than on close.
					settings.saveSettings(SatelliteTypesActivity.this);
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parentView) {
			    }
			});
		}
		
		ReceiverModel model = ReceiverModel.getInstance();
		
		// Update status
		if( model.isWorking() ) {
			showUpdateProgress();
			// The handler is created on the UI thread in onResume, so handleMessage, and therefore
			// updateReceiverDataReady, runs on the UI thread.
			_update_info_handler = new Handler() {
				@Override
				public void handleMessage(Message mesg) {
					if(mesg.what == 1)
						updateReceiverDataReady();
				}
			};

			// Read the receiver state off the UI thread, then notify the handler
			new Thread(new Runnable() {
	            public void run() 
	            {
	    			ReceiverModel model = ReceiverModel.getInstance();
	    			
	    			// All shared fields are assigned before the message is sent, so
	    			// updateReceiverDataReady sees a complete set.
	    			_su = model.getSatUseInfo();
	    			_si = model.getSatTrackInfo();
	    			_usertk = model.getUseMeasurementsInRTK();
	    			_L1Center = model.getL1Center();
	    			
	    			// && binds tighter than ||, so the second check counts only when the third is
	    			// false.
	    			_isOldReceiver = (model.isTriumph2() || (model.isTriumph1() && !model.isTriumph1M()) ) ;
	    			
	    			_signalsAvailability = model.getSignalsAvailability();
	    			_signalsOnOff = model.getSignals();

	    			// Code 1 is the only value the handler reacts to.
	    			Message.obtain(_update_info_handler, 1).sendToTarget();
	            }
	        }).start();
		}
	}

	/**
	 * Reads the seven system view boxes and the two option boxes into _satsmsgout, then asks it to
	 * save. It is called from every display box click and from closeActivity.
	 */
	public void saveSatSettings() {
		CheckBox signalview_checkboxs[] = new CheckBox[] {
				(CheckBox) findViewById(R.id.checkGPSView),
				(CheckBox) findViewById(R.id.checkGLOView),
				(CheckBox) findViewById(R.id.checkGALView),
				(CheckBox) findViewById(R.id.checkBDUView),
				(CheckBox) findViewById(R.id.checkQZSSView),
				(CheckBox) findViewById(R.id.checkSBASView),
				(CheckBox) findViewById(R.id.checkIRNSSView)
		};

		CheckBox showInvisible_checkbox = (CheckBox) findViewById(R.id.checkShowInvisible);

		CheckBox groupBySystems_checkbox = (CheckBox) findViewById(R.id.checkGroupBySystems);

		// Covers a call that comes before onResume has created the instance.
		if(_satsmsgout == null)
			_satsmsgout = new SatsMsgOut();
		
		_satsmsgout.showGPS = signalview_checkboxs[0].isChecked();
		_satsmsgout.showGLNS = signalview_checkboxs[1].isChecked();
		_satsmsgout.showGAL = signalview_checkboxs[2].isChecked();
		_satsmsgout.showBeiDou = signalview_checkboxs[3].isChecked();
		_satsmsgout.showQZSS = signalview_checkboxs[4].isChecked();
		_satsmsgout.showSBAS = signalview_checkboxs[5].isChecked();
		_satsmsgout.showIRNSS = signalview_checkboxs[6].isChecked();
		
		_satsmsgout.showInvisibleSats = showInvisible_checkbox.isChecked();
		
		_satsmsgout.groupBySystems = groupBySystems_checkbox.isChecked();
		
		_satsmsgout.saveSatelliteSettings();
	}

	/**
	 * Persists the display preferences when the base class closes the activity; receiver settings
	 * were already sent on each click.
	 */
	@Override
	public void closeActivity()
	{
		saveSatSettings();
	}
	
	/**
	 * A system counts as on when the first element of its array is true. A null or empty array
	 * counts as off.
	 */
	public boolean isSatSysOn(boolean data[])
	{
		if(data == null || data.length <= 0)
			return false;
		
		return data[0];
	}

	/**
	 * Returns 0 when the system, the signal or an "=" is not found, 1 when the value after "=" is
	 * exactly "~0", and 2 for any other value. For example, "gps/ca" against "gps{ca=~0,p1=5}"
	 * gives the section "gps{ca=~0,p1=5", the slice "ca=~0" and the value "~0", so the result is
	 * 1. "gps/p1" on the same text gives "5", so the result is 2.
	 */
	public int isOnSignal(String signal,String sat_track_signals)
	{
		String tmp[] = signal.split("\\/");
		
		int id_sys = sat_track_signals.indexOf(tmp[0]);
		if (id_sys >= 0)
		{			
			int id_sys_end = sat_track_signals.indexOf("}", id_sys);
			if(id_sys_end > id_sys)
			{
				String signal_part = sat_track_signals.substring(id_sys,id_sys_end);
				int id_signal = signal_part.indexOf(tmp[1]);
				if( id_signal >= 0 && id_signal < signal_part.length() )
				{
					// The signal's entry ends at the next comma, or at the end of the section when
					// it is the last entry.
					int id_signal_end = signal_part.indexOf(",", id_signal);
					
					String signal_value = id_signal_end > id_signal ? signal_part.substring(id_signal,id_signal_end) : signal_part.substring(id_signal);
		
					signal_value = signal_value.replace("}", "");
		
					int id_eq = signal_value.indexOf("=");
					if( id_eq >= 0 )
					{
						// Spaces around the value are trimmed before the comparison.
						signal_value = signal_value.substring(id_eq + 1).trim();
						return signal_value.equals("~0") ? 1 : 2;
					}
				}
			}
		}

		return 0;
	}
	
	/**
	 * Runs on the UI thread after the reader thread has filled the shared fields. It closes the
	 * progress dialog, then sets the use, track and RTK boxes, the L1 switch and the per-signal
	 * table from those fields.
	 */
	public void updateReceiverDataReady()
	{
		closeProgressDialog();

		CheckBox satellites_uses_checkboxs[] = new CheckBox[] {
			(CheckBox) findViewById(R.id.checkGPSUse),
			(CheckBox) findViewById(R.id.checkGLOUse),
			(CheckBox) findViewById(R.id.checkGALUse),
			(CheckBox) findViewById(R.id.checkBDUUse),
			(CheckBox) findViewById(R.id.checkQZSSUse),
			(CheckBox) findViewById(R.id.checkSBASUse),
			(CheckBox) findViewById(R.id.checkIRNSSUse),
		};
		
		// setup used systems
		satellites_uses_checkboxs[0].setChecked(isSatSysOn(_su != null ? _su.gps : null));
		// Use states come from the first element of each system's array in the use info.
		satellites_uses_checkboxs[1].setChecked(isSatSysOn(_su != null ? _su.glo  : null));
		satellites_uses_checkboxs[2].setChecked(isSatSysOn(_su != null ? _su.gal  : null));
		satellites_uses_checkboxs[3].setChecked(isSatSysOn(_su != null ? _su.beidoo  : null));
		satellites_uses_checkboxs[4].setChecked(isSatSysOn(_su != null ? _su.qzss  : null));
		satellites_uses_checkboxs[5].setChecked(isSatSysOn(_su != null ? _su.sbas  : null));
		satellites_uses_checkboxs[6].setChecked(isSatSysOn(_su != null ? _su.irnss  : null));
		
		CheckBox satellites_trackings_checkboxs[] = new CheckBox[] {
			(CheckBox) findViewById(R.id.checkGPSTrack),
			(CheckBox) findViewById(R.id.checkGLOTrack),
			(CheckBox) findViewById(R.id.checkGALTrack),
			(CheckBox) findViewById(R.id.checkBDUTrack),
			(CheckBox) findViewById(R.id.checkQZSSTrack),
			(CheckBox) findViewById(R.id.checkSBASTrack),
			(CheckBox) findViewById(R.id.checkIRNSSTrack)
		};
		
		// setup tracked systems
		boolean track_gps_sat = isSatSysOn(_si != null ? _si.gps : null) ;
		// The tracked states are computed once because they set both the track boxes and the
		// enabled state of the use boxes.
		boolean track_glo_sat = isSatSysOn(_si != null ?  _si.glo : null);
		boolean track_gal_sat = isSatSysOn(_si != null ?  _si.gal : null);
		boolean track_bdu_sat = isSatSysOn(_si != null ?  _si.beidoo : null);
		boolean track_qzss_sat = isSatSysOn(_si != null ?  _si.qzss : null);
		boolean track_sbas_sat = isSatSysOn(_si != null ?  _si.sbas : null);
		boolean track_irnss_sat = isSatSysOn(_si != null ? _si.irnss : null );

		satellites_trackings_checkboxs[0].setChecked(track_gps_sat);
		satellites_trackings_checkboxs[1].setChecked(track_glo_sat);
		satellites_trackings_checkboxs[2].setChecked(track_gal_sat);
		satellites_trackings_checkboxs[3].setChecked(track_bdu_sat);
		satellites_trackings_checkboxs[4].setChecked(track_qzss_sat);
		satellites_trackings_checkboxs[5].setChecked(track_sbas_sat);
		satellites_trackings_checkboxs[6].setChecked(track_irnss_sat);
		
		// Enable/disable use check box
		satellites_uses_checkboxs[0].setEnabled(track_gps_sat);
		// A use box is enabled only for a tracked system, the same rule the track box handlers
		// apply on click.
		satellites_uses_checkboxs[1].setEnabled(track_glo_sat);
		satellites_uses_checkboxs[2].setEnabled(track_gal_sat);
		satellites_uses_checkboxs[3].setEnabled(track_bdu_sat);
		satellites_uses_checkboxs[4].setEnabled(track_qzss_sat);
		satellites_uses_checkboxs[5].setEnabled(track_sbas_sat);
		satellites_uses_checkboxs[6].setEnabled(track_irnss_sat);
		
		// rtk_checkboxs
		CheckBox rtk_checkboxs[] = new CheckBox[]{
			(CheckBox) findViewById(R.id.checkCAL1),
			(CheckBox) findViewById(R.id.checkPL1),
			(CheckBox) findViewById(R.id.checkL1C),
			(CheckBox) findViewById(R.id.checkCAL2),
			(CheckBox) findViewById(R.id.checkPL2),
			(CheckBox) findViewById(R.id.checkL5),
		};

		rtk_checkboxs[0].setChecked( _usertk.ca_l1);
		rtk_checkboxs[1].setChecked( _usertk.p_l1);
		rtk_checkboxs[2].setChecked( _usertk.l1c);
		rtk_checkboxs[3].setChecked( _usertk.ca_l2);
		rtk_checkboxs[4].setChecked( _usertk.p_l2);
		rtk_checkboxs[5].setChecked( _usertk.l5_e5a);

		CheckBox cbox_L1 = (CheckBox) findViewById(R.id.checkBDUChangeL1Freq);

		// L1 center frequency switch is shown only for old receivers
		if( _isOldReceiver && _L1Center > 0)
		{
			cbox_L1.setVisibility(View.VISIBLE);
			// The box starts checked for any center value other than 1575.
			cbox_L1.setChecked(_L1Center != 1575);
			
			cbox_L1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ReceiverModel model = ReceiverModel.getInstance();
					CheckBox cbox_L1 = (CheckBox) findViewById(R.id.checkBDUChangeL1Freq);
					
					// Checked sends 1571 and unchecked sends 1575. On failure the box keeps the
					// clicked state and a toast is shown.
					boolean ok = model.setL1Center(cbox_L1.isChecked() ? 1571 : 1575);
					if( !ok )
						showToastLong(__("Can't change L1 center frequency!"));
				}
			});
		}
		else
		{
			cbox_L1.setVisibility(View.GONE);
		}
		
		// tableSignalSRCIDs and tableSignalsTags are parallel arrays: entry i of one names the box
		// for entry i of the other. Both hold 29 entries, and the loop indexes the tags by the ID
		// count, so they must keep the same length and order.
		int tableSignalSRCIDs[] = {
				R.id.checkSignalGPSCA,
				R.id.checkSignalGPSP1,
				R.id.checkSignalGPSP2,
				R.id.checkSignalGPSL2C,
				R.id.checkSignalGPSL5,
				R.id.checkSignalGPSL1C,
				R.id.checkSignalGLOCA,
				R.id.checkSignalGLOP1,
				R.id.checkSignalGLOP2,
				R.id.checkSignalGLOL2C,
				R.id.checkSignalGLOL3,
				R.id.checkSignalGALE1,
				R.id.checkSignalGALABOC,
				R.id.checkSignalGALE5B,
				R.id.checkSignalGALE6,
				R.id.checkSignalGALE5A,
				R.id.checkSignalBDSL1,
				R.id.checkSignalBDSABOC,
				R.id.checkSignalBDSB2B,
				R.id.checkSignalBDSB3,
				R.id.checkSignalBDSB2A,
				R.id.checkSignalBDSB1C,
				R.id.checkSignalQZSSCA,
				R.id.checkSignalQZSSL6,
				R.id.checkSignalQZSSL2C,
				R.id.checkSignalQZSSL5,
				R.id.checkSignalQZSSL1C,
				R.id.checkSignalSBASL1,
				R.id.checkSignalSBASL5,
		};

		String tableSignalsTags[] = {
				"gps/ca",
				"gps/p1",
				"gps/p2",
				"gps/l2c",
				"gps/l5",
				"gps/l1c",
				
				"glo/ca",
				"glo/p1",
				"glo/p2",
				"glo/l2c",
				"glcdma/l3",
				
				"gal/e1",
				"gal/aboc",
				"gal/e5b",
				"gal/e6",
				"gal/e5a",
				
				"bei/b1",
				"bei/aboc",
				"bei/b2",
				"bei/b3",
				"bei/b2a",
				"bei/b1c",
				
				"qzss/ca",
				"qzss/l6",
				"qzss/l2c",
				"qzss/l5",
				"qzss/l1c",
				
				"sbas/l1",
				"sbas/l5",
		};
		
		for(int i = 0; i < tableSignalSRCIDs.length; i++)
		{
			int rid = tableSignalSRCIDs[i];
			String signal_name = tableSignalsTags[i];
			
			CheckBox signal_check_box  = (CheckBox) findViewById(rid);
			// Boxes missing from the layout are skipped, so the table can list signals that the
			// layout does not have.
			if( signal_check_box == null )
				continue;
			
			boolean is_avalaible = availableSignal(signal_name,_signalsAvailability);
			
			// This is evaluated even for unavailable signals, but the result is used only when the
			// signal is available.
			int onsignal = isOnSignal(signal_name,_signalsOnOff);
			
			// The box has three outcomes. Available and on (value "~0") gives enabled and checked.
			// Available otherwise gives enabled and unchecked. Unavailable gives disabled and
			// unchecked.
			if(is_avalaible)
			{
				if( onsignal == 1 )
				{
					signal_check_box.setHighlightColor(Color.BLACK);
					signal_check_box.setEnabled(true);
					signal_check_box.setChecked(true);
				}
				else
				{
					signal_check_box.setHighlightColor(Color.LTGRAY);
					signal_check_box.setEnabled(true);
					signal_check_box.setChecked(false);
				}
			}
			else
			{
				signal_check_box.setChecked(false);
				signal_check_box.setEnabled(false);
				signal_check_box.setHighlightColor(Color.LTGRAY);
			}
			
			// The tag carries the "system/signal" name, so one listener shape serves every box. It
			// also replaces any listener from an earlier call.
			signal_check_box.setTag(signal_name);
			signal_check_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox cbox = (CheckBox) view;
					String tag = (String) view.getTag();
					
					boolean turnOn = cbox.isChecked();
					
					String tmp[] = tag.split("\\/");
					
					// The tag is split back into system and signal for the model call.
					int rv = ReceiverModel.getInstance().setSignal(tmp[0], tmp[1], turnOn);
					int id_msg;
					// -1 and 0 map to the unavailable and error messages, and 1 to the on or off
					// success message. Any other return value shows nothing.
					if( rv == -1 )
						id_msg = R.string.signal_unavalibale;
					else if( rv == 0 )
						id_msg = R.string.signal_setup_error;
					else if( rv == 1 )
						id_msg = turnOn ? R.string.signal_turn_on_ok : R.string.signal_turn_off_ok;  
					else
						return;
					
					showToastLong(id_msg);
				}
			});
		}
	}

	/**
	 * Dismisses and forgets the progress dialog. A RuntimeException from dismiss is printed, and
	 * the field is cleared anyway so a later showUpdateProgress can create a new dialog.
	 */
	public void closeProgressDialog()
	{
		if (_progressDialog != null) {
			try {
				_progressDialog.dismiss();
			} catch(RuntimeException  e) {
				e.printStackTrace();
			}
			_progressDialog = null;
		}
	}
	
	/**
	 * Shows the spinner dialog only when none is showing and the activity is not finishing.
	 */
	public void showUpdateProgress() 
	{
		if( _progressDialog == null && !isFinishing() ) 
		{
			ProgressDialog pd = new ProgressDialog(this);
			// Back and outside touches cannot close it; only the Cancel button or
			// closeProgressDialog can.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setTitle(R.string.reading_receiver_settings);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancel closes only the dialog. The reader thread keeps running, and its message
			// still calls updateReceiverDataReady, whose closeProgressDialog call then finds null
			// and does nothing.
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeProgressDialog();
						}
					});
			_progressDialog = pd;
			_progressDialog.show();
		}
	}
	
	/**
	 * Returns true when the system may be turned on directly. For three receiver checks it counts
	 * the checked use boxes, including the one just clicked, and returns true when there are at
	 * most three. Otherwise it shows a confirm dialog and returns false. For example, with three
	 * systems already used, clicking a fourth makes the count 4, the dialog opens and the caller
	 * sends nothing.
	 */
	public boolean checkSystemCompatibitiy(final int system)
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		
		// only these receivers are limited in the number of used systems
		boolean restrictNeed = receiver.isTriumph2() || receiver.isGisMore() || receiver.isTriumph1() && !receiver.isTriumph1M();
		if( !restrictNeed )
			return true;
		
		final int cid[] = new int[]{
				R.id.checkGPSUse,
				R.id.checkGLOUse,
				R.id.checkGALUse,
				R.id.checkBDUUse,
				R.id.checkQZSSUse,
				R.id.checkSBASUse,
				R.id.checkIRNSSUse,
		};
		
		CheckBox check[] = new CheckBox[7];
		for(int i = 0; i < cid.length; i++)
			check[i] = (CheckBox) findViewById(cid[i]);
		
		int activeCount = 0;
		for(int i = 0; i < cid.length; i++)
		{
			if(check[i].isChecked() )
				activeCount++;
		}
		
		if( activeCount <= 3 )
			return true;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setTitle(R.string.too_many_systems);
		dialog.setMessage(R.string.it_is_not_recommended_3_sat_systems);
		
		// "Turn on anyway" sends the use command for the pending system and reports the result in
		// a toast; the box stays checked either way.
		dialog.setPositiveButton(R.string.turn_on_anyway, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ReceiverModel model = ReceiverModel.getInstance();
				
				// turn it on!
				boolean ok = true;
				// A system number outside 1 to 7 makes no call, leaves ok true and reports
				// success.
				switch(system) {
				case 1: ok = model.setGPSSatUse(true); break;
				case 2: ok = model.setGLOSatUse(true); break;
				case 3: ok = model.setGALSatUse(true); break;
				case 4: ok = model.setBDUSatUse(true); break;
				case 5: ok = model.setQZSSSatUse(true); break;
				case 6: ok = model.setSBASSatUse(true); break;
				case 7: ok = model.setIRNSSSatUse(true); break;
				}
				
				showToastLong(__(ok ? 
						"Turned on OK" :
						"Cannot turn on system!"));
			}
		});
		
		// Declining unchecks the box that was just clicked and sends no command to the receiver.
		dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				CheckBox check[] = new CheckBox[7];
				for(int i = 0; i < cid.length; i++)
					check[i] = (CheckBox) findViewById(cid[i]);
				
				switch(system) {
				case 1: check[0].setChecked(false); break;
				case 2: check[1].setChecked(false); break;
				case 3: check[2].setChecked(false); break;
				case 4: check[3].setChecked(false); break;
				case 5: check[4].setChecked(false); break;
				case 6: check[5].setChecked(false); break;
				case 7: check[6].setChecked(false); break;
				}
				dialog.dismiss();
			}
		});
		
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.show();

		// The dialog does not block, so false is returned before the user answers; the dialog
		// buttons finish the action later.
		return false; // wait to user choice
	}

}
