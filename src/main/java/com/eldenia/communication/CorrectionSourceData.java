/*
 * Describes where corrections come from: the source kind, plus port, modem, correction-type and
 * internet-source strings, and a base flag. clone builds a new object and copies each field; the
 * strings are immutable, so sharing them keeps the copy independent.
 */
package com.eldenia.communication;

public class CorrectionSourceData implements Cloneable{

	public CorrectionSource source;
	public String port;
	public String modem;
	public String correctiontype;
	public String internetSource;
	public boolean isBase;
	
	public CorrectionSourceData()
	{
		source = CorrectionSource.UNKNOWN;
		port = "";
		modem = "";
		correctiontype = "";
		internetSource = "";
		isBase = false;
	}
	
	@Override
	public CorrectionSourceData clone()
	{
		CorrectionSourceData data = new CorrectionSourceData();
		data.isBase = this.isBase;
		data.source = this.source;
		data.port = this.port;
		data.modem = this.modem;
		data.correctiontype = this.correctiontype;
		data.internetSource = this.internetSource;
		return data;
	}
	
	public enum CorrectionSource {
		UNKNOWN,
		STANDALONE,
		UHFRADIO,
		FHRADIO,
		GSM,
		GPRS,
		WIFI,
		NTRIP_CONTROLLER,
		GENERIC_RADIO,
		LAN,
		JPPP
	}
}
