/*
 * Holds one correction-source configuration and moves it to and from an INI file named after the
 * source. The constructor fills in defaults, some of them chosen by the connected receiver model.
 * load reads a SERVER section first, then one protocol-specific section, which fills one of the
 * nullable sub-objects. For base protocols it also reads the RCVBASE sections and then an optional
 * client section, and the base protocol wins at the end. settingsToString writes every non-null
 * sub-object back in INI form. saveToFile and loadFromFile pair that text with the file path that
 * formCorrectionSourceFileName derives from _name.
 */
package com.eldenia.survey.ntripclient;

import com.eldenia.communication.CSDParameters;
import com.eldenia.communication.FHModemParameters;
import com.eldenia.communication.GenericRadioParameters;
import com.eldenia.communication.JPPPParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.cs.CSGUID;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

public class ServerSettings
{
	/**
	 * Kinds of correction source. load maps the INI Protocol string to one of these, and
	 * settingsToString maps it back; PROTOCOL_UNKNWON is written as an empty Protocol value.
	 */
	public enum EProtocol
	{
		PROTOCOL_UNKNWON,
		PROTOCOL_NTRIP,
		PROTOCOL_RCV,
		PROTOCOL_FH,
		PROTOCOL_UHF,
		PROTOCOL_CSD,
		PROTOCOL_STATIC_IP_BASE,
		PROTOCOL_NETHUB_BASE,
		PROTOCOL_NTRIPSERVER_BASE,
		PROTOCOL_GENERIC_RADIO,
		PROTOCOL_JPPP
	}

	/**
	 * Link used for internet access. settingsToString writes GSM_3G as "GSM", the string that
	 * stringToInternetConnectedTo maps back.
	 */
	public enum EInternetConnectedTo
	{
		CONTROLLER,
		WIFI,
	    GSM_3G,
	    LAN
	}

	/**
	 * Port a radio link is attached to; when text cannot be parsed, the conversion helpers fall
	 * back to BLUETOOTH_B.
	 */
	public enum ERadioConnectedTo
	{
		BLUETOOTH_B,
		SERIAL_B,
		INTERNAL
	}

	/**
	 * Produces the stored form of a password when writing INI text. Null and empty both give "",
	 * and any other input is returned as it is, so the written value equals the field.
	 */
	public static String codePassword(String password)
	{
		if (password == null || password.length() == 0)
			return "";

		return password;
	}

	/**
	 * Turns a stored password back into the in-memory form. Null or empty gives "", and a value
	 * that does not start with the "coded:" prefix is returned unchanged.
	 */
	public static String decodePassword(String password)
	{
		if (password == null || password.length() == 0)
			return "";

		// indexOf must be exactly 0, so a "coded:" that appears later in the string does not
		// trigger the transform.
		if (password.indexOf("coded:") != 0)
			return password;

		// Skips the six characters of the "coded:" prefix; only the remainder is transformed.
		String coded = password.substring(6);

		StringBuffer result = new StringBuffer();

		// The prefix is put back in front, so the result still starts with "coded:" followed by
		// the transformed characters.
		result.append("coded:");

		// Printable characters up to 'z' are mirrored around 122
		for (int i=0; i<coded.length(); i++)
		{
			char c = coded.charAt(i);

			// Example: 'Z' (90) becomes 122-90 = 32, a space, and ' ' (32) becomes 'Z'. Characters
			// above 'z' or below space are copied unchanged.
			if (c >= ' ' && c <= 'z')
				c = (char)(122-c);

			result.append(c);
		}

		return result.toString();
	}

	/**
	 * Source name. It is also the base of the INI file name used by loadFromFile and saveToFile,
	 * and load overwrites it with the file's SERVER Name.
	 */
	public String _name;

	/**
	 * Sets defaults for a source that has not been loaded yet. _protocol, _rtcm3cs and every
	 * protocol sub-object stay null until load sets them.
	 */
	public ServerSettings(String name)
	{
		ReceiverModel rm = ReceiverModel.getInstance();

		_name = name;

		// The radio defaults to INTERNAL only when the receiver reports it is working and is a
		// Triumph1; otherwise it defaults to BLUETOOTH_B.
		_rover_radio_connected_to = rm.isWorking() && rm.isTriumph1() ? ERadioConnectedTo.INTERNAL : ERadioConnectedTo.BLUETOOTH_B;
		_base_radio_connected_to  = rm.isWorking() && rm.isTriumph1() ? ERadioConnectedTo.INTERNAL : ERadioConnectedTo.BLUETOOTH_B;

		_base_internet_connected_to = EInternetConnectedTo.WIFI;
		_rover_internet_connected_to = EInternetConnectedTo.CONTROLLER;

		// This detailed RTCM3 message list is the default for a fresh object only; load falls back
		// to plain "rtcm3" when the key is absent.
		_correction_type   			= "rtcm3/{1073:1,1083:1,1093:1,1113:1,1123:1,1006:10,1008:10,1033:10}";
		_correction_period 			= 1.0;

		// 'b' applies only when a working receiver is neither a Triumph3 nor an Omega; anything
		// else, including a receiver that is not working, gets 'P'.
		_aimport = rm.isWorking() && !rm.isTriumph3() && !rm.isOmega() ? 'b' : 'P';
		
		_rover_computation_mode = "extrap";
		
		_refframe = new CSGUID("CSG_WGS_84");
		
		
		// These false values also serve as the defaults for the RTCM3_* keys that load reads.
		_rtcm3_datum_got = false;
		_rtcm3_grid_got  = false;
		_rtcm3_geoid_got = false;

		// 0 hours matches position 0 of maxWorkingTimeValues.
		_maxWorkTimeHours = 0.0;
	}

	/**
	 * Set by load from the Protocol key and the base client type; it picks which optional keys
	 * settingsToString writes.
	 */
	public EProtocol _protocol;

	public NtripSettings 		_ntrip;
	public RCVSettings   		_rcv;
	public RCVBaseSettings     _rcvbase;
	public FHModemParameters 	_fh;
	public UHFModemParameters 	_uhf;
	public CSDParameters 		_csd;
	/**
	 * Written raw into a [Lock] section when passwords are included; load does not read it back.
	 */
	public String				_password;
	public GenericRadioParameters _generic_radio;
	public JPPPParameters 		_jppp;
	public ERadioConnectedTo 	_rover_radio_connected_to;
	public ERadioConnectedTo 	_base_radio_connected_to;
	public EInternetConnectedTo _base_internet_connected_to;
	public EInternetConnectedTo _rover_internet_connected_to;
    public String				_correction_type;
    public double              _correction_period;
    /**
     * Single-character port letter. It is written only for network-type protocols, and load takes
     * the first character of AIMPort, or 'b' when that value is empty.
     */
    public char	            _aimport;
    
    /**
     * Working-time limit in hours; the position helpers map it onto the fixed list in
     * maxWorkingTimeValues.
     */
    public double              _maxWorkTimeHours;

    public String				_rover_computation_mode;
    
    public CSGUID				_refframe;

    /**
     * Null until load runs; settingsToString writes it only when the reference frame reports
     * RTCM3.
     */
    public CSGUID				_rtcm3cs;

