/*
 * Configures a connected GNSS receiver as an RTK rover, and starts or stops its correction stream
 * from the selected correction source. startRTKRover shows a progress dialog, creates a Handler
 * for the caller's thread and runs the slow receiver dialogue on a worker thread. That worker
 * calls refFrameChanged, then saveRTKSettingsThread or startNtripInControllerIfNeed, and posts
 * numbered messages back that drive the dialog, the error alerts and the follow-up steps. The
 * worker and the UI share the instance fields for the dialog, the cancel flag, the chosen
 * correction port and the last result. Smaller helpers switch corrections on or off, stop RTK,
 * copy receiver command scripts from assets and store coordinate systems read from the receiver.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.CorrectionSourceData.CorrectionSource;
import com.eldenia.communication.JPPPStatistics;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.JPPPError;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.cs.CSGUID;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.ReceiverCSExtractor;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EInternetConnectedTo;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.branches.JMTBranches;

import java.io.File;

/**
 * One instance belongs to one activity. Its public fields are written by the worker thread started
 * in startRTKRover and read by the Handler and dialog callbacks, so the cancel flag and the dialog
 * reference link the two sides.
 */
public class RTKRoverSetup {
	public JavadActivity _activity;
	/**
	 * Receives the follow-up setupSurvey call when the worker reports a successful start (message
	 * 4). When it is null, or the JMTBranches check returns true, the progress dialog is just
	 * closed instead.
	 */
	public ReadCSFromReceiverInterface _readCSImplementation;
	/**
	 * Null whenever no dialog is open. showUpdateProgress creates it lazily and
	 * closeProgressDialog dismisses and clears it, so the next showUpdateProgress after a close
	 * builds a fresh dialog.
	 */
	public ProgressDialog _progressDialog=null;
	public RTKRoverSetup(JavadActivity activity, ReadCSFromReceiverInterface rcsfri)
	{
		_activity=activity;
		_readCSImplementation=rcsfri;
	}
	
	/**
	 * Translates a text through the activity when one is attached. Without an activity the text
	 * comes back unchanged, so the methods below can still build messages with a null activity.
	 */
	public String __(String s)
	{
		if(_activity==null)
		{
			return s;
		}
		else
		{
			return _activity.__(s);
		}
	}
	
	/**
	 * Refreshes the receiver command scripts on storage from the app's "receiversetups" assets
	 * folder; getCommandsForBetterReceiverSetup later reads them from that same folder. Returns
	 * without copying when the target folder cannot be obtained.
	 */
	public static void checkAndStartReceiverSetups(Context ctx)
	{
		File dir=FileFunctions.getBetterSettingsForReceiverFolder();
		if (dir==null)
		{
			return;
		}
	        
    	String fileNames[]=FileFunctions.enumerateFilesInAsset(ctx, "receiversetups");
    	for(String fileName:fileNames)
    	{
    		File fileOut=new File(dir,fileName);
    		
    		// Any existing copy is deleted first, so the asset version replaces it rather than an
    		// older or edited copy being kept.
    		if (fileOut.exists())
    		{ 
    			FileFunctions.deleteFile(fileOut);
    		}
    		FileFunctions.copyFileFromAssets(ctx,"receiversetups/"+fileName, fileOut);
    	}
	}
	
	/**
	 * Set by the worker from the selected source's protocol before configuring. The error dialog
	 * reads it to choose between the JPPP and RTK title and retry-button strings.
	 */
	public boolean _isJPPP=false;

	/**
	 * Last correction port picked by saveRTKSettingsThread: "dev/tcpcl/a" or "cur/term" for
	 * internet sources, "dev/blt/b" or "dev/ser/b" for attached radios. It keeps its previous
	 * value until that method reaches the port selection.
	 */
	public String _correctionPort;
	
	/**
	 * Stores the coordinate system the receiver currently reports as a user favorite. When the
	 * selected correction source uses an RTCM3 reference frame, it also attaches the system as
	 * that frame's RTCM3 CS. The worker's message 5 calls it with true, and then the new system
	 * also becomes the working one through setCWS.
	 */
	public void buttonCSClicked(boolean isRadioButton)
	{
		ReceiverModel receiver=ReceiverModel.getInstance();
		String ccsin_extract= receiver.getCoordinateSystemInfo();
		String csname=ReceiverCSExtractor.extractCSName(ccsin_extract);
		
		// The stored name carries the " [VRS]" suffix exactly once. "Local" becomes "Local [VRS]"
		// and "Local [VRS]" is kept as is, so repeated reads of the same system target the same
		// favorite file.
		if (csname.endsWith("[VRS]")==false)
		{
			csname+=" [VRS]";
		}
		
	 	String jcs=CSRepository.getInstance().createJCSFromReceiver(ccsin_extract);
		
		// When the receiver text cannot be turned into a JCS definition, nothing is written and
		// neither the reference frame nor the working CS changes.
		if (jcs==null)
		{
			return;
		}
		
		// The file name is the suffixed name plus ".jcs", e.g. "Local [VRS].jcs". The CSGUID built
		// below uses the same suffixed name, so it refers to this favorite.
		File file=new File(FileFunctions.getCSFavoritesFolder(),csname+".jcs");
		
		TextFile.saveTextFile(file, jcs);
		
		CSFavorites.getInstance().setUserCSFromFile(file);
		
		CSGUID id=new CSGUID(csname);
		
		ConvertAndFormat cwsManager = ConvertAndFormat.getInstance();
		SurveySettings sp = SurveySettings.getInstance();
		ServerSettings settings=CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if (settings!=null)
		{
			if (settings._refframe!=null && settings._refframe.isRTCM3())
			{
				// The new CS replaces the source's RTCM3 CS only when none is set, when it is a
				// null id, or when it is itself an RTCM3 id. A source that names a specific other
				// CS keeps it and gets no toast.
				if (settings._rtcm3cs==null || settings._rtcm3cs.isNull() || settings._rtcm3cs.isRTCM3())
				{
					cwsManager.setRefFrame(settings._refframe, id);
					sp.updateReferenceFrameAndNadtoWGS();
					
					JavadActivity activity = JavadActivity.getActiveContext();
			        if (activity!=null)
			        {
			        	String msg = String.format(__("CS %1$s is set as RTCM3 CS for correction source %2$s"), csname, settings._name);
			        	
			        	activity.showToastLong(msg);
			        }
				}
			}
		}
		
		// With false, only the favorite and the reference frame change; with true, the working
		// coordinate system and the job's CS follow as well.
		if (isRadioButton)
		{
			cwsManager.setCWS(id);
			setCWS(id);
		}
	}
	
	
	/**
	 * Dismisses and forgets the progress dialog, and does nothing when none is open. A
	 * RuntimeException from dismiss is printed and ignored, and the field is still cleared, so a
	 * later showUpdateProgress starts with a new dialog.
	 */
	public void closeProgressDialog()
	{
		if (_progressDialog!=null)
		{
			try
			{
				_progressDialog.dismiss();
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
			}
			_progressDialog=null;
		}
	}
	
	
	/**
	 * Picks the command script for the connected receiver model, reads it from the folder filled
	 * by checkAndStartReceiverSetups and returns it split into lines. The caller in startRTKRover
	 * skips empty lines and lines starting with '#'. A receiver that matches none of the checks
	 * uses "UNKNOWN.jpc".
	 */
	public String[] getCommandsForBetterReceiverSetup()
	{
		ReceiverModel receiver=ReceiverModel.getInstance();
		
		String fileName="UNKNOWN.jpc";
	
		if (receiver.isTriumph1MPlus())
		{
			fileName="TRIUMPH1MPlus.jpc";
		}
		
		// This chain runs after the isTriumph1MPlus test. A receiver for which isTriumph1M(),
		// isTriumph1() or a later check is also true therefore ends with that file name instead of
		// "TRIUMPH1MPlus.jpc".
		if (receiver.isTriumph1M())
		{
			fileName="TRIUMPH1M.jpc";
		}
		else
		if (receiver.isTriumph1())
	    { 
			fileName="TRIUMPH1.jpc";
	    }
	    else
	    if (receiver.isTriumph2())
		{
			fileName="TRIUMPH2.jpc";
		}
		else
		if (receiver.isTriumph3NR())
		{
			fileName="TRIUMPH3NR.jpc";
		}			
		else
		if (receiver.isTriumph3())
		{
			fileName="TRIUMPH3.jpc";
		}
		
		File dir=FileFunctions.getBetterSettingsForReceiverFolder();
		
		File file=new File(dir,fileName);
		
		String commands = TextFile.readFileString(file);
		
		// The Java literal is a backslash followed by a line feed, which the regex engine reads as
		// an escaped line feed, so the text is split at each line feed. A carriage return before a
		// line feed stays at the end of its command.
		return commands.split("\\\n");
	}

