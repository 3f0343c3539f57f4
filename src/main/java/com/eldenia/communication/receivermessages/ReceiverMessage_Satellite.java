/*
 * Abstract base for text messages that list the satellites of one system; the message id is passed
 * to the constructor. parse checks the text checksum and drops the first 5 characters. It then
 * finds the system from an 8-character visible header such as ",GPSVST," or a 9-character
 * non-visible header such as ",GPSNVST,". Next it walks the nested fields from
 * splitAnswerMultiLevels and turns each group of five or six into a SatelliteInfo, using value and
 * subValue to convert fields to ints with 0 as the default. The results go to _sats and _satsmsg.
 */
package com.eldenia.communication.receivermessages;

import java.util.ArrayList;

public abstract class ReceiverMessage_Satellite extends ReceiverMessage {

    /**
     * Filled by a successful parse; an early false return leaves the previous result in place.
     */
    public SatelliteInfo[] _sats;
    /**
     * The text after the 5 dropped characters, with id and "000" in front; set only on success.
     */
    public String _satsmsg;

    /**
     * The id comes from the caller instead of being fixed here.
     */
    public ReceiverMessage_Satellite(String messageId) {
        this.id = messageId;
    }
    
    /**
     * Returns element index of a nested field converted by value; a field that is not an Object[],
     * or an index past its end, gives 0, so a three-element field gives 0 for indexes 3 to 5.
     */
    public int subValue(Object o, int index)
    {
        if(o instanceof Object[])
        {
            Object[] array = (Object[])o;
            if(index < array.length)
                return value(array[index]);
        }
        return 0;
    }
    