    /**
     * These flags are stored as "1"/"0"; load uses the current values as defaults, so missing keys
     * keep whatever was set before.
     */
    public boolean				_rtcm3_datum_got;
    public boolean				_rtcm3_grid_got;
    public boolean				_rtcm3_geoid_got;
    
	/**
	 * Turns null into "" so that string concatenation writes an empty value instead of the text
	 * "null".
	 */
	public String notNullString(String s)
	{
		if (s==null)
			return "";

		return s;
	}

	/**
	 * Fills this object from the given INI data and returns true; no check in this method returns
	 * false. The work runs in a fixed order: base sections when Protocol names a base, then the
	 * client section chosen by the local protocol string, then SERVER-wide keys, and finally the
	 * base protocol is restored. Sub-objects are created only for the sections that are read.
	 */
	public boolean load(IniFile ini)
	{
		_name = ini.extractIniValue("SERVER", "Name", "");

		// Reset first, so a Protocol value that matches no branch leaves PROTOCOL_UNKNWON.
		_protocol = EProtocol.PROTOCOL_UNKNWON;

		// Remembers a base protocol, because the client branches below overwrite _protocol.
		EProtocol base_protocol = EProtocol.PROTOCOL_UNKNWON;

		String protocol = ini.extractIniValue("SERVER", "Protocol", "");

		if (protocol.equals("base_staticip") ||  protocol.equals("base_nethub") ||  protocol.equals("base_ntripserver"))
		{
			if (protocol.equals("base_staticip"))
				_protocol = EProtocol.PROTOCOL_STATIC_IP_BASE;

			if (protocol.equals("base_nethub"))
				_protocol = EProtocol.PROTOCOL_NETHUB_BASE;

			if (protocol.equals("base_ntripserver"))
				_protocol = EProtocol.PROTOCOL_NTRIPSERVER_BASE;

			base_protocol = _protocol;

			// Always true once the branch above has matched, so _rcvbase is created for every base
			// protocol.
			if (_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE || _protocol == EProtocol.PROTOCOL_NETHUB_BASE || _protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
			{
				_rcvbase = new RCVBaseSettings();

				// Starts as OFF; RCVB_ClientType below decides the final client type.
				_rcvbase._client_type = RCVBaseSettings.ClientType.OFF;

				if (_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE)
				{
					_rcvbase._address					 = ini.extractIniValue	   ("RCVBASE", "RCVB_Address", "");

					_rcvbase._tcp_on  					 = ini.extractIniValueBool ("RCVBASE", "RCVB_TCP_On", false);
					_rcvbase._tcp_port  				 = ini.extractIniValueInt  ("RCVBASE", "RCVB_TCP_Port", 8002);
					// Stored passwords go through decodePassword, so values carrying the "coded:"
					// prefix are transformed.
					_rcvbase._tcp_password				 = decodePassword(ini.extractIniValue("RCVBASE", "RCVB_TCP_Password", ""));
					_rcvbase._tcp_corrections[0]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCP_A", "");
					_rcvbase._tcp_corrections[1]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCP_B", "");
					_rcvbase._tcp_corrections[2]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCP_C", "");
					_rcvbase._tcp_corrections[3]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCP_D", "");
					_rcvbase._tcp_corrections[4]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCP_E", "");

					_rcvbase._tcpo_on 					 = ini.extractIniValueBool ("RCVBASE", "RCVB_TCPO_On", false);
					_rcvbase._tcpo_port  				 = ini.extractIniValueInt  ("RCVBASE", "RCVB_TCPO_Port", 8010);
					_rcvbase._tcpo_corrections[0]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCPO_A", "");
					_rcvbase._tcpo_corrections[1]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCPO_B", "");
					_rcvbase._tcpo_corrections[2]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCPO_C", "");
					_rcvbase._tcpo_corrections[3]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCPO_D", "");
					_rcvbase._tcpo_corrections[4]		 = ini.extractIniValue	   ("RCVBASE", "RCVB_TCPO_E", "");

					// Each base mode switches off the flags of the other modes, so only the
					// selected transport is marked on.
					_rcvbase._ntripserver_on			 = false;
					_rcvbase._nethub_on				     = false;   
				}
				
				if (_protocol == EProtocol.PROTOCOL_NETHUB_BASE)
				{
					_rcvbase._nethub_on					= true;
					_rcvbase._nethub					= new RCVSettings();
					_rcvbase._nethub._address			= ini.extractIniValue    ("RCVBASE", "RCVB_NETHUB_Address", "");
					_rcvbase._nethub._port  			= ini.extractIniValueInt ("RCVBASE", "RCVB_NETHUB_Port", 8002);
					_rcvbase._nethub._login				= ini.extractIniValue    ("RCVBASE", "RCVB_NETHUB_Login", "");
					_rcvbase._nethub._password			= decodePassword(ini.extractIniValue("RCVBASE", "RCVB_NETHUB_Password", ""));
					_rcvbase._nethub._raw               = ini.extractIniValueBool   ("RCVBASE", "RCVB_NETHUB_Raw", false);
					_rcvbase._nethub._rover_corrections_type = ini.extractIniValue  ("RCVBASE", "RCVB_NETHUB_Corrections", "");
					_rcvbase._nethub._peltetro_message_set		 = ini.extractIniValue     ("RCVBASE", "RCVB_NETHUB_PELTETROMessageSet", "");
					_rcvbase._nethub._peltetro_mount_point_id   = ini.extractIniValueInt  ("RCVBASE", "RCVB_NETHUB_PELTETROMountPointId", -1);

					_rcvbase._ntripserver_on			 = false;
					_rcvbase._tcp_on					 = false;
					_rcvbase._tcpo_on				     = false;   
				}
				
				if (_protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
				{
					_rcvbase._nethub_on					   = false;

					_rcvbase._ntripserver_on			   = true;
					_rcvbase._ntripserver				   = new NtripServerSettings();
					
					_rcvbase._ntripserver._address		   = ini.extractIniValue	  ("RCVBASE", "RCVB_NTRIPSERVER_Address", "");
					_rcvbase._ntripserver._port  			= ini.extractIniValueInt ("RCVBASE", "RCVB_NTRIPSERVER_Port", 8002);
					_rcvbase._ntripserver._user				= ini.extractIniValue    ("RCVBASE", "RCVB_NTRIPSERVER_User", "");
					_rcvbase._ntripserver._password			= decodePassword(ini.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_Password", ""));
					_rcvbase._ntripserver._mount_point      = ini.extractIniValue    ("RCVBASE", "RCVB_NTRIPSERVER_MountPoint", "");
					_rcvbase._ntripserver._host				= ini.extractIniValue	  ("RCVBASE", "RCVB_NTRIPSERVER_Host", "");
					_rcvbase._ntripserver._protocol_version = ini.extractIniValue    ("RCVBASE", "RCVB_NTRIPSERVER_ProtocolVersion", "1");
					_rcvbase._ntripserver._corrections		= ini.extractIniValue    ("RCVBASE", "RCVB_NTRIPSERVER_Corrections", "");

					_rcvbase._tcp_on					   = false;
					_rcvbase._tcpo_on				       = false;   
				}
			}

			String client_type = ini.extractIniValue("RCVBASE", "RCVB_ClientType", "off");

			// The client type selects which client section is read below
			if (client_type.equals("ntrip"))
			{
				_rcvbase._client_type = RCVBaseSettings.ClientType.NTRIP;
				protocol = "ntrip";
			}
			else
			if (client_type.equals("rcv"))
			{
				_rcvbase._client_type = RCVBaseSettings.ClientType.RCV;
				protocol = "rcv";
			}
			else
			{       
				_rcvbase._client_type = RCVBaseSettings.ClientType.OFF;
				// "ntrip_server" matches no client branch below, so a base with client OFF reads
				// no client section.
				protocol = "ntrip_server";
			}

			// Network settings for GPRS, LAN and WLAN are read for every base protocol, whichever
			// mode was chosen.
			if (_rcvbase != null)
			{ 
				_rcvbase._set_gprs = ini.extractIniValueBool("RCVBASE", "RCVB_Set_GPRS", false);

				_rcvbase._gprs = new GPRSSettings();

				_rcvbase._gprs.simCard        = ini.extractIniValueInt("RCVBASE_GPRS", "GPRS_SIM",      1);
				_rcvbase._gprs.APN            = ini.extractIniValue   ("RCVBASE_GPRS", "GPRS_APN",      "");
				_rcvbase._gprs.dialupNumber   = ini.extractIniValue   ("RCVBASE_GPRS", "GPRS_DIALUP",   "");
				_rcvbase._gprs.userName       = ini.extractIniValue   ("RCVBASE_GPRS", "GPRS_USER",     "");
				_rcvbase._gprs.password       = decodePassword(ini.extractIniValue("RCVBASE_GPRS", "GPRS_PASSWORD", ""));

				_rcvbase._lan  = new LANSettings();

				int dhcp      = ini.extractIniValueInt("RCVBASE_LAN", "LAN_DHCP",    0);
				// Integer code mapping: 2 gives SERVER, 1 gives CLIENT, and any other value gives
				// OFF; settingsToString writes the same codes back.
				_rcvbase._lan.dhcp   = dhcp==2 ? LANSettings.DHCP.SERVER : dhcp==1 ? LANSettings.DHCP.CLIENT : LANSettings.DHCP.OFF;
				_rcvbase._lan.IP     = ini.extractIniValue   ("RCVBASE_LAN", "LAN_IP",      "");
				_rcvbase._lan.Gateway= ini.extractIniValue   ("RCVBASE_LAN", "LAN_GATEWAY", "");
				_rcvbase._lan.Mask   = ini.extractIniValue   ("RCVBASE_LAN", "LAN_MASK",    "");
				 
				_rcvbase._wlan  = new WLANSettings();
				
				int dhcpw      = ini.extractIniValueInt("RCVBASE_WLAN", "WLAN_DHCP",    0);
				_rcvbase._wlan.dhcp   = dhcpw==2 ? WLANSettings.DHCP.SERVER : dhcpw==1 ? WLANSettings.DHCP.CLIENT : WLANSettings.DHCP.OFF;
				_rcvbase._wlan.IP     = ini.extractIniValue   ("RCVBASE_WLAN", "WLAN_IP",      "");
				_rcvbase._wlan.Gateway= ini.extractIniValue   ("RCVBASE_WLAN", "WLAN_GATEWAY", "");
				_rcvbase._wlan.Mask   = ini.extractIniValue   ("RCVBASE_WLAN", "WLAN_MASK",    "");
				_rcvbase._wlan.SSID   = ini.extractIniValue   ("RCVBASE_WLAN", "WLAN_SSID",    "");
				_rcvbase._wlan.Password = decodePassword(ini.extractIniValue("RCVBASE_WLAN", "WLAN_PASSWORD",""));
				_rcvbase._wlan.WLANAPMode = ini.extractIniValue("RCVBASE_WLAN","WLAN_APMODE","");
			}
		}
		

		// "jppp" also enters this branch, so a JPPP source reads the NTRIP section too. The jppp
		// branch below then changes _protocol from PROTOCOL_NTRIP to PROTOCOL_JPPP, and _ntrip
		// stays filled.
		if (protocol.equals("ntrip") || protocol.equals("jppp"))
		{
			_protocol = EProtocol.PROTOCOL_NTRIP;

			_ntrip = new NtripSettings();

			_ntrip._address               = ini.extractIniValue	  ("NTRIP", "Ntrip_Address", "");
			_ntrip._port  			      = ini.extractIniValueInt ("NTRIP", "Ntrip_Port", 8080);
			_ntrip._mount_point      	  = ini.extractIniValue    ("NTRIP", "Ntrip_MP", "");
			_ntrip._login				  = ini.extractIniValue    ("NTRIP", "Ntrip_Login", "");
			_ntrip._password			  = decodePassword(ini.extractIniValue("NTRIP", "Ntrip_Password", ""));
			_ntrip._gga					  = ini.extractIniValueInt ("NTRIP", "Ntrip_GGA",	0);
			_ntrip._vrs                   = ini.extractIniValueBool("NTRIP", "Ntrip_VRS",   false);
			_ntrip._rover_corrections_type = ini.extractIniValue    ("NTRIP", "Ntrip_Corrections", "");
		}


		if (protocol.equals("rcv"))
		{
			_protocol = EProtocol.PROTOCOL_RCV;

			_rcv = new RCVSettings();

			_rcv._address					 = ini.extractIniValue	   ("RCV", "RCV_Address", "");
			_rcv._port  					  = ini.extractIniValueInt ("RCV", "RCV_Port", 8010);
			_rcv._login						  = ini.extractIniValue	   ("RCV", "RCV_Login", "");
			_rcv._password					  = decodePassword(ini.extractIniValue("RCV", "RCV_Password", ""));
			_rcv._raw                         = ini.extractIniValueBool("RCV", "RCV_Raw",	false);
			_rcv._rover_corrections_type      = ini.extractIniValue	   ("RCV", "RCV_Corrections", "");
		} // rcv


		if (protocol.equals("fh"))
		{
			_protocol = EProtocol.PROTOCOL_FH;

			_fh = new FHModemParameters();

			// Both the USA and EU parameter sets are read whichever zone is chosen, so both
			// survive a save.
			_fh.zone = ini.extractIniValue("FH", "FH_Zone", "usa");

			_fh.usa_parameters.power      = ini.extractIniValueInt  ("FH", "FH_USA_Power",	  30);
			_fh.usa_parameters.protocol   = ini.extractIniValue     ("FH", "FH_USA_Protocol",	  "simrx");
			_fh.usa_parameters.frule      = ini.extractIniValueInt  ("FH", "FH_USA_FRule",	  0);
			_fh.usa_parameters.modulation = ini.extractIniValue     ("FH", "FH_USA_Modulation", "gmsk");
			_fh.usa_parameters.fec        = ini.extractIniValueBool ("FH", "FH_USA_FEC",		  true);
			_fh.usa_parameters.scrambling = ini.extractIniValueBool ("FH", "FH_USA_Scrambling", false);
			_fh.usa_parameters.redundance = ini.extractIniValue     ("FH", "FH_USA_Redundance", "double");

			_fh.eu_parameters.power            = ini.extractIniValueInt   ("FH", "FH_EU_Power",	     30);
			_fh.eu_parameters.protocol         = ini.extractIniValue      ("FH", "FH_EU_Protocol", 	 "simrx");
			_fh.eu_parameters.frequency_rx     = ini.extractIniValueInt   ("FH", "FH_EU_Frequency_RX",  0);
			_fh.eu_parameters.frequency_tx     = ini.extractIniValueInt   ("FH", "FH_EU_Frequency_TX",  0);
			_fh.eu_parameters.fec              = ini.extractIniValueBool  ("FH", "FH_EU_FEC",		     true);
			_fh.eu_parameters.scrambling       = ini.extractIniValueBool  ("FH", "FH_EU_Scrambling",	 false);
		} // fh

		if (protocol.equals("uhf"))
		{
			_protocol = EProtocol.PROTOCOL_UHF;

			_uhf = new UHFModemParameters();

			_uhf.power = ini.extractIniValueInt    ("UHF", "UHF_Power",			30);
			_uhf.frequency = ini.extractIniValueInt("UHF", "UHF_Frequency",		30);
			_uhf.call_sign = ini.extractIniValue   ("UHF", "UHF_CallSign",		"");
			// The antenna setting goes through the UHF object's string setter rather than a plain
			// field, and settingsToString reads it back with the matching getter.
			_uhf.setAntennaControlString(ini.extractIniValue("UHF", "UHF_AntennaControl",		""));
			_uhf.protocol  = ini.extractIniValue   ("UHF", "UHF_Protocol",		"");

			_uhf.simplex_parameters.modulation = ini.extractIniValue("UHF", "UHF_Simplex_Modulation", "dbpsk");
			_uhf.simplex_parameters.channelSpacing = ini.extractIniValueInt("UHF", "UHF_Simplex_Spacing", 25000);
			_uhf.simplex_parameters.fec = ini.extractIniValueBool  ("UHF", "UHF_Simplex_FEC", 		true);
			_uhf.simplex_parameters.scrambling = ini.extractIniValueBool("UHF", "UHF_Simplex_Scrambling", 	false);

			_uhf.transparent_parameters.modulation = ini.extractIniValue("UHF", "UHF_Transparent_Modulation", "gmsk");
			_uhf.transparent_parameters.channelSpacing = ini.extractIniValueInt("UHF", "UHF_Transparent_Spacing", 25000);
			_uhf.transparent_parameters.fec = ini.extractIniValueBool  ("UHF", "UHF_Transparent_FEC", 	true);
			_uhf.transparent_parameters.scrambling = ini.extractIniValueBool("UHF", "UHF_Transparent_Scrambling", false);

			_uhf.satel_parameters.modulation = ini.extractIniValue("UHF", "UHF_Satel_Modulation", "4fsk");
			_uhf.satel_parameters.channelSpacing = ini.extractIniValueInt("UHF", "UHF_Satel_Spacing", 25000);
			_uhf.satel_parameters.fec = ini.extractIniValueBool  ("UHF", "UHF_Satel_FEC", 		true);
			_uhf.satel_parameters.compatibility = ini.extractIniValue  ("UHF", "UHF_Satel_Compatibility", 		"3as");
			_uhf.satel_parameters.clockcorrection = ini.extractIniValueBool  ("UHF", "UHF_Satel_ClockCorrection", 		true);

			_uhf.trimtalk450S_parameters.modulation = ini.extractIniValue("UHF", "UHF_Trimtalk450S_Modulation", "gmsk");
			_uhf.trimtalk450S_parameters.channelSpacing = ini.extractIniValueInt("UHF", "UHF_Trimtalk450S_Spacing", 25000);
			_uhf.trimtalk450S_parameters.fec = ini.extractIniValueBool  ("UHF", "UHF_UHF_Trimtalk450S_FEC", 		true);
			_uhf.trimtalk450S_parameters.scrambling = ini.extractIniValueBool("UHF", "UHF_UHF_Trimtalk450S_Scrambling", true);

			_uhf.trimtalk450SHW_parameters.modulation = ini.extractIniValue("UHF", "UHF_TT450SHW_Modulation", "gmsk");
			_uhf.trimtalk450SHW_parameters.channelSpacing = ini.extractIniValueInt("UHF", "UHF_TT450SHW_Spacing", 25000);

			_uhf.trimmarkII_parameters.modulation = ini.extractIniValue("UHF", "UHF_TrimmarkII_Modulation", "gmsk");
			_uhf.trimmarkII_parameters.channelSpacing = ini.extractIniValueInt("UHF", "UHF_TrimmarkII_Spacing", 25000);

			_uhf.trimmark3_parameters.modulation = ini.extractIniValue("UHF", "UHF_Trimmark3_Modulation", "gmsk");
			_uhf.trimmark3_parameters.channelSpacing = ini.extractIniValueInt("UHF", "UHF_Trimmark3_Spacing", 25000);

			_uhf.repeater_parameters.baseRtnNum = ini.extractIniValueInt("UHF", "UHF_Repeater_BaseRtnNum", 0);
			_uhf.repeater_parameters.repeaterSource = ini.extractIniValue("UHF", "UHF_Repeater_RepeaterSource", "a");
			_uhf.repeater_parameters.roverSource = ini.extractIniValue("UHF", "UHF_Repeater_RoverSource", "auto");
		} // uhf

		if (protocol.equals("csd"))
		{
			_protocol = EProtocol.PROTOCOL_CSD;

			_csd = new CSDParameters();

			_csd.phone = ini.extractIniValue("CSD", "CSD_Phone", "");
			_csd.ACBSTDataRate = ini.extractIniValueInt("CSD", "CSD_CBSTRate", 71);
			_csd.GSMHotStart = ini.extractIniValueBool("CSD", "CSD_Hotstart", false);

			_csd.simCard = ini.extractIniValueInt("CSD", "CSD_SIMCard", 1);
		}

		if (protocol.equals("generic"))
		{
			_protocol = EProtocol.PROTOCOL_GENERIC_RADIO;

			_generic_radio = new GenericRadioParameters();

			_generic_radio.baudRate = ini.extractIniValueInt("GENERIC", "BaudRate", 115200);
		}


		// Must stay after the ntrip branch: for "jppp" it overrides the PROTOCOL_NTRIP set there.
		if (protocol.equals("jppp"))
		{
			_protocol = EProtocol.PROTOCOL_JPPP;

			_jppp = new JPPPParameters();

			_jppp.src = ini.extractIniValue("JPPP", "Src", "");
			_jppp.prefer = ini.extractIniValue("JPPP", "Prefer", "");
			_jppp.chan = ini.extractIniValue("JPPP", "Chan", "");
			_jppp.userCfnom = ini.extractIniValue("JPPP", "UserCfnom", "");
			_jppp.userDrnom = ini.extractIniValue("JPPP", "UserDrnom", "");
			_jppp.userScrv = ini.extractIniValue("JPPP", "UserScrv", "");
		} // jppp
		
		
		
		// An empty stored value falls back to 'b' on the next line, because charAt(0) would fail
		// on an empty string.
		String sap = ini.extractIniValue("SERVER", "AIMPort", "b");

		_aimport = sap.length()>0 ? sap.charAt(0) : 'b';

		_correction_type   = ini.extractIniValue	  ("SERVER", "CorrectionType",   "rtcm3");
		_correction_period = ini.extractIniValueDouble("SERVER", "CorrectionPeriod", 1.0);

		// The radio default depends on _protocol as set by the client branches. For a base,
		// _protocol may at this point be a client value, because the base protocol is restored
		// only at the end.
		String default_connection = _protocol == EProtocol.PROTOCOL_CSD ? "INTERNAL" : "BLUETOOTH_B";

		String base_radio_connected_to  = ini.extractIniValue("SERVER", "BaseRadioConnectedTo",  default_connection);
		String rover_radio_connected_to = ini.extractIniValue("SERVER", "RoverRadioConnectedTo", default_connection);

		_base_radio_connected_to  = stringToRadioConnectedTo(base_radio_connected_to);
		_rover_radio_connected_to = stringToRadioConnectedTo(rover_radio_connected_to);

		// The older single InternetConnectedTo key, or CONTROLLER when it is absent, becomes the
		// fallback for both the base and rover keys.
		default_connection = ini.extractIniValue("SERVER", "InternetConnectedTo", "CONTROLLER");

		String base_internet_connected_to  = ini.extractIniValue("SERVER", "BaseInternetConnectedTo",  default_connection);
		String rover_internet_connected_to = ini.extractIniValue("SERVER", "RoverInternetConnectedTo", default_connection);

		_base_internet_connected_to  = stringToInternetConnectedTo(base_internet_connected_to);
		_rover_internet_connected_to = stringToInternetConnectedTo(rover_internet_connected_to);

		// The key spelling "Computatation" must match the one settingsToString writes.
		_rover_computation_mode = ini.extractIniValue("SERVER", "RoverComputatationMode", "extrap");
		
		_refframe = new CSGUID(ini.extractIniValue("SERVER", "RefFrame", "CSG_WGS_84"));

		// An absent key yields a CSGUID built from "", so _rtcm3cs is non-null after any load.
		_rtcm3cs = new CSGUID(ini.extractIniValue("SERVER", "RTCM3CS", ""));

		
		_rtcm3_datum_got = ini.extractIniValueBool("SERVER", "RTCM3_DATUM", _rtcm3_datum_got);
		_rtcm3_grid_got  = ini.extractIniValueBool("SERVER", "RTCM3_GRID",  _rtcm3_grid_got);
		_rtcm3_geoid_got = ini.extractIniValueBool("SERVER", "RTCM3_GEOID", _rtcm3_geoid_got);
		
		// 0 when the key is absent, which is position 0 in the working-time list.
		_maxWorkTimeHours = ini.extractIniValueDouble("SERVER", "MaxWorkTimeHours", 0);
		
		// A base protocol takes precedence over the client protocol read above
		if (base_protocol != EProtocol.PROTOCOL_UNKNWON)
			_protocol = base_protocol;
				
		return true;
	} // load()


	/**
	 * Exact, case-sensitive match; any unknown text becomes BLUETOOTH_B. The argument must not be
	 * null, because equals is called on it.
	 */
	public static ERadioConnectedTo stringToRadioConnectedTo(String s)
	{
		if (s.equals("BLUETOOTH_B"))
			return ERadioConnectedTo.BLUETOOTH_B;
		
		if (s.equals("SERIAL_B"))
			return ERadioConnectedTo.SERIAL_B;		
		
		if (s.equals("INTERNAL"))
			return ERadioConnectedTo.INTERNAL;

		return ERadioConnectedTo.BLUETOOTH_B;
	}

	/**
	 * Exact, case-sensitive match; unknown text becomes CONTROLLER. The argument must not be null.
	 */
	public static EInternetConnectedTo stringToInternetConnectedTo(String s)
	{
		if (s.equals("CONTROLLER"))
			return EInternetConnectedTo.CONTROLLER;

		if (s.equals("WIFI"))
			return EInternetConnectedTo.WIFI;

		// The stored text is "GSM", not the enum name GSM_3G.
		if (s.equals("GSM"))
			return EInternetConnectedTo.GSM_3G;
		
		if (s.equals("LAN"))
			return EInternetConnectedTo.LAN;

		return EInternetConnectedTo.CONTROLLER;
	}

	/**
	 * Inverse of stringToRadioConnectedTo; null becomes "BLUETOOTH_B", so the round trip gives the
	 * same default.
	 */
	public static String radioConnectedToString(ERadioConnectedTo s)
	{
		return s == ERadioConnectedTo.BLUETOOTH_B ? "BLUETOOTH_B" : s == ERadioConnectedTo.SERIAL_B ? "SERIAL_B" : s == ERadioConnectedTo.INTERNAL ? "INTERNAL" : "BLUETOOTH_B";
	}

	/**
	 * Inverse of stringToInternetConnectedTo; null gives "", which that method maps back to
	 * CONTROLLER.
	 */
	public static String internetConnectedToString(EInternetConnectedTo s)
	{
		return s == EInternetConnectedTo.CONTROLLER ? "CONTROLLER" : s == EInternetConnectedTo.WIFI ? "WIFI" : s== EInternetConnectedTo.GSM_3G ? "GSM" : s==EInternetConnectedTo.LAN ? "LAN" : "";
	}

	/**
	 * Builds "<name>.ini" inside the correction-sources folder. A null or empty name uses
	 * "server", giving server.ini, and the result is null when the folder is not available.
	 */
	public File formCorrectionSourceFileName(String name)
	{
		if (name == null || name.length() == 0)
			name = "server";

		File ddir = FileFunctions.getCorrectionSourcesFolder();

		if (ddir == null)
			return null;

		File file_name = new File(ddir, name + ".ini");

		return file_name;
	}

	/**
	 * Returns false when there is no folder or the file cannot be read; otherwise it returns the
	 * result of load, which fills every field from the file.
	 */
	public boolean loadFromFile()
	{
		File file_name = formCorrectionSourceFileName(_name);

		if (file_name == null)
			return false;

		IniFile ini = new IniFile();

		if (!ini.readIniFile(file_name))
			return false;

		return load(ini);
	}

	/**
	 * Renders the settings as INI text in the layout that load reads. The SERVER section comes
	 * first, then one section for each non-null sub-object, whatever the protocol. with_password
	 * controls every password key and the [Lock] section. _refframe must be non-null, which the
	 * constructor and load both ensure.
	 */
	public String settingsToString(boolean with_password)
	{
		String ini_str	= "[SERVER]" + "\n";
		ini_str += "Name="+notNullString(_name)+"\n";

		// Mirrors the string matching in load; an unknown or null _protocol writes an empty
		// Protocol value.
		String protocol = _protocol == EProtocol.PROTOCOL_NTRIP ? "ntrip" : _protocol == EProtocol.PROTOCOL_RCV ? "rcv" : _protocol == EProtocol.PROTOCOL_FH ? "fh" :
						  _protocol == EProtocol.PROTOCOL_UHF  ? "uhf" : _protocol == EProtocol.PROTOCOL_CSD ? "csd" : _protocol == EProtocol.PROTOCOL_GENERIC_RADIO ? "generic" : 
						  _protocol == EProtocol.PROTOCOL_STATIC_IP_BASE ? "base_staticip" : _protocol == EProtocol.PROTOCOL_NETHUB_BASE ? "base_nethub" : _protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE ? "base_ntripserver" : _protocol == EProtocol.PROTOCOL_JPPP ? "jppp": "";

		ini_str += "Protocol="+protocol+"\n";

		ini_str += "CorrectionType="+notNullString(_correction_type)+"\n";
		ini_str += "CorrectionPeriod="+_correction_period+"\n";

		String base_radio_connected_to  = radioConnectedToString(_base_radio_connected_to);
		String rover_radio_connected_to = radioConnectedToString(_rover_radio_connected_to);

		String base_internet_connected_to  = internetConnectedToString(_base_internet_connected_to);
		String rover_internet_connected_to = internetConnectedToString(_rover_internet_connected_to);

		// Radio connection keys are written only for radio-type protocols; for others load then
		// falls back to its defaults.
		if ((_protocol == EProtocol.PROTOCOL_FH) || (_protocol == EProtocol.PROTOCOL_UHF) || (_protocol == EProtocol.PROTOCOL_CSD) || (_protocol == EProtocol.PROTOCOL_GENERIC_RADIO))
		{
			ini_str += "BaseRadioConnectedTo="+base_radio_connected_to+"\n";
			ini_str += "RoverRadioConnectedTo="+rover_radio_connected_to+"\n";
		}

		// Internet keys and AIMPort are written for network and base protocols. For JPPP they are
		// written only when a JPPP object exists and its src is not "beam".
		if ((_protocol == EProtocol.PROTOCOL_RCV) || (_protocol == EProtocol.PROTOCOL_NTRIP) || (_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE) || (_protocol == EProtocol.PROTOCOL_NETHUB_BASE) || (_protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE) || (_protocol == EProtocol.PROTOCOL_JPPP && _jppp != null && !_jppp.src.equals("beam")))
		{
			// The legacy key takes the rover value, so an older reader that knows only
			// InternetConnectedTo sees the rover setting.
			ini_str += "InternetConnectedTo="+rover_internet_connected_to+"\n";
			ini_str += "BaseInternetConnectedTo="+base_internet_connected_to+"\n";
			ini_str += "RoverInternetConnectedTo="+rover_internet_connected_to+"\n";

			ini_str += "AIMPort="+_aimport+"\n";
		}

		ini_str += "RoverComputatationMode="+_rover_computation_mode+"\n";		
		
		ini_str += "RefFrame="+notNullString(_refframe.guid)+"\n";

		// RTCM3CS is written only when the reference frame reports RTCM3 and an RTCM3 system
		// exists; otherwise load reads it back as "".
		if (_refframe.guid != null && _refframe.isRTCM3() && _rtcm3cs != null && _refframe.guid != null)
		{
			ini_str += "RTCM3CS="+notNullString(_rtcm3cs.guid)+"\n";
		}

		// Written as "1"/"0", while keys such as RCV_Raw and the FEC flags use Java's true/false
		// text from string concatenation.
		ini_str += "RTCM3_DATUM="+(_rtcm3_datum_got ? "1" : "0")+"\n";
		ini_str += "RTCM3_GRID="+(_rtcm3_grid_got ? "1" : "0")+"\n";
		ini_str += "RTCM3_GEOID="+(_rtcm3_geoid_got ? "1" : "0")+"\n";

		ini_str += "MaxWorkTimeHours="+_maxWorkTimeHours+"\n";
		
		ini_str += "\n";

		// After a JPPP load both _ntrip and _jppp are non-null, so both the [NTRIP] and [JPPP]
		// sections are written.
		if (_ntrip != null)
		{
			ini_str += "[NTRIP]" + "\n";
			ini_str += "Ntrip_Address="+notNullString(_ntrip._address)+"\n";
			ini_str += "Ntrip_Port="+_ntrip._port+"\n";
			ini_str += "Ntrip_MP="+notNullString(_ntrip._mount_point)+"\n";
			ini_str += "Ntrip_Login="+notNullString(_ntrip._login)+"\n";

			if (with_password)
				ini_str += "Ntrip_Password="+codePassword(notNullString(_ntrip._password))+"\n";

			ini_str += "Ntrip_GGA="+_ntrip._gga+"\n";
			ini_str += "Ntrip_VRS="+(_ntrip._vrs ? "1" : "0")+"\n";
			ini_str += "Ntrip_Corrections="+notNullString(_ntrip._rover_corrections_type)+"\n";
			ini_str += "\n";
		}

		if (_rcv != null)
		{
			ini_str += "[RCV]" + "\n";
			ini_str += "RCV_Address="+notNullString(_rcv._address)+"\n";
			ini_str += "RCV_Port="+_rcv._port+"\n";
			ini_str += "RCV_Login="+notNullString(_rcv._login)+"\n";

			if (with_password)
				ini_str += "RCV_Password="+codePassword(notNullString(_rcv._password))+"\n";

			ini_str += "RCV_Raw="+_rcv._raw+"\n";
			ini_str += "RCV_Corrections="+notNullString(_rcv._rover_corrections_type)+"\n";
			ini_str += "\n";
		}

		if (_rcvbase != null)
		{            
			ini_str         += "[RCVBASE]" + "\n";
			
			// Only the fields of the active base mode are written. _rcvbase itself is written even
			// when _protocol is not a base protocol, but then these mode keys are skipped.
			if (_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE)
			{
				ini_str += "RCVB_Address="+notNullString(_rcvbase._address)+"\n";
				
				ini_str += "RCVB_TCP_On="	   +(_rcvbase._tcp_on  ? "1" : "0")+"\n";
				ini_str += "RCVB_TCP_Port="     +_rcvbase._tcp_port+"\n";
				
				if (with_password)
					ini_str += "RCVB_TCP_Password=" +codePassword(notNullString(_rcvbase._tcp_password))+"\n";
				
				ini_str += "RCVB_TCP_A="+notNullString(_rcvbase._tcp_corrections[0])+"\n";
				ini_str += "RCVB_TCP_B="+notNullString(_rcvbase._tcp_corrections[1])+"\n";
				ini_str += "RCVB_TCP_C="+notNullString(_rcvbase._tcp_corrections[2])+"\n";
				ini_str += "RCVB_TCP_D="+notNullString(_rcvbase._tcp_corrections[3])+"\n";
				ini_str += "RCVB_TCP_E="+notNullString(_rcvbase._tcp_corrections[4])+"\n";
				
				ini_str += "RCVB_TCPO_On="	    +(_rcvbase._tcpo_on  ? "1" : "0")+"\n";
				ini_str += "RCVB_TCPO_Port="     +_rcvbase._tcpo_port+"\n";
				ini_str += "RCVB_TCPO_A="+notNullString(_rcvbase._tcpo_corrections[0])+"\n";
				ini_str += "RCVB_TCPO_B="+notNullString(_rcvbase._tcpo_corrections[1])+"\n";
				ini_str += "RCVB_TCPO_C="+notNullString(_rcvbase._tcpo_corrections[2])+"\n";
				ini_str += "RCVB_TCPO_D="+notNullString(_rcvbase._tcpo_corrections[3])+"\n";
				ini_str += "RCVB_TCPO_E="+notNullString(_rcvbase._tcpo_corrections[4])+"\n";
			}
			else
			if (_protocol == EProtocol.PROTOCOL_NETHUB_BASE)
			{
				ini_str += "RCVB_NETHUB_On=" +(_rcvbase._nethub_on ? "1" : "0")+"\n";
				
				if (_rcvbase._nethub != null)
				{
					ini_str += "RCVB_NETHUB_Address="+notNullString(_rcvbase._nethub._address)+"\n";
					ini_str += "RCVB_NETHUB_Port="   +_rcvbase._nethub._port+"\n";
					ini_str += "RCVB_NETHUB_Login="  +notNullString(_rcvbase._nethub._login)+"\n";
					
					if (with_password)
						ini_str += "RCVB_NETHUB_Password="+codePassword(notNullString(_rcvbase._nethub._password))+"\n";
					
					ini_str += "RCVB_NETHUB_Raw="    +_rcvbase._nethub._raw+"\n";
					ini_str += "RCVB_NETHUB_Corrections="+notNullString(_rcvbase._nethub._rover_corrections_type)+"\n";
					ini_str += "RCVB_NETHUB_PELTETROMessageSet="+notNullString     (_rcvbase._nethub._peltetro_message_set)+"\n";
					ini_str += "RCVB_NETHUB_PELTETROMountPointId="  +_rcvbase._nethub._peltetro_mount_point_id+"\n";
				}
			}	
			else
			if (_protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
			{
				ini_str += "RCVB_NTRIPSERVER_On=" +(_rcvbase._ntripserver_on ? "1" : "0")+"\n";
				
				if (_rcvbase._ntripserver != null)
				{
					ini_str += "RCVB_NTRIPSERVER_Address="+notNullString(_rcvbase._ntripserver._address)+"\n";
					ini_str += "RCVB_NTRIPSERVER_Port="   +_rcvbase._ntripserver._port+"\n";
					ini_str += "RCVB_NTRIPSERVER_User="  +notNullString(_rcvbase._ntripserver._user)+"\n";
					
					if (with_password)
						ini_str += "RCVB_NTRIPSERVER_Password="+codePassword(notNullString(_rcvbase._ntripserver._password))+"\n";
					
					ini_str += "RCVB_NTRIPSERVER_MountPoint=" +notNullString(_rcvbase._ntripserver._mount_point)+"\n";
					ini_str += "RCVB_NTRIPSERVER_Host="+notNullString(_rcvbase._ntripserver._host)+"\n";
					ini_str += "RCVB_NTRIPSERVER_ProtocolVersion="   +notNullString(_rcvbase._ntripserver._protocol_version)+"\n";
					ini_str += "RCVB_NTRIPSERVER_Corrections="+notNullString(_rcvbase._ntripserver._corrections)+"\n";
				}	
			}
			
			// Any client type other than NTRIP or RCV is written as "off", which load maps back to
			// OFF.
			ini_str += "RCVB_ClientType="+ (_rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP ? "ntrip" : _rcvbase._client_type == RCVBaseSettings.ClientType.RCV ? "rcv" : "off")+"\n";
		   
			ini_str += "RCVB_Set_GPRS="   +(_rcvbase._set_gprs ? "1" : "0")+"\n";
			ini_str += "\n";

			if (_rcvbase._gprs != null)
			{
				ini_str += "[RCVBASE_GPRS]" + "\n";

				ini_str += "GPRS_SIM="      +_rcvbase._gprs.simCard+"\n";
				ini_str += "GPRS_APN="      +notNullString(_rcvbase._gprs.APN       )+"\n";
				ini_str += "GPRS_DIALUP="   +notNullString(_rcvbase._gprs.dialupNumber  )+"\n";
				ini_str += "GPRS_USER="     +notNullString(_rcvbase._gprs.userName )+"\n";

				if (with_password)
					ini_str += "GPRS_PASSWORD="+codePassword(notNullString(_rcvbase._gprs.password))+"\n";

				ini_str += "\n";
			}

			if (_rcvbase._lan != null)
			{
				ini_str += "[RCVBASE_LAN]" + "\n";

				// Reverses the DHCP mapping in load: SERVER gives 2, CLIENT gives 1, and otherwise
				// 0.
				ini_str += "LAN_DHCP="     + (_rcvbase._lan.dhcp == LANSettings.DHCP.SERVER ? 2 : _rcvbase._lan.dhcp == LANSettings.DHCP.CLIENT ? 1 : 0) +"\n";
				ini_str += "LAN_IP="      +notNullString(_rcvbase._lan.IP   )+"\n";
				ini_str += "LAN_MASK="     +notNullString(_rcvbase._lan.Mask  )+"\n";
				ini_str += "LAN_GATEWAY="   +notNullString(_rcvbase._lan.Gateway)+"\n";

				ini_str += "\n";
			}

			if (_rcvbase._wlan != null)
			{
				ini_str += "[RCVBASE_WLAN]" + "\n";

				ini_str += "WLAN_DHCP="     + (_rcvbase._wlan.dhcp == WLANSettings.DHCP.SERVER ? 2 : _rcvbase._wlan.dhcp == WLANSettings.DHCP.CLIENT ? 1 : 0) +"\n";
				ini_str += "WLAN_IP="      +notNullString(_rcvbase._wlan.IP   )+"\n";
				ini_str += "WLAN_MASK="     +notNullString(_rcvbase._wlan.Mask  )+"\n";
				ini_str += "WLAN_GATEWAY="   +notNullString(_rcvbase._wlan.Gateway)+"\n";
				ini_str += "WLAN_APMODE="   +notNullString(_rcvbase._wlan.WLANAPMode)+"\n";
				ini_str += "WLAN_SSID="   +notNullString(_rcvbase._wlan.SSID)+"\n";

				if (with_password)
					ini_str += "WLAN_PASSWORD="+codePassword(notNullString(_rcvbase._wlan.Password))+"\n";

				ini_str += "\n";
			}

			ini_str += "\n";
		}

		if (_fh != null)
		{
			ini_str += "[FH]" + "\n";

			ini_str += "FH_Zone="                     +notNullString(_fh.zone)+"\n";

			ini_str += "FH_USA_Power="                +_fh.usa_parameters.power+"\n";
			ini_str += "FH_USA_Protocol="             +notNullString(_fh.usa_parameters.protocol)+"\n";
			ini_str += "FH_USA_FRule="                +_fh.usa_parameters.frule+"\n";
			ini_str += "FH_USA_Modulation="           +notNullString(_fh.usa_parameters.modulation)+"\n";
			ini_str += "FH_USA_FEC="                  +_fh.usa_parameters.fec+"\n";
			ini_str += "FH_USA_Scrambling="           +_fh.usa_parameters.scrambling+"\n";
			ini_str += "FH_USA_Redundance="           +_fh.usa_parameters.redundance+"\n";

			ini_str += "FH_EU_Power="                 +_fh.eu_parameters.power+"\n";
			ini_str += "FH_EU_Protocol="              +notNullString(_fh.eu_parameters.protocol)+"\n";
			ini_str += "FH_EU_Frequency_RX="          +_fh.eu_parameters.frequency_rx+"\n";
			ini_str += "FH_EU_Frequency_TX="          +_fh.eu_parameters.frequency_tx+"\n";
			ini_str += "FH_EU_FEC="                   +_fh.eu_parameters.fec+"\n";
			ini_str += "FH_EU_Scrambling="            +_fh.eu_parameters.scrambling+"\n";

			ini_str += "\n";
		}

		if (_uhf != null)
		{
			ini_str += "[UHF]" + "\n";

			ini_str += "UHF_Power="                    +_uhf.power+"\n";
			ini_str += "UHF_Frequency="                +_uhf.frequency+"\n";
			ini_str += "UHF_CallSign="                 +notNullString(_uhf.call_sign)+"\n";
			ini_str += "UHF_AntennaControl="           +_uhf.getAntennaControlString()+"\n";
			ini_str += "UHF_Protocol="                 +notNullString(_uhf.protocol)+"\n";

			ini_str += "UHF_Simplex_Modulation="       +notNullString(_uhf.simplex_parameters.modulation)+"\n";
			ini_str += "UHF_Simplex_Spacing="          +_uhf.simplex_parameters.channelSpacing+"\n";
			ini_str += "UHF_Simplex_FEC="              +_uhf.simplex_parameters.fec+"\n";
			ini_str += "UHF_Simplex_Scrambling="       +_uhf.simplex_parameters.scrambling+"\n";

			ini_str += "UHF_Transparent_Modulation="   +notNullString(_uhf.transparent_parameters.modulation)+"\n";
			ini_str += "UHF_Transparent_Spacing="      +_uhf.transparent_parameters.channelSpacing+"\n";
			ini_str += "UHF_Transparent_FEC="          +_uhf.transparent_parameters.fec+"\n";
			ini_str += "UHF_Transparent_Scrambling="   +_uhf.transparent_parameters.scrambling+"\n";

			ini_str += "UHF_Satel_Modulation="         +notNullString(_uhf.satel_parameters.modulation)+"\n";
			ini_str += "UHF_Satel_Spacing="            +_uhf.satel_parameters.channelSpacing+"\n";
			ini_str += "UHF_Satel_FEC="                +_uhf.satel_parameters.fec+"\n";
			ini_str += "UHF_Satel_ClockCorrection="    +_uhf.satel_parameters.clockcorrection+"\n";
			ini_str += "UHF_Satel_Compatibility="      +_uhf.satel_parameters.compatibility+"\n";

			ini_str += "UHF_Trimtalk450S_Modulation="  +notNullString(_uhf.trimtalk450S_parameters.modulation)+"\n";
			ini_str += "UHF_Trimtalk450S_Spacing="     +_uhf.trimtalk450S_parameters.channelSpacing+"\n";
			ini_str += "UHF_UHF_Trimtalk450S_FEC="     +_uhf.trimtalk450S_parameters.fec+"\n";
			ini_str += "UHF_UHF_Trimtalk450S_Scrambling="     +_uhf.trimtalk450S_parameters.scrambling+"\n";

			ini_str += "UHF_TT450SHW_Modulation="      +notNullString(_uhf.trimtalk450SHW_parameters.modulation)+"\n";
			ini_str += "UHF_TT450SHW_Spacing="         +_uhf.trimtalk450SHW_parameters.channelSpacing+"\n";

			ini_str += "UHF_TrimmarkII_Modulation="    +notNullString(_uhf.trimmarkII_parameters.modulation)+"\n";
			ini_str += "UHF_TrimmarkII_Spacing="       +_uhf.trimmarkII_parameters.channelSpacing+"\n";

			ini_str += "UHF_Trimmark3_Modulation="     +notNullString(_uhf.trimmark3_parameters.modulation)+"\n";
			ini_str += "UHF_Trimmark3_Spacing="        +_uhf.trimmark3_parameters.channelSpacing+"\n";

			ini_str += "UHF_Repeater_BaseRtnNum="      +_uhf.repeater_parameters.baseRtnNum+"\n";
			ini_str += "UHF_Repeater_RepeaterSource="  +_uhf.repeater_parameters.repeaterSource+"\n";
			ini_str += "UHF_Repeater_RoverSource="     +_uhf.repeater_parameters.roverSource+"\n";

			ini_str += "\n";
		}

		if (_csd != null)
		{
			ini_str += "[CSD]" + "\n";

			ini_str += "CSD_Phone="                    +notNullString(_csd.phone)+"\n";
			ini_str += "CSD_CBSTRate="                 +_csd.ACBSTDataRate+"\n";
			ini_str += "CSD_Hotstart="                 +(_csd.GSMHotStart ? "1" : "0")+"\n";
			ini_str += "CSD_SIMCard="                  +_csd.simCard+"\n";

			ini_str += "\n";
		}

		if (_generic_radio != null)
		{
			ini_str += "[GENERIC]" + "\n";

			ini_str += "BaudRate="                    +_generic_radio.baudRate+"\n";

			ini_str += "\n";
		}


		if (_jppp != null)
		{
			ini_str += "[JPPP]" + "\n";

			ini_str += "Src="				+_jppp.src+"\n";
			ini_str += "Prefer="			+_jppp.prefer+"\n";
			ini_str += "Chan="				+_jppp.chan+"\n";
			ini_str += "UserCfnom="			+_jppp.userCfnom+"\n";
			ini_str += "UserDrnom="			+_jppp.userDrnom+"\n";
			ini_str += "UserScrv="			+_jppp.userScrv+"\n";

			ini_str += "\n";
		}

		
		// The lock section is added only with passwords on and a non-empty _password; the value is
		// written without codePassword.
		if (with_password && _password != null && _password.length() > 0)
		{
			ini_str += "[Lock]"+"\n";

			ini_str += "Password="				+_password+"\n";

			ini_str += "\n";
		}

		return ini_str;
	} // settingsToString


	/**
	 * Always includes passwords. Returns false when no file path can be formed; otherwise it
	 * returns what the INI writer reports.
	 */
	public boolean saveToFile()
	{
		File file_name = formCorrectionSourceFileName(_name);

		if (file_name == null)
			return false;

		String ini_str = settingsToString(true);

		IniFile ini = new IniFile();

		return ini.saveIniFile(file_name, ini_str);
	}

	/**
	 * Fixed choices for the working-time limit, in hours and in ascending order: 0, then 5, 10,
	 * 15, 20 and 30 minutes as fractions, then 1, 1.5, 2, 3, 4, 5, 6, 12 and 24. The position
	 * helpers depend on this order. A new array is returned on each call.
	 */
	public double [] maxWorkingTimeValues()
	{
		double [] hours = {0.0,5.0/60.0,10.0/60.0,15.0/60.0,20.0/60.0,30.0/60.0,1,90.0/60.0,2,3,4,5,6,12,24};
		
		return hours;
	}
		
	/**
	 * Returns the index of the largest list entry not above _maxWorkTimeHours, so values between
	 * entries round down. For example, 0.75 h matches index 5 (0.5 <= 0.75 < 1).
	 */
	public int getMaxWorkingTimePosition()
	{
		double [] hours = maxWorkingTimeValues();
		
		for (int i=0; i<hours.length; i++)
		{
			// The i == length-1 test lets the last entry take any value of 24 or more, for example
			// 48 hours gives 14.
			if (_maxWorkTimeHours >= hours[i] && (i == hours.length-1 || _maxWorkTimeHours < hours[i+1]))
				return i;
		}
		
		// Reached only when the value is below 0 or is NaN, so such values map to the first entry.
		return 0;
	}

	/**
	 * Sets the limit to the list entry at this index, as returned by getMaxWorkingTimePosition.
	 */
	public void setMaxWorkingTimeByPosition(int position)
	{
		double [] hours = maxWorkingTimeValues();
		
		// Out-of-range positions are ignored and the current limit stays unchanged.
		if (position < 0 || position >= hours.length)
			return;

		_maxWorkTimeHours = hours[position];
	}
}