	/**
	 * Outcome of saveRTKSettingsThread and of the stop-radio session step. startRTKRover turns
	 * every value except OK into an explanation appended to "Can't apply settings!", and an
	 * unmatched value gets the default "Unknown Error" text.
	 */
	public static enum SaveSettingResult
	{
		OK,
		TIME_OUT_ERROR,
		ROVERMODE_ERROR,
		SERVER_ERROR,
		NTRIP_ERROR,
		RCV_ERROR,
		TCPMODE_ERROR,
		TCPINPUTMODE_ERROR,
		PORTMODE_ERROR,
		PORTINPUTMODE_ERROR,
		AUX_PORT_IS_DISABLED,
		MODEM_ERROR,
		MODEM_ERROR_UHF_START_CONFIGURE,
		MODEM_ERROR_UHF_CSIGN,
		MODEM_ERROR_UHF_FREQ,
		MODEM_ERROR_UHF_POWER,
		MODEM_ERROR_UHF_PROTOCOL,
		MODEM_ERROR_UHF_MODULATION,
		MODEM_ERROR_UHF_SIMPLEX_PARAMS,
		MODEM_ERROR_UHF_TRANSPARENT_PARAMS,
		MODEM_ERROR_UHF_SATEL_PARAMS,
		MODEM_ERROR_UHF_TRIMTALK_PARAMS,
		MODEM_ERROR_UHF_TT450S_PARAMS,
		MODEM_ERROR_UHF_TRIMMARK2_PARAMS,
		MODEM_ERROR_UHF_TRIMMARK3_PARAMS,
		MODEM_ERROR_UHF_SET_MODE,
		MODEM_ERROR_UHF_REPEATER,
		MODEM_ERROR_CSD_DIAL,
		MODEM_ERROR_CSD_SPEED,
		MODEM_ERROR_CSD_HOTSTART,
		MODEM_ERROR_CSD_MODE,
		MODEM_ERROR_CSD_SIM,
		MODEM_ERROR2,
		MODEM_ERROR3,
		RTKRATE_ERROR,
		COMPUTATION_MODE_ERROR,
		SESSION_ERROR_1,
		SESSION_ERROR_2,
		JPPP_ERROR_SRC,
		JPPP_ERROR_PREFER,
		JPPP_ERROR_CHAN,
		JPPP_ERROR_CFNOM,
		JPPP_ERROR_DRNOM,
		JPPP_ERROR_SCRV,
		JPPP_NO_DATA,
		CANCELLED_BY_USER
	};

	
	/**
	 * Result of the last worker run. The same worker reads it right after to choose between the
	 * error alert (messages 2 and 3) and the success path (message 4).
	 */
	public SaveSettingResult _save_result;
	/**
	 * Set by the dialog's Cancel button on the UI thread. The worker polls it between steps and
	 * inside its wait loops; showUpdateProgress clears it only when it creates a new dialog.
	 */
	public boolean _isCanceled;
	/**
	 * Error text fetched from the modem when the radio reports "err"; it is appended to the
	 * MODEM_ERROR2 message.
	 */
	public String _modemerror;

	/**
	 * Recomputes the reference frame and the RTCM3 CS handed to ConvertAndFormat from the selected
	 * correction source. Then it calls updateReferenceFrameAndNadtoWGS, which also runs when no
	 * source is selected. It runs first in every worker started by startRTKRover.
	 */
	public void refFrameChanged()
	{
		ServerSettings settings=CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if (settings!=null)
		{
			CSGUID referenceFrameCS= settings._refframe;
			CSGUID RTCM3CS= settings._rtcm3cs;
			
			ConvertAndFormat cwsManager = ConvertAndFormat.getInstance();
			
			boolean isTransformation = false;
			
			// Any of the three RTCM3 flags (datum, grid, geoid) means the corrections carry their
			// own transformation. The stored frame is then ignored and replaced by the generic
			// "RTCM3" id below.
			if (settings._rtcm3_datum_got || settings._rtcm3_grid_got || settings._rtcm3_geoid_got)
			{
				isTransformation = true;
			}
			
			if (isTransformation)
			{
				referenceFrameCS = new CSGUID("RTCM3");
			}
			
			if (referenceFrameCS.isRTCM3())
			{
				// Unlike buttonCSClicked, a null _rtcm3cs skips this step. Only a null id or an
				// RTCM3 id is replaced, and only when the receiver reports a non-null CS name;
				// otherwise the stored value is passed on unchanged.
				if (settings._rtcm3cs!=null && (settings._rtcm3cs.isNull() || settings._rtcm3cs.isRTCM3()))
				{
					ReceiverModel receiver=ReceiverModel.getInstance();
		    		CSGUID receiverCS= new CSGUID(receiver.getCoordinateSystemName());
		    		if (receiverCS.isNull()==false)
		    		{
		    			RTCM3CS = receiverCS;
		    		}
				}
			}
			
			cwsManager.setRefFrame(referenceFrameCS, RTCM3CS);
		}
		SurveySettings sp = SurveySettings.getInstance();
		sp.updateReferenceFrameAndNadtoWGS();
	}
	
