/*
 * Round-trips correction-source settings through their ini files in the app folder. The reloaded
 * helper saves an object, builds a new one under the same name and loads it. The tests then
 * compare the protocol and the full settingsToString(true) text of the original and the loaded
 * copy, so a single assertion covers every field that the text includes. Each protocol fills only
 * the sections it uses: NTRIP, three base receiver modes, the receiver link, three radio kinds, a
 * generic radio and PPP.
 */
package com.eldenia.survey.ntripclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.communication.CSDParameters;
import com.eldenia.communication.FHModemParameters;
import com.eldenia.communication.GenericRadioParameters;
import com.eldenia.communication.JPPPParameters;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

	@Before
	public void appFolderInScopedStorage() {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).get();
		FileFunctions.setStorageLocation(1, null, null);
	}

	@After
	public void forgetAppFolder() {
		FileFunctions._activity = null;
		FileFunctions.resetJavadFolder();
	}

	/**
	 * Only the name carries over to the new object, so the load must find the file by name alone.
	 * A false from either the save or the load fails the test at that point.
	 */
	private static ServerSettings reloaded(ServerSettings saved) {
		assertTrue(saved.saveToFile());
		ServerSettings loaded = new ServerSettings(saved._name);
		assertTrue(loaded.loadFromFile());
		return loaded;
	}

	/** A rover's NTRIP source is saved as an ini file, listed among the sources and read back. */
	@Test
	public void ntripSourceIsSavedListedAndReadBack() {
		ServerSettings s = new ServerSettings("caster");
		s._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
		s._ntrip = new NtripSettings();
		s._ntrip._address = "127.0.0.1";
		s._ntrip._port = 2101;
		s._ntrip._mount_point = "MP1";
		s._ntrip._login = "user";
		s._ntrip._password = "secret";
		s._ntrip._gga = 1;
		s._ntrip._vrs = true;
		s._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
		// The loaded limit of 5/60 hours shows that position 1 of the offered list stands for five
		// minutes.
		s.setMaxWorkingTimeByPosition(1);

		ServerSettings loaded = reloaded(s);

		// Finding "caster" among the enumerated servers shows that the save put the file where the
		// source list looks.
		assertTrue(Arrays.asList(new CorrectionSources(true, false).enumerateServers()).contains("caster"));
		assertEquals(ServerSettings.EProtocol.PROTOCOL_NTRIP, loaded._protocol);
		assertEquals("secret", loaded._ntrip._password);
		assertEquals(5.0 / 60.0, loaded._maxWorkTimeHours, 1e-9);
		assertEquals(s.settingsToString(true), loaded.settingsToString(true));
	}

	/** Every field of the [RCVBASE] sections survives a save and load, for each base protocol. */
	@Test
	public void everyBaseSectionIsReadBack() {
		ServerSettings staticIp = new ServerSettings("base_static");
		staticIp._protocol = ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
		staticIp._rcvbase = new RCVBaseSettings();
		staticIp._rcvbase._address = "10.0.0.5";
		staticIp._rcvbase._tcp_port = 9001;
		staticIp._rcvbase._tcp_password = "tcppw";
		// Only single slots of the correction arrays are set: index 4 for the TCP port and 0 for
		// the output port. The text comparison therefore also checks that values keep their slot.
		staticIp._rcvbase._tcp_corrections[4] = "rtcm3";
		staticIp._rcvbase._tcpo_on = false;
		staticIp._rcvbase._tcpo_port = 9011;
		staticIp._rcvbase._tcpo_corrections[0] = "cmr";
		// Client type NTRIP goes with a filled NTRIP section, so the client's mount point is part
		// of what the base saves.
		staticIp._rcvbase._client_type = RCVBaseSettings.ClientType.NTRIP;
		staticIp._ntrip = new NtripSettings();
		staticIp._ntrip._mount_point = "CLIENT";
		staticIp._rcvbase._set_gprs = true;
		staticIp._rcvbase._gprs.simCard = 2;
		staticIp._rcvbase._gprs.APN = "apn";
		staticIp._rcvbase._gprs.dialupNumber = "*99#";
		staticIp._rcvbase._gprs.userName = "gu";
		staticIp._rcvbase._gprs.password = "gp";
		staticIp._rcvbase._lan.dhcp = LANSettings.DHCP.SERVER;
		staticIp._rcvbase._lan.IP = "192.168.1.2";
		staticIp._rcvbase._lan.Mask = "255.255.255.0";
		staticIp._rcvbase._lan.Gateway = "192.168.1.1";
		staticIp._rcvbase._wlan.dhcp = WLANSettings.DHCP.CLIENT;
		staticIp._rcvbase._wlan.IP = "192.168.2.2";
		staticIp._rcvbase._wlan.SSID = "net";
		staticIp._rcvbase._wlan.Password = "wpw";
		staticIp._rcvbase._wlan.WLANAPMode = "ap";

		ServerSettings nethub = new ServerSettings("base_nethub");
		nethub._protocol = ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
		nethub._rcvbase = new RCVBaseSettings();
		nethub._rcvbase._nethub_on = true;
		nethub._rcvbase._nethub = new RCVSettings();
		nethub._rcvbase._nethub._address = "hub";
		nethub._rcvbase._nethub._port = 7000;
		nethub._rcvbase._nethub._login = "hl";
		nethub._rcvbase._nethub._password = "hp";
		nethub._rcvbase._nethub._raw = true;
		nethub._rcvbase._nethub._peltetro_message_set = "set";
		nethub._rcvbase._nethub._peltetro_mount_point_id = 42;
		// Client type RCV goes with a filled receiver section, the counterpart of the NTRIP client
		// in the static-IP base.
		nethub._rcvbase._client_type = RCVBaseSettings.ClientType.RCV;
		nethub._rcv = new RCVSettings();
		nethub._rcv._address = "rcvclient";

		ServerSettings caster = new ServerSettings("base_caster");
		caster._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
		caster._rcvbase = new RCVBaseSettings();
		caster._rcvbase._ntripserver_on = true;
		caster._rcvbase._ntripserver = new NtripServerSettings();
		caster._rcvbase._ntripserver._address = "caster";
		caster._rcvbase._ntripserver._port = 2102;
		caster._rcvbase._ntripserver._user = "cu";
		caster._rcvbase._ntripserver._password = "cp";
		caster._rcvbase._ntripserver._mount_point = "BASE";
		caster._rcvbase._ntripserver._host = "host";
		caster._rcvbase._ntripserver._protocol_version = "2";
		caster._rcvbase._ntripserver._corrections = "rtcm3/{1006:10}";

		// The settings name is the assertion message, so a failure reports which base lost a
		// field.
		for (ServerSettings s : new ServerSettings[] { staticIp, nethub, caster }) {
			ServerSettings loaded = reloaded(s);
			assertEquals(s._name, s._protocol, loaded._protocol);
			assertEquals(s._name, s.settingsToString(true), loaded.settingsToString(true));
		}
	}

	/** Every field of the rover link and radio sections survives a save and load. */
	@Test
	public void everyLinkAndRadioSectionIsReadBack() {
		ServerSettings rcv = new ServerSettings("rcv");
		rcv._protocol = ServerSettings.EProtocol.PROTOCOL_RCV;
		rcv._rcv = new RCVSettings();
		rcv._rcv._address = "127.0.0.1";
		rcv._rcv._port = 8011;
		rcv._rcv._login = "rl";
		rcv._rcv._password = "rp";
		rcv._rcv._raw = true;
		rcv._rcv._rover_corrections_type = "cmr";
		rcv._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN;

		// Both the USA and the EU parameter blocks are filled although the zone is "eu", so the
		// round trip covers both blocks.
		ServerSettings fh = new ServerSettings("fh");
		fh._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
		fh._fh = new FHModemParameters();
		fh._fh.zone = "eu";
		fh._fh.usa_parameters.power = 20;
		fh._fh.usa_parameters.protocol = "simtx";
		fh._fh.usa_parameters.frule = 3;
		fh._fh.usa_parameters.modulation = "4fsk";
		fh._fh.usa_parameters.fec = false;
		fh._fh.usa_parameters.scrambling = true;
		fh._fh.usa_parameters.redundance = "single";
		fh._fh.eu_parameters.power = 10;
		fh._fh.eu_parameters.protocol = "simtx";
		fh._fh.eu_parameters.frequency_rx = 5;
		fh._fh.eu_parameters.frequency_tx = 6;
		fh._fh.eu_parameters.fec = false;
		fh._fh.eu_parameters.scrambling = true;
		fh._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;

		// One field is changed in each protocol's sub-parameters, so every UHF sub-block shows up
		// in the compared text.
		ServerSettings uhf = new ServerSettings("uhf");
		uhf._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
		uhf._uhf = new UHFModemParameters();
		uhf._uhf.power = 5;
		uhf._uhf.frequency = 450125;
		uhf._uhf.call_sign = "CALL";
		uhf._uhf.protocol = "satel";
		uhf._uhf.simplex_parameters.fec = false;
		uhf._uhf.simplex_parameters.scrambling = true;
		uhf._uhf.transparent_parameters.channelSpacing = 12500;
		uhf._uhf.satel_parameters.clockcorrection = false;
		uhf._uhf.satel_parameters.compatibility = "pcc";
		uhf._uhf.trimtalk450S_parameters.scrambling = false;
		uhf._uhf.trimmark3_parameters.modulation = "dbpsk";
		uhf._uhf.repeater_parameters.baseRtnNum = 2;
		uhf._uhf.repeater_parameters.roverSource = "b";

		ServerSettings csd = new ServerSettings("csd");
		csd._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
		csd._csd = new CSDParameters();
		csd._csd.phone = "+100";
		csd._csd.ACBSTDataRate = 7;
		csd._csd.GSMHotStart = true;
		csd._csd.simCard = 2;

		ServerSettings generic = new ServerSettings("generic");
		generic._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
		generic._generic_radio = new GenericRadioParameters();
		generic._generic_radio.baudRate = 9600;

		// The PPP source uses the NTRIP section for its mount point alongside its own parameters,
		// so both have to survive the reload.
		ServerSettings jppp = new ServerSettings("jppp");
		jppp._protocol = ServerSettings.EProtocol.PROTOCOL_JPPP;
		jppp._ntrip = new NtripSettings();
		jppp._ntrip._mount_point = "PPP";
		jppp._jppp = new JPPPParameters();
		jppp._jppp.src = "ntrip";
		jppp._jppp.prefer = "l";
		jppp._jppp.chan = "c";
		jppp._jppp.userCfnom = "1";
		jppp._jppp.userDrnom = "2";
		jppp._jppp.userScrv = "3";

		for (ServerSettings s : new ServerSettings[] { rcv, fh, uhf, csd, generic, jppp }) {
			ServerSettings loaded = reloaded(s);
			assertEquals(s._name, s._protocol, loaded._protocol);
			assertEquals(s._name, s.settingsToString(true), loaded.settingsToString(true));
		}
	}

	/** The longest working-time limit offered is the one shown again. */
	@Test
	public void everyWorkingTimeLimitIsShownAgain() {
		ServerSettings s = new ServerSettings("limits");
		// Every offered position is set and then read back. Each stored limit must therefore map
		// back to its own index in the list.
		for (int position = 0; position < s.maxWorkingTimeValues().length; position++) {
			s.setMaxWorkingTimeByPosition(position);
			assertEquals(position, s.getMaxWorkingTimePosition());
		}
	}
}
