package com.eldenia.communication;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 ReceiverModel includes data about the receiver: configuration, status and memory.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements ReadCoordinateSystemInfoListener, CommunicationInterface, MapCurrentPositionListener	{
	/**
	 * Pairs a receiver command with the prefix that tags its answer, so answers from a batch can
	 * be matched back to the request.
	 */
	public class ReceiverCommand	{																//Класс - команда для получения данных статус бара
		public String command;
		public String prefix;
		
		public ReceiverCommand(String command, String prefix)	{
			this.command = command;
			this.prefix = prefix;
		}
	}
	
	// Receiver work thread
	protected ReceiverWorkThread _threadReceiverWork;
	
	/**
	 * Builds a model-specific batch of queries, sends it once under "STATUSBARINFO", and folds the
	 * answers into a StatusBarData. Fields whose query failed or was not sent keep their
	 * StatusBarData defaults.
	 */
	public StatusBarData getStatusBarData()	{
		StatusBarData result = new StatusBarData();
		
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("print,/par/pos/mode/cur", "ROVERMODE"));

		commands.add(new ReceiverCommand("print,/par/modem/b/mode", "MODEMBMODE"));
		// Modems C and D are queried only on Triumph1/Triumph1M without the MPlus variant, which
		// uses modems A and C instead.
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/c/mode", "MODEMCMODE"));
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/d/mode", "MODEMDMODE"));
		if(isOmega() || isTriumph3() || isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/a/mode", "MODEMAMODE"));

		commands.add(new ReceiverCommand("print,/par/net/ppp/state", "PPPSTATE"));
		// State answers are interpreted against the mode answers, and the loop reads answers in
		// list order. Mode queries must therefore stay ahead of their state, byte-count and RSSI
		// queries.
		commands.add(new ReceiverCommand("print,/par/modem/b/state", "MODEMBSTATE"));
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/c/state", "MODEMCSTATE"));
		if((isTriumph1() || isTriumph1M()) && !isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/d/state", "MODEMDSTATE"));
		if(isOmega() || isTriumph3() || isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/a/state", "MODEMASTATE"));
		if(isOmega() || isTriumph3() || isTriumph1MPlus()) commands.add(new ReceiverCommand("print,/par/modem/c/state", "MODEMCSTATE"));

		commands.add(new ReceiverCommand("print,/par/net/tcpcl/a/mode", "PORTMODE"));
		
		if(isOmega() || isTriumph3() || isTriumph1MPlus())	{
			commands.add(new ReceiverCommand("print,/par/out/dev/mdm/a:on", "PORTSERMOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		} else if(isTriumph1() || isTriumph1M())	{
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/d:on", "PORTSERDOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		} else if(isTriumph2() || isTriumph3NR())		
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		else if(isSigma())	{
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/b:on", "PORTSERBOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
			commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
		} else
			commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));

		if(isOmega() || isTriumph3() || isTriumph1MPlus())	{
			commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_A"));
			commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/rx/rssi", "UHF_RSSI_A"));
			commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/ant/vswr", "UHF_VSWR_A"));
		} else if(isTriumph1() || isTriumph1M())	{
			commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_C"));
			commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/rx/rssi", "UHF_RSSI_C"));
			commands.add(new ReceiverCommand("print,/par/modem/d/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_D"));
			commands.add(new ReceiverCommand("print,/par/modem/d/uhf/inf/link/rx/rssi", "UHF_RSSI_D"));
		} else if(isTriumph2() || isTriumph3NR())	{
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
		} else if(isSigma())	{
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
			commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
		}

		// These models report battery charge as a percentage. Other models report a voltage, read
		// from a different parameter on GisMore.
		if(isTriumph3() || isTriumph2() || isTriumph3NR() || isTriumph1MPlus())
			commands.add(new ReceiverCommand("print,pwr/fgauge/a/soc", "BATPERCENT"));
		else if(!isGisMore())
			commands.add(new ReceiverCommand("print,/par/pwr/board", "VOLTAGE1"));
		else
			commands.add(new ReceiverCommand("print,/par/pwr/bat/a", "VOLTAGE2"));
		
		commands.add(new ReceiverCommand("print,/par/pwr/ext", "ISEXTERNAL"));
		commands.add(new ReceiverCommand("print,/par/dev/thermo/out", "TEMP"));
		commands.add(new ReceiverCommand("print,/par/dev/blk/a/free", "FREEMEMORY"));
		commands.add(new ReceiverCommand("print,/cur/file/a", "LOGFILE"));
		
		// _roverMode holds the value from the previous call, so JPPP counters are only requested
		// once an earlier call has seen "pp". On the first call it is null and they are skipped.
		if(_roverMode != null && _roverMode.equals("pp"))	{
			commands.add(new ReceiverCommand("print,/par/jppp/stream/msg/beam/good", "JPPPGOOD"));
			commands.add(new ReceiverCommand("print,/par/jppp/stream/msg/beam/bad", "JPPPBAD"));
			commands.add(new ReceiverCommand("print,/par/jppp/stat/warn", "JPPPWARN"));
			commands.add(new ReceiverCommand("print,/par/jppp/stat/err", "JPPPERR"));
		}
		
		//send commands and get answers
		ArrayList<CommandAndAnswer> notificationInformation = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "STATUSBARINFO");
		
		String modemAProtocol = "";
		String modemBProtocol = "";
		String modemCProtocol = "";
		String modemDProtocol = "";

		// Failed answers are skipped entirely, so one failed query never blanks a field set by
		// another answer.
		for(CommandAndAnswer answer : notificationInformation)	{
			if(!answer.isError)	{
				if(answer._prefix.equals("ROVERMODE"))	{
					_roverMode = answer._answer;
					result.roverMode = answer._answer;
				} else if(answer._prefix.equals("MODEMAMODE"))	{
					modemAProtocol = answer._answer;
					result.modemmode = modemAProtocol;
				} else if(answer._prefix.equals("MODEMBMODE"))	{
					modemBProtocol = answer._answer;
					result.modemmode = modemBProtocol;
				} else if(answer._prefix.equals("MODEMCMODE"))	{
					// Modem C's mode is used only when modem B has no protocol or is off, so B
					// takes priority over C.
					if(modemBProtocol.length() == 0 || modemBProtocol.equals("off"))	{
						modemCProtocol = answer._answer;
						result.modemmode = modemCProtocol;
					}
				} else if(answer._prefix.equals("MODEMDMODE"))	{
					modemDProtocol = answer._answer;
					result.modemmode = modemDProtocol;
				} else if(answer._prefix.equals("MODEMASTATE") && modemAProtocol.length() != 0 && !modemAProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("MODEMBSTATE") && modemBProtocol.length() != 0 && !modemBProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("MODEMCSTATE") && modemCProtocol.length() != 0 && !modemCProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("MODEMDSTATE") && modemDProtocol.length() != 0 && !modemDProtocol.equals("off")) {
					result.modemstate = answer._answer;
					continue;
				} else if(answer._prefix.equals("PORTMODE"))
					result.tcpclmode = answer._answer;
				else if(answer._prefix.equals("PPPSTATE"))
					result.pppstate = answer._answer;
				else if(answer._prefix.equals("PORTBLTBOUT"))	{
					// Bluetooth port B replaces whatever port was found before it. The other ports
					// below only fill an empty slot, so among them the first port with messages
					// wins.
					if(!isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/blt/b";
					}
				} else if(answer._prefix.equals("PORTSERBOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/ser/b";
					}
				} else if(answer._prefix.equals("PORTSERCOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/ser/c";
					}
				} else if(answer._prefix.equals("PORTSERDOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/ser/d";
					}
				} else if(answer._prefix.equals("PORTSERMOUT"))	{
					if(result.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer))	{
						result.outputMessages = answer._answer;
						result.outputPort = "dev/mdm/a";
					}
				} else if((answer._prefix.equals("CURBYTE_A") && !modemAProtocol.equals("off")) || 
						(answer._prefix.equals("CURBYTE_B") && !modemBProtocol.equals("off")) ||
						(answer._prefix.equals("CURBYTE_C") && !modemCProtocol.equals("off")) ||
						(answer._prefix.equals("CURBYTE_D") && !modemDProtocol.equals("off")))	{
					result.modembytes = answer._answer;
					continue;
				} else if((answer._prefix.equals("UHF_RSSI_A") && !modemAProtocol.equals("off")) ||
						(answer._prefix.equals("UHF_RSSI_C") && !modemCProtocol.equals("off")) ||
						(answer._prefix.equals("UHF_RSSI_BLT") && !modemBProtocol.equals("off"))) {
					result.uhfrssi = answer._answer;
				} else if(answer._prefix.equals("UHF_VSWR_A") && !modemAProtocol.equals("off"))
					result.uhfvswr = answer._answer;
				else if(answer._prefix.equals("VOLTAGE1"))	{
					try	{
						result.voltage = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						result.voltage = 0;
					}
				} else if(answer._prefix.equals("VOLTAGE2"))	{
					try	{
						// Scales the answer by 12/100; for example, 75 gives 9.0.
						result.voltage = Double.parseDouble(answer._answer) * 12f / 100f;
					} catch (NumberFormatException e)	{
						result.voltage = 0;
					}
				} else if(answer._prefix.equals("ISEXTERNAL"))	{
					try	{
						// Any positive reading counts as external power; unparsable text counts as
						// none.
						result.isExternalPower = Double.parseDouble(answer._answer) > 0;
					} catch (NumberFormatException e)	{
						result.isExternalPower = false;
					}
				} else if(answer._prefix.equals("BATPERCENT"))	{
					result.batteryPercentage = 0f;
					try	{
						result.batteryPercentage = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						result.batteryPercentage = 0f;
					}
				} else if(answer._prefix.equals("TEMP"))	{
					try	{
						result.temperature = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						result.temperature = 0f;
					}
				} else if(answer._prefix.equals("LOGFILE"))	{
					// Strips every "/log/" occurrence, for example "/log/abc.jps" becomes
					// "abc.jps".
					result.fileName = answer._answer.replace("/log/", "");
				}
				else if(answer._prefix.equals("FREEMEMORY"))	{
					try	{
						// Trimmed before parsing because Long.parseLong rejects surrounding
						// whitespace; an unparsable value gives 0.
						result.freeMemory = Long.parseLong(answer._answer.trim());
					} catch (NumberFormatException e)	{
						result.freeMemory = 0;
					}
				} else if(answer._prefix.equals("JPPPGOOD"))	{
					// Only applies when this batch's ROVERMODE answer was "pp". It then overrides
					// the modem byte count and mode shown in the status bar.
					if(result.roverMode != null && result.roverMode.equals("pp"))	{
						result.modembytes = answer._answer.trim();
						result.modemmode = "jppp";
					}
				} else if(answer._prefix.equals("JPPPWARN"))	{
					if(result.roverMode != null && result.roverMode.equals("pp"))	{
						// Removes braces, for example "{1,2}" becomes "1,2".
						result.jpppwarn = answer._answer.trim().replace("{", "").replace("}", "");
					}
				} else if(answer._prefix.equals("JPPPERR"))	{
					if(result.roverMode != null && result.roverMode.equals("pp"))	{
						result.jppperr = answer._answer.trim().replace("{", "").replace("}", "");
					}
				}
			} 
		}
		return result;
	}
	
	/**
	 * Cached between calls so the next status-bar query knows whether to ask for JPPP counters.
	 */
	protected String _roverMode;
	
	//returns the Survey Setting
	public SurveySettingFromReceiver getSurveySettingFromReceiver()	{
		SurveySettingFromReceiver result = new SurveySettingFromReceiver();
		
		result.isConnected = isWorking();
		
		if(result.isConnected)	{
			ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
			
			commands.add(new ReceiverCommand("print,/par/pos/pd/mode", "RTKMODE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/textr", "TEXTR"));
			commands.add(new ReceiverCommand("print,/par/ant/curinp", "CURINP"));
			commands.add(new ReceiverCommand("print,/par/opts/_RAW/cur", "MAXLOGRATE"));
			commands.add(new ReceiverCommand("print,/par/out/elm/cur/term", "ELM"));
			commands.add(new ReceiverCommand("print,/par/pos/mode/wd", "ISWDENABLE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/multirtk", "ISMUTIRTK"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/ver", "IS_V6"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/mrtk", "MRTKCOUNT"));
			commands.add(new ReceiverCommand("print,/par/imu/mode", "IMUMODE"));
			commands.add(new ReceiverCommand("print,pos/pd/dblchk", "ISDBLCHECK"));
			if(isTriumph3() || isTriumph3NR() || isTriumph1MPlus())	{
				commands.add(new ReceiverCommand("print,/par/rtpk/job", "RTPK"));
				commands.add(new ReceiverCommand("print,pos/msint", "POSMSINT"));
				commands.add(new ReceiverCommand("print,raw/msint", "RAWMSINT"));
			}
			// Models that are not asked about a sensor's calibration have that check preset to
			// true, so they are not reported as uncalibrated.
			if(isTriumph1M() || isTriumph2() || isTriumph3NR() || isTriumph1MPlus())
				commands.add(new ReceiverCommand("print,/par/dev/compass/calibr/result", "COMPASS_OK"));
			else
				result.isCompassOK = true;
			if(isTriumph1M() || isTriumph2() || isTriumph3())
				commands.add(new ReceiverCommand("print,/par/dev/accel/calib/result", "LEVELS_OK"));
			else
				result.isLevelsOK = true;
			if(isTriumph3())
				commands.add(new ReceiverCommand("print,imu/goffs/data", "GYROSCOPE_OK"));
			else
				result.isGyroscopeOK = true;
			
			// IS_V6 is sent before MRTKCOUNT, and its error flag and text are held here until
			// MRTKCOUNT arrives. Both answers are then combined by processV6Answer.
			boolean isErrorOccured = false;
			String strV6 = "";
			for(CommandAndAnswer answer : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "RECSET"))	{
				if(answer._prefix.equals("RTKMODE"))
					result.RTKComputationMode = answer.isError ? "" : answer._answer;
				else if(answer._prefix.equals("TEXTR"))	{
					// Reset first so an error or unparsable value leaves 0 rather than the
					// default.
					result.RTKExtrapTime = 0f;
					try	{
						if(!answer.isError)	result.RTKExtrapTime = Double.parseDouble(answer._answer);
					} catch (NumberFormatException e)	{
						e.printStackTrace();
					}
				} else if(answer._prefix.equals("CURINP"))	{
					result.antennaInput = answer.isError ? "" : answer._answer;
				} else if(answer._prefix.equals("MAXLOGRATE"))	{
					// -1 marks a rate that could not be read.
					result.maximumLogFileRate = -1;
					try	{
						if(!answer.isError)	result.maximumLogFileRate = Integer.parseInt(answer._answer);
					} catch (NumberFormatException e)	{
						e.printStackTrace();
					}				
				} else if(answer._prefix.equals("ELM"))	{
					result.elevationMask = 0;
					try	{
						if(!answer.isError)	result.elevationMask = Integer.parseInt(answer._answer);
					} catch (NumberFormatException e)	{
						e.printStackTrace();
					}
				} else if(answer._prefix.equals("ISWDENABLE"))	{
					result.WDEnability = answer.isError ? false : answer._answer.trim().equals("on");
				} else if(answer._prefix.equals("ISDBLCHECK"))	{
					result.DoubleCheck = answer.isError ? false : answer._answer.trim().equals("on");
				} else if(answer._prefix.equals("ISMUTIRTK"))	{
					result.isMultiRTKOn = answer.isError ? false : answer._answer.trim().equals("on");
				} else if(answer._prefix.equals("IS_V6"))	{
					isErrorOccured = answer.isError;
					strV6 = answer._answer;
				} else if(answer._prefix.equals("MRTKCOUNT"))	{
					result.V6 = processV6Answer(isErrorOccured, strV6, answer.isError, answer._answer);
				} else if(answer._prefix.equals("IMUMODE"))	{
					result.imuMode = answer.isError ? "" : answer._answer.trim();
				} else if(answer._prefix.equals("RTPK"))	{
					// A successful read means OK and an error means NO. Any answer containing
					// "disable" gives OAF regardless of the error flag.
					result.RTPK = RTPKAvailability.NO;
					if(!answer.isError)	result.RTPK = RTPKAvailability.OK;
					if(answer._answer.indexOf("disable") != -1) result.RTPK = RTPKAvailability.OAF;
				} else if(answer._prefix.equals("COMPASS_OK"))	{
					result.isCompassOK = !answer.isError && answer._answer.equals("y");
				} else if(answer._prefix.equals("LEVELS_OK"))	{
					result.isLevelsOK = !answer.isError && answer._answer.equals("y");					
				} else if(answer._prefix.equals("GYROSCOPE_OK"))	{
					// The gyroscope counts as calibrated unless its offsets are exactly the
					// all-zero text "{0.000,0.000,0.000}".
					result.isGyroscopeOK = !answer.isError && !answer._answer.equals("{0.000,0.000,0.000}");					
				} else if(answer._prefix.equals("POSMSINT"))	{
					// A failed or unparsable interval leaves msintPos at its default.
					if(!answer.isError)	{
						try	{
							result.msintPos = Integer.parseInt(answer._answer.trim());
						} catch (Exception e)	{
						}
					}
				} else if(answer._prefix.equals("RAWMSINT"))	{
					if(!answer.isError)	{
						try	{
							result.msintRaw = Integer.parseInt(answer._answer.trim());
						} catch (Exception e)	{ //catching FormatException might be better
						}
					}
				}
			}
		}
		
		return result;
	}
	
//get a setting
	public String getTCPClientMode()	{
		return getPortMode("net/tcpcl/a");
	}
	
	private boolean isTiltEnabled;
	
	public boolean getTiltEnabled()	{
		return isTiltEnabled;
	}
	
	/**
	 * Returns 0 when the query fails, the answer is empty, or the answer is not a whole number.
	 */
	public long getTotalMemory() {
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/size", "TOTALMEMORY");
		if(answer.isError || answer.answer == null || answer.answer.length() == 0)	return 0;
		try {
			return Long.parseLong(answer.answer);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	//returns the converter of the receiver work thread, if it is running
	public IToCWSConverter getToCWSConverter() {
		// Returns null while no work thread exists.
		if(_threadReceiverWork != null)	return _threadReceiverWork.getToCWSConverter();
		return null;
	}
}