	/**
	 * Blocks with polling and sleeps for up to ten minutes, so it belongs on a worker thread. It
	 * clears the session, picks the correction port and modem, and sets the rover and computation
	 * modes. It then brings up an internet link (NTRIP, RCV or network JPPP) or a radio modem, and
	 * waits for corrections, sending progress text as message 1. Many failures only overwrite
	 * result and let later steps run, so the last failing step decides. Cancel, timeout and the
	 * modem and JPPP errors return at once.
	 */
	public SaveSettingResult saveRTKSettingsThread(ServerSettings settings, Handler handler)
	{
		// Start of the shared budget. Every TIME_OUT_ERROR check below compares against 10*60*1000
		// = 600000 ms, so all steps together, including the modem and link waits, get ten minutes.
		long tstart= System.currentTimeMillis();
		
		String correctionPort="";
		// The modem number is cast to char for the receiver's modem commands, so 97, 98, 99 and
		// 100 become 'a', 'b', 'c' and 'd'. The default 99 is also the value every internet source
		// ends with.
		int modem_number=99;

		// True only when the correction type contains "rtcm/{" together with ",31" or ",34", e.g.
		// "rtcm/{1004,34}". The flag then selects rover mode "cd" instead of "pd" further down. A
		// null settings gives false without touching the string.
		boolean rco_mode =settings != null && settings._correction_type.indexOf("rtcm/{") !=-1 && (settings._correction_type.indexOf(",31") !=-1 || settings._correction_type.indexOf(",34") !=-1);

		if (_isCanceled==true)
		{
			return SaveSettingResult.CANCELLED_BY_USER;
		}		
		
		
		SaveSettingResult result=SaveSettingResult.OK;
		
		ReceiverModel receiver=ReceiverModel.getInstance();		

		if (handler!=null)
		{
			Message m = Message.obtain(handler, 1, __("Configuring Reciever."));
			m.sendToTarget();
		}
		
		boolean b_out = receiver.sessionClear();
		
		// the session clear result is not checked on these receivers
		if (receiver.isOmega()==false && receiver.isTriumph3()==false && receiver.isTriumph3NR()==false && receiver.isTriumph1MPlus()==false)
		{
			// On the other receivers, a false clear only records SESSION_ERROR_1. Configuration
			// continues, and a later error can replace that value.
			if (b_out==false)
			{
				result=SaveSettingResult.SESSION_ERROR_1;
			}

			if (_isCanceled==true)
			{
				return SaveSettingResult.CANCELLED_BY_USER;
			}
		}
		SurveyModel surveyModel=SurveyModel.getInstance();
		// The previous base parameters are reset and rover mode "pd" is written before settings is
		// checked, so even a null settings leaves the receiver in that mode.
		surveyModel.resetPreviousRTKBaseParameters();
		
		receiver.getCoordinateSystemInfo();
		receiver.setRoverMode("pd");
		
		if (settings!=null)
		{
			if (_isCanceled==true)
			{
				return SaveSettingResult.CANCELLED_BY_USER;
			}
		    
			if (System.currentTimeMillis()-tstart>10*60*1000)
			{
				return SaveSettingResult.TIME_OUT_ERROR;
			}


			EProtocol protocol=settings._protocol;
			
			// A base-side protocol is treated as a client protocol when the base settings name the
			// rover's client: RCV maps to PROTOCOL_RCV and NTRIP to PROTOCOL_NTRIP. Only the local
			// protocol changes. settings._protocol keeps the base value, and later checks such as
			// the JPPP mode test read that field.
			if (protocol==EProtocol.PROTOCOL_STATIC_IP_BASE || protocol==EProtocol.PROTOCOL_NETHUB_BASE || protocol==EProtocol.PROTOCOL_NTRIPSERVER_BASE)
			{
				if (settings._rcvbase!=null)
				{
					if (settings._rcvbase._client_type==RCVBaseSettings.ClientType.RCV)
					{
						protocol=EProtocol.PROTOCOL_RCV;
					}
					if (settings._rcvbase._client_type==RCVBaseSettings.ClientType.NTRIP)
					{
						protocol=EProtocol.PROTOCOL_NTRIP;
					}
				}
			}
			
			switch (protocol)
			{
				
					
				case PROTOCOL_UHF:
				case PROTOCOL_FH:
				case PROTOCOL_CSD:
				case PROTOCOL_GENERIC_RADIO:
				{
					// Radio sources take the port and modem from where the rover radio is
					// attached. A null or unlisted attachment gives an empty port with modem 98.
					if (settings._rover_radio_connected_to==null)
					{
						correctionPort="";
						modem_number=98;
					}
					else
					switch(settings._rover_radio_connected_to)
					{
						default:
							correctionPort="";
							modem_number=98;							
							break;
						case BLUETOOTH_B:
						{
							correctionPort="dev/blt/b";
							
							// A Bluetooth-attached radio uses modem 100 on isTriumph1() receivers
							// and 98 on all others.
							if (receiver.isTriumph1()==true)
							{
								modem_number=100;
							}
							else
							{
								modem_number=98;
							}
							break;
						}
						case SERIAL_B:
						{
							correctionPort="dev/ser/b";
							
							modem_number=98;
							break;
						}
						// An internal modem uses the receiver's GSM port for CSD and its UHF port
						// otherwise. Modem 99 is the base value, and isSigma() moves non-CSD
						// radios to 98. isOmega(), isTriumph3() or isTriumph1MPlus() override both
						// with 97, so CSD on such a receiver also gets 97.
						case INTERNAL:
						{
							if (protocol==EProtocol.PROTOCOL_CSD)
							{
								correctionPort=receiver.GSM();
							}
							else
							{
								correctionPort=receiver.UHF();
							}
							
							modem_number=99;
							if (receiver.isSigma())
							{
								if (protocol==EProtocol.PROTOCOL_CSD)
								{
									//no change
								}
								else
								{
									modem_number=98;
								}
								
							}
							if (receiver.isOmega() || receiver.isTriumph3() || receiver.isTriumph1MPlus())
							{
								modem_number=97;
							}
							
							break;
						}
						
					}
					break;
				}
				case PROTOCOL_RCV:
				case PROTOCOL_NTRIP:
					
				case PROTOCOL_JPPP:
				default:
				{
					// Internet sources read corrections either through the controller's terminal
					// ("cur/term") or through the receiver's TCP client port ("dev/tcpcl/a"). Both
					// use modem 99, which the GPRS activation below passes to the modem commands.
					if (settings._rover_internet_connected_to==EInternetConnectedTo.CONTROLLER)
					{
						correctionPort="cur/term";
						modem_number=99;
					}
					else
					{
						correctionPort="dev/tcpcl/a";
						modem_number=99;
					}
					
					break;
				}
			}

			_correctionPort=correctionPort;

			// The converted rover correction type, used below as the input mode of the correction
			// port.
			String correction_type=RTKBaseParameters.convertToCorrectionForRover(settings._correction_type);
			
			receiver.stopRTK();
			
			surveyModel.stopNtrip();

			// JPPP sources get "pp". Otherwise rco_mode picks "cd" and its absence "pd"; for
			// example, an NTRIP source with correction type "rtcm/{1004,31}" gets "cd".
			String mode = rco_mode ? "cd" : "pd";
			
			if (settings._protocol==EProtocol.PROTOCOL_JPPP)
			{
				mode = "pp";
			}
			
			// A failed rover-mode or computation-mode write records ROVERMODE_ERROR but does not
			// stop the run.
			boolean isOk=receiver.setRoverMode(mode);
			if (isOk==false)
			{
				result=SaveSettingResult.ROVERMODE_ERROR;			
			}
			
			if (_isCanceled==true)
			{
				return SaveSettingResult.CANCELLED_BY_USER;
			}		
			
			isOk=receiver.setRTKComputationMode(settings._rover_computation_mode);

			if (isOk==false)
			{
				result=SaveSettingResult.ROVERMODE_ERROR;	
			}

			if (_isCanceled==true)
			{
				return SaveSettingResult.CANCELLED_BY_USER;
			}		
			
			if (System.currentTimeMillis()-tstart>10*60*1000)
			{
				return SaveSettingResult.TIME_OUT_ERROR;
			}
			
			
			if (_isCanceled==true)
			{
				return SaveSettingResult.CANCELLED_BY_USER;
			}		
			
			if (System.currentTimeMillis()-tstart>10*60*1000)
			{
				return SaveSettingResult.TIME_OUT_ERROR;
			}
			
			// Takes the internet path for NTRIP, RCV, and JPPP whose source is not "beam". Every
			// other protocol, including JPPP from "beam", goes to the modem switch below, where
			// only the four radio protocols do any work.
			if (protocol==EProtocol.PROTOCOL_NTRIP || protocol==EProtocol.PROTOCOL_RCV || (protocol==EProtocol.PROTOCOL_JPPP && settings._jppp!=null && settings._jppp.src!=null && !settings._jppp.src.equals("beam")))
			{
				EInternetConnectedTo internet_connected_to=settings._rover_internet_connected_to;
				if (internet_connected_to!=null)
				{
					switch(internet_connected_to)
					{
						default:
							break;
						case CONTROLLER:
						{
							String mode_mount=receiver.AIMPortToString(settings._aimport);
							
							String corrections_to_server="";
							if (protocol==EProtocol.PROTOCOL_NTRIP)
							{
								corrections_to_server=settings._ntrip._rover_corrections_type;
							}
							if (protocol==EProtocol.PROTOCOL_RCV)
							{
								corrections_to_server=settings._rcv._rover_corrections_type;
							}
							else
							if (protocol==EProtocol.PROTOCOL_JPPP)
							{
								corrections_to_server="jppp";
							}
							
							boolean use_rco= corrections_to_server.length()>0;
							
							
							if (handler!=null)
							{
								String msg=__("Start Ntrip client...");
								Message m = Message.obtain(handler, 1, msg);
								m.sendToTarget();
							}
							
							// With the controller connection, the app runs the NTRIP client itself
							// through SurveyModel, and a failure records SERVER_ERROR. Nothing is
							// written to the receiver's TCP client in this case.
							boolean isStarted = surveyModel.startNtrip(settings, handler);
							if (isStarted==false)
							{
								result=SaveSettingResult.SERVER_ERROR;								
								break;
							}

							break;
						}
						case WIFI:
						case GSM_3G:
						case LAN:
						{
							// Records whether activating the link failed. It only changes which
							// progress text is posted below; the port and client setup still run.
							boolean isConnectionError=false; 
							{
								
								if (internet_connected_to==EInternetConnectedTo.GSM_3G)
								{
									String msg=__("Activating 3G/GPRS...");
									if (handler!=null)
									{
										Message m = Message.obtain(handler, 1, msg);
										m.sendToTarget();
									}
									
									// GPRS switches the modem to "gprs" and polls the modem and
									// PPP state every 1.5 s for up to 5 minutes. The loop stops on
									// modem "err", or when the modem is "connect", "ready" or
									// "connect_9600" and PPP is "connected". If 5 minutes pass
									// without either, the loop ends and setup goes on.
									receiver.setModemMode((char) modem_number,"gprs");
									long tstartModem=System.currentTimeMillis();
									
									
									while (System.currentTimeMillis()-tstartModem<5*60*1000)
									{
										String pppStatus=receiver.getPPPState();
										String modemStatus=receiver.getModemState((char) modem_number);
										
										if (handler!=null)
										{
											String progress=msg+"\n("+modemStatus+" / "+pppStatus+")";
											
											Message m = Message.obtain(handler, 1, progress);
											m.sendToTarget();
										}
										if (modemStatus.equals("err"))
										{
											isConnectionError=true;
											break;
										}
										
										if (modemStatus.equals("connect")==true || modemStatus.equals("ready")==true || modemStatus.equals("connect_9600")==true )
									    {
											//is connected
											if (pppStatus.equals("connected"))												
											{
												break;
											}
										}
										
										try {
											Thread.sleep(1500);
										} catch (InterruptedException e) {
											
										}
										if (_isCanceled==true)
										{
											return SaveSettingResult.CANCELLED_BY_USER;
										}		
										
										if (System.currentTimeMillis()-tstart>10*60*1000)
										{
											return SaveSettingResult.TIME_OUT_ERROR;
										}
										
									}
									
								}
								else
								if (internet_connected_to==EInternetConnectedTo.WIFI)
								{
									String msg=__("Activating WiFi...");
									if (handler!=null)
									{
										Message m = Message.obtain(handler, 1, msg);
										m.sendToTarget();
									}
								
									// WiFi is switched on only when it reports "off". State is
									// then polled every 1.5 s for up to 30 s, until WLAN is
									// "associated" with WiFi not off, or WLAN reports "error".
									// WiFi that is already on skips the wait entirely.
									if(receiver.getWiFiMode().equals("off"))
									{
										receiver.setWiFiMode("on");
										long tstartWiFi=System.currentTimeMillis();
										while (System.currentTimeMillis()-tstartWiFi<30000)
										{
											String wifiStatus=receiver.getWiFiMode();
											String wlanStatus=receiver.getWLANState();
											
											if (handler!=null)
											{
												String progress=msg+"\n("+wifiStatus+" / "+wlanStatus+")";
												
												Message m = Message.obtain(handler, 1, progress);
												m.sendToTarget();
											}
											
											if (wlanStatus.equals("error"))
											{
												isConnectionError=true;
												break;
											}

											if (wifiStatus.equals("off")==false && wlanStatus.equals("associated")==true)
											{
												//is connected
												break;
											}
											
											try {
												Thread.sleep(1500);
											} catch (InterruptedException e) {
												
											}
											if (_isCanceled==true)
											{
												return SaveSettingResult.CANCELLED_BY_USER;
											}		
											
											if (System.currentTimeMillis()-tstart>10*60*1000)
											{
												return SaveSettingResult.TIME_OUT_ERROR;
											}
										}
									}
								}
								else
								if (internet_connected_to==EInternetConnectedTo.LAN)
								{
									if (handler!=null)
									{
										String msg=__("Turning off WLAN to activate LAN...");
										Message m = Message.obtain(handler, 1, msg);
										m.sendToTarget();
									}
									
									// LAN use needs WLAN off, so WiFi is switched off when it
									// reports any state other than "off".
									if(receiver.getWiFiMode().equals("off")==false)
									{
										receiver.setWiFiMode("off");
									}
									
									if (_isCanceled==true)
									{
										return SaveSettingResult.CANCELLED_BY_USER;
									}		
									
									if (System.currentTimeMillis()-tstart>10*60*1000)
									{
										return SaveSettingResult.TIME_OUT_ERROR;
									}									
								}
								
								
								// When activation failed, the text is chosen by the source's
								// connection type. GSM and WiFi get their own wording and LAN gets
								// the generic one.
								if (handler!=null)
								{
									if(isConnectionError==false )
									{
										String msg=__("Connecting to server...");
										Message m = Message.obtain(handler, 1, msg);
										m.sendToTarget();
									}
									else
									{
										String msg = __("Can't enter Internet.\nCheck your connection!\n");
										if (settings._rover_internet_connected_to==EInternetConnectedTo.GSM_3G)
										{
											msg = __("Can't activate 3G/GPRS!\n\n");
										}
										else
										if (settings._rover_internet_connected_to==EInternetConnectedTo.WIFI)
										{
											msg = __("Can't activate WiFi!\nCheck Access Point!\n");
										}
										
										Message m = Message.obtain(handler, 1, msg);
										m.sendToTarget();
										
									}
								}								
							}

							
							//set coorrection port and inputmode
							String str_use_rco;
							
							// use_rco is true here only for network JPPP. The TCP client port gets
							// "jppp" when the converted type is "cmd" or empty (or null with
							// use_rco), and otherwise the converted type itself. For example, JPPP
							// with "cmd" gives "jppp".
							boolean use_rco = protocol==EProtocol.PROTOCOL_JPPP && settings._jppp!=null && settings._jppp.src!=null && !settings._jppp.src.equals("beam");
							if ((use_rco==true && correction_type==null) || correction_type.equals("cmd") || correction_type.length()==0)
							{
								str_use_rco="jppp";
							}
							else
							{
								str_use_rco=correction_type;
							}
							
							// The TCP client port's input mode is set before the client mode. A
							// failure records TCPINPUTMODE_ERROR and setup goes on.
							boolean isOk2 = receiver.setPortInputMode("dev/tcpcl/a", str_use_rco);
							if (isOk2==false)
							{
								result=SaveSettingResult.TCPINPUTMODE_ERROR;
							}
							
							if (protocol==EProtocol.PROTOCOL_NTRIP || use_rco==true)
							{
								if (handler!=null)
								{
									String msg=__("Setting up Ntrip...");
									Message m = Message.obtain(handler, 1, msg);
									m.sendToTarget();
								}
								
								//Setup Ntrip
								{
									{
										// The client goes "off" first, then the parameters are
										// written, then "ntrip" starts it again with the new
										// caster details. Each failure overwrites result and the
										// next step still runs. Network JPPP also takes this
										// branch and uses the _ntrip settings.
										isOk=receiver.setTCPClientMode("off");
										if (isOk==false)
										{
											result=SaveSettingResult.TCPMODE_ERROR;
										}

										NtripParameters np = new NtripParameters();
										np.ipAddress = settings._ntrip._address;
										np.networkPort = ""+settings._ntrip._port;
										np.mountPoint = settings._ntrip._mount_point;
										np.login = settings._ntrip._login;
										np.password = settings._ntrip._password;
										// Port and GGA values are turned into text by
										// concatenation, e.g. port 2101 becomes "2101".
										np.gga = ""+settings._ntrip._gga;
										
										isOk = receiver.setNtripParameters(np);
										if (isOk==false)
										{
											result=SaveSettingResult.NTRIP_ERROR;
										}
										
										isOk=receiver.setTCPClientMode("ntrip");
										if (isOk==false)
										{
											result=SaveSettingResult.NTRIP_ERROR;
										}
									}
								}
							}
							else
							if (protocol==EProtocol.PROTOCOL_RCV)
							{
								if (handler!=null)
								{
									String msg=__("Setting up RCV...");
									Message m = Message.obtain(handler, 1, msg);
									m.sendToTarget();
								}
								
								//Setup RCV
								{
									// Same order as NTRIP (off, parameters, start), with "rcv" as
									// the client mode. raw is sent as "on" or "off" from the
									// boolean.
									isOk=receiver.setTCPClientMode("off");
									if (isOk==false)
									{
										result=SaveSettingResult.TCPMODE_ERROR;
									}
								
									RCVParameters rcv =new RCVParameters();
									
									rcv.ipAddress=settings._rcv._address;
									rcv.networkPort=""+settings._rcv._port;
									rcv.login=settings._rcv._login;
									rcv.password=settings._rcv._password;
									rcv.raw=settings._rcv._raw ? "on" : "off";
									
									isOk=receiver.setRCVParameters(rcv);
									
									if (isOk==false)
									{
										result=SaveSettingResult.RCV_ERROR;
									}
							
									isOk=receiver.setTCPClientMode("rcv");
		
									if (isOk==false)
									{
										result=SaveSettingResult.RCV_ERROR;
									}
									
									if (_isCanceled==true)
									{
										return SaveSettingResult.CANCELLED_BY_USER;
									}		
									
									if (System.currentTimeMillis()-tstart>10*60*1000)
									{
										return SaveSettingResult.TIME_OUT_ERROR;
									}
									
								}
							}
						}
					}
					
					
				}
				
				
				
				
				// After any internet setup the computation mode is set to "extrap". This replaces
				// the mode written earlier from the source's _rover_computation_mode.
				receiver.setRTKComputationMode("extrap");
				
				if (result==SaveSettingResult.OK)
				{
					if (handler!=null)
					{
						String msg=__("Waiting for Corrections.");
						Message m = Message.obtain(handler, 1, msg);
						m.sendToTarget();
					}

					// Waits for live corrections only if nothing failed. The link list is polled
					// every 200 ms until some link's delay_time is under 30 or the ten-minute
					// budget from tstart runs out. For example, delays 45 and 12 pass on the
					// second link; a null list just waits for the next poll.
					boolean is_ok=false;
					while(System.currentTimeMillis()-tstart<10*60*1000 && is_ok==false)
					{
						ReceiverMessage_DL.DataLink[] linkQuality= receiver.getLinkQuality();
						if (linkQuality!=null)
						{
							for(ReceiverMessage_DL.DataLink link:linkQuality )
							{
								if (link.delay_time<30)
								{
									is_ok=true;
									break;
								}
							}
						}
						
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							
						}
						if (_isCanceled==true)
						{
							return SaveSettingResult.CANCELLED_BY_USER;
						}		
					}
					// corrections carrying RTCM3 transformation data
					if (settings._rtcm3_datum_got || settings._rtcm3_grid_got || settings._rtcm3_geoid_got)
					{
						if (is_ok==true)
						{
							if (handler!=null)
							{
								String msg=__("Wait CS data from RTCM3 corrections...");
								Message m = Message.obtain(handler, 1, msg);
								m.sendToTarget();
							}
							
							boolean is_cs_read = false;
							// Up to 30 reads one second apart, about half a minute, until the
							// receiver reports a non-blank CS name. Cancelling ends the loop early
							// and counts as not read.
							int max_read_times = 30;
							
							for(int ii=0; ii<max_read_times; ii++)
							{
								if (_isCanceled==true)
								{
									break;
								}
		
								receiver.getCoordinateSystemInfo();
	
								String csname =receiver.getCoordinateSystemName();
								
								if (csname!=null && csname.trim().length()>0)
								{
									is_cs_read = true;
									break;
								}
								
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
							}
						
							// Message 5 makes the handler store and select the received CS through
							// buttonCSClicked(true). Message 6 shows the "Can't read CS from VRS!"
							// alert with a retry button.
							if (is_cs_read)
							{
								if (handler!=null)
								{
									int msgwhat = 5;
									
									Message m = Message.obtain(handler, msgwhat);
									m.sendToTarget();
								}
							}
							else
							{
								if (handler!=null)
								{
									int msgwhat = 6;
									
									Message m = Message.obtain(handler, msgwhat);
									m.sendToTarget();
								}
							}
						}						
					}	   
				}
				
			}
			else
			{
				//use modem
				switch(protocol)
				{
				case PROTOCOL_UHF:
				case PROTOCOL_FH:
				case PROTOCOL_CSD:
				case PROTOCOL_GENERIC_RADIO:
				{
					// FH prepares the rover variant of the FH settings and writes it for the
					// chosen modem; a failure returns MODEM_ERROR at once.
					if (protocol==EProtocol.PROTOCOL_FH)
					{
						if (handler!=null)
						{
							String msg=__("Setting up FH...");
							Message m = Message.obtain(handler, 1, msg);
							m.sendToTarget();
						}
						settings._fh.makeForRover();
						
						isOk=receiver.setFHModemParameters(settings._fh, (char) modem_number);
						if (isOk==false)
						{
			            	return SaveSettingResult.MODEM_ERROR;
			            }
						
						if (System.currentTimeMillis()-tstart>10*60*1000)
						{
							return SaveSettingResult.TIME_OUT_ERROR;
						}
						
					}
					
					if (protocol==EProtocol.PROTOCOL_UHF)
					{
						if (handler!=null)
						{
							String msg=__("Setting up UHF...");
							Message m = Message.obtain(handler, 1, msg);
							m.sendToTarget();
						}
						
						settings._uhf.makeForRover();

			            // Each UHF error code returns its matching MODEM_ERROR_UHF value right
			            // away. A code without a case returns the result collected so far, which
			            // may still be OK, and skips the remaining radio steps.
			            ReceiverModel.ESetupUHFResult errorCode = receiver.setUHFModemParameters(settings._uhf, (char) modem_number,false);
			            if (errorCode!=ReceiverModel.ESetupUHFResult.OK)
			            {
			            	switch(errorCode)
			            	{
							case WRONG_CSIGN:
								return SaveSettingResult.MODEM_ERROR_UHF_CSIGN;
								
							case WRONG_FREQ:
								return SaveSettingResult.MODEM_ERROR_UHF_FREQ;
								
							case WRONG_MODULATION:
								return SaveSettingResult.MODEM_ERROR_UHF_MODULATION;

							case WRONG_POWER:
								return SaveSettingResult.MODEM_ERROR_UHF_POWER;
								
							case WRONG_PROTOCOL:
								return SaveSettingResult.MODEM_ERROR_UHF_PROTOCOL;

								
							case WRONG_SATEL_PARAMS:
								return SaveSettingResult.MODEM_ERROR_UHF_SATEL_PARAMS;
								
							case WRONG_SET_UHF_MODE:
								return SaveSettingResult.MODEM_ERROR_UHF_SET_MODE;
								
							case WRONG_SIMPLEX_PARAMS:
								return SaveSettingResult.MODEM_ERROR_UHF_SIMPLEX_PARAMS;
								
							case WRONG_TT450S_PARAMS:
								return SaveSettingResult.MODEM_ERROR_UHF_TT450S_PARAMS;
								
							case WRONG_TRANSPARENT_PARAMS:
								return SaveSettingResult.MODEM_ERROR_UHF_TRANSPARENT_PARAMS;
								
							case WRONG_TRIMMARK2_PARAMS:
								return SaveSettingResult.MODEM_ERROR_UHF_TRIMMARK2_PARAMS;								
								
							case WRONG_TRIMMARK3_PARAMS:
								return SaveSettingResult.MODEM_ERROR_UHF_TRIMMARK3_PARAMS;								
							
							case WRONG_TRIMTALK_PARAMS:
								return SaveSettingResult.MODEM_ERROR_UHF_TRIMTALK_PARAMS;
								
							case WRONG_REPEATER:
								return SaveSettingResult.MODEM_ERROR_UHF_REPEATER;

							case CANT_START_CONFIGURE:
								return SaveSettingResult.MODEM_ERROR_UHF_START_CONFIGURE;
								
							default:
								break;			            	
			            	}
			            	return result;
			            }
					}			            
					

					
					if (protocol==EProtocol.PROTOCOL_CSD)
					{
						if (handler!=null)
						{
							String msg=__("Settings up CSD...");
							Message m = Message.obtain(handler, 1, msg);
							m.sendToTarget();
						}
						
						settings._csd.makeForRover();

						// CSD errors map the same way, with ERR_NULL giving the generic
						// MODEM_ERROR. An unmapped code returns the current result.
						ReceiverModel.CSDParamResult errorCode = receiver.setCSDParameters(settings._csd, (char) modem_number);
			            if (errorCode!=ReceiverModel.CSDParamResult.OK)
			            {
			            	switch(errorCode)
			            	{
			            	case ERR_NULL:
			            		return SaveSettingResult.MODEM_ERROR;
			            	case ERR_DIAL:
			            		return SaveSettingResult.MODEM_ERROR_CSD_DIAL;
			            	case ERR_MODE:
			            		return SaveSettingResult.MODEM_ERROR_CSD_MODE;
			            	case ERR_SHOTSTART:
			            		return SaveSettingResult.MODEM_ERROR_CSD_HOTSTART;
			            	case ERR_SIM:
			            		return SaveSettingResult.MODEM_ERROR_CSD_SIM;
			            	case ERR_SPEED:
			            		return SaveSettingResult.MODEM_ERROR_CSD_SPEED;
			            	default:
			            		break;
			            	}
			            	return result;
			            }
						
						if (System.currentTimeMillis()-tstart>10*60*1000)
						{
							return SaveSettingResult.TIME_OUT_ERROR;
						}
						
					}
					
					if (protocol==EProtocol.PROTOCOL_GENERIC_RADIO)
					{
						// Generic radios are configured by port, not by modem number, and later
						// skip the radio start loop.
						isOk=receiver.setGenericModemParameters(settings._generic_radio, correctionPort);
						if (isOk==false)
						{
			            	return SaveSettingResult.MODEM_ERROR;
			            }
						
						if (System.currentTimeMillis()-tstart>10*60*1000)
						{
							return SaveSettingResult.TIME_OUT_ERROR;
						}
						
					}
					
					String correctionPort2=correctionPort;
					
					// On isTriumph1() receivers, a UHF or FH port of "dev/ser/c" is swapped for
					// the receiver's UHF port. _correctionPort is updated to match, so later
					// readers see the port actually configured.
					if ((protocol==EProtocol.PROTOCOL_UHF || protocol==EProtocol.PROTOCOL_FH) && receiver.isTriumph1() && correctionPort.equals("dev/ser/c"))
					{
						correctionPort2=receiver.UHF();
						_correctionPort=correctionPort2;
					}
					
			        // The correction port gets the converted correction type as its input mode. A
			        // failure records PORTINPUTMODE_ERROR and setup continues.
			        isOk = receiver.setPortInputMode(correctionPort2, correction_type);
			       	if (isOk==false)
			        {
			            result=SaveSettingResult.PORTINPUTMODE_ERROR;
			        }
					
					double period=settings._correction_period;
					// periods of one second and more are sent as one second
					if (!(period<1))
					{
						period=1;
					}
					// After the clamp above, 0.2 s stays 0.2 and 5 s is sent as 1. A NaN period
					// also becomes 1, because NaN<1 is false.
					isOk=receiver.setRTKRate(period);
			        if (isOk==false)
			        {
			            result=SaveSettingResult.RTKRATE_ERROR;
			        }  
			        
					if (_isCanceled==true)
					{
						return SaveSettingResult.CANCELLED_BY_USER;
					}		
					
					if (System.currentTimeMillis()-tstart>10*60*1000)
					{
						return SaveSettingResult.TIME_OUT_ERROR;
					}
						
						
						// Waits for the radio modem by polling its state once a second, at most
						// 120 times (about two minutes), and posts progress only when the state
						// text changes. "ready", "connect" or "connect_9600" count as started,
						// "err" fetches the modem's error text, and a null state ends the wait at
						// once.
						if (protocol!=EProtocol.PROTOCOL_GENERIC_RADIO)
						{
							if (handler!=null)
							{
								String msg=__("Starting radio...");
								Message m = Message.obtain(handler, 1, msg);
								m.sendToTarget();
							}
							
			            	boolean is_ok=false; 
			            	String old_modem_state="";
			            	
							for(int i=0; i<120; i++)
							{
			            		String modemstate=receiver.getModemState((char) modem_number);
								if (modemstate!=null)
								{
							    	if (!modemstate.equals(old_modem_state))
							        {
							    		old_modem_state=modemstate;
							    		if (handler!=null)
										{
							    			String msg=String.format(__("Starting radio (%s)..."), modemstate);
											Message m = Message.obtain(handler, 1, msg);
											m.sendToTarget();
										}
							        }
									if(modemstate.equals("err"))
									{
										_modemerror = receiver.getModemError((char) modem_number);
										result=SaveSettingResult.MODEM_ERROR2;
							            break;
									}
									if (modemstate.equals("ready")==true || modemstate.equals("connect")==true || modemstate.equals("connect_9600")==true)
								    {
								    	is_ok=true;
								    	break;
								    }		
								}
								else
								{
									break;
								}
								
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									
								}
								if (_isCanceled==true)
								{
									return SaveSettingResult.CANCELLED_BY_USER;
								}		
								if (System.currentTimeMillis()-tstart>10*60*1000)
								{
									return SaveSettingResult.TIME_OUT_ERROR;
								}
							}
						
							if (is_ok==false)
							{
								result=SaveSettingResult.MODEM_ERROR3;
							}
							
							if (System.currentTimeMillis()-tstart>10*60*1000)
							{
								return SaveSettingResult.TIME_OUT_ERROR;
							}
							
						}
						
						boolean delay_mode;
						
						SurveySettings sp = SurveySettings.getInstance();
						
						//is 5Hz base
						if (sp._is5HzMode && Math.abs(settings._correction_period-0.2)>0.001)
						{
							delay_mode = true;
						}
						else
						{
							delay_mode = protocol==EProtocol.PROTOCOL_CSD || protocol==EProtocol.PROTOCOL_RCV || protocol==EProtocol.PROTOCOL_NTRIP ||
										 protocol==EProtocol.PROTOCOL_STATIC_IP_BASE || protocol==EProtocol.PROTOCOL_NETHUB_BASE || protocol==EProtocol.PROTOCOL_NTRIPSERVER_BASE;
						}
											
						// delay_mode true selects "extrap" and false selects "delay". In 5 Hz mode
						// with a 1 s period, |1-0.2| = 0.8 > 0.001, so the result is true and
						// "extrap". UHF without 5 Hz mode gives false and "delay", while CSD gives
						// "extrap". In 5 Hz mode with a 0.2 s period, the protocol list decides.
						isOk=delay_mode==true ? receiver.setRTKComputationMode("extrap") : receiver.setRTKComputationMode("delay");

			            if (isOk==false)
			            {
			                result=SaveSettingResult.ROVERMODE_ERROR;
			            }
					
				}
				}
			}
			