    /**
     * Only String fields are parsed; empty text, non-strings and unparsable text give 0, the last
     * after printing a stack trace.
     */
    public int value(Object o)
    {
        if(o instanceof String)
        {
            String value = (String) o;
            if(value.length() == 0)
                return 0;
            try{
                return Integer.parseInt(value);
            } catch(NumberFormatException ex)
            {
                ex.printStackTrace();
            }
        }
        return 0;
    }
    @Override
    public boolean parse(byte[] buffer) {
        ArrayList<SatelliteInfo> sats = new ArrayList<SatelliteInfo>();

        // The checksum is checked before any slicing, so a rejected buffer returns false with
        // _sats and _satsmsg unchanged.
        this.isOK = checkTextCheckSum(buffer);

        {
            if (!this.isOK) {
                return false;
            }

            // After this skip the header starts at index 0 of buf.
            final int skipRevision = 5;

            String buf = new String(buffer);
            buf = buf.substring(skipRevision);

            // More than 9 characters lets both substring(0, 8) and substring(0, 9) below succeed
            // without an index exception.
            this.isOK = buf.length() > 9;
            if (!this.isOK) {
                return false;
            }

            // The header includes its surrounding commas, so ",GPSVST," is 8 characters and the
            // data begins right after the closing comma.
            final int satSysStringLen = 8;
            String satSys = buf.substring(0, satSysStringLen);
            String satSysData = buf.substring(satSysStringLen);

            String satelliteIndeficatorEncode1 = ",GPSVST,";
            String satelliteIndeficatorEncode2 = ",GLSVST,";
            String satelliteIndeficatorEncode3 = ",ESSVST,";
            String satelliteIndeficatorEncode4 = ",WSSVST,";
            String satelliteIndeficatorEncode5 = ",QSSVST,";
            String satelliteIndeficatorEncode6 = ",CSSVST,";

            SatelliteInfo.SatelliteSystem sourceSys = SatelliteInfo.SatelliteSystem.EST_UNKNOWN;
            boolean satsAreVisible = false;
            
            if (satSys.equals(satelliteIndeficatorEncode1)) {
                sourceSys = SatelliteInfo.SatelliteSystem.EST_GPS;
            } else if (satSys.equals(satelliteIndeficatorEncode2)) {
                sourceSys = SatelliteInfo.SatelliteSystem.EST_GLONASS;
            } else if (satSys.equals(satelliteIndeficatorEncode3)) {
                sourceSys = SatelliteInfo.SatelliteSystem.EST_GALLILEO;
            } else if (satSys.equals(satelliteIndeficatorEncode4)) {
                sourceSys = SatelliteInfo.SatelliteSystem.EST_SBAS;
            } else if (satSys.equals(satelliteIndeficatorEncode5)) {
                sourceSys = SatelliteInfo.SatelliteSystem.EST_QZSS;
            } else if (satSys.equals(satelliteIndeficatorEncode6)) {
                sourceSys = SatelliteInfo.SatelliteSystem.EST_BEIDOU;
            }

            if (sourceSys == SatelliteInfo.SatelliteSystem.EST_UNKNOWN) {
                // not a visible-satellites header, try the non-visible one
                satSysData = buf.substring(9);

                String satelliteIndeficatorUndererticatedEncode1 = ",GPSNVST,";
                String satelliteIndeficatorUndererticatedEncode2 = ",GLSNVST,";
                String satelliteIndeficatorUndererticatedEncode3 = ",ESSNVST,";
                String satelliteIndeficatorUndererticatedEncode4 = ",WSSNVST,";
                String satelliteIndeficatorUndererticatedEncode5 = ",QSSNVST,";
                String satelliteIndeficatorUndererticatedEncode6 = ",CSSNVST,";
                
                // Non-visible headers are one character longer, so their data starts at index 9;
                // satsAreVisible stays false for them.
                String satSys2 = buf.substring(0, 9);
                if (satSys2.equals(satelliteIndeficatorUndererticatedEncode1)) {
                    sourceSys = SatelliteInfo.SatelliteSystem.EST_GPS;
                } else if (satSys2.equals(satelliteIndeficatorUndererticatedEncode2)) {
                    sourceSys = SatelliteInfo.SatelliteSystem.EST_GLONASS;
                } else if (satSys2.equals(satelliteIndeficatorUndererticatedEncode3)) {
                    sourceSys = SatelliteInfo.SatelliteSystem.EST_GALLILEO;
                } else if (satSys2.equals(satelliteIndeficatorUndererticatedEncode4)) {
                    sourceSys = SatelliteInfo.SatelliteSystem.EST_SBAS;
                } else if (satSys2.equals(satelliteIndeficatorUndererticatedEncode5)) {
                    sourceSys = SatelliteInfo.SatelliteSystem.EST_QZSS;
                } else if (satSys2.equals(satelliteIndeficatorUndererticatedEncode6)) {
                    sourceSys = SatelliteInfo.SatelliteSystem.EST_BEIDOU;
                }
            }
            else{
                satsAreVisible = true;
            }
            // An unrecognised header, or a header with nothing after it, fails the message.
            this.isOK = sourceSys != SatelliteInfo.SatelliteSystem.EST_UNKNOWN && satSysData.length() > 0;
            if (!this.isOK) {
                return false;
            }

            // Only Object[] entries with at least five elements become satellites; any other
            // entries are skipped.
            for (Object siObject : ReceiverMessage.splitAnswerMultiLevels(satSysData)) {
                if (siObject instanceof Object[]) {
                    Object[] parsedObject = (Object[]) siObject;
                    if (parsedObject.length >= 5) {
                        SatelliteInfo satInfo = new SatelliteInfo();
                        satInfo.ssid = SatelliteInfo.satsys2ssid(sourceSys);                        
                        satInfo.visible = satsAreVisible;
                        // A group holds svid, then glonumber only when there are exactly six
                        // elements, then elevation, azimuth, a nested list of signal values and
                        // status; a five-element group [svid, el, az, [a,b], st] sets sn1 and sn2
                        // and leaves sn3 to sn6 at 0.
                        int checkIndex = 0;
                        
                        satInfo.svid = (byte) value(parsedObject[checkIndex++]);
                        if (parsedObject.length == 6) { // there is glonumber supported
                            satInfo.glonumber = value(parsedObject[checkIndex++]);
                        }                        
                        satInfo.elevation = value(parsedObject[checkIndex++]);
                        satInfo.azimuth = value(parsedObject[checkIndex++]);
                        // All six sn values come from one nested field; checkIndex moves forward
                        // once afterwards, so status is the next element.
                        satInfo.sn1 = subValue(parsedObject[checkIndex],0);                        
                        satInfo.sn2 = subValue(parsedObject[checkIndex],1);
                        satInfo.sn3 = subValue(parsedObject[checkIndex],2);
                        satInfo.sn4 = subValue(parsedObject[checkIndex],3);
                        satInfo.sn5 = subValue(parsedObject[checkIndex],4);
                        satInfo.sn6 = subValue(parsedObject[checkIndex],5);
                        checkIndex++;
                        satInfo.status = value(parsedObject[checkIndex++]);                        

                        sats.add(satInfo);
                    }                    
                }
            }

            // An empty list gives an empty array, not null.
            this._sats = sats.toArray(new SatelliteInfo[0]);

            // buf still starts with the header, so _satsmsg holds id, "000", the header and the
            // data.
            this._satsmsg = id + "000" + buf;
        }        

        return isOK;
    }

}
