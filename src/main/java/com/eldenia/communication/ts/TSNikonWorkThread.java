/*
 * Drives a serial total-station link over Bluetooth or a socket. Incoming bytes are cut into
 * frames. Each frame is sorted by its type byte: it is either an acknowledgement or a data
 * payload, and a payload is parsed by field labels into epochs, station data, battery and other
 * replies that go to handleReplyMessage. Outgoing commands are wrapped in a checksummed frame by
 * formCommand and queued as CommandAndAnswer entries with a deadline. Two timed flags, for a
 * running measurement and a pending epoch, gate which commands may be sent. Static unit flags, set
 * through setUnitsAnglesAndCoordinates, choose how every angle and distance is parsed and
 * formatted.
 */
package com.eldenia.communication.ts;

import android.bluetooth.BluetoothSocket;
import android.util.Log;
import android.util.Pair;

import com.eldenia.communication.CommandAndAnswer;
import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.CSGUID;
import com.eldenia.utils.SurveyDebug;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TSNikonWorkThread extends ReceiverWorkThread {

	/**
	 * Set when a "measure" command is sent and cleared on an acknowledgement frame; read it
	 * through isInMeasure so that a stale flag expires.
	 */
	public boolean _isInMeasure = false;
	public boolean _isInGetEpoch = false;
	public String _batteryValue = null;
	/**
	 * Last "x,y,z,hi" string built by processStation.
	 */
	public String _station;
	public boolean _isRemoteSurveyEnabled = false;
    /**
     * While true, processAnglesAndDistance keeps the epoch open instead of finishing it.
     * processCoordinates and setRemoteTSSurveying clear it.
     */
    public boolean _isNeedCDR = true;
	
	public boolean _isExternalPower = false;
    public double _batteryVoltage = 0.0;
    public double _batteryPercentage = 0.0;
    public double _temperature = 0.0;
	
	public TSNikonWorkThread(BluetoothSocket bluetoothSocket, DeviceDataListener mDeviceDataListener) {
		super(bluetoothSocket, mDeviceDataListener);
	}
	public TSNikonWorkThread(MySocketClient socketClient, DeviceDataListener mDeviceDataListener) {
		super(socketClient, mDeviceDataListener);
	}

	@Override
	public int BluetoothMaxChunkSize() {
		return 1024;
	}   
	
	public boolean isExternalPower()
    {
    	return _isExternalPower;
    }
	
    public double getBatteryVoltage()
    {
    	return _batteryVoltage;
    }
    
    public double getBatteryPercentage()
    {
    	return _batteryPercentage;
    }

    public String getBatteryValue()
    {
    	return _batteryValue;
    }
    
    public double getTemperature()
    {
    	return _temperature;
    }

    public boolean isInMeasure() {
        if (_isInMeasure) {
            Date time = new Date();
            if (_measureStartTime == null) {
                _isInMeasure = false;
            } else if (time.getTime() - _measureStartTime.getTime() > 5000) {
                _isInMeasure = false;
            }
        }
        return _isInMeasure;    	
    }
    
    public boolean isInGetEpoch() {
        if (_isInGetEpoch) {
            Date time = new Date();
            if (_getEpochStartTime == null) {
                _isInGetEpoch = false;
            } else if (time.getTime() - _getEpochStartTime.getTime() > 3000) {
                _isInGetEpoch = false;
            }
        }
        return _isInGetEpoch;    	
    }
    
    public boolean isRemoteTSSurveying()
    {
    	return _isRemoteSurveyEnabled;
    }
    
    @Override
    public boolean sendInitCommand() {
        return true;
    }

    /**
     * Span of one frame: begin is the index of the token's first byte and end is the index of the
     * line feed that closes the frame.
     */
    public class pairInt {
        public pairInt(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        public int begin;
        public int end;
    };
    
    // Finds the token in buffer starting at start and returns the span from the token start to the next line feed
    public pairInt find(byte token[], byte buffer[], int length, int start) {
        // tindx becomes non-negative once the whole token has matched, and indx holds where the
        // match began. After that, only a line feed is looked for.
        int tindx = -1, indx = -1;
        int tokenIndx = 0;
        for (int i = start; i < length; i++) {
            if (tindx != -1) {
                if (buffer[i] == '\n' && indx != -1 && i != -1) {
                    return new pairInt(indx, i);
                }
            } else {
                if (buffer[i] == token[tokenIndx]) {
                    if (indx == -1) {
                        indx = i;
                    }
                    ++tokenIndx;
                    if (tokenIndx >= token.length) {
                        tindx = i;
                    }
                } else {
                    indx = -1;
                    tokenIndx = 0;
                }
            }
        }
        // Also returned when the token matched but no line feed follows before length, so an
        // incomplete frame is left for a later read.
        return null;
    }

	@Override
    public int processData(byte[] readBuffer, int length) {
        // Offset where parsing stopped because no further complete frame was found. It stays 0
        // when the loop runs off the end.
        int formated_length = 0;
        if (length > 0) {
            // Incoming frames start with byte 1 followed by 'T' and 'C'. Outgoing frames built by
            // formCommand use 'C' then 'T'.
            byte token[] = {1, 'T', 'C'};

            for (int i = 0; i < length; ) {
                pairInt found_token = find(token, readBuffer, length, i);

                if (found_token == null) {
                    formated_length = i;
                    break;
                }

                Pair pair = null;
                // The type byte sits right after the three token bytes. It always lies inside the
                // buffer, because the closing line feed comes after the token. Only 0x15 sets this
                // flag, and the flag is passed on unchanged.
                boolean isAnswer = readBuffer[found_token.begin + 3] == 0x15;
                // A 6 frame counts as an acknowledgement only while a measurement is running.
                // Outside a measurement it falls to the else branch and is dropped, since that
                // branch parses only type 2.
                if ((isInMeasure() && readBuffer[found_token.begin + 3] == 6) || readBuffer[found_token.begin + 3] == 0x15) {
                    processACKNACK(isAnswer);
                    _isInMeasure = false;
                } else {
                    if (readBuffer[found_token.begin + 3] == 2 && found_token.end - found_token.begin - 5 >= 0) {
                        // The payload starts after the four header bytes and leaves out the byte
                        // just before the line feed. For begin 0 and end 20 it spans indexes 4 to
                        // 18.
                        pair = processMeasurementData(new String(readBuffer, found_token.begin + 4, found_token.end - found_token.begin
                                - 5));
                    }
                    if (pair != null) {
                        String answer = (String) pair.first;
                        String prefix = (String) pair.second;
                        Log.e("Nikon", "prefix=" + prefix + " answer=" + answer );
                        handleReplyMessage(prefix, answer, isAnswer);
                        Log.e("Nikon", "after handleReplyMessage" );
                    }
                }
                // Continue after the line feed. The next search therefore starts at the following
                // frame.
                i = found_token.end + 1;
            }

            // Returns the start of an unparsed tail only when it is non-zero and short of length.
            // A fully parsed buffer, or one with no token at all, yields 0.
            if (formated_length < length) {
                return formated_length;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public void processACKNACK(boolean isACK) {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("TSNikonWorkThread.processACKNACK _commandsToProcess.size()=" + _commandsToProcess.size());
        }
		
        // The same flag is reported for each answer text in this fixed list, each with an empty
        // prefix, so any queued command waiting on one of them can be matched.
        handleReplyMessage("", "measure", isACK);
        handleReplyMessage("", "REC", isACK);
        handleReplyMessage("", "!AVE", isACK);
   	 
        handleReplyMessage("", "*!SOC", isACK);
        handleReplyMessage("", "DNX", isACK);
        handleReplyMessage("", "!HAN", isACK);
        handleReplyMessage("", "*!H-T", isACK);
        handleReplyMessage("", "!BSE", isACK);
        handleReplyMessage("", "*!BSE", isACK);
        handleReplyMessage("", "*!BSE", isACK);
        handleReplyMessage("", "!T-P", isACK);
        handleReplyMessage("", "!PSM", isACK);
        handleReplyMessage("", "$LPT", isACK);
        
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("TSNikonWorkThread.processACKNACK 2 _commandsToProcess.size()=" + _commandsToProcess.size());
        }
    }
    
	/**
	 * Bounds-checked substring. It returns null instead of throwing when the field would run past
	 * the end of the answer, so a truncated reply makes the calling parser give up.
	 */
	private static String fieldAt(String answer, int start, int len) {
		if (start < 0 || len < 0 || start + len > answer.length()) {
			return null;
		}
		return answer.substring(start, start + len);
	}

	/**
	 * Reads the three characters after "AV:" and trims them. For example, "AV:  5" gives "5", and
	 * null means the label is missing or the reply is too short.
	 */
	public String processAverageCount(String answer) {
		String averaged_count_str = null;
        int ind1 = answer.indexOf("AV:");
        if(-1 != ind1)
        {
        	ind1+=3;
        	averaged_count_str = fieldAt(answer, ind1, 3);
        }
        if( averaged_count_str != null )
        {
        	return averaged_count_str.trim();
        }
        return null;
	}

	/**
	 * Parses coordinates in fixed 11-character fields and divides them by 1000. "00001234567"
	 * becomes 1234.567. The epoch is then stamped with the current date and finished.
	 */
	public String processCoordinates(String answer) {
		String cx_str = null, cy_str = null, cz_str = null;
		int ind1 = answer.indexOf("CX:");
		if (-1 != ind1) {
			ind1 += 3;
			cx_str = fieldAt(answer, ind1, 11);
		}

		ind1 = answer.indexOf("CY:");
		if (-1 != ind1) {
			ind1 += 3;
			cy_str = fieldAt(answer, ind1, 11);
		}

		ind1 = answer.indexOf("CZ:");
		if (-1 != ind1) {
			ind1 += 3;
			cz_str = fieldAt(answer, ind1, 11);
		}

		if ((cx_str != null) && (cy_str != null) && (cz_str != null)) {
			// The epoch buffer is shared with other threads through _current_epoch_mutex, so it is
			// built and handed off under the lock.
			synchronized (_current_epoch_mutex) {
				try {
					double x = 0.0, y = 0.0, z = 0.0;
					if (_epoch_current == null || !(_epoch_current instanceof TSEpoch)) {
						_epoch_current = new TSEpoch();
					}
					x = Double.parseDouble(cx_str) / 1000.0;
					y = Double.parseDouble(cy_str) / 1000.0;
					z = Double.parseDouble(cz_str) / 1000.0;
					CSGUID cswid = getCWSID();
					_epoch_current.setNEH(x, y, z, cswid);
					// Any component whose magnitude is above 0.0001 marks a solution (type 4) and
					// ends the pending epoch request. An all-zero reply is stored with solution
					// type 0 and leaves the request pending until it times out.
					if (Math.abs(x) > 1.0E-4 || Math.abs(y) > 1.0E-4 || Math.abs(z) > 1.0E-4) {
						_epoch_current.solution_type = 4;
						_isInGetEpoch = false;
					} else {
						_epoch_current.solution_type = 0;
					}
					Calendar tNow = Calendar.getInstance();
					_epoch_current.date_year = tNow.get(Calendar.YEAR);
					// Calendar months count from 0, so one is added to store January as 1.
					_epoch_current.date_month = tNow.get(Calendar.MONTH) + 1;
					_epoch_current.date_day = tNow.get(Calendar.DAY_OF_MONTH);
					_epoch_current.time = tNow.getTimeInMillis();
					finishEpoch();
					// A fresh epoch replaces the finished one, so the next angle reply starts
					// clean. Clearing the CDR need lets later angle replies finish epochs
					// themselves when remote surveying is on.
					_epoch_current = new TSEpoch();
					setNeedCDR(false);
					return String.format(Locale.US, "%1$s,%2$s,%3$s", Double.valueOf(x), Double.valueOf(y), Double.valueOf(z));
				} catch (Exception e) {
					_epoch_current.hasNEH = false;
					e.printStackTrace();
				}
			}
			// An empty string, unlike null, still stops processMeasurementData at this handler
			// after a parse failure.
			return "";
		}
		return null;
	}
	
	/**
	 * Returns everything from "CND:" to the end of the answer, or null if the label is absent.
	 */
	public String processCND(String answer) {
		String cnd_str = null;
		int ind1 = answer.indexOf("CND:");
		if (-1 != ind1) {
			cnd_str = answer.substring(ind1);
		}
		if (cnd_str != null) {
			return cnd_str;
		}
		return null;
	}
	
	/**
	 * Needs a slope distance, a horizontal angle and a vertical angle, each 9 characters wide.
	 * Angles may be labelled with ':' or '#', and the ':' form is preferred when both are present.
	 */
	public String processAnglesAndDistance(String answer) {
		String sd_str = null, ha_str = null, va_str = null;
		int ind1 = answer.indexOf("SD:");
		if (-1 != ind1) {
			ind1 += 3;
			sd_str = fieldAt(answer, ind1, 9);
		}
		ind1 = answer.indexOf("HA:");
		int ind2 = answer.indexOf("HA#");
		if (-1 == ind1) {
			ind1 = ind2;
		}
		if (-1 != ind1) {
			ind1 += 3;
			ha_str = fieldAt(answer, ind1, 9);
		}

		ind1 = answer.indexOf("VA:");

		ind2 = answer.indexOf("VA#");
		if (-1 == ind1) {
			ind1 = ind2;
		}

		if (-1 != ind1) {
			ind1 += 3;
			va_str = fieldAt(answer, ind1, 9);
		}
		if ((sd_str != null) && (ha_str != null) && (va_str != null)) {
			synchronized (_current_epoch_mutex) {
				try {
					if (_epoch_current == null || !(_epoch_current instanceof TSEpoch)) {
						_epoch_current = new TSEpoch();
					}
					double sd = parseDistance9(sd_str);
					double ha = parseAngle9(ha_str);
					double va = parseAngle9(va_str);
					((TSEpoch) _epoch_current).setHAZAD(ha, va, sd, 1);
					// The accuracy estimate scales with distance at 5E-4 per unit. A 100 m shot
					// gives 0.05 for both horizontal and vertical.
					_epoch_current.rms_v = _epoch_current.rms_h = sd * 5.E2 / 1.E6;
					Calendar tNow = Calendar.getInstance();
					_epoch_current.date_year = tNow.get(Calendar.YEAR);
					_epoch_current.date_month = tNow.get(Calendar.MONTH) + 1;
					_epoch_current.date_day = tNow.get(Calendar.DAY_OF_MONTH);
					_epoch_current.time = tNow.getTimeInMillis();
					((TSEpoch) _epoch_current).remote = _isRemoteSurveyEnabled && !_isNeedCDR;
                    // In remote mode with no coordinate request outstanding, the epoch is finished
                    // here. Otherwise it stays in _epoch_current for a later reply to complete.
                    if (_isRemoteSurveyEnabled && !_isNeedCDR) {
                        finishEpoch();
                    }
				} catch (Exception e) {
					((TSEpoch) _epoch_current).hasHAVAD = false;
					e.printStackTrace();
				}
			}
			// Returns "epoch" even when parsing threw, so a malformed triple is still routed as a
			// recording reply.
			return "epoch";
		}
		return null;
	}
	
	/**
	 * Horizontal-angle-only reply. It keeps the epoch's current zenith angle, sets distance to 0
	 * and a fixed 5E-4 accuracy, then finishes the epoch right away.
	 */
	public String processHA(String answer) {
		String ha_str = null;
		int ind1 = answer.indexOf("HA:");

		int ind2 = answer.indexOf("HA#");
		if (-1 == ind1) {
			ind1 = ind2;
		}
		if (-1 != ind1) {
			ind1 += 3;
			ha_str = fieldAt(answer, ind1, 9);
		}

		if (ha_str != null) {
			synchronized (_current_epoch_mutex) {
				try {
					if (_epoch_current == null || !(_epoch_current instanceof TSEpoch)) {
						_epoch_current = new TSEpoch();
					}
					double ha = parseAngle9(ha_str);
					double za = ((TSEpoch) _epoch_current).getZA();
					((TSEpoch) _epoch_current).setHAZAD(ha, za, 0.0, 1);
					_epoch_current.rms_v = _epoch_current.rms_h = 5.E-4;
					Calendar tNow = Calendar.getInstance();
					_epoch_current.date_year = tNow.get(Calendar.YEAR);
					_epoch_current.date_month = tNow.get(Calendar.MONTH) + 1;
					_epoch_current.date_day = tNow.get(Calendar.DAY_OF_MONTH);
					_epoch_current.time = tNow.getTimeInMillis();
					finishEpoch();
				} catch (Exception e) {
					_epoch_current.hasNEH = false;
					e.printStackTrace();
				}
			}
			return "epoch";
		}
		return null;
	}
	
	/**
	 * Vertical-angle-only reply. It updates the zenith while keeping the stored horizontal angle,
	 * distance and distance type, and it does not finish the epoch.
	 */
	public String processVA(String answer) {
		String va_str = null;
		int ind1 = answer.indexOf("VA:");

		int ind2 = answer.indexOf("VA#");
		if (-1 == ind1) {
			ind1 = ind2;
		}
		if (-1 != ind1) {
			ind1 += 3;
			va_str = fieldAt(answer, ind1, 9);
		}

		if (va_str != null) {
			synchronized (_current_epoch_mutex) {
				try {
					if (_epoch_current == null || !(_epoch_current instanceof TSEpoch)) {
						_epoch_current = new TSEpoch();
					}
					double va = parseAngle9(va_str);
					((TSEpoch) _epoch_current).setHAZAD(((TSEpoch) _epoch_current).ha, va, ((TSEpoch) _epoch_current).d,
							((TSEpoch) _epoch_current).dtype);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "epoch";
		}
		return null;
	}
	
	public String processBattery(String answer) {
		String battery_str = null;
		int ind1 = answer.indexOf("BAT:");
		if (-1 != ind1) {
			ind1 += 4;
			// Everything after "BAT:" is taken, not a fixed-width field.
			battery_str = answer.substring(ind1).trim();
		}

		if (battery_str != null) {
			// The whole answer, label included, is kept as the raw value.
			_batteryValue = answer;
            try {
                // Byte 0x03 separates voltage from the rest. It must lie after position 0, or the
                // whole text is parsed as an integer voltage.
                int index = battery_str.indexOf(0x03);
                if (index > 0 && index < battery_str.length()) {
                    String batVoltage = battery_str.substring(0, index);
                    String batPercentage = battery_str.substring(index + 1);
                    _batteryVoltage = Double.parseDouble(batVoltage);
                }
                else
                {
                    _batteryVoltage = Integer.parseInt(battery_str);
                }
                // Percentage is voltage relative to 5. For example, 3.7 gives 74.0. A number that
                // fails to parse leaves the previous voltage and percentage unchanged.
                _batteryPercentage = 100.0 * _batteryVoltage / 5.0;
            }catch(NumberFormatException ex)
            {
            }

			return _batteryValue;
		}
		return null;
	}
	
	/**
	 * Older station layout: a 7-character instrument height and 12-character base coordinates. The
	 * result is cached in _station as "x,y,z,hi".
	 */
	public String processStation(String answer) {
		String hi_str = null, xb_str = null, yb_str = null, zb_str = null;
		int ind1 = answer.indexOf("HI:");
		if (-1 != ind1) {
			ind1 += 3;
			hi_str = fieldAt(answer, ind1, 7);
		}

		ind1 = answer.indexOf("XB:");
		if (-1 != ind1) {
			ind1 += 3;
			xb_str = fieldAt(answer, ind1, 12);
		}

		ind1 = answer.indexOf("YB:");

		if (-1 != ind1) {
			ind1 += 3;
			yb_str = fieldAt(answer, ind1, 12);
		}

		ind1 = answer.indexOf("ZB:");

		if (-1 != ind1) {
			ind1 += 3;
			zb_str = fieldAt(answer, ind1, 12);
		}

		if ((hi_str != null) && (xb_str != null) && (yb_str != null) && (zb_str != null)) {
			double xb = parseDistance12(xb_str);
			double yb = parseDistance12(yb_str);
			double zb = parseDistance12(zb_str);
			double hi = parseDistance7(hi_str);
			return _station = String.format(Locale.US, "%1$s,%2$s,%3$s,%4$s", Double.valueOf(xb), Double.valueOf(yb), Double.valueOf(zb), Double.valueOf(hi));
		}
		return null;
	}
	
	/**
	 * Layout with a target height: all five fields are 9 characters wide. processMeasurementData
	 * tries it before processStation, so replies that carry "HT:" land here. Coordinates still go
	 * through parseDistance12, which splits off 4 metric or 5 feet fraction digits.
	 */
	public String processStation2(String answer) {
		String hi_str = null, xb_str = null, yb_str = null, zb_str = null;

		String ht_str = null;
		int ind1 = answer.indexOf("HT:");
		if (-1 != ind1) {
			ind1 += 3;
			ht_str = fieldAt(answer, ind1, 9);
		}

		ind1 = answer.indexOf("HI:");
		if (-1 != ind1) {
			ind1 += 3;
			hi_str = fieldAt(answer, ind1, 9);
		}

		ind1 = answer.indexOf("XB:");
		if (-1 != ind1) {
			ind1 += 3;
			xb_str = fieldAt(answer, ind1, 9);
		}

		ind1 = answer.indexOf("YB:");

		if (-1 != ind1) {
			ind1 += 3;
			yb_str = fieldAt(answer, ind1, 9);
		}

		ind1 = answer.indexOf("ZB:");

		if (-1 != ind1) {
			ind1 += 3;
			zb_str = fieldAt(answer, ind1, 9);
		}

		if ((hi_str != null) && (ht_str != null) && (xb_str != null) && (yb_str != null) && (zb_str != null)) {
			double xb = parseDistance12(xb_str);
			double yb = parseDistance12(yb_str);
			double zb = parseDistance12(zb_str);
			double hi = parseDistance9(hi_str);
			double ht = parseDistance9(ht_str);
			return String.format(Locale.US, "%1$s,%2$s,%3$s,%4$s,%5$s", Double.valueOf(hi), Double.valueOf(ht), Double.valueOf(xb), Double.valueOf(yb),
					Double.valueOf(zb));
		}
		return null;
	}

	public String processTemperatureAndPressure(String answer) {
		int ind1 = answer.indexOf("TMP:");
		int ind2 = answer.indexOf("PRS:");
		// The labels only need to appear somewhere, but the values are read at fixed offsets, so
		// the answer must start with "TMP:". "TMP:023PRS:1013" gives "023,1013".
		if (-1 != ind1 && -1 != ind2 && answer.length() > 14) {
			String temperature_str = answer.substring(4, 7);
			String pressure_str = answer.substring(11, 15);
			return temperature_str + "," + pressure_str;
		}
		return null;
	}	


	public String processPrismConstant(String answer) {
		int ind1 = answer.indexOf("PSM:");
		if (-1 != ind1 && answer.length() > 7) {
			// Four characters after a leading "PSM:". For example, "PSM:-030" gives "-030".
			String prism_constant = answer.substring(4, 8);
			return prism_constant;
		}
		return null;
	}
	
	
	public String processLasetStatus(String answer) {
		int ind1 = answer.indexOf("LPT:");
		if (-1 != ind1 && answer.length() > 7) {
			// One status character at offset 4. The answer must still be at least 8 characters
			// long.
			String laser_status = answer.substring(4, 5);
			return laser_status;
		}
		return null;
	}	
	
	
	/**
	 * Tries each parser in turn and pairs the first non-null result with the command prefix it
	 * answers. The order matters: a reply with distance and both angles is taken as a full shot
	 * before the VA-only and HA-only parsers can claim it, and VA is tried before HA.
	 */
	public Pair processMeasurementData(String answer) {
		String result;

		if ((result = processAnglesAndDistance(answer)) != null) {
			return new Pair(result, "*$REC");
		}

		if ((result = processCoordinates(answer)) != null) {
			return new Pair(result, "*?CDR");
		}

		if ((result = processBattery(answer)) != null) {
			return new Pair(result, "?BAT");
		}

		if ((result = processAverageCount(answer)) != null) {
			return new Pair(result, "?AVE");
		}

		if ((result = processStation2(answer)) != null) {
			return new Pair(result, "?BSE");
		}

		if ((result = processStation(answer)) != null) {
			return new Pair(result, "*?BSE");
		}

		if ((result = processVA(answer)) != null) {
			return new Pair(result, "?VAN");
		}

		if ((result = processHA(answer)) != null) {
			return new Pair(result, "?HAN");
		}

		if ((result = processCND(answer)) != null) {
			return new Pair(result, "?CND");
		}

		if ((result = processTemperatureAndPressure(answer)) != null) {
			return new Pair(result, "?T-P");
		}

		if ((result = processPrismConstant(answer)) != null) {
			return new Pair(result, "?PSM");
		}

		if ((result = processLasetStatus(answer)) != null) {
			return new Pair(result, "?LPT");
		}

		return null;
	}
	
	@Override
	public boolean writeExternal(byte[] data) {
		// Only writes framed commands, meaning more than 3 bytes starting with 1, 'C' and 'T'.
		// Output of formCommand always passes this check.
		if (data.length > 3 && data[0] == 1 && data[1] == 'C' && data[2] == 'T') {
			return super.writeExternal(data);
		} else {
			return false;
		}
	}
	
    public void setMarkType(int markType) {
    	_markType = markType;
    }
	
	@Override
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command,
			String everyTextSymbolInAnswerMustBePresent, int timeout) {

		// Every command is refused while a measurement is running. A new measurement is also
		// refused while an epoch request is pending.
		if (isInMeasure()) {
			return null;
		} else if(everyTextSymbolInAnswerMustBePresent.equals("measure")){
			if (isInGetEpoch()) {
				return null;
			} else {
				_isInMeasure = true;
				_measureStartTime = new Date();
				// A measurement overrides the caller's timeout with 10 seconds.
				timeout = 10000;
			}
		} else if (everyTextSymbolInAnswerMustBePresent.equals("CDR") || everyTextSymbolInAnswerMustBePresent.equals("REC")) {
            // Coordinate and record requests start the 3-second epoch window checked by
            // isInGetEpoch.
            _isInGetEpoch = true;
            _getEpochStartTime = new Date();
		}

		CommandAndAnswer rc = new CommandAndAnswer(everyTextSymbolInAnswerMustBePresent);

		// The busy flags above are already set when a write fails. They then clear only when their
		// timeouts run out.
		if( !writeExternal(formCommand(command).getBytes()) ) {
			return null;
		}
		
		// The deadline is absolute in milliseconds, so the entry expires timeout ms after the
		// send.
		rc._endTime =  timeout + System.currentTimeMillis();
		synchronized(_commandsToProcessMutex) {
			_commandsToProcess.add(rc);
		}
		
		return rc;
	}
	
	// Formats an angle as a digit string in the current angle units (gons, mils or degrees/minutes/seconds)
	public static String digitAngleType7(double angle)
	{
        // The sign is dropped, so only magnitudes are encoded.
        if (angle < 0) {
            angle = -angle;
        }

	  	  String digit_angle="";

		  if (_isGons) {
			  angle = angle * 1.1111111111; // converted to gons
			    // Gons give 3 integer digits and 4 fraction digits. For example, 100 degrees
			    // becomes 111.11111111, which is encoded as "1111111".
			    int int_ang = (int)Math.abs(angle);
			    int float_angle=(int)((Math.abs(angle)- (int)int_ang)*10000);
			    DecimalFormat df1 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
      		    df1.applyPattern("000");
        		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        		df.applyPattern("0000");

       			digit_angle= df1.format(int_ang)+df.format(float_angle);
		  } else if (_isMils) {
			  angle = angle * 17.78;//converted to mils
			    // Mils give 4 integer digits and 3 fraction digits. For example, 10 degrees
			    // becomes 177.8, encoded as "0177800".
			    int int_ang = (int)Math.abs(angle);
			    int float_angle=(int)((Math.abs(angle)- (int)int_ang)*1000);

			    DecimalFormat df1 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
     		    df1.applyPattern("000");
       		    DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
       		    df.applyPattern("0000");

      			digit_angle=df.format(int_ang)+df1.format(float_angle);
		  } else {
		        // Degrees give 3 digits of degrees, 2 of whole minutes and 2 of whole seconds,
		        // truncated. For example, 90.5 gives "0903000".
		        int int_ang = (int)Math.abs(angle);
		        double frac_ang  = angle - int_ang;
		        int int_frac_ang = (int)(frac_ang*60.0);
		        int int_frac_sec = (int)((frac_ang - int_frac_ang/60.0)*3600.0);

		        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		        df.applyPattern("00");
		        DecimalFormat df3 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		        df3.applyPattern("000");		        

		        digit_angle=df3.format(int_ang)+df.format(int_frac_ang)+df.format(int_frac_sec);
		  }

		    return digit_angle;
	}
	
	/**
	 * Twelve characters: a sign character ('-' or '0'), then 7 integer and 4 fraction digits for
	 * metres, or 8 and 3 for feet. For example, 12.5 m gives "000000125000". Fractions are
	 * truncated, not rounded.
	 */
	public static String digitDistanceType12(double d) {

		String sign;

		if (d < 0) {
			sign = "-";
		} else {
			sign = "0";
		}

		int int_d = (int) Math.abs(d);// int_d - whole units
		String digit_rd = "";
		int m;
		if (_isFeet) {
			m = (int) ((Math.abs(d) - int_d) * 1000);// 3-digit fraction
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			df.applyPattern("00000000");// 8 digit
			DecimalFormat df2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			df2.applyPattern("000");// 3 digit fraction
			digit_rd = sign + df.format(int_d) + df2.format(m);

		} else {
			m = (int) ((Math.abs(d) - int_d) * 10000);// 4-digit fraction
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			df.applyPattern("0000000");// 7 digit
			DecimalFormat df2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			df2.applyPattern("0000");// 4 digit fraction
			digit_rd = sign + df.format(int_d) + df2.format(m);

		}

		return digit_rd;
	}	
	
	/**
	 * Six characters in normal range: a sign character, then 1 integer and 4 fraction digits for
	 * metres, or 2 and 3 for feet. Larger values widen the string, because the patterns pad but
	 * never cut.
	 */
	public static String digitDistanceType6(double d) {

		String sign;

		if (d < 0) {
			sign = "-";
		} else {
			sign = "0";
		}

		String digit_sd="";
		int n = (int) Math.abs(d);
		int m;
		if (_isFeet) {
			DecimalFormat dfInt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfInt.applyPattern("00");
			DecimalFormat dfFrac=(DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfFrac.applyPattern("000");
			m=(int)((Math.abs(d)-n)*1000);
			digit_sd = sign + dfInt.format(n) + dfFrac.format(m);
		} else {
			DecimalFormat dfInt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfInt.applyPattern("0");
			DecimalFormat dfFrac=(DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfFrac.applyPattern("0000");
			m=(int)((Math.abs(d)-n)*10000);
			digit_sd = sign + dfInt.format(n) + dfFrac.format(m);
		}
		return digit_sd;
	}
	
	/**
	 * Seven characters in normal range: a sign character, then 2+4 digits for metres or 3+3 for
	 * feet. The fraction is truncated.
	 */
	public static String digitDistanceType7(double d) {

		String sign;

		if (d < 0) {
			sign = "-";
		} else {
			sign = "0";
		}

		String digit_sd="";
		int n = (int) Math.abs(d);
		int m;
		if (_isFeet) {
			DecimalFormat dfInt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfInt.applyPattern("000");
			DecimalFormat dfFrac=(DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfFrac.applyPattern("000");
			m=(int)((Math.abs(d)-n)*1000);
			digit_sd = sign + dfInt.format(n) + dfFrac.format(m);
		} else {
			DecimalFormat dfInt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfInt.applyPattern("00");
			DecimalFormat dfFrac=(DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfFrac.applyPattern("0000");
			m=(int)((Math.abs(d)-n)*10000);
			digit_sd = sign + dfInt.format(n) + dfFrac.format(m);
		}
		return digit_sd;
	}	

	/**
	 * Nine characters in normal range: a sign character, then 4+4 digits for metres or 5+3 for
	 * feet. This matches the fraction widths that parseDistance9 expects when it reads a value
	 * back.
	 */
	public static String digitDistanceType9(double d) {

		String sign;

		if (d < 0) {
			sign = "-";
		} else {
			sign = "0";
		}

		String digit_sd="";
		int n = (int) Math.abs(d);
		int m;
		if (_isFeet) {
			DecimalFormat dfInt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfInt.applyPattern("00000");
			DecimalFormat dfFrac=(DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfFrac.applyPattern("000");
			m=(int)((Math.abs(d)-n)*1000);
			digit_sd = sign + dfInt.format(n) + dfFrac.format(m);
		} else {
			DecimalFormat dfInt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfInt.applyPattern("0000");
			DecimalFormat dfFrac=(DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			dfFrac.applyPattern("0000");
			m=(int)((Math.abs(d)-n)*10000);
			digit_sd = sign + dfInt.format(n) + dfFrac.format(m);
		}
		return digit_sd;
	}		

	public static String formCommand(String cmd )
	{
	    // Five trailing bytes follow the command: ETX, checksum, EOT, CR and LF.
	    byte data[] = new byte[1+3+cmd.length()+5]; // SOH, 'C', 'T', STX, command chars, ETX, checksum, EOT, CR, LF
	    data[0]=1;
	    data[1]='C';
	    data[2]='T';
	    data[3]=2;
	    for( int i=0; i < cmd.length(); ++i ) {
	    	data[4+i]=(byte)cmd.charAt(i);
	    }
	    data[4+cmd.length()]=3;
	    int sm=0;

	    // The sum runs from 'C' through ETX inclusive, so the leading SOH is left out. For command
	    // "A", the sum is 67+84+2+65+3 = 221.
	    for( int i=1; i < 1+3+cmd.length()+1; ++i ) {
	    	sm+=data[i];
	    }
	    // The sum is kept to 0..63 and shifted into the printable range. For example, 221 % 64 =
	    // 29, plus 32 gives 61, which is '='.
	    sm%=64;
	    data[4+cmd.length()+1]=(byte)(32 + (byte)sm);

	    data[4+cmd.length()+2]=4;
	    data[4+cmd.length()+3]=13;
	    data[4+cmd.length()+4]=10;

	    return new String(data,0,data.length);
	}
	
	/**
	 * The three unit booleans are static, so this call changes parsing and formatting for every
	 * instance and for the static digit* helpers. Any measure code but 'F' means metres, and any
	 * angle code but 'G' or 'M' means degrees.
	 */
	public void setUnitsAnglesAndCoordinates(char measureUnits, char angleUnits, char verticalAngleType, char coordinateOrder)
	{
		_measureUnits = measureUnits;
		_angleUnits = angleUnits; 
		_verticalAngleType = verticalAngleType;
		_coordinateOrder = coordinateOrder;
		_isFeet = _measureUnits == 'F';
		_isGons = _angleUnits == 'G';
		_isMils = _angleUnits == 'M';
	}

	/**
	 * Expects a sign character followed by 8 digits. A string under 9 characters yields 0.0, and
	 * any field that fails to parse counts as 0. Only '-' negates.
	 */
	public double parseAngle9(String answer) {
		double res = 0.0;
		if (answer.length() < 9) {
			return 0.0;
		}
		if (_isMils) {
		
            char sign = answer.charAt(0);
            String degrees_str = answer.substring(1, 5);
            String minutes_str = answer.substring(5, 9);
            double degrees = 0, minutes = 0;
            try {
                degrees = Integer.parseInt(degrees_str);
            } catch (NumberFormatException ex) {
            }
            try {
                minutes = Integer.parseInt(minutes_str);
            } catch (NumberFormatException ex) {
            }
            // Mils use 4 integer and 4 fraction digits. "+01000000" gives 100.0, which is then
            // multiplied by 0.0572958 to give 5.72958.
            res = degrees + minutes / 10000.0;
            if (sign == '-') {
                res = -res;
            }
            res = res * 0.0572958;
		} else if (_isGons) {
            char sign = answer.charAt(0);

            String degrees_str = answer.substring(1, 4);
            String minutes_str = answer.substring(4, 9);
            double degrees = 0, minutes = 0;
            try {
                degrees = Integer.parseInt(degrees_str);
            } catch (NumberFormatException ex) {
            }
            try {
                minutes = Integer.parseInt(minutes_str);
            } catch (NumberFormatException ex) {
            }
            // Gons use 3 integer and 5 fraction digits, scaled by 0.9. For example, "+10000000" is
            // 100 gon and becomes 90.0.
            res = degrees + minutes / 100000.0;
            if (sign == '-') {
                res = -res;
            }
            res = res * 0.9;
		} else {
            char sign = answer.charAt(0);
            
            String degrees_str = answer.substring(1, 4);
            String minutes_str = answer.substring(4, 6);
            String seconds_str = answer.substring(6, 8);//format is d=3, m=2, s=2
            double degrees = 0, minutes = 0, seconds = 0;
            try {
                degrees = Integer.parseInt(degrees_str);
            } catch (NumberFormatException ex) {
            }
            try {
                minutes = Integer.parseInt(minutes_str);
            } catch (NumberFormatException ex) {
            }
            try {
                seconds = Integer.parseInt(seconds_str);
            } catch (NumberFormatException ex) {
            }
            // Degrees use 3+2+2 digits, and the ninth character is ignored. The two-digit seconds
            // field is scaled by 0.1, so "+09030150" gives 90 + 30/60 + 1.5/3600 = 90.5004167.
            res = degrees + minutes / 60.0 + seconds*0.1 / 3600.0;
            if (sign == '-') {
                res = -res;
            }
        }
		return res;
	}

	/**
	 * Inserts a decimal point before the last 4 digits for metres, or the last 3 for feet, and
	 * then converts feet to metres. "0012345" gives 1.2345 m. A leading '-' parses as negative,
	 * and a bad number yields 0.
	 */
	public double parseDistance7(String answer) {
		double res = 0.0;
		if (_isFeet) {

			if (answer.length() < 3) {
				return 0.0;
			}
			answer = answer.substring(0, answer.length() - 3) + "." + answer.substring(answer.length() - 3);
			try {
				res = Double.parseDouble(answer);
			} catch (NumberFormatException ex) {
			}
			double feet = res;
			res = feet * 0.3048;
		} else {
			if (answer.length() < 4) {
				return 0.0;
			}
			answer = answer.substring(0, answer.length() - 4) + "." + answer.substring(answer.length() - 4);
			try {
				res = Double.parseDouble(answer);
			} catch (NumberFormatException ex) {
			}
		}
		return res;
	}
	
	/**
	 * Same split as parseDistance7. For example, metric "001234567" gives 123.4567 and feet
	 * "000012345" gives 12.345 ft, which is about 3.7628 m.
	 */
	public double parseDistance9(String answer) {
		double res = 0.0;
		if (_isFeet) {

			if (answer.length() < 3) {
				return 0.0;
			}
			answer = answer.substring(0, answer.length() - 3) + "." + answer.substring(answer.length() - 3);
			try {
				res = Double.parseDouble(answer);
			} catch (NumberFormatException ex) {
			}
			double feet = res;
			res = feet * 0.3048;
		} else {
			if (answer.length() < 4) {
				return 0.0;
			}
			answer = answer.substring(0, answer.length() - 4) + "." + answer.substring(answer.length() - 4);
			try {
				res = Double.parseDouble(answer);
			} catch (NumberFormatException ex) {
			}
		}
		return res;
	}

	/**
	 * Metres keep 4 fraction digits but feet keep 5. "000012345678" gives 1234.5678 m, or
	 * 123.45678 ft converted to metres.
	 */
	public double parseDistance12(String answer) {
		double res = 0.0;
		if (_isFeet) {

			if (answer.length() < 5) {
				return 0.0;
			}
			answer = answer.substring(0, answer.length() - 5) + "." + answer.substring(answer.length() - 5);
			try {
				res = Double.parseDouble(answer);
			} catch (NumberFormatException ex) {
			}
			double feet = res;
			res = feet * 0.3048;
		} else {
			if (answer.length() < 4) {
				return 0.0;
			}
			answer = answer.substring(0, answer.length() - 4) + "." + answer.substring(answer.length() - 4);
			try {
				res = Double.parseDouble(answer);
			} catch (NumberFormatException ex) {
			}
		}
		return res;
	}

	public static boolean _isFeet;
	/**
	 * Both flags start true, so until units are set, parseAngle9 takes its mils branch (tested
	 * first) and digitAngleType7 takes its gons branch.
	 */
	public static boolean _isGons = true;
	public static boolean _isMils = true;
	public char _measureUnits = 'M';
	public char _angleUnits = 'D';
	public char _verticalAngleType = 'V';
	public char _coordinateOrder = 'X';
	public Date _measureStartTime;
	public Date _getEpochStartTime;
	/**
	 * Stored by setMarkType and not read by any code here.
	 */
	public int _markType = -1;
    public void setNeedCDR(boolean isNeedCDR){
        _isNeedCDR = isNeedCDR;
    }
    /**
     * Turning remote surveying on or off also clears the CDR need. From then on,
     * processAnglesAndDistance finishes each epoch itself while remote mode is on.
     */
    public void setRemoteTSSurveying(boolean isRemoteSurveyEnabled)
    {
    	_isRemoteSurveyEnabled = isRemoteSurveyEnabled;
    	_isNeedCDR = false;
    }

}