			// JPPP setup follows whichever path ran above. The parameters are written first, each
			// listed error code returns its JPPP_ERROR value at once, and any other code
			// continues.
			if (protocol==EProtocol.PROTOCOL_JPPP)
			{
				if (handler!=null)
				{
					String msg=__("Starting J-Star...");
					Message m = Message.obtain(handler, 1, msg);
					m.sendToTarget();
				}
				
				//sending parameters to J-PPP/J-Star
				JPPPError errorCode=receiver.setJPPPParameters(settings._jppp);
				switch(errorCode)
				{
				case ERR_CFNOM:
					return SaveSettingResult.JPPP_ERROR_CFNOM;
					
				case ERR_CHAN:
					return SaveSettingResult.JPPP_ERROR_CHAN;
					
				case ERR_DRNOM:
					return SaveSettingResult.JPPP_ERROR_DRNOM;
					
				case ERR_PREFER:
					return SaveSettingResult.JPPP_ERROR_PREFER;
					
				case ERR_SCRV:
					return SaveSettingResult.JPPP_ERROR_SCRV;
					
				case ERR_SRC:
					return SaveSettingResult.JPPP_ERROR_SRC;
					
				default:
					break;			            	
				
				}
				
				isOk =receiver.setRTKComputationMode("extrap");
				
	             if (isOk==false)
	             {
	            	 result=SaveSettingResult.ROVERMODE_ERROR;
	             }
			            
	             if (handler!=null)
	             {
	            	 String msg=__("Reseting receiver...");
	            	 Message m = Message.obtain(handler, 1,msg);
	            	 m.sendToTarget();
	             }
	            
	             // Waits up to five one-second steps for the receiver link to report disconnected,
	             // then reconnects whether or not it did.
	             for(int i=0; i<5; i++)
	             {
		             try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {

					}
	            	if (receiver.isDisconnected())
	            	{
	            		break;
	            	}
	            	
	             }
	             receiver.reconnect(null);

	             if (handler!=null)
	             {
	            	 String msg=__("Waiting for J-Star data...");
	            	 Message m = Message.obtain(handler, 1,msg);
	            	 m.sendToTarget();
	             }
			
	             // Success means a packet counter went up. The first non-zero beam_good or
	             // ntrip_good reading becomes the baseline, and a later higher reading sets
	             // is_ok2. For example, beam_good reads 0, 40, 40, 43: 40 becomes the baseline and
	             // 43 ends the wait. Counters already non-zero at the first read need one more
	             // increase.
	             int is_ok2=-1;
	             int old_beam_good=0,old_ntrip_good=0;
	             for(int ii=0; ii<120; ii++)
	             {
	            	 if (_isCanceled==true)
	            	 {
	            		 return SaveSettingResult.CANCELLED_BY_USER;
	            	 }		
	   
	            	 JPPPStatistics jppp=receiver.getJPPPStatistics();
	            	 if (jppp!=null)
	            	 {
	            		 if (JPPPStatistics.beam_good>0 && old_beam_good==0)
	            		 {
	            			 old_beam_good=JPPPStatistics.beam_good;
	            		 }
	            		 
	            		 if (JPPPStatistics.ntrip_good>0 && old_ntrip_good==0)
	            		 {
	            			 old_ntrip_good=JPPPStatistics.ntrip_good;
	            		 }
	            		 
	            		 if (JPPPStatistics.beam_good>old_beam_good || JPPPStatistics.ntrip_good>old_ntrip_good)
	            		 {
	            			 is_ok2=1;
	            			 break;
	            		 }
	            		 
	            		 try {
	            			 Thread.sleep(1000);
	            		 } catch (InterruptedException e) {			
	            		 }
	            	 }
	             }
	            
	             
		         // If no counter went up within the loop, JPPP_NO_DATA is recorded and the run
		         // goes on to the final time check.
		         if (is_ok2<0)
		         {
		        	 result=SaveSettingResult.JPPP_NO_DATA;
		         }
		 
	            if (System.currentTimeMillis()-tstart>10*60*1000)
	            {
	            	return SaveSettingResult.TIME_OUT_ERROR;
	            }
			}
			
