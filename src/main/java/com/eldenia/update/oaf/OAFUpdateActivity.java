/*
 * Shows and updates a GNSS receiver's option (OAF) list. Updates can come from a local .jpo/.opt
 * file or from the updater that checks online, and the list can be saved as a text report. Updates
 * run on worker threads. Those threads report back through the OAFUpdaterDelegate callbacks, which
 * post UI changes to _handler. A successful file load then clears the receiver NVRAM, reconnects
 * and reports the outcome in a dialog. Closing that dialog calls updateOAFInfo, which rebuilds
 * _options and the ListView. The _isInProgressMessage field ties the progress dialog to the
 * lifecycle: onPause hides the dialog, and onResume shows it again while the field is non-empty.
 */
package com.eldenia.update.oaf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.CleanNVRAMTimeListener;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.OAFItem;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.update.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OAFUpdateActivity extends JavadActivity 
		implements OAFUpdaterDelegate, DialogInterface.OnCancelListener   {

	/**
	 * Message for the running update, or empty when idle. A non-empty value makes onResume show
	 * the progress dialog again instead of refreshing the option list.
	 */
	public String _isInProgressMessage="";

	
	/**
	 * Called from the update flow before the NVRAM clear. The message change is posted to the
	 * handler so it runs on the UI thread.
	 */
	@Override
	public void beforeCleanNVRAM(){
		 if(_handler!=null) {
				_handler.post(new Runnable(){			
					@Override
					public void run() {
						if(_progressDialog!=null) {
							String out=__("Installed")+"\n"+__("CleanNVRAM...");
							_progressDialog.setMessage(out);
						}
					}
				});
		 }		
	}
	
	/**
	 * Created in onCreate and set to null in closeActivity, so callbacks that arrive after closing
	 * post nothing.
	 */
	public Handler _handler;
	/**
	 * OAFItem rows in display order, built by updateOAFInfo. It stays null until the first
	 * refresh, and a null value blocks the report menu action.
	 */
	public ArrayList _options;

	@Override
	public void closeActivity(){
		// The INI written here is read back by onResume, which defaults to true when the key is
		// absent.
		super.closeActivity();
		hideProgressDialog();
		_isInProgressMessage="";
	
		boolean checkAtConnection=((CheckBox)findViewById(R.id.checkboxAtConnection)).isChecked();
		
		TextFile.saveTextFile(OAFUpdater.getOafSettingsFile(), 
    			"[OAF]\n"+
    			"CheckAtConnection="+(checkAtConnection?"yes":"no")+"\n\n"
    			);
		
		_handler=null;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_update_oaf);
		
		Button buttonFromFile=(Button)findViewById(R.id.buttonUpdateFromFile);
		Button buttonFromInternet=(Button)findViewById(R.id.buttonUpdateFromInternet);
		
		buttonFromFile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {                             
            	startFromFile2();
          }});

		buttonFromInternet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {                             
            	startFromInternet();
          }});

		_handler=new Handler();
	}
	
	/**
	 * Non-null only while a dialog is shown; showProgressDialog and hideProgressDialog keep that
	 * rule.
	 */
	public ProgressDialog _progressDialog;
	
	@Override
	public void onPause() {
		//to prevent leaking
		super.onPause();		
		hideProgressDialog();
	}

	/**
	 * Set by the Cancel button or by a back-press cancel, and reset to false each time a new
	 * dialog is created.
	 */
	public boolean _isCanceled;
	public void showProgressDialog(String msg){
		// Only one dialog at a time: if one is already showing, the call leaves it and its message
		// unchanged.
		if(this._progressDialog==null){
			_isCanceled=false;
			ProgressDialog pd=new ProgressDialog(this);
			pd.setTitle(__("Please Wait!!"));
			pd.setMessage(msg);
			pd.setCancelable(true);
			pd.setOnCancelListener(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
			  new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			      _isCanceled = true;
			    }
			  });
			_progressDialog=pd;
			pd.show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	    _isCanceled = true;
	  }

	public void hideProgressDialog(){
		if(this._progressDialog!=null){
			this._progressDialog.dismiss();
			this._progressDialog=null;
		}
	}


	/**
	 * Request code for the file picker; the report save dialog uses 25.
	 */
	public final int REQUEST_LOAD = 20;


	/**
	 * The backing array holds only nulls. Its length sets the row count, with row 0 as the header
	 * and row n showing _options[n-1]. When _options is null the list has zero rows.
	 */
	public class OAFListAdapter extends ArrayAdapter {
		public Context context;

		@SuppressWarnings("unchecked")
		public OAFListAdapter(Context context) {
			// one row per option plus the header row
			super(context, R.layout.list_oaf,
					new String[_options!=null?_options.size()+1:0]);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();	// activity in which this list is inserted
			View row;
			OAFItem oaf=null;
			
			// Shifts the position down by one to skip the header row, so list position 1 maps to
			// _options index 0.
			if(position>0){
				
				position--;
				
				if(_options!=null && position<_options.size()){
					oaf=(OAFItem)_options.get(position);
				}
				
				row = inflater.inflate(R.layout.list_oaf, parent, false);			
				
				TextView tv;
				tv = (TextView) row.findViewById(R.id.textName);
				String tmp=oaf.description+" ("+oaf.title+")";		
				if(tmp.length()<40){
					tmp+=" ";
				}
				tv.setText(tmp);
				
				tv = (TextView) row.findViewById(R.id.textCur);
				tmp=""+oaf.cur;		
				if(tmp.length()<3){
					tmp+=" ";
				}
				tv.setText(tmp);
			
				tv = (TextView) row.findViewById(R.id.textPurchase);
				tmp=""+oaf.purchased;		
				if(tmp.length()<3){
					tmp+=" ";
				}
				tv.setText(tmp);
			
				tv = (TextView) row.findViewById(R.id.textLeased);
				tmp=""+oaf.leased;		
				if(tmp.length()<3){
					tmp+=" ";
				}
				tv.setText(tmp);
			
				tv = (TextView) row.findViewById(R.id.textDate);
				// The date is zero-padded to six digits, so 50324 shows as 050324.
				tv.setText(String.format("%06d",oaf.date));
				
				
				
				// AUTH rows are tinted green when bit 0x80 of the current value is set and red
				// otherwise. For example, cur=0x81 gives green and cur=0x01 gives red.
				if(oaf.title.equals("AUTH")){
					int color = (oaf.cur&0x80)!=0?0xFF00FF00:0xFFFF0000;
	
					tv = (TextView) row.findViewById(R.id.textName);
					tv.setTextColor(color);
	
					tv = (TextView) row.findViewById(R.id.textCur);
					tv.setTextColor(color);
					
					tv = (TextView) row.findViewById(R.id.textPurchase);
					tv.setTextColor(color);
					
					tv = (TextView) row.findViewById(R.id.textLeased);
					tv.setTextColor(color);
					
					tv = (TextView) row.findViewById(R.id.textDate);
					tv.setTextColor(color);
				}
				
				// _MEM values are replaced with sizes from mem2txt, overriding the raw numbers set
				// above.
				if(oaf.title.equals("_MEM")){
					String str1,str2,str3;
					str1=mem2txt(oaf.cur);
					str2=mem2txt(oaf.purchased);
					str3=mem2txt(oaf.leased);
		
					tv = (TextView) row.findViewById(R.id.textCur);
					tv.setText(str1);
			
					tv = (TextView) row.findViewById(R.id.textPurchase);
					tv.setText(str2);
			
					tv = (TextView) row.findViewById(R.id.textLeased);
					tv.setText(str3);
				}
				
				
			}else{
				row = inflater.inflate(R.layout.list_oaf_header, parent, false);			
				TextView tv=(TextView) row.findViewById(R.id.textName);
				String tmp=tv.getText().toString();
				// The header name is padded with spaces to 40 characters.
				while(tmp.length()<40)
					tmp+=" ";
				tv.setText(tmp);
			}
			
			return row;
		}
	}

	/**
	 * Converts an option code into a megabyte count, then formats that count as bytes. Codes up to
	 * 128 are used as-is. Codes 129–248 step by 16 above 128, so 200 gives 128+72*16=1280 MB.
	 * Codes 249–511 step by 1024 above 2048, so 300 gives 2048+52*1024=55296 MB. Codes above 511
	 * are used as-is.
	 */
	public String mem2txt(int mem_){
		long mem=mem_;
		if(mem_>128){
			if(mem_<=248){
				mem=128+(mem_-128)*16;
			}else if(mem_<=511){
				mem=2*1024+1024*(mem_-248);
			}
		}
		
		return FileTimeAndSizeConversion.formatSizeString(1024*1024*mem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.oaf_update);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId()==R.id.action_save_oaf_report){
			ReceiverModel model = ReceiverModel.getInstance();
			String id=model.getReceiverId();
			// The report needs a live connection, a non-empty receiver id and an option list that
			// has already loaded.
			if(!model.isWorking() || id==null || id.length()==0 || _options==null){
				showToastLong(__("Can't connect to receiver!"));
				return true;
			}
			Intent intent = new Intent(this,FileChooserActivity.class);
			ArrayList<String> ext=new ArrayList<String>();
			ext.add(".txt");
			intent.putStringArrayListExtra("EXTENSIONS", ext);
			intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
			intent.putExtra("SaveDialog",true);
			// Suggested file name built from the receiver id; the picker result returns under
			// request code 25.
			intent.putExtra("PreferredFileName", "OAFReport_"+id);
			startActivityForResult(intent, 25);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	public final void startFromFile2(){
		ArrayList<String> extensions=new ArrayList<String>();
		extensions.add(".jpo");
		extensions.add(".opt");
		// Only .jpo and .opt files can be picked. The result comes back in onActivityResult with
		// REQUEST_LOAD.
		JavadFileSelector.showFileDialog(this, null, extensions, REQUEST_LOAD);
	}
	
	@Override
	public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_LOAD starts the file install. Request 25 writes the report to the chosen path. A
		// cancel on any other request is only logged.
		if(requestCode==REQUEST_LOAD&&resultCode==RESULT_OK&& data!=null){
			continueFromFile(JavadFileSelector.getSelectedFile(this, data));
		}else
		if(requestCode==25){
			if(resultCode==RESULT_OK&& data!=null){
				String out = data.getStringExtra("FILE_SELECTED");
				if(out==null || out.length()==0){
					showToastLong(__("No file selected!"));
				}else{
					saveReceiverSettingsToFile(new File(out));
				}
			}
		}else
		if(resultCode==RESULT_CANCELED){
			Log.d("SelectFile","file not selected");
		}
	}
	
	public String _error="";
	public boolean _loadResult=true;	

	/**
	 * Called from the updater thread once its check completes. The result and error are kept in
	 * fields because the posted Runnable reads them later on the UI thread.
	 */
	@Override
	public void checkOAFResult(boolean result, String error) {
		_loadResult=result;
		_error=error;
		if(_handler!=null)
		  _handler.post(new Runnable(){
			@Override
			public void run() {
				if(_progressDialog!=null) {
					_progressDialog.setMessage(_loadResult?
							__("OAF downloaded.")+"\n"+__("Installing..."):
								_error);
				}
			}
		});
	}
	
	/**
	 * Last callback of both update paths. It clears the in-progress state, so onResume goes back
	 * to refreshing the list, and replaces the spinner with a result dialog.
	 */
	@Override
	public void loadOAFResult(boolean result, String error) {
		_loadResult=result;
		_error=error;
		if(_handler!=null)
		  _handler.post(new Runnable(){			
			@Override
			public void run() {
				_isInProgressMessage="";
				hideProgressDialog();
		    	int icon = _loadResult? android.R.drawable.ic_dialog_info: android.R.drawable.ic_dialog_alert;
		    	String title = __("OAF Update");
		    	String message = _loadResult? 
		    			__("OAF Successfully Updated.") + "\n" + _error +"\n"+__("Receiver was cleared so it may need to be reconfigured"):
		 					__("OAF Update Error")+"\n" + _error;
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(OAFUpdateActivity.this);
	    		builder.setIcon(icon);
	    		builder.setTitle(title);
	    		builder.setMessage(message);
		    	builder.setNegativeButton(__("Close"), 
	    				new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dlgInterface, int i) {
		    			// Refreshes the option table only after the user closes the dialog, so the
		    			// list shows the receiver's state after reconnecting.
		    			updateOAFInfo();
	    			}
	    		});
	    		builder.show();
			}
		});
	}

	/**
	 * Runs the file install on a new thread, then reports through loadOAFResult. Each path through
	 * the thread ends in exactly one loadOAFResult call.
	 */
	public void continueFromFile(final File _f){
		_isInProgressMessage=__("Loading OAF...");
		showProgressDialog(_isInProgressMessage);
		(new Thread(new Runnable(){
			@Override
			public void run() {		

				String error="";
				TextFile tf = new TextFile();
				tf.readTextFile(_f);
				String[] data;
				
				String text=tf.getString();
				
				// .opt files skip the hash check; any other extension must carry a matching
				// <oaf>/<hash> pair.
				boolean result=_f.getAbsolutePath().toLowerCase(Locale.US).endsWith(".opt");
				if(!result)
					result=checkOAFFileHash(text);
				if(!result){
					runOnUiThread( new Runnable() {
						@Override
						public void run() {
							showToastLong(__("The file is corrupted or not a correct option OAF file!"));
						}
					});
					loadOAFResult(false, __("The file is corrupted or not a correct option OAF file!"));
					return;
				}

				// Removes carriage returns and splits on newlines. Only non-empty lines that start
				// with '%' go to the receiver; all other lines are dropped.
				data=text.replace("\r", "").split("\\\n");
				ArrayList<String>lines=new ArrayList<>();
				for(String s:data){
					if(s.length()>0){
						if(s.charAt(0)=='%')
							lines.add(s);
					}
				}

				ReceiverModel model=ReceiverModel.getInstance();
				error=model.setOAFs(lines.toArray(new String[0]));
				// setOAFs counts as a success unless the returned text contains "wrong receiver
				// id".
				result=(error==null ||
						 error.length()==0 ||
						 error.indexOf("wrong receiver id")==-1);
				if(result){
					CleanNVRAMTimeListener listener = new CleanNVRAMTimeListener(){
						@Override
						public boolean waitingTime(long time) {
							return true;
						}};
					// The listener returns true for every wait time it is given. The thread then
					// sleeps 11 seconds before reconnecting. An interrupt cuts the sleep short,
					// and the reconnect still runs.
					model.clearNVRAM(listener);
					try {
						Thread.sleep(11000);
					} catch (InterruptedException e) {}
					model.reconnect(null);
				}
				loadOAFResult(result, error);
			}
			})).start();		
	}
	
	/**
	 * Computes the SHA-1 of the text between <oaf> and </oaf> with AeSimpleSHA1 and compares it
	 * with the text inside <hash>. A missing or empty tag, or a hashing exception, gives false.
	 */
	public boolean checkOAFFileHash(String text){
		String body=extractFromXML(text,"oaf");
		String oldHash=extractFromXML(text,"hash");

		if(body.length()<=0 || oldHash.length()<=0)
			return false;
		String newHash="";
		try {
			newHash=AeSimpleSHA1.SHA1(body);
			return oldHash.equals(newHash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the text between the first <key> and the first </key>. It returns an empty string if
	 * either tag is missing or the close tag does not come after a non-empty body. For example,
	 * "<hash>ab</hash>" gives "ab" and "<hash></hash>" gives "".
	 */
	public String extractFromXML(String text, String key){
		String start="<"+key+">";
		int i=text.indexOf(start);
		String body="";
		if(i==-1)
			return body;
		int i2=text.indexOf("</"+key+">");
		if(i2==-1 || i2<=i+start.length())
			return body;
		body=text.substring(i+start.length(),i2);
		return body;
	}

	
	public void startFromInternet(){
		_isInProgressMessage=__("Checking OAF...");
		showProgressDialog(_isInProgressMessage);
		(new Thread(new Runnable(){
			@Override
			public void run() {		
				// The activity is passed as the delegate, so checkOAFResult, beforeCleanNVRAM and
				// loadOAFResult report progress back here.
				OAFUpdater oafu=new OAFUpdater(OAFUpdateActivity.this, OAFUpdateActivity.this);
				oafu.loadAndUpdateOAF(OAFUpdateActivity.this);
			}}
		)).start();		
	}
	
	/**
	 * Pairs of display name and four-character option title. updateOAFInfo reads the pairs in
	 * order, so this order sets the row order in the list.
	 */
	public String _oafids[]={
			"Authorization", 			"AUTH",
			"GPS",						"_GPS",
			"GLONASS",					"_GLO",
			"L1",						"_L1_",
			"L2",						"_L2_",
			"Position update rate(Hz)",	"_POS",
			"Raw data update rate(Hz)",	"_RAW",
			"Memory (Mb)",				"_MEM",
			"Common Tracking",			"COOP",
			"1-PPS Timing Signal",		"_PPS",
			"Event Markers",			"EVNT",
			"In-Band Int. Rejection",	"_AJM",
			"Multipath Reduction", 		"_MPR",
			"Frequency Input",			"_FRI",
			"Freq. Lock and Output",	"_FRO",
			"Serial Port A(Kbps)",		"RS_A",
			"Serial Port B(Kbps)",		"RS_B",
			"Serial Port C(Kbps)",		"RS_C",
			"Serial Port D(Kbps)",		"RS_D",
			"Infrared Port",			"INFR",
			"Parallel Port",			"_PAR",
			"GSM", 						"_GSM",
			"UHF", 	 					"_UHF",
			"RAIM", 					"RAIM",
			"Datums support", 			"_DTM",
			"Magnetic azimuth",			"MAGN",
			"Geoid height", 			"_GEO",
			"Way Point Navigation",		"_WPT",
			"WAAS", 					"WAAS",
			"OMNISTAR", 				"OMNI",
			"DGPS mode",				"CDIF",
			"RTK mode (Hz)",			"PDIF",
			"RTCM Output",				"RTMO",
			"RTCM Input",				"RTMI",
			"CMR Output",				"CMRO",
			"CMR Input",				"CMRI",
			"Reserved",					"_LIM",
			"Carrier Phase",			"_CPH",
			"Ethernet Port",			"ETHR",
			"USB Port",					"_USB",
			"Heading/Attitude Determination",	"OCTO",
			"JPS Output", 				"JPSO",
			"JPS Input", 				"JPSI",
			"TCP Connections", 			"_TCP",
			"FTP Connections", 			"_FTP",
			"Bluetooth", 				"_BLT",
			"RTK distance [x100m (511-unlimited)]",	"DIST",
			"Corrections inputs",		"CORI",
			"Latitude 1",				"LAT1", 
			"Longitude 1",				"LON1", 
			"Latitude 2",				"LAT2", 
			"Longitude 2",				"LON2", 
			"Lat_Lon checksum 1",		"L_CS", 
			"Latitude 3",				"LAT3", 
			"Longitude 3",				"LON3", 
			"Latitude 4",				"LAT4", 
			"Longitude 4",				"LON4",  
			"Lat_Lon checksum 2",		"LCS2",
			"RTCM3 Input",				"RM3I",
			"RTCM3 Output",				"RM3O",
			"CAN Ports",				"_CAN",
			"PPP",						"_PPP",	
			"TCCL",						"TCCL",
			"IRIG Ports",				"IRIG",
			"UDPO",						"UDPO",
			"Inertial Measurment Unit",	"_IMU",
			"L2C",						"_L2C",
			"L5",						"_L5_",
			"Galileo",					"_GAL",
			"Wireless Fidelity",		"WIFI",
			"Receiver Type",			"RCVT",
			"GLONASS Calibrator",		"GCLB",
			"CANopen Interface",		"COPN",
			"Port Type",				"PRTT",
			"PTP IEEE 1588",			"_PTP",
			"TCP Output",				"TCPO",
			"TLS/SSL Encryption",		"_TLS",
			"QZSS",						"QZSS",	
			"L1C",						"_L1C",
			"BeiDou System",			"COMP",
			"GBAS Input",				"GBAI",
			"GBAS Output",				"GBAO",
			"Spectrum",					"SPEC",
			"E5B Band",					"_E5B",
			"HTTP Server",				"HTTP",
			"E6 Band",					"_E6_",
			"IRNSS",					"IRNS",
			"Devices",					"DEVS",
			"Ext.Devices",				"EDEV",
			"Spoofing Detection",		"_SPF",
			"Generation",				"_GEN",
			"Trust",					"TRST",	
			"RTPK",						"RTPK",	
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Restores the CheckAtConnection checkbox from the settings file written by closeActivity.
		// It defaults to checked when the file or key is missing.
		File file=OAFUpdater.getOafSettingsFile();
    	IniFile iniFile = new IniFile();
    	iniFile.readIniFile(file);
    	boolean checkAtConnection = iniFile.extractIniValueBool("OAF","CheckAtConnection",true);

		((CheckBox)findViewById(R.id.checkboxAtConnection)).setChecked(checkAtConnection);
		
		// While an update is running, onResume only shows the dialog that onPause hid. It skips
		// the refresh because the receiver may be reconnecting.
		if(_isInProgressMessage!=null && _isInProgressMessage.length()>0){
			showProgressDialog(_isInProgressMessage);
			return;
		}

		updateOAFInfo();
	}

	/**
	 * Writes a UTF-8 text report of receiver identity, last position and the option table. Any
	 * existing file at the path is deleted first. Returns true on every path; a write failure
	 * shows only as a toast.
	 */
	public boolean saveReceiverSettingsToFile(File file){
		if(file.exists()){
			file.delete();
		}

		ReceiverModel model = ReceiverModel.getInstance();
		ReceiverInfo receiver = model.getReceiverInfo();
		GPSEpoch epoch=model.getEpoch();

		Coordinate position = epoch!=null? epoch.getCoordinate():null;
		// The datum is printed as WGS84 when the coordinate uses the WGS84 id, otherwise as its
		// guid. Latitude, longitude and height follow. The field is empty when there is no epoch
		// or coordinate.
		String pos = position!=null? 
				 	  ((position.csid.equals(Coordinate.WGS84GUID())?"WGS84":position.csid.guid)+
					  " "+ CoordinateFormat.latitudeToString(position.lat(), new LatLonFormat())+", "+
					  CoordinateFormat.longitudeToString(position.lon(), new LatLonFormat())+", "+
					  CoordinateFormat.lengthToString(position.alt())):"";

		try {
			OutputStreamWriter sw=new OutputStreamWriter(FileFunctions.newFileOutputStream(file),"UTF8");

			String appVersionInfo = getAppVersionInfo();
			sw.write(" -- Report is generated with Example Field Suite "+appVersionInfo+"---\n");
			sw.write("Name:\t\t"+receiver.Model+"-"+receiver.SN+"\n");
			sw.write("Id:\t\t"+receiver.Id+"\n");
			sw.write("Vendor:\t\tEXAMPLECORP\n");
			sw.write("Firmware:\t"+receiver.FW.trim()+"\n");
			sw.write("Board:\t\t"+receiver.Board+"\n");
			sw.write("Model:\t\t"+receiver.Model+"\n");
			sw.write("UpTime:\t\t\n");
			sw.write("Memory:\t\t / \n");
			sw.write("Position:\t"+pos+"\n");
			sw.write("\n");
			sw.write("Connections:\n");
			sw.write("dev/blt/a:\n");
			sw.write("\n");
			sw.write(" -- options informations \n");      
			sw.write("Option\t\t\t\t\t\tCurr\tPurch\tLeased\tDate\n");
			String optionName;
			if(_options!=null){
				for (Object aOptions : _options) {
					OAFItem oafItem = (OAFItem) aOptions;
					optionName = oafItem.description + " (" + oafItem.title + ")";
					// Option names are padded to 40 characters so the tab-separated columns line
					// up under the header row.
					while (optionName.length() < 40)
						optionName += " ";
					sw.write(optionName + "\t" + oafItem.cur + "\t" + oafItem.purchased + "\t" + oafItem.leased + "\t" + oafItem.date + "\n");
				}
			}
			sw.close();
		} catch (IOException e) {
			showToastLong(e.getLocalizedMessage());
		}

		return true;
	}

	
	public String getAppVersionInfo() {
		String versionInfo = "";
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Fills the localized version template with versionName and two empty strings. Returns
			// an empty string if the package lookup fails.
			versionInfo += String.format(__("Version:%1$s%2$s %3$s"),
					pInfo.versionName, "", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	public void updateOAFInfo(){
		String ret="";

		ReceiverModel model = ReceiverModel.getInstance();
		ReceiverInfo receiverInfo = model.getReceiverInfo();
		if(receiverInfo != null) {
			ret = receiverInfo.Model + " " + receiverInfo.SN + "\n";
		}

		int exp;
		String out="";

		// Runs the OAF check on the model, then reads the days until expiry and the expiry date. A
		// day count of 100000 is shown as permanent options.
		model.checkOAF();
		exp=model.getOafExperationDays();
		int d=model.getOafExperationDate();
		if(exp!=100000){
			// The date integer is read as DDMMYY. For example, 150324 gives day 15, month 3 (index
			// 2 for Calendar) and year 2024.
			int yy=2000+(d%100);
			int mm=((d/100)%100-1);
			int dd=(d/10000)%100;    		    		
			Calendar calendar = Calendar.getInstance();
			calendar.set(yy,mm,dd);
			Date dt = calendar.getTime(); 
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()); 
			String dstr=sdf.format(dt);	    							
			// A negative day count means the options have already expired. It is negated so the
			// message can say how many days ago.
			int d2=-exp;
			out+= exp>0? 
					String.format(__("Receiver Options Expires on %1$s.\n(After %2$d days)"),dstr,exp):
						String.format(__("Receiver Options have Expired on %1$s.\n(%2$d days ago)"),dstr,d2);    		
		}else{
			out=__("Options are permanent");
		}

		final ArrayList<OAFItem> definedOAFList = model.getOAFs();

		_options = new ArrayList<>();
		// Each table title takes the first matching receiver option, gives it the table
		// description and removes it from the list returned by getOAFs. Options without a table
		// entry, and duplicate titles, stay in that list.
		for(int i = 0; i < _oafids.length; i += 2) {
			String description = _oafids[i];
			String title = _oafids[i + 1];
			for(int j = 0; j < definedOAFList.size(); j++) {
				OAFItem oaf = definedOAFList.get(j);
				if(oaf.title.equals(title)) {
					oaf.description = description;
					_options.add(oaf);
					definedOAFList.remove(j);
					break;
				}
			}
		}

		// Leftover options go at the end in receiver order, keeping their existing description.
		for(OAFItem uncategorizedOAF : definedOAFList) {
			_options.add(uncategorizedOAF);
		}

		ret+=out;

		TextView tv = (TextView) findViewById(R.id.textOafInfo);
		tv.setText(ret);

		ListView lv=(ListView)findViewById(R.id.listView1);
		// A new adapter is created on each refresh because its row count is fixed from
		// _options.size() when it is built.
		lv.setAdapter(new OAFListAdapter(OAFUpdateActivity.this));
		ViewGroup.LayoutParams params=lv.getLayoutParams();
		// Multiplies the list's layout width by 2.5, truncated to an int, each time the list is
		// refreshed.
		params.width*=2.5;
		lv.setLayoutParams(params);
		lv.requestLayout();
	}
}
