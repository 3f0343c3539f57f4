/*
 * Edits one frequency-hopping radio correction configuration held in the inherited _server
 * settings, moving values between that object and the screen's spinners, check boxes and text
 * fields. onCreate takes the modem letter from the launching intent. onResume creates a default
 * ServerSettings and FHModemParameters only where they are missing, then either loads the controls
 * from _server or restores them. saveModemSettings copies the controls back and returns an error
 * text or an empty string. The zone decides which parameter set is shown and written: zones 0 and
 * 1 use usa_parameters with an integer frequency rule, and zone 2 uses eu_parameters with a
 * frequency in MHz.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.FHModemParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.ServerSettings;

import java.util.Locale;

public class ConfigureFHActivity extends ConfigureCorrectionStyleBaseActivity
{
	/**
	 * Single-letter modem identifier passed to ReceiverModel when FH parameters are read; it is
	 * 'b' unless the intent's "Modem" extra or saveConnectedTo picks another letter.
	 */
	public char _modem='b';

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_configure_fh2);
		_modem='b';
		// Only the first character of a non-empty "Modem" extra is kept; a null or empty extra
		// leaves 'b'.
		if (getIntent().hasExtra("Modem"))
		{
			String modem = getIntent().getStringExtra("Modem");
			if (modem!=null && modem.length()>0)
			{
				_modem=modem.charAt(0);
			}
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Spinner spinnerConnectedTo=(Spinner)findViewById(R.id.spinnerConnectedTo);
		RTKSetupActivity.updateConnectedToSpinner(spinnerConnectedTo, this);
		CorrectionSources sources=CorrectionSources.getInstance(_isRover);
		// Defaults are created only where missing, so a configuration handed over by the base
		// class keeps its own name and modem parameters; a fresh modem parameter set also gets
		// protocol PROTOCOL_FH.
		if (_server==null)
		{
			_server=new ServerSettings(sources.generateConfigurationName("My FH radio"));
		}
		if (_server._fh==null)
		{
			_server._fh=new FHModemParameters();
			_server._protocol=ServerSettings.EProtocol.PROTOCOL_FH;
		}	
		if (_server._name==null)
		{
			_server._name=sources.generateConfigurationName("My FH Modem");
		}	
		// When _shouldRestoreControlsFromValues is set, the base class's restoreControlsFromValue
		// refills the controls; otherwise the name and modem settings are loaded from _server.
		if (!_shouldRestoreControlsFromValues)
		{
			EditText edit=(EditText)findViewById(R.id.editConfigurationName);
			setTextForEditText(edit, _server._name);
			setModemSettingsToControls();
		}	
		else
		{
			restoreControlsFromValue();
		}	
		// Cleared after use, so only the resume right after the flag is set restores, and later
		// resumes load from _server again.
		_shouldRestoreControlsFromValues=false;
	}	

	/**
	 * Replaces _server._fh with the parameters and info read for _modem. It then derives the
	 * correction type from the input mode of the port the rover radio is connected to: Bluetooth
	 * B, serial B, or the receiver's UHF port for any other choice. The input mode name is mapped
	 * to a position and back to a correction string.
	 */
	@Override
	public void readModemSettingsFromReceiverInBackground() 
	{
	    ReceiverModel rmData=ReceiverModel.getInstance();
	    FHModemParameters fh=rmData.getFHModemParameters(_modem);
	    rmData.getFHInfo(fh, _modem);
	    _server._fh=fh;
		String portName;
		ServerSettings.ERadioConnectedTo connectedTo=_server._rover_radio_connected_to;
		if (connectedTo==ServerSettings.ERadioConnectedTo.BLUETOOTH_B)
		{
			portName=rmData.getPortInputMode("dev/blt/b");
		}
		else if (connectedTo==ServerSettings.ERadioConnectedTo.SERIAL_B)
		{
			portName=rmData.getPortInputMode("dev/ser/b");
		}
		else
		{
			portName=rmData.getPortInputMode(rmData.UHF());
		}
		int correctionPosition=RTKBaseParameters.getCorrectionPosition(portName);
		_server._correction_type=RTKBaseParameters.getCorrectionString(correctionPosition);	    
	}
	
	/**
	 * Shows the coordinate system label and spinner only when the selected reference frame GUID
	 * reports isRTCM3; a position outside the values array hides them.
	 */
	public void refFrameChanged()
	{
		final Spinner spinnerReferenceFrame=(Spinner)findViewById(R.id.spinnerReferenceFrame);
		int position=spinnerReferenceFrame.getSelectedItemPosition();
		boolean rtcm3=false;
		String[] refFrameArray=getResources().getStringArray(R.array.reference_frame_values_array);
		if (position>=0 && position<refFrameArray.length)
		{
			CSGUID guid=new CSGUID(refFrameArray[position]);
			rtcm3=guid.isRTCM3();
		}	
		findViewById(R.id.textCoordinateSystem).setVisibility(rtcm3?View.VISIBLE:View.GONE);
		findViewById(R.id.spinnerCoordinateSystem).setVisibility(rtcm3?View.VISIBLE:View.GONE);
	}	
	
	/**
	 * Maps the Connected-to position to the rover radio connection and the modem letter. Position
	 * 0 gives Bluetooth B with 'd' on Triumph1 or Triumph1M receivers and 'b' otherwise. Positions
	 * 1 (serial B) and 2 (internal) both give 'd'. Any other position, including -1 for no
	 * selection, keeps the connection and sets 'b'.
	 */
	@Override
	public void saveConnectedTo()
	{
		Spinner spinnerConnectedTo=(Spinner)findViewById(R.id.spinnerConnectedTo);
		{
			ReceiverModel rmData=ReceiverModel.getInstance();
	    	char uhfChar=rmData.isTriumph1()||rmData.isTriumph1M()?'d':'b';
	    	int selection=spinnerConnectedTo.getSelectedItemPosition();
	    	if (selection==0)
	    	{
	    		_server._rover_radio_connected_to=ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
	    		_modem=uhfChar;
	    	}
	    	else if (selection==1)
	    	{
	    		_server._rover_radio_connected_to=ServerSettings.ERadioConnectedTo.SERIAL_B;
	    		_modem='d';
	    	}	
	    	else if (selection==2)
	    	{
	    		_server._rover_radio_connected_to=ServerSettings.ERadioConnectedTo.INTERNAL;
	    		_modem='d';
	    	}	
	    	else
	    	{
    			_modem='b';
	    	}	
		}	
	}	
	
	/**
	 * Fields are written into _server in order, so an early return on a bad number leaves the
	 * name, zone and power already updated.
	 */
	@Override
	public String saveModemSettings() 
	{	
		String err="";
		EditText edit=(EditText)findViewById(R.id.editConfigurationName);
		_server._name=edit.getText().toString();
		if (_server._name.length()==0)
		{
			err="Empty configuration name!";
		}	
		else
		{
			CorrectionSources sources=CorrectionSources.getInstance(_isRover);
			// A name equal to the new-FH-radio style name is replaced by a generated configuration
			// name.
			if (_server._name==null || _server._name.equals(sources.NEW_FH_RADIO_STYLENAME()))
			{
				_server._name=sources.generateConfigurationName("My FH Radio");
			}	
			_server._protocol=ServerSettings.EProtocol.PROTOCOL_FH;
			saveConnectedTo();
			Spinner spinnerZone=(Spinner)findViewById(R.id.spinnerZone);
			int zone=spinnerZone.getSelectedItemPosition();
			// Positions 0, 1 and 2 map to usa, aus and eu; any other position leaves the zone
			// string as it was.
			switch(zone)
			{
			case 0:
				_server._fh.zone="usa";
				break;
			case 1:
				_server._fh.zone="aus";
				break;
			case 2:
				_server._fh.zone="eu";
				break;
			}	
			final Spinner spinnerProtocol=(Spinner)findViewById(R.id.spinnerProtocol);
			String protocol="";
			// Only protocol position 0 sets a protocol: simrx for a rover and simtx otherwise.
			// Every other position stores an empty string.
			if (spinnerProtocol.getSelectedItemPosition()==0)
			{
				protocol=_isRover ? "simrx" : "simtx";
			}	
			
			final CheckBox checkScrambling=(CheckBox) findViewById(R.id.checkScrambling);
			final CheckBox checkFEC=(CheckBox) findViewById(R.id.checkFEC);
			boolean scrambling=checkScrambling.isChecked();
			boolean fec=checkFEC.isChecked();
			if (zone==0 || zone==1)
			{
		    	Spinner spinnerPower=(Spinner)findViewById(R.id.spinnerOutputPowerUSA);
		    	// The USA power spinner starts at 15, so position 3 stores power 18;
		    	// updateParametersDependsOnZone subtracts the same offset.
		    	int power=spinnerPower.getSelectedItemPosition()+15;
				_server._fh.usa_parameters.power=power;
				_server._fh.usa_parameters.protocol=protocol;
				edit=(EditText)findViewById(R.id.editFRule);
				try
				{
					// Zones 0 and 1 read the field as an integer frequency rule, so text such as
					// "12.5" fails and returns the error.
					int frule=Integer.parseInt(edit.getText().toString());
					_server._fh.usa_parameters.frule=frule;
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					return __("Wrong freq. rule!");
				}
				_server._fh.usa_parameters.scrambling=scrambling;
				_server._fh.usa_parameters.fec=fec;
			}
			else
			{
				edit=(EditText)findViewById(R.id.editFRule);
				try
				{
					// In the EU zone the same field holds MHz, stored in Hz for both transmit and
					// receive: 869.5 becomes 869500000.
					double frequency=Double.parseDouble(edit.getText().toString());
					_server._fh.eu_parameters.frequency_tx=_server._fh.eu_parameters.frequency_rx=(int)(frequency*1E6);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					return __("Wrong frequency!");
				}
		    	Spinner spinnerPower=(Spinner)findViewById(R.id.spinnerOutputPowerEU);
		    	// The EU power offset is 7, so position 0 stores power 7.
		    	int power=spinnerPower.getSelectedItemPosition()+7;
				_server._fh.eu_parameters.power=power;
				_server._fh.eu_parameters.protocol=protocol;
				_server._fh.eu_parameters.scrambling=scrambling;
				_server._fh.eu_parameters.fec=fec;
			}	
			// The chosen type must convert to a rover correction that is neither empty nor "cmd";
			// otherwise the error is returned and the type, period and frame are not saved.
			String correction_type=getCorrectionType();
			String correctionForRover=RTKBaseParameters.convertToCorrectionForRover(correction_type);
			if (correctionForRover.length()==0 || correctionForRover.equals("cmd"))
			{
				err="Wrong correction type!";
			}
			else
			{
				_server._correction_type=correction_type;
				{
			    	final Spinner spinnerCorrectionPeriod = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
			    	_server._correction_period=RTKSetupActivity.getCorrectionPeriodFromSpinner(spinnerCorrectionPeriod);
				}	
				{
					Spinner spinnerReferenceFrame=(Spinner)findViewById(R.id.spinnerReferenceFrame);
					
					// WGS 84 is kept when the reference frame position is outside the values
					// array.
					CSGUID refframe=new CSGUID("CSG_WGS_84");
					int position=spinnerReferenceFrame.getSelectedItemPosition();
					String[] refFrameArray=getResources().getStringArray(R.array.reference_frame_values_array);
					if (position>=0 && position<refFrameArray.length)
					{
						refframe=new CSGUID(refFrameArray[position]);
					}
					_server._refframe=refframe;
				}	
				return "";
			}	
		}
		return __(err);
	}

	/**
	 * The zone listener keeps _server._fh.zone and the zone-specific fields in step with later
	 * user choices; the zone stored in _server is applied directly below.
	 */
	@Override
	public void setModemSettingsToControls() 
	{
		TextView textModemInfo=(TextView)findViewById(R.id.textModemInfo);
		textModemInfo.setText(__("Model:")+_server._fh.info.model+"  "+
		__("Id:")+_server._fh.info.id+"  "+__("HW:")    +_server._fh.info.hw+"\n"+
		__("Firmware:")+_server._fh.info.fw+"    "+__("Bootloaderß:")+_server._fh.info.bl+"\n"+ 
		__("S/N:")+_server._fh.info.sn+"   "+    
		__("FCCID")+_server._fh.info.fccid+"   "+__("IC:")+_server._fh.info.ic);
		int zone=-1;
		final Spinner spinnerZone=(Spinner)findViewById(R.id.spinnerZone);
		spinnerZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				if (_server._fh!=null)
				{
				switch(position)
				{
				case 0:
					_server._fh.zone="usa";
					break;
				case 1:
					_server._fh.zone="aus";
					break;
				case 2:
					_server._fh.zone="eu";
					break;
				}	
				updateParametersDependsOnZone(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
			
		});		
		// A zone string other than usa, aus or eu leaves zone at -1.
		if(_server._fh.zone.equals("usa"))
		{
			zone=0;
		}	
		if(_server._fh.zone.equals("aus"))
		{
			zone=1;
		}	
		if(_server._fh.zone.equals("eu"))
		{
			zone=2;
		}
		spinnerZone.setSelection(zone);
		// With zone -1 the EU labels are shown, but neither value branch runs, so the protocol,
		// modulation and check boxes get their default values.
		updateParametersDependsOnZone(zone);
		
		// A null correction type becomes empty before setSpinnerCorrectionType uses it.
		if (_server._correction_type==null)
		{
			_server._correction_type="";
		}	
		setSpinnerCorrectionType(false);
		{
	    	final Spinner spinnerCorrectionPeriod = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
	    	RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCorrectionPeriod, _server._correction_period);
		}			
		{
			
			// The selection comes from the shared ConvertAndFormat frame, not from
			// _server._refframe. A null frame is replaced by an empty GUID and stored back, and a
			// GUID not found in the values array selects position 0.
			Spinner spinnerReferenceFrame=(Spinner)findViewById(R.id.spinnerReferenceFrame);
			ConvertAndFormat caf=ConvertAndFormat.getInstance();
			CSGUID refframe=caf.getReferenceFrame();
			if (refframe==null)
			{
				refframe=new CSGUID("");
				caf.setRefFrame(refframe, null);
			}	
			
			int currentRefFrame=0;
			String[] refFrameArray=getResources().getStringArray(R.array.reference_frame_values_array);
			int position=0;
			for (String frame:refFrameArray)
			{
				if (refframe.guid.equals(frame))
				{
					currentRefFrame=position;
					break;
				}	
				position++;
			}	
			spinnerReferenceFrame.setSelection(currentRefFrame);
		}
		refFrameChanged();
		
		{
			Button buttonMore=(Button)findViewById(R.id.buttonMore);
			// The summary shows the period and _server._refframe. For an RTCM3 frame it adds the
			// stored coordinate system, unless that is null or itself RTCM3, in which case it says
			// the system is read from the receiver.
			String moreText=__("Period")+":"+_server._correction_period+" "+__("Hz")+"\n"+
			__("Ref.Frame")+":"+_server._refframe;
			if (_server._refframe.isRTCM3())
			{	
				moreText+=" ("+__("CS")+":";
				if (!_server._rtcm3cs.isNull() && !_server._rtcm3cs.isRTCM3())
				{
					moreText+=_server._rtcm3cs.toString();			
				}	
				else
				{
					moreText+=__("read from receiver");
				}	
				moreText+=")";
			}
			buttonMore.setText(moreText);
		}	
		
	}
	
	/**
	 * Labels may be plain TextViews or TextInputLayouts, so the text goes to setText or to the
	 * hint; other views are left unchanged.
	 */
	public void setTextToView(View view, int textId)
	{
		if (view instanceof TextView)
		{
			((TextView)view).setText(textId);
		}
		else if (view instanceof TextInputLayout)
		{
			((TextInputLayout)view).setHint(getString(textId));
		}
	}	

	/**
	 * Zones 0 and 1 share the USA labels and parameters. Any other zone, including -1, gets the EU
	 * labels, but only zone 2 loads EU values.
	 */
	public void updateParametersDependsOnZone(int zone)
	{
		int zoneStringId=R.string.eu_zone_parameters;
		int frequencyStringId=R.string.frequency_hz;
		if (zone==0 || zone==1)
		{
			zoneStringId=R.string.usa_zone_parameters;
			frequencyStringId=R.string.f_rule;
		}	
		View zoneParameters=findViewById(R.id.textZoneParameters);
		View fruleParameters=findViewById(R.id.textFRule);
		setTextToView(zoneParameters, zoneStringId);
		setTextToView(fruleParameters, frequencyStringId);
		if (_server!=null && _server._fh!=null)
		{
			int protocol=-1;
			int modulation=-1;
			boolean scrambling=true;
			boolean fec=true;
			//eu
			if (zone==2)
			{
				((EditText)findViewById(R.id.editFRule)).setText(String.format(Locale.US,"%.6f", _server._fh.eu_parameters.frequency_tx/1E6));
		    	int power=_server._fh.eu_parameters.power-7;
		    	Spinner spinnerPower=(Spinner)findViewById(R.id.spinnerOutputPowerEU);
		    	spinnerPower.setVisibility(View.VISIBLE);
					    
		    	// A stored power outside the spinner's range leaves the selection unchanged; EU
		    	// power 7 maps to position 0.
		    	if (power>=0 && power<spinnerPower.getCount())
		    	{
				   spinnerPower.setSelection(power);
		    	}	
		    	((Spinner)findViewById(R.id.spinnerOutputPowerUSA)).setVisibility(View.GONE);
		    	// Only simtx or simrx marks protocol 0 and only gmsk selects modulation 0; any
		    	// other value leaves -1.
		    	if (_server._fh.eu_parameters.modulation.equals("simtx") || _server._fh.eu_parameters.modulation.equals("simrx"))
		    	{
		    		protocol=0;
		    	}	
		    	if (_server._fh.eu_parameters.modulation.equals("gmsk"))
		    	{
		    		modulation=0;
		    	}	
		    	scrambling=_server._fh.eu_parameters.scrambling;
		    	fec=_server._fh.eu_parameters.fec;
			}
			else
			if (zone==0 || zone==1)
			{
					((EditText)findViewById(R.id.editFRule)).setText(""+_server._fh.usa_parameters.frule);
			    	// USA power 15 maps to position 0, matching the +15 in saveModemSettings.
			    	int power=_server._fh.usa_parameters.power-15;
			    	Spinner spinnerPower=(Spinner)findViewById(R.id.spinnerOutputPowerUSA);
			    	spinnerPower.setVisibility(View.VISIBLE);
					    
			    	if (power>=0 && power<spinnerPower.getCount())
			    	{
					   spinnerPower.setSelection(power);
			    	}	
			    	((Spinner)findViewById(R.id.spinnerOutputPowerEU)).setVisibility(View.GONE);
			    	if (_server._fh.usa_parameters.modulation.equals("simtx") || _server._fh.usa_parameters.modulation.equals("simrx"))
			    	{
			    		protocol=0;
			    	}	
			    	if (_server._fh.usa_parameters.modulation.equals("gmsk"))
			    	{
			    		modulation=0;
			    	}	
			    	scrambling=_server._fh.usa_parameters.scrambling;
			    	fec=_server._fh.usa_parameters.fec;
			}
					
			
			
			// the protocol spinner always ends up on its first item
			protocol=protocol==0 ? protocol : 0;
			((Spinner)findViewById(R.id.spinnerProtocol)).setSelection(protocol);
			((Spinner)findViewById(R.id.spinnerModulation)).setSelection(modulation);
			((CheckBox)findViewById(R.id.checkScrambling)).setChecked(scrambling);
			((CheckBox)findViewById(R.id.checkFEC)).setChecked(fec);
		}	
	}	

}