			if (receiver.isTriumph1M()==true)
			{
				//reset exchange with not suitable firmware
				receiver.setDoubleCheck(false);
			}
	    }
		
		return result;
	}
	
	
	/**
	 * Sets the working coordinate system. The job is told to change its CS as well only when it
	 * already holds design or TS points. Returns false with a toast when the favorite cannot be
	 * found or created.
	 */
	public boolean setCWS(CSGUID CWS)
	{
		JavadActivity activity = JavadActivity.getActiveContext();
		
	    CSFavorites csManager = CSFavorites.getInstance();
        
		if (csManager.findOrAddCSFavorite(CWS)==null)
		{
			activity.showToastLong(__("Can't create coordinate system!"));
			
			return false;
		}
		
		JobDB jobDB = JobDB.getInstance();
	    
	    boolean changeJobCS = false;
	    
	    if (jobDB.getDesignPoints().size()>0 || jobDB.getTSPoints().size()>0)
	    {
	    	changeJobCS = true;
	    }
	    
     	return setCWS2(CWS, changeJobCS);

	}

	/**
	 * Changes the job's coordinate system to the favorite for CWS, passing changeJobCS on. Then it
	 * makes CWS the working CS in ConvertAndFormat and returns the result of that call.
	 */
	public boolean setCWS2(CSGUID CWS, boolean changeJobCS)
	{
		JobDB.getInstance().changeJobCoordinateSystem(CSFavorites.getInstance().findOrAddCSFavorite(CWS),changeJobCS);
		
		ConvertAndFormat cm = ConvertAndFormat.getInstance();
		return cm.setCWS(CWS);
	}
	

	/**
	 * Used when the receiver is not reconfigured. Only NTRIP or RCV sources attached through the
	 * controller need the app-side client started. A missing source or any other case returns
	 * true, since there is nothing to start.
	 */
	public boolean startNtripInControllerIfNeed(Handler handler)
	{
		ServerSettings settings=CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if (settings==null)
		{
			return true;
		}
		
		boolean isNtripRover = settings._protocol == EProtocol.PROTOCOL_NTRIP || settings._protocol == EProtocol.PROTOCOL_RCV;
		
		boolean is_controller = settings._rover_internet_connected_to==EInternetConnectedTo.CONTROLLER;
		
		if (isNtripRover==false || is_controller==false)
		{
			return true;
		}
		
		String msg=__("Start Ntrip client...");
		if (handler!=null)
		{
			Message m = Message.obtain(handler, 1, msg);
			m.sendToTarget();
		}

		SurveyModel surveyModel=SurveyModel.getInstance();
		boolean isStarted = surveyModel.startNtrip(settings, handler);
		if (isStarted==false)
		{
			return false;
		}
		
		
		return true;
	}
	
	
	/**
	 * Entry point for starting the rover from the UI. It must be called on a thread with a Looper,
	 * normally the UI thread, because the Handler below binds to that thread and the worker posts
	 * all UI work through it. The three arguments are captured for the retry buttons, which call
	 * this method again with the same values.
	 */
	public void startRTKRover(boolean isReconfigureReceiver,
										int maxWorkingTimePosition, 
											boolean shouldMakeBetterSetup)
	{
		showUpdateProgress(__("Applying setting..."));
	  	
		// Codes posted by the worker: 1 updates the progress text, 2 closes the dialog, 3 shows an
		// error alert with retry, 4 continues to survey setup, and 5 and 6 report whether a CS was
		// read from RTCM3 corrections.
		final Handler h2 = new Handler() 
	     {                 
	         public void handleMessage(Message msg) 
	         {
	             if(msg.what==1)
	             {
	            	 String error=(String) msg.obj;
	            	 
	            	 showUpdateProgress(error);
	             }
	             
	             if(msg.what==2)
	             {
	            	 closeProgressDialog();
	             }
	             
	             if (msg.what==3)
	             {
	            	 final String msgString=(String) msg.obj;
	            	 
	            	 // The alert is built inside runOnUiThread and skipped when the activity is
	            	 // gone or finishing, so a late error does not touch a closed screen.
	            	 _activity.runOnUiThread(new Runnable()
	                 {
	                   @Override
	                   public void run()
	                   {
	                	   if (_activity==null || _activity.isFinishing())
	                	   {
	                		   return;
	                	   }
	                       AlertDialog.Builder builder = new AlertDialog.Builder(_activity);                     
	                       builder.setTitle(_isJPPP==true ? R.string.jppp_rover_start_error : R.string.rtk_rover_start_error);
	                       builder.setMessage(msgString);
	                       builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() 
	           		      {
	           		          public void onClick(DialogInterface dialog, int whichButton)
	           		          {
	           		        	  dialog.dismiss();
	           		        	  
	           		          }
	           		      });
	                       builder.setPositiveButton(_isJPPP==true ? R.string.run_jppp_again : R.string.run_rtk_again,new DialogInterface.OnClickListener() 
	              		      {
	              		          public void onClick(DialogInterface dialog, int whichButton)
	              		          {
	              		        	  dialog.dismiss();
	              		        	  startRTKRover(isReconfigureReceiver,maxWorkingTimePosition,shouldMakeBetterSetup);
	              		          }
	              		      });
	                       
	                   	   builder.show();
	                    }
	                });
	            	 
	            	
	             }
	             
	             if (msg.what==4)
	             {
					 // Success continues to setupSurvey unless no implementation is set or the
					 // JMTBranches check is true; in either of those cases the dialog just closes.
					 if (_readCSImplementation!=null && JMTBranches.isPeterUI()==false)
					 {
						 _readCSImplementation.setupSurvey();
					 }
					 else
					 {
						 closeProgressDialog(); 
					 } 
					 
	             }	             
	             
	             if (msg.what==5 || msg.what==6)
	             {
	            	 closeProgressDialog(); 
	            	 
	            	 if (msg.what==5)
	            	 {
	            		 boolean checked=true;
	   					 
	   					 // Stores the received CS as a favorite and makes it the working system;
	   					 // see buttonCSClicked.
	   					 buttonCSClicked(checked);
	            	 }
	            	 else
	            	 {
	            		JavadActivity activity = _activity;
	       				if (activity != null)
	       				{
	               			AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
	       					builder2.setTitle(R.string.rtk_rover_start_error);
	       					builder2.setMessage(__("Can't read CS from VRS!"));
	           	
	       					builder2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
	               			{
	       						public void onClick(DialogInterface dialog, int whichButton)
	       						{
	       							dialog.dismiss();
	       						}
	               			});
	           	
	       					builder2.setPositiveButton(R.string.run_rtk_again, new DialogInterface.OnClickListener() 
	         				{
	       						public void onClick(DialogInterface dialog, int whichButton) 
	       						{
	       							dialog.dismiss();
	       							startRTKRover(isReconfigureReceiver, maxWorkingTimePosition, shouldMakeBetterSetup);
	       						}
	         				});
	       					builder2.show();
	       				}
	            	 }
	 			
	             }
	         }
	     }; 
		
		
        // Create new thread to go off and do the work:  
		new Thread(new Runnable() 
		{  
       	// Worker body. Every receiver call and wait happens here, and results reach the UI only
       	// through h2.
       	public void run()  
       	{  
       		
       		refFrameChanged();
        	
        	SurveySettings sp = SurveySettings.getInstance();
        	
        	ServerSettings s= CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
        	
        	boolean status=s!=null && sp!=null;
        		
            if (status)
            {
               	// The reconfigure flag is saved in survey settings before any work starts.
               	sp._isReconfigureRTKRover=isReconfigureReceiver;
               	
            	_isJPPP = s._protocol==EProtocol.PROTOCOL_JPPP;
            	
               	if (isReconfigureReceiver)
               	{
               		_save_result=saveRTKSettingsThread(s, h2);
               		
               		// The assignment inside the call stores the position in survey settings and
               		// passes the same value on, so the source and the settings hold the same
               		// value.
               		s.setMaxWorkingTimeByPosition(sp.maxWorkingTimePosition=maxWorkingTimePosition);
               		
               		double stopRadioAfterTimeHours=s._maxWorkTimeHours;
               		// When a working-time limit is set, the receiver is programmed to stop the
               		// radio that many hours after the current session time. A failure here
               		// overwrites any earlier result with SESSION_ERROR_2.
               		if (stopRadioAfterTimeHours>0)
               		{
               			if (setStopRadioAfterTimeSession(stopRadioAfterTimeHours)==false)
               			{
               				_save_result=SaveSettingResult.SESSION_ERROR_2;
               			}
               			
               		}
               		
               		
               		if (shouldMakeBetterSetup)
               		{
               			String commands[]=getCommandsForBetterReceiverSetup();
               			
               			if (commands!=null)
               			{
               				ReceiverModel receiver=ReceiverModel.getInstance();
               				for(String cmd:commands)
               				{
               					// Script lines that are empty or start with '#' are skipped. Every
               					// other line is sent to the receiver as a command, in file order.
               					if (cmd.length()>0 && cmd.charAt(0)!='#')
               					{
               						receiver.sendCommand(cmd);
               					}
               				}
               			}
               			
               		}
               	}
               	else
               	{
               		// Without reconfiguring, at most the controller-side client needs starting,
               		// and a failure becomes SERVER_ERROR.
               		boolean isOk= startNtripInControllerIfNeed(h2);
               		_save_result=isOk==false ? SaveSettingResult.SERVER_ERROR : SaveSettingResult.OK;
               	}
            }
            
            // The error path builds a message from the result, then posts 2 to close the progress
            // dialog and 3 to show the alert. The handler processes messages in order, so the
            // dialog is closed before the alert is requested.
            if (_save_result!=null && _save_result!=SaveSettingResult.OK)
            {
            	String msgString=__("Can't apply settings!\n");
           
            	switch(_save_result)
            	{
            	case AUX_PORT_IS_DISABLED:
            		msgString+=__("Aux.port input mode setup error.");
               		msgString+=__("Check OAF for aux.port.");
            		break;
            	case COMPUTATION_MODE_ERROR:
            		msgString+=__("Setup RTK computation mode error");
            		break;
            	case JPPP_ERROR_CFNOM:
            		msgString+=__("Setup J-Star frequency error");
            		break;
            	case JPPP_ERROR_CHAN:
            		msgString+=__("Setup J-Star channel error");
            		break;
            	case JPPP_ERROR_DRNOM:
            		msgString+=__("Setup J-Star baudrate error");
            		break;
            	case JPPP_ERROR_PREFER:
            		msgString+=__("Setup J-Star prefered error");
            		break;
            	case JPPP_ERROR_SCRV:
            		msgString+=__("Setup J-Star scrambling error");
            		break;
            	case JPPP_ERROR_SRC:
            		msgString+=__("Setup J-Star source error");
            		break;
            	case JPPP_NO_DATA:
            		msgString+=__("J-Star no data!");
            		break;
            	case MODEM_ERROR:
            		msgString+=__("Radio setup error");
            		break;
            	case MODEM_ERROR2:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Error:");
            		msgString+=_modemerror;
               		break;
            	case MODEM_ERROR3:
            		msgString+=__("Radio setup error.");
            		break;
            	case MODEM_ERROR_CSD_DIAL:
            		msgString+=__("CSD dial Number setup error");
            		break;
            	case MODEM_ERROR_CSD_HOTSTART:
            		msgString+=__("CSD hotstart setup error");
            		break;
            	case MODEM_ERROR_CSD_MODE:
            		msgString+=__("CSD mode setup error");
            		break;
            	case MODEM_ERROR_CSD_SIM:
            		msgString+=__("CSD sim setup error");
            		break;
            	case MODEM_ERROR_CSD_SPEED:
            		msgString+=__("CSD speed setup error");
            		break;
            	case MODEM_ERROR_UHF_CSIGN:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Call Sign!");
            		break;
            	case MODEM_ERROR_UHF_FREQ:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Wrong Frequency");
            		break;
            	case MODEM_ERROR_UHF_MODULATION:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Wrong Modulation");
            		break;
            	case MODEM_ERROR_UHF_POWER:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Wrong Power");
            		break;
            	case MODEM_ERROR_UHF_PROTOCOL:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Protocol");
            		break;
            	case MODEM_ERROR_UHF_SATEL_PARAMS:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Satel parameters");
            		break;
            	case MODEM_ERROR_UHF_SET_MODE:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Can not set uhf mode");
            		break;
            	case MODEM_ERROR_UHF_SIMPLEX_PARAMS:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Simple parameters");
            		break;
            	case MODEM_ERROR_UHF_TRANSPARENT_PARAMS:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Transparent parameters.");
            		break;
            	case MODEM_ERROR_UHF_TRIMMARK2_PARAMS:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Trimmark2 parameters");
            		break;
  
            	case MODEM_ERROR_UHF_TRIMMARK3_PARAMS:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Trimmark3 parameters");
            		break;            		
            		
            	case MODEM_ERROR_UHF_TRIMTALK_PARAMS:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Trimtalk parameters");
            		break;
            		
            	case MODEM_ERROR_UHF_TT450S_PARAMS:
            		msgString+=__("Radio setup error.");
            		msgString+=__("TT4450S parameters");
            		break;
            	case MODEM_ERROR_UHF_REPEATER:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Repeater.");
                	break;
            	case MODEM_ERROR_UHF_START_CONFIGURE:
            		msgString+=__("Radio setup error.");
            		msgString+=__("Can not configure");
            		break;
            	case PORTINPUTMODE_ERROR:
            		msgString+=__("Port input mode setup error.");
            		msgString+=__("Check OAF for port.");
            		break;
            	case PORTMODE_ERROR:
            		msgString+=__("Port setup error");
            		break;
            	case NTRIP_ERROR:
            		msgString+=__("Setup Ntrip client error");
            		break;
            	case RCV_ERROR:    
            		msgString+=__("Setup Rcv client error");
            		break;            		
            		
            	case ROVERMODE_ERROR:
            		msgString+=__("Rover mode setup error");
            		break;
            	case RTKRATE_ERROR:
            		msgString+=__("Setup RTK rate error");
            		break;
            	case SERVER_ERROR:
            		msgString+=__("Setup client error");
            		break;
            	case SESSION_ERROR_1:
            		msgString+=__("Error of clearing session");
            		break;
            	case SESSION_ERROR_2:
            		msgString+=__("Programming stop session error");
            		break;
            	case TCPINPUTMODE_ERROR:
            		msgString+=__("TCP/CL input mode setup error");
            		break;
            	case TCPMODE_ERROR:
            		msgString+=__("TCP/CL mode setup error");
            		break;
            	case TIME_OUT_ERROR:
            		msgString+=__("Time out error!!!");
            		break;
            	case CANCELLED_BY_USER:
            		msgString+=__("Cancelled by user");
            		break;            		
            	default:
            		msgString+=__("Unknown Error");
            		break;
            	}
            	
            	
            	if (h2!=null)
            	{
            		Message.obtain(h2, 2).sendToTarget();           		 
            	}
            	
            	if (h2!=null)
            	{
	            	Message message= Message.obtain(h2, 3, msgString);
	            	message.sendToTarget();
            	}
            	
            }
            else
            {
        		if (s!=null)
        		{
            		// The success path stores the selected source's settings text in the job as
            		// its correction source; message 4 then continues the setup.
            		String corr=s.settingsToString(false);
            		JobDB.getInstance().setCorrectionSource(corr);
        		}
                
            	if (h2!=null)
            	{
            		Message message= Message.obtain(h2, 4);
            		message.sendToTarget();           		 
            	}
            	

            }
            
            if (h2!=null)
        	{
        		// Sent on both paths as the last step, so the progress dialog is closed after
        		// every run. On the error path this repeats the earlier close, which does nothing
        		// once the field is null.
        		Message.obtain(h2, 2).sendToTarget();           		 
        	}            

         } 
     }).start(); 
	}
	
	
	
	/**
	 * Stops corrections for the given source. Radio and GSM modems are turned off and their port
	 * set back to "cmd" input. GPRS and WiFi stop the receiver's TCP client and reset the port,
	 * and controller NTRIP stops the app-side client. Null data, UNKNOWN and STANDALONE count as
	 * no source.
	 */
	public void stopCorrections(CorrectionSourceData cort)
	{
		boolean processed=false;
		if (cort!=null && cort.source!=null && cort.source!=CorrectionSource.UNKNOWN && cort.source!=CorrectionSource.STANDALONE)
		{
			ReceiverModel receiver=ReceiverModel.getInstance();
			if (cort.source==CorrectionSource.UHFRADIO || cort.source==CorrectionSource.FHRADIO || cort.source==CorrectionSource.GSM)
			{
				// The modem id is the first character of the stored modem string, the same char
				// form as the numbers cast in saveRTKSettingsThread.
				receiver.setModemMode(cort.modem.charAt(0), "off");
				receiver.setPortInputMode(cort.port, "cmd");
			}
			else
			if (cort.source==CorrectionSource.GPRS || cort.source==CorrectionSource.WIFI)
			{
				receiver.setTCPClientMode("off");
				receiver.setPortInputMode(cort.port, "cmd");
			}
			else
			if (cort.source==CorrectionSource.NTRIP_CONTROLLER)
			{
				SurveyModel surveyModel=SurveyModel.getInstance();
				surveyModel.stopNtrip();
			}
			
			// Any other source value counts as processed, even one matching none of the branches
			// above, so the toast reports a stop.
			processed=true;
		}
		
		JavadActivity activity=_activity;
	
		
		if (activity!=null && activity.isFinishing()==false)
		{
			if (processed)
			{
				activity.showToastShort(__("Correction stopped."));
			}
			else
			{
				activity.showToastShort(__("No correction source!"));
			}
		}
	}
	
	
	
	
	/**
	 * Restarts corrections for a source without running the full setup. Internet sources restart
	 * the controller client or the receiver's TCP client, and radio sources switch the modem mode
	 * back on. JPPP and other protocols only show the toast, and a null source returns silently.
	 */
	public void startCorrections(ServerSettings sp)
	{
			if (sp==null)
			{
				return;
			}
			
			
			ReceiverModel receiver=ReceiverModel.getInstance();
			
			String correction_type=RTKBaseParameters.convertToCorrectionForRover(sp._correction_type);
			switch(sp._protocol)
			{
				case PROTOCOL_NTRIP:
				case PROTOCOL_RCV:
				{
					
					if (sp._rover_internet_connected_to==EInternetConnectedTo.CONTROLLER)
					{
						SurveyModel surveyModel=SurveyModel.getInstance();
						surveyModel.restartNtrip(new Handler());
					}
					else
					{
						if (sp._protocol==EProtocol.PROTOCOL_NTRIP)
						{
							receiver.setTCPClientMode("ntrip");
						}
						else
						if (sp._protocol==EProtocol.PROTOCOL_RCV)
						{
							receiver.setTCPClientMode("rcv");
						}
						receiver.setPortInputMode("dev/tcpcl/a", correction_type);
					}
					
					break;
				}
				case PROTOCOL_FH:
				case PROTOCOL_CSD:
				case PROTOCOL_UHF:
				{
					int modem_number=98;
					String port="";
					{
						switch(sp._rover_radio_connected_to)
						{
							case BLUETOOTH_B:
							{
								// The modem choice differs from saveRTKSettingsThread in places.
								// Bluetooth uses 100 on isTriumph1() or isTriumph1M(), internal
								// uses 97 only on isOmega() or isTriumph3(), and an unlisted
								// attachment gets 99 with "ser/c".
								modem_number= receiver.isTriumph1() || receiver.isTriumph1M() ? 100 : 98;
								port="blt/b";
								break;
							}
							case INTERNAL:
							{
								modem_number=99;
								if (receiver.isOmega() || receiver.isTriumph3())
								{
									modem_number=97;
								}
								port= receiver.UHF();
								break;
							}
							case SERIAL_B:
							{
								modem_number=98;
								port="ser/b";
								break;
							}
							default:
							{
								modem_number=99;
								port="ser/c";
								break;
							}
						}
					}
					if (sp._protocol==EProtocol.PROTOCOL_UHF)
					{
						receiver.setModemMode((char) modem_number, "uhf");
					}
					else 
					if (sp._protocol==EProtocol.PROTOCOL_FH)
					{
						receiver.setModemMode((char) modem_number, "fh");
					}
					else
					if (sp._protocol==EProtocol.PROTOCOL_CSD)
					{
						receiver.setModemMode((char) modem_number, "master");
					}
					
					// Ports are held without the "dev/" prefix and gain it here, e.g. "ser/b"
					// becomes "dev/ser/b".
					receiver.setPortInputMode("dev/"+port, correction_type);
					break;
				}
				case PROTOCOL_JPPP:
				default:
				{
					break;
				}
			}
			
			
			{
				JavadActivity activity = _activity;
				if (activity!=null && activity.isFinishing()==false)
				{
					activity.showToastShort(__("Correction started."));
				}
			}
	}

	
	/**
	 * Stops the RTK survey through SurveyModel and reports the outcome from its listener. Both
	 * outcomes close the progress dialog and clear the job's correction source. The protocol is
	 * read once, up front, to pick the progress and result texts.
	 */
	public void stopRTK(final boolean shouldCloseDialog)
	{
    	SurveySettings aSurveySettings = null; 
    	CorrectionSources aCorrectionSources = null;
    	aSurveySettings=SurveySettings.getInstance();
    	aCorrectionSources = CorrectionSources.getCurrentInstance();
    	
    	final ServerSettings s= aCorrectionSources != null ? aCorrectionSources.getSelectedCorrectionSource() : null;

    	EProtocol protocol=s!=null ? s._protocol : EProtocol.PROTOCOL_UNKNWON;
	
    	showUpdateProgress(__(protocol==EProtocol.PROTOCOL_JPPP ? "Stopping J-Star..." : "Stopping RTK..."));
        
    	SurveyModel surveyModel=SurveyModel.getInstance();
    	
    	surveyModel.doStopRTKSurvey(new ResultListener() 
         {
         	@Override
             public void resultError(int errorCode) 
             {
         		closeProgressDialog();
         		
         		JobDB.getInstance().setNoCorrectionSource();
         		
        		Context ctx = _activity;
        		if (ctx!=null)
        		{
        			// errorCode is used as a string resource id and resolved through the context.
        			String message = ctx.getString(errorCode);
        			_activity.showToastLong(message);
        		}
             }

			@Override
			public void resultOK(String message) 
			{
                closeProgressDialog();
                
                if (_activity!=null)
                {
                	_activity.showToastLong(__(protocol==EProtocol.PROTOCOL_JPPP ? "J-Star Stopped" : "RTK Stopped"));
                }
                
                JobDB.getInstance().setNoCorrectionSource();
                
                // When requested, a successful stop also leaves the screen through onBackPressed;
                // an error keeps the screen open.
                if (shouldCloseDialog)
                {
                	_activity.onBackPressed();
                }
                
			}
         	
         });
	}
	
	/**
	 * Creates the progress dialog on first use and afterwards only updates its text. Back presses
	 * and outside touches cannot dismiss it, so its Cancel button is the only way to stop a run
	 * from the UI. Without a live activity no dialog is made and the message is dropped.
	 */
	public void showUpdateProgress(String msg)
	{
		if (_progressDialog==null)
		{
			// A new dialog marks a new run, so the cancel flag left by a previous run is cleared
			// here, the only place it is reset.
			_isCanceled=false;
			if (_activity!=null && _activity.isFinishing()==false)
			{
				_progressDialog= new ProgressDialog(_activity);
			}  
			else
			{ 
				return;
			}
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, _activity.getString(R.string.button_cancel),new DialogInterface.OnClickListener()
			{
		        public void onClick(DialogInterface dialog, int which)
		        {
		            // Only sets the flag. The worker sees it at its next check, so a receiver call
		            // already in progress still finishes first.
		            _isCanceled=true;
		            closeProgressDialog();
		         }
		    });

			 _progressDialog.show();
		}
		
		if (_progressDialog!=null)
		{
			_progressDialog.setMessage(msg);
		}
	}

	/**
	 * Schedules the radio to stop a given number of hours after the receiver's current session
	 * time. Returns false without sending anything when the session time does not parse to a
	 * positive number of seconds.
	 */
	public boolean setStopRadioAfterTimeSession(double maxWorkTimeHours)
	{
		ReceiverModel receiver=ReceiverModel.getInstance();
		long seconds = SurveyInfoNotes.parseSessionTime(receiver.getSessionCurrentTime());
    	
		if (seconds<=0)
		{
			return false;
		}
		
    	// For example, a session time of 3600 s plus 2.5 hours gives 3600 + 9000 = 12600 s.
    	// Fractions of a second from the hours are dropped by the long cast.
    	seconds += (long)(maxWorkTimeHours*3600);
		
    	String timeString = SurveyInfoNotes.formSessionTimeString(seconds);
    	
		return receiver.sessionStopRadioAtTime(timeString, 'c');
	}
}
