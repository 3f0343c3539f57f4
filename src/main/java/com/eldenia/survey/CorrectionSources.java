/*
 * Builds and manages the list of correction-source choices for a survey, either for a rover or a
 * base and either in normal or JPPP mode. The list starts with a placeholder entry. Saved
 * configurations follow, loaded from INI files in the correction-sources folder and filtered by
 * role, mode and the receiver families the connected receiver reports. Templates for creating new
 * sources come last. A selected index into that list is restored from and saved to lastserver.ini,
 * and getSelectedCorrectionSource turns it into a ServerSettings that the description and summary
 * builders render as text. One instance is shared through the static g_instance, and building one
 * can block while the receiver is polled.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.widget.ArrayAdapter;

import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.JPPPSat;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.util.ArrayList;

/**
 * Each instance keeps _servers_names and _servers in step. Position 0 of _servers_names is the
 * Unknown placeholder. Positions 1 to _servers.size() name the loaded configurations, with
 * _servers.get(k - 1) behind name k. Any later positions are template names with no ServerSettings
 * behind them. _selected_index points into _servers_names, and getSelectedCorrectionSource,
 * isNewServerSelected, setLastCorrectionSource and updateServerSettingsFor all rely on this offset
 * of one.
 */
@SuppressWarnings("nls")
public class CorrectionSources extends T {

    /**
     * Shared instance used by the static accessors. It is replaced rather than reconfigured when a
     * caller asks for a different rover or JPPP mode, so references taken earlier keep pointing at
     * the old object and its selection.
     */
    public static CorrectionSources g_instance;

    // all items loaded from ini files in correction_sources folder as
    // ServerSettings elements
    public ArrayList<ServerSettings> _servers;
    /**
     * Display names shown in the spinner; the class comment explains how its positions map onto
     * _servers. createValues assigns a new list here instead of clearing the old one, so anything
     * holding the previous list keeps seeing the previous names.
     */
    public ArrayList<String> _servers_names;
    /**
     * True when the list is built for a rover and false for a base. It decides which saved
     * protocols are kept and which templates are offered. It also decides whether the text
     * builders read the rover or the base connection fields.
     */
    public boolean _isRover;
    /**
     * When true, only JPPP configurations and the JPPP template are offered. When false, every
     * saved JPPP configuration is skipped and no JPPP template is added.
     */
    public boolean _isJPPP;

    // index of last selected correction source one of Rovers or Bases
    public int _selected_index;

    /**
     * All loading happens here in a fixed order. createValues reads the folder and probes the
     * receiver first. setLastCorrectionSource runs after it because it restores the saved choice
     * by matching names against the finished list.
     */
    public CorrectionSources(boolean forRover, boolean jppp) {
        super("survey");
        _isRover = forRover;
        _isJPPP = jppp;
        createValues();
        setLastCorrectionSource();
    }

    /**
     * Only drops the static reference. The next getInstance or getCurrentInstance call builds a
     * fresh instance, which rereads the folder, waits on the receiver again and restores the
     * selection from lastserver.ini.
     */
    public static void freeInstance() {
        if (g_instance != null) {
            g_instance = null;
        }
    }

    /**
     * Returns whatever instance already exists, whatever its rover or JPPP mode. Only when none
     * exists does it build one, and that one is always a rover, non-JPPP list.
     */
    public static CorrectionSources getCurrentInstance() {
        if (g_instance != null) {
            return g_instance;
        }
        g_instance = new CorrectionSources(true, false);
        return g_instance;
    }

    /**
     * Reuses the shared instance only when both flags match. For example, asking for a base list
     * while a rover instance exists builds a new one. The new one reloads the folder, polls the
     * receiver and takes its selection from lastserver.ini rather than from the previous
     * instance's index.
     */
    public static CorrectionSources getInstance(boolean forRover,
            boolean jppp) {
        if (g_instance == null || g_instance._isRover != forRover
                || g_instance._isJPPP != jppp) {
            g_instance = new CorrectionSources(forRover, jppp);
        }
        return g_instance;
    }

    public static CorrectionSources getInstance(boolean forRover) {
        // Shorthand for the normal, non-JPPP list in the given role.
        return getInstance(forRover, false);
    }

    /**
     * The template names below are stored in _servers_names when the list is built.
     * getSelectedCorrectionSource later compares the stored text with these methods using equals,
     * so the mapping from a template to its protocol holds only while __ returns the same string
     * for the same key. Each template has its own method, and one of them feeds each branch of
     * that comparison.
     */
    public final String NEW_FH_RADIO_STYLENAME() {
        return __("new FH radio");
    }

    public final String NEW_UHF_RADIO_STYLENAME() {
        return __("new UHF radio");
    }

    public final String UNKNOWN_STYLENAME() {
        return __("Unknown");
    }

    public final String NEW_NTRIP_SERVER_STYLENAME() {
        return __("new Ntrip");
    }

    public final String NEW_JPPP_STYLENAME() {
        return __("new J-Star");
    }

    public final String NEW_RCV_SERVER_STYLENAME() {
        return __("new RCV");
    }

    public final String NEW_CSD_CALL_STYLENAME() {
        return __("new Direct Call (CSD)");
    }

    public final String NEW_GENERIC_RADIO_STYLENAME() {
        return __("new Generic radio");
    }

    public final String NEW_RCV_BASE_STATICIP_STYLENAME() {
        return __("new Static IP Base");
    }

    public final String NEW_RCV_BASE_NTRIPSERVER_STYLENAME() {
        return __("new NtripServer Base");
    }

    public final String NEW_RCV_BASE_NETHUB_STYLENAME() {
        return __("new NetHub Base");
    }

    /**
     * Reports whether the configured correction stream fits the radio channel, by comparing two
     * rates computed by RTKBaseParameters. It returns true whenever there is nothing to compare:
     * null settings, a null UHF block, a protocol other than simtx or simrx, or missing simplex
     * parameters. In all of those cases both rates stay 0.0 and 0.0 <= 0.0 holds.
     */
    public boolean checkCorrectionRateAndChannel(ServerSettings ss) {
        if (ss == null || ss._uhf == null) {
            return true;
        }
        // Both rates start at zero. Any skipped computation therefore leaves the final test at 0.0
        // <= 0.0, or at correction_rate <= 0.0 when only the channel side is skipped.
        double channel_rate = 0.0;
        double correction_rate = 0.0;
        if (ss._uhf.protocol != null
                && (ss._uhf.protocol.equals("simtx") || ss._uhf.protocol
                        .equals("simrx"))) {
            if (ss._uhf.simplex_parameters != null) {
                int modulation = -1;
                boolean fec = ss._uhf.simplex_parameters.fec;
                int channelSpacing = -1;
                // Maps the channel spacing in hertz to the index computeChannelRate takes: 6250
                // gives 0, 12500 gives 1, 20000 gives 2 and 25000 gives 3. Any other spacing
                // leaves -1, which is passed on unchanged.
                switch (ss._uhf.simplex_parameters.channelSpacing) {
                case 6250:
                    channelSpacing = 0; // 6250
                    break;
                case 12500:
                    channelSpacing = 1; // 12500
                    break;
                case 20000:
                    channelSpacing = 2; // 20000
                    break;
                case 25000:
                    channelSpacing = 3; // 25000
                    break;
                }
                // Modulation names map in the same way to 0 through 3, with -1 for an unrecognised
                // name. When the modulation is null the channel rate is never computed and stays
                // 0.0. In that case the method returns true only if the correction rate is also
                // zero or less.
                if (ss._uhf.simplex_parameters.modulation != null) {
                    if (ss._uhf.simplex_parameters.modulation.equals("dbpsk")) {
                        modulation = 0;
                    } else if (ss._uhf.simplex_parameters.modulation
                            .equals("dqpsk")) {
                        modulation = 1;
                    } else if (ss._uhf.simplex_parameters.modulation
                            .equals("d8psk")) {
                        modulation = 2;
                    } else if (ss._uhf.simplex_parameters.modulation
                            .equals("d16qam")) {
                        modulation = 3;
                    }
                    channel_rate = RTKBaseParameters.computeChannelRate(
                            modulation, channelSpacing, fec);
                }

                // The correction rate comes from the correction type's position in
                // RTKBaseParameters and from the output period. It is computed whenever simplex
                // parameters exist, even when the modulation was null and the channel rate was
                // skipped.
                int correction_position = RTKBaseParameters
                        .getCorrectionPosition(ss._correction_type);
                correction_rate = RTKBaseParameters.computeCorrectionRate(
                        correction_position, ss._correction_period);
            }
        }
        // Equal rates count as fitting. getSummaryForCorrectionSource calls this for simplex
        // protocols and adds a warning line when it returns false.
        return (correction_rate <= channel_rate);
    }

    /**
     * Rebuilds both lists from scratch in the order the index scheme needs: placeholder first,
     * saved files next, templates last. Adding templates before enumerateServers runs would shift
     * the saved names and break the offset that maps names to _servers. _selected_index is left as
     * it was, so a caller that rebuilds must select again, as updateServerSettingsFor does.
     */
    public void createValues() {
        _servers = new ArrayList<ServerSettings>();
        _servers_names = new ArrayList<String>();

        // The placeholder always sits at index 0. An index of 0 means no source is selected, and
        // getSelectedCorrectionSource returns null for it.
        _servers_names.add(UNKNOWN_STYLENAME());

        // enumerateServers appends the accepted names right after the placeholder and fills
        // _servers in the same order. Its returned array is not needed here because it writes
        // straight into the fields.
        enumerateServers(); // read custom servers files from system folder
                            // 'correction_sources'

        // fill list with preprogrammed styles based on receiver family
        boolean triumph1 = true;
        boolean triumph2 = true;
        boolean triumphNR = true;
        boolean mplus = true;
        boolean delta3 = true;
        boolean gismore = true;
        boolean sigma = true;
        boolean maxor = true;
        boolean omega = true;
        boolean triumph3 = true;
        // Every family flag defaults to true. When no receiver reports working within the wait, or
        // it reports disconnected, every family test below passes as if all families were
        // supported. When a receiver is working, its model replaces each flag with its real
        // answer.
        if (waitReceiverConnect()) {
            ReceiverModel rcv = ReceiverModel.getInstance();
            triumph1 = rcv.isTriumph1();
            triumph2 = rcv.isTriumph2();
            triumphNR = rcv.isTriumph3NR();
            mplus = rcv.isTriumph1MPlus();
            gismore = rcv.isGisMore();
            sigma = rcv.isSigma();
            maxor = rcv.isMaxor();
            omega = rcv.isOmega();
            triumph3 = rcv.isTriumph3();
            delta3 = rcv.isDelta3();
        }

        // In JPPP mode the JPPP template is the only one offered, and only for a rover whose
        // receiver matches one of three families. A base in JPPP mode gets just the placeholder
        // and any saved JPPP files.
        if (_isJPPP) {
            if (triumph3 || triumphNR || mplus) {
                if (_isRover) {
                    _servers_names.add(NEW_JPPP_STYLENAME());
                }
            }

        } else if (triumph1 || triumph2 || triumphNR || mplus || gismore
                || sigma || maxor || omega || triumph3 || delta3) {

            // In normal mode the templates depend on role and family. FH is left out whenever the
            // gismore flag is set, Ntrip and RCV client templates are rover-only, CSD needs one of
            // four families, and the three base templates are base-only. With every flag defaulted
            // to true, gismore is true as well, so FH is left out. A rover then gets UHF, Ntrip,
            // RCV, CSD and Generic; a base gets UHF, CSD, Generic and the three base templates.
            if (!gismore) {
            	_servers_names.add(NEW_FH_RADIO_STYLENAME());
            }
            _servers_names.add(NEW_UHF_RADIO_STYLENAME());
            if (_isRover) {
                _servers_names.add(NEW_NTRIP_SERVER_STYLENAME());
                _servers_names.add(NEW_RCV_SERVER_STYLENAME());
            }
            if (triumph1 || gismore || sigma || maxor) {
            	_servers_names.add(NEW_CSD_CALL_STYLENAME());
            }
            
            _servers_names.add(NEW_GENERIC_RADIO_STYLENAME());
            
            if (!_isRover) {
                // Server is on base
                _servers_names.add(NEW_RCV_BASE_STATICIP_STYLENAME());
                _servers_names.add(NEW_RCV_BASE_NETHUB_STYLENAME());
                _servers_names.add(NEW_RCV_BASE_NTRIPSERVER_STYLENAME());
            }
        }
    }

    /**
     * Loads every INI file in the correction-sources folder into a ServerSettings and keeps only
     * those that suit the current role, mode and receiver families. Each kept name goes onto
     * _servers_names and its settings onto _servers, in the same order. It returns the whole name
     * list as an array, including the placeholder and any names already present. It returns null
     * when the folder cannot be resolved, and then adds nothing.
     */
    public String[] enumerateServers() {
        boolean triumph1 = true;
        boolean triumph2 = true;
        boolean triumphNR = true;
        boolean mplus = true;
        boolean delta3 = true;
        boolean gismore = true;
        boolean sigma = true;
        boolean maxor = true;
        boolean omega = true;
        boolean triumph3 = true;

        // The same defaulting as in createValues: with no working receiver every family test
        // passes. Only the role and mode tests and failed loads then drop a file. This method does
        // its own receiver poll, so a call from createValues polls a second time.
        if (waitReceiverConnect()) {
            ReceiverModel rcv = ReceiverModel.getInstance();
            triumph1 = rcv.isTriumph1();
            triumph2 = rcv.isTriumph2();
            triumphNR = rcv.isTriumph3NR();
            mplus = rcv.isTriumph1MPlus();
            gismore = rcv.isGisMore();
            sigma = rcv.isSigma();
            maxor = rcv.isMaxor();
            omega = rcv.isOmega();
            triumph3 = rcv.isTriumph3();
            delta3 = rcv.isDelta3();
        }

        File correction_sources_folder = FileFunctions
                .getCorrectionSourcesFolder();
        if (correction_sources_folder == null) {
            return null;
        }

        // A null listing is treated as an empty folder. Kept entries appear in the order listFiles
        // returns the files.
        File[] files = FileFunctions.listFiles(correction_sources_folder);
        if (files != null) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    String fname = file.getName();
                    // indexOf finds ".ini" anywhere in the name and requires it to start after the
                    // first character. So "rover.ini" is accepted, while a file named just ".ini"
                    // gives 0 and is skipped. The configuration name is what getFileNameOnly
                    // returns for the file name.
                    int ext = fname.indexOf(".ini");
                    if (ext > 0) {
                        fname = FileFunctions.getFileNameOnly(fname);
                        ServerSettings ss = new ServerSettings(fname);
                        // Files that fail to load are skipped without any message. Each test below
                        // ends with continue, so a file is kept only if it passes all of them in
                        // turn.
                        if (ss.loadFromFile()) {
                            ServerSettings.EProtocol protocol = ss._protocol;
                            boolean is_ntrip_or_rcv = (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP)
                                    || (protocol == ServerSettings.EProtocol.PROTOCOL_RCV);
                            boolean is_uhf_or_fh = (protocol == ServerSettings.EProtocol.PROTOCOL_UHF)
                                    || (protocol == ServerSettings.EProtocol.PROTOCOL_FH);

                            boolean is_base = (protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE)
                                    || (protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE)
                                    || (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE);

                            // Ntrip and RCV client configurations are offered only to a rover.
                            if (is_ntrip_or_rcv && !_isRover) {
                                continue;
                            }
                            // Base configurations stay visible to a rover unless they carry base
                            // settings whose client type is OFF. A base configuration with no base
                            // settings at all is kept.
                            if (is_base) {
                                if (_isRover && ss._rcvbase != null
                                        && ss._rcvbase._client_type == RCVBaseSettings.ClientType.OFF) {
                                    continue;
                                }
                            }
                            // CSD needs one of the same four families the CSD template needs. With
                            // the flags at their defaults this test always passes.
                            if (protocol == ServerSettings.EProtocol.PROTOCOL_CSD
                                    && !triumph1 && !gismore && !sigma && !maxor) {
                                continue;
                            }
                            // These three tests split the files by mode. JPPP mode keeps only JPPP
                            // files, and only for receivers matching one of four families. Normal
                            // mode drops every JPPP file.
                            if (_isJPPP
                                    && protocol != ServerSettings.EProtocol.PROTOCOL_JPPP) {
                                continue;
                            }
                            if (_isJPPP
                                    && protocol == ServerSettings.EProtocol.PROTOCOL_JPPP) {
                                if (!triumph3 && !mplus && !triumphNR
                                        && !omega) {
                                    continue;
                                }
                            }
                            if (!_isJPPP
                                    && protocol == ServerSettings.EProtocol.PROTOCOL_JPPP) {
                                continue;
                            }

                            // For radio protocols, the connection field read depends on role.
                            // Internal and serial B connections both need one of the same seven
                            // families, so a receiver that matches only gismore or only triumph2
                            // drops them. Bluetooth B, or any other connection value, passes.
                            if (is_uhf_or_fh) {
                                ServerSettings.ERadioConnectedTo radio_to = _isRover ? ss._rover_radio_connected_to
                                        : ss._base_radio_connected_to;

                                if (radio_to == ServerSettings.ERadioConnectedTo.INTERNAL
                                        && (!triumph1 && !sigma && !maxor && !omega
                                                && !triumph3 && !delta3 && !mplus)) {
                                    continue;
                                }

                                radio_to = _isRover ? ss._rover_radio_connected_to
                                        : ss._base_radio_connected_to;

                                if (radio_to == ServerSettings.ERadioConnectedTo.SERIAL_B
                                        && (!triumph1 && !sigma && !maxor
                                                && !omega && !triumph3 && !delta3 && !mplus)) {
                                    continue;
                                }
                            }
                            // Client configurations are filtered by the rover's internet
                            // connection. WiFi accepts nine families, LAN seven and GSM/3G eight.
                            // For example, a receiver matching only triumph2 keeps WiFi
                            // configurations but loses LAN and GSM/3G ones. A controller
                            // connection is not tested and always passes.
                            if (is_ntrip_or_rcv) {
                                if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI
                                        && (!triumph1 && !triumph2 && !triumphNR
                                                && !mplus && !sigma && !maxor
                                                && !omega && !triumph3 && !delta3)) {
                                    continue;
                                }

                                if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN
                                        && (!triumph1 && !mplus && !sigma
                                                && !maxor && !omega && !triumph3 && !delta3)) {
                                    continue;
                                }

                                if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G
                                        && (!triumph1 && !mplus && !gismore
                                                && !sigma && !maxor && !omega
                                                && !triumph3 && !delta3)) {
                                    continue;
                                }
                            }
                            // Name and settings are appended together, so name k keeps matching
                            // _servers.get(k - 1) when only the placeholder came before.
                            _servers_names.add(fname);
                            _servers.add(ss);
                        }
                    }
                }
            }
        }
        return _servers_names.toArray(new String[0]);
    }

    /**
     * Fixed location, inside the settings folder, of the one-entry INI file that remembers the
     * last chosen name between runs.
     */
    public static File getLastServerSettingsFile() {
        return new File(FileFunctions.getSettingsFolder(), "lastserver.ini");
    }

    /**
     * Returns the first of baseName, baseName1 up to baseName99 that is not already in
     * _servers_names, compared after trimming. For example, if "Rover" and "Rover1" are listed it
     * returns "Rover2". When all hundred are taken it returns baseName itself, which then repeats
     * an existing name.
     */
    public String generateConfigurationName(String baseName) {
        for (int i = 0; i < 100; ++i) {
            String name = baseName;
            if (i > 0) {
                name = baseName + String.valueOf(i);
            }
            if (isConfigurationNameExist(name) == false) {
                return name;
            }
        }
        return baseName;
    }

    /**
     * Turns _selected_index into settings in three cases. An index of 0 or less means the
     * placeholder and gives null. An index from 1 to _servers.size() returns the loaded object
     * itself, not a copy, so changes made to it show through _servers. A higher index builds a new
     * ServerSettings named after the template and sets its protocol from that name. For example,
     * with two saved files, index 2 returns _servers.get(1) and index 3 builds a new source from
     * the first template.
     */
    public ServerSettings getSelectedCorrectionSource() {
        if (_selected_index <= 0)
            return null;

        int i = _selected_index - 1;
        if (i < _servers.size())
            return _servers.get(i);

        String style_name = "";
        // An index past the end of the list leaves the name empty. A name that matches no template
        // leaves the protocol as the ServerSettings constructor set it.
        if (_selected_index >= 0 && _selected_index < _servers_names.size()) {
            style_name = _servers_names.get(_selected_index);
        }
        ServerSettings ss = new ServerSettings(style_name);

        if (style_name.equals(NEW_FH_RADIO_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
        } else if (style_name.equals(NEW_UHF_RADIO_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
        } else if (style_name.equals(NEW_NTRIP_SERVER_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
        } else if (style_name.equals(NEW_RCV_SERVER_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_RCV;
        } else if (style_name.equals(NEW_CSD_CALL_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
        } else if (style_name.equals(NEW_GENERIC_RADIO_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
        } else if (style_name.equals(NEW_RCV_BASE_STATICIP_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
        } else if (style_name.equals(NEW_RCV_BASE_NETHUB_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
        } else if (style_name.equals(NEW_RCV_BASE_NTRIPSERVER_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
        } else if (style_name.equals(NEW_JPPP_STYLENAME())) {
            ss._protocol = ServerSettings.EProtocol.PROTOCOL_JPPP;
        }
        return ss;
    }

    /**
     * Maps the placeholder's null to PROTOCOL_UNKNWON, so callers always get a value. For a
     * template selection this is the protocol set from the template's name.
     */
    public ServerSettings.EProtocol getSelectedSourceType() {
    	ServerSettings ss = getSelectedCorrectionSource();
    	if (ss == null) {
    		return ServerSettings.EProtocol.PROTOCOL_UNKNWON;
    	}
    	return ss._protocol;
    }
    
    /**
     * Looks up a coordinate-system name among the favorites, and falls back to the raw guid string
     * when the GUID is not a favorite.
     */
    public String getCSName(CSGUID guid) {
        CSFavorites cs_favorites = CSFavorites.getInstance();
        CS cs = cs_favorites.findCSFavorite(guid);
        if (cs != null)
            return cs.name;
        return guid.guid;
    }

    /**
     * Compares the GUID with a fixed set of identifiers, each tied to a display label, and
     * otherwise returns the guid string itself. A null GUID gives an empty string.
     */
    public String getRefFrameName(CSGUID guid) {
        if (guid == null) {
            return "";
        }
        if (guid.equals("CSG_WGS_84")) {
            return "WGS84(ITRF2008)";
        }
        if (guid.equals("CSG_NAD83_2011")) {
            return "NAD83(2011)";
        }
        if (guid.equals("CSG_NAD83_PA11")) {
            return "NAD83(PA11)";
        }
        if (guid.equals("CSG_NAD83_CSRS")) {
            return "NAD83(CSRS)";
        }
        if (guid.equals("CSG_NAD83_MA11")) {
            return "NAD83(MA11)";
        }
        if (guid.equals("CSG_ETRS89")) {
            return "ETRS89";
        }
        if (guid.equals("RTCM3")) {
            return "RTCM3";
        }

        return guid.guid;
    }

    /**
     * Looks up the display name of a correction type in the base_correction_type_array_rcv
     * resource. The position from RTKBaseParameters is shifted by one: position 0 selects the
     * second entry and a result of -1 selects the first. A position outside the array, or a
     * missing or empty array, gives an empty string.
     */
    public String getCorrectionName(Context context, String correction) {
        Resources res = context.getResources();
        if (res == null) {
            return "";
        }
        String[] rcv_corrections = res
                .getStringArray(R.array.base_correction_type_array_rcv);
        if (rcv_corrections == null) {
            return "";
        }
        if (rcv_corrections.length == 0) {
            return "";
        }
        int pos = RTKBaseParameters.getCorrectionPosition(correction) + 1;
        if (pos < 0 || pos >= rcv_corrections.length) {
            return "";
        }
        return rcv_corrections[pos];
    }

    /**
     * Returns a pair of two empty strings when the placeholder is selected, and otherwise the pair
     * built for the selected settings.
     */
    public Pair getSelectedCorrectionSourceInfo(Context context) {
    	ServerSettings ss = getSelectedCorrectionSource();
    	if (ss != null) {
    		return getCorrectionSourceInfo(ss, context);
    	}
    	return new Pair<String, String>("","");
    }
    
    /**
     * Builds two multi-line strings that grow together: the first mostly holds labels and the
     * second the matching values, so a view can show them side by side. Both stay empty for an
     * unknown protocol. Otherwise one branch describes the protocol, and then base outputs,
     * correction type and rate, and the reference frame are appended in that order.
     */
    public Pair getCorrectionSourceInfo(ServerSettings ss, Context context) {
        String style_brief_desc = "", brief_desc = "";
        
        if (ss._protocol != ServerSettings.EProtocol.PROTOCOL_UNKNWON) {
            style_brief_desc = __("Correction Source: ");

            // is_ntrip and is_rcv are true for the plain client protocols, and also for base
            // protocols whose client type is NTRIP or RCV. So a base configuration can take the
            // RCV or Ntrip branch below and then also get the base section that follows it.
            boolean is_base = (ss._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE)
                    || (ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE)
                    || (ss._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE);
            boolean is_ntrip = (ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP)
                    || (is_base && ss._rcvbase != null && ss._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP);
            boolean is_rcv = (ss._protocol == ServerSettings.EProtocol.PROTOCOL_RCV)
                    || (is_base && ss._rcvbase != null && ss._rcvbase._client_type == RCVBaseSettings.ClientType.RCV);

            // The connection line reads the rover or base field according to _isRover. For an
            // internal radio the prefix is replaced by a fixed phrase rather than extended.
            if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_FH) {
                ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                        : ss._base_radio_connected_to;

                brief_desc = __("FH radio on ");

                if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                    brief_desc = brief_desc + __("Bluetooth B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                    brief_desc = brief_desc + __("Serial B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                    brief_desc = __("Internal FH radio");
                }

                // In the FH block the zone value is added to the label string, not to the value
                // string. The EU zone and all other zones read different parameter blocks.
                // Frequencies are held in hertz and divided by 1E06 in US locale, so 433000000
                // shows as 433.000000 MHz.
                if (ss._fh != null) {
                    style_brief_desc = style_brief_desc + "\n"
                            + __("Zone: ") + ss._fh.zone;
                    if (ss._fh.zone.equals("EU")) {
                        if (ss._fh.eu_parameters != null) {
                            brief_desc = brief_desc + "\n";
                            style_brief_desc = style_brief_desc + "\n"
                                    + "Frequency Hopping Pattern: ";

                            brief_desc = brief_desc
                                    + "\n"
                                    + String.format(java.util.Locale.US, __("%.6f MHz"),
                                            ss._fh.eu_parameters.frequency_rx / 1E06);

                            style_brief_desc = style_brief_desc + "\n"
                                    + __("Protocol:");
                            brief_desc = brief_desc + "\n"
                                    + ss._fh.eu_parameters.protocol;
                            // Power is shown only for a base; a rover shows modulation instead.
                            // The power value is treated as dBm, passed through Dbm2W.dbm2w for
                            // the watt figure, and printed as watts with three decimals followed
                            // by the dBm integer.
                            if (!_isRover) {
                                style_brief_desc = style_brief_desc + "\n"
                                        + "Power: ";
                                brief_desc = brief_desc
                                        + "\n"
                                        + String.format(
                                                __("%1$.3fW(%2$ddBm)"),
                                                Dbm2W.dbm2w(ss._fh.eu_parameters.power),
                                                ss._fh.eu_parameters.power);
                            } else {
                                style_brief_desc = style_brief_desc + "\n"
                                        + "Modulation: ";
                                brief_desc = brief_desc + "\n"
                                        + ss._fh.eu_parameters.modulation;
                            }

                        }
                    } else if (ss._fh.usa_parameters != null) {
                        brief_desc = brief_desc + "\n";
                        style_brief_desc = style_brief_desc + "\n"
                                + "Frequency Hopping Pattern: ";
                        brief_desc = brief_desc + "\n"
                                + ss._fh.usa_parameters.frule;

                        style_brief_desc = style_brief_desc + "\n"
                                + __("Protocol: ");
                        brief_desc = brief_desc + "\n"
                                + ss._fh.usa_parameters.protocol;
                        if (!_isRover) {
                            style_brief_desc = style_brief_desc + "\n"
                                    + "Power: ";
                            brief_desc = brief_desc
                                    + "\n"
                                    + String.format(
                                            __("%1$.3fW(%2$ddBm)"),
                                            Dbm2W.dbm2w(ss._fh.usa_parameters.power),
                                            ss._fh.usa_parameters.power);
                        } else {
                            style_brief_desc = style_brief_desc + "\n"
                                    + "Modulation: ";
                            brief_desc = brief_desc + "\n"
                                    + ss._fh.usa_parameters.modulation;
                        }
                    }
                }
            } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_UHF) {
                ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                        : ss._base_radio_connected_to;

                brief_desc = __("UHF radio on ");
                if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                    brief_desc = brief_desc + __("Bluetooth B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                    brief_desc = brief_desc + __("Serial B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                    brief_desc = __("Internal UHF radio");
                }
                
                
                // Call sign and antenna control are base-only lines. Antenna control is shown only
                // for one of its three known values. Any other value leaves the translated text
                // empty, so nothing is added.
                if (ss._uhf != null) {
                    
                    
    				if (!_isRover) {
                        if (ss._uhf.call_sign != null
                                && ss._uhf.call_sign.length() > 0) {
                            style_brief_desc = style_brief_desc + "\n"
                                    + __("Call Sign:");
                            brief_desc = brief_desc + "\n"
                                    + ss._uhf.call_sign;
                        }

                        if (ss._uhf.antenna_control != null) {
                        	String antenna_control = "";
                        	String antenna_control_align = "";
                        	if (ss._uhf.antenna_control == UHFModemParameters.AntennaControl.IGNORE) {
                                antenna_control = "ignore";
                                antenna_control_align = __(antenna_control);
                            } else if (ss._uhf.antenna_control == UHFModemParameters.AntennaControl.AUTO) {
                                antenna_control = "auto";
                                antenna_control_align = __(antenna_control);
                            } else if (ss._uhf.antenna_control == UHFModemParameters.AntennaControl.MANUAL) {
                                antenna_control = "manual";
                                antenna_control_align = __(antenna_control);
                            }
                            if (antenna_control_align != null && antenna_control_align.length() > 0) {
                                style_brief_desc = style_brief_desc + "\n"
                                        + __("Antenna Control:");
                                brief_desc = brief_desc + "\n"
                                        + antenna_control_align;
                            }
                        }                     
                        
                    }
    				
    				
                    // The frequency is printed with six decimals in US locale, so the decimal
                    // point does not follow the device language. Here power is joined by plain
                    // concatenation, unlike the formatted power in the FH branch.
                    style_brief_desc = style_brief_desc + "\n"
                            + __("Frequency: ");
                    brief_desc = brief_desc
                            + "\n"
                            + String.format(java.util.Locale.US, "%.6f",
                                    ss._uhf.frequency / 1E06)
                            + " " + __("MHz");
                    if (!_isRover) {
                        style_brief_desc = style_brief_desc + "\n" + "Power:";

                        brief_desc = brief_desc + "\n"
                                + Dbm2W.dbm2w(ss._uhf.power) + "W(" + ss._uhf.power + "dBm)";
                    }
                    
                    style_brief_desc = style_brief_desc + "\n" + __("Protocol:");
                    brief_desc = brief_desc + "\n" + ss._uhf.protocol;

                    // Each protocol group is recognised by its generic name and its receive,
                    // transmit and transmit-receive variants, combined with non-short-circuit ORs.
                    // These tests call equals on ss._uhf.protocol, and the matching group reads
                    // its parameter block directly, so the protocol string and that block must be
                    // present.
                    boolean is_simplex = false;
                    is_simplex = is_simplex | ss._uhf.protocol.equals("simplex");
                    is_simplex = is_simplex | ss._uhf.protocol.equals("simrx");
                    is_simplex = is_simplex | ss._uhf.protocol.equals("simtx");
                    is_simplex = is_simplex | ss._uhf.protocol.equals("simtr");
                    is_simplex = is_simplex | ss._uhf.protocol.equals("simrtr");
                    if (is_simplex) {
                        // For simplex, each parameter gets its own line. The spacing is printed as
                        // the raw integer, so 12500 shows as "12500 HZ", and FEC and scrambling
                        // show as on or off.
                        style_brief_desc = style_brief_desc + "\n"
                                + __("");
                        brief_desc = brief_desc + "\n"
                                + "Modulation: "
                                + ss._uhf.simplex_parameters.modulation;

                        style_brief_desc = style_brief_desc + "\n"
                                + "Channel Spacing: ";
                        brief_desc = brief_desc + "\n"
                                + Integer.toString(ss._uhf.simplex_parameters.channelSpacing)
                                + " HZ";

                        style_brief_desc = style_brief_desc + "\n" + "FEC: ";
                        brief_desc = brief_desc
                                + "\n"
                                + (ss._uhf.simplex_parameters.fec ? __("on") : __("off"));

                        style_brief_desc = style_brief_desc + "\n" + "SCR: ";
                        brief_desc = brief_desc
                                + "\n"
                                + (ss._uhf.simplex_parameters.scrambling ? __("on") : __("off"));
                    }

                    boolean is_transparent = false;
                    is_transparent = is_transparent | ss._uhf.protocol.equals("transparent");
                    is_transparent = is_transparent | ss._uhf.protocol.equals("tmorx");
                    is_transparent = is_transparent | ss._uhf.protocol.equals("tmotx");
                    is_transparent = is_transparent | ss._uhf.protocol.equals("tmotr");

                    // The remaining radio groups each format their parameters on one value line,
                    // with channelSpacing printed through %d and followed by bs. No protocol
                    // string belongs to two groups, so at most one block is added.
                    if (is_transparent) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("Transparent pars.:");
                        brief_desc = brief_desc
                                + "\n"
                                + String.format(
                                        __("%1$s %2$dbs FEC:%3$s Scr:%4$s"),
                                        ss._uhf.transparent_parameters.modulation,
                                        ss._uhf.transparent_parameters.channelSpacing,
                                        ss._uhf.transparent_parameters.fec ? __("on") : __("off"),
                                        ss._uhf.transparent_parameters.scrambling ? __("on") : __("off"));
                    }

                    boolean is_satel = false;
                    is_satel = is_satel | ss._uhf.protocol.equals("satel");
                    is_satel = is_satel | ss._uhf.protocol.equals("stlrx");
                    is_satel = is_satel | ss._uhf.protocol.equals("stltx");
                    is_satel = is_satel | ss._uhf.protocol.equals("stltr");
                    if (is_satel) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("Satel pars.:");
                        brief_desc = brief_desc
                                + "\n"
                                + String.format(
                                        __("%1$s %2$dbs FEC:%3$s Comp:%4$s ClkCrr:%5$s"),
                                        ss._uhf.satel_parameters.modulation,
                                        ss._uhf.satel_parameters.channelSpacing,
                                        ss._uhf.satel_parameters.fec ? __("on") : __("off"),
                                        ss._uhf.satel_parameters.compatibility,
                                        ss._uhf.satel_parameters.clockcorrection ? __("on") : __("off"));
                    }

                    boolean is_trimtalk = false;
                    is_trimtalk = is_trimtalk | ss._uhf.protocol.equals("trimtalk");
                    is_trimtalk = is_trimtalk | ss._uhf.protocol.equals("trmrx");
                    is_trimtalk = is_trimtalk | ss._uhf.protocol.equals("trmtx");
                    is_trimtalk = is_trimtalk | ss._uhf.protocol.equals("trmtr");
                    if (is_trimtalk) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("Trimtalk pars.:");
                        brief_desc = brief_desc
                                + "\n"
                                + String.format(
                                        __("%1$s %2$dbs FEC:%3$s Scr:%4$s"),
                                        ss._uhf.trimtalk450S_parameters.modulation,
                                        ss._uhf.trimtalk450S_parameters.channelSpacing,
                                        ss._uhf.trimtalk450S_parameters.fec ? __("on") : __("off"),
                                        ss._uhf.trimtalk450S_parameters.scrambling ? __("on") : __("off"));
                    }

                    boolean is_trimtalk450s = false;
                    is_trimtalk450s = is_trimtalk450s | ss._uhf.protocol.equals("trimtalk450shw");
                    is_trimtalk450s = is_trimtalk450s | ss._uhf.protocol.equals("tt450shwrx");
                    is_trimtalk450s = is_trimtalk450s | ss._uhf.protocol.equals("tt450shwtx");
                    is_trimtalk450s = is_trimtalk450s | ss._uhf.protocol.equals("tt450shwtr");
                    if (is_trimtalk450s) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("Trimtalk450SHW pars.:");
                        brief_desc = brief_desc
                                + "\n"
                                + String.format(
                                        __("%1$s %2$dbs"),
                                        ss._uhf.trimtalk450SHW_parameters.modulation,
                                        ss._uhf.trimtalk450SHW_parameters.channelSpacing);
                    }

                    boolean is_markii = false;
                    is_markii = is_markii | ss._uhf.protocol
                            .equals("trimmarkII");
                    is_markii = is_markii | ss._uhf.protocol.equals("trmm2rx");
                    is_markii = is_markii | ss._uhf.protocol.equals("trmm2tx");
                    is_markii = is_markii | ss._uhf.protocol.equals("trmm2tr");
                    if (is_markii) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("TrimmarkII/IIe pars.:");
                        brief_desc = brief_desc
                                + "\n"
                                + String.format(
                                        __("%1$s %2$dbs"),
                                        ss._uhf.trimmarkII_parameters.modulation,
                                        ss._uhf.trimmarkII_parameters.channelSpacing);
                    }

                    boolean is_mark3 = false;
                    is_mark3 = is_mark3 | ss._uhf.protocol.equals("trimmark3");
                    is_mark3 = is_mark3 | ss._uhf.protocol.equals("trmm3rx");
                    is_mark3 = is_mark3 | ss._uhf.protocol.equals("trmm3tx");
                    is_mark3 = is_mark3 | ss._uhf.protocol.equals("trmm3tr");
                    if (is_mark3) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("Trimmark3 pars.:");
                        brief_desc = brief_desc
                                + "\n"
                                + String.format(
                                        __("%1$s %2$dbs"),
                                        ss._uhf.trimmark3_parameters.modulation,
                                        ss._uhf.trimmark3_parameters.channelSpacing);
                    }
                }
            } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_CSD) {
                // The phone number is shown only for a rover. Rate, hot start and SIM card are
                // shown for both roles.
                ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                        : ss._base_radio_connected_to;
                brief_desc = __("DirectCall (CSD) radio on ");
                if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                    brief_desc = brief_desc + __("Bluetooth B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                    brief_desc = brief_desc + __("Serial B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                    brief_desc = __("Internal GSM radio");
                }
                if (ss._csd != null) {

                    if (_isRover) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("Phone:");
                        brief_desc = brief_desc + "\n" + ss._csd.phone;
                    }

                    style_brief_desc = style_brief_desc + "\n"
                            + __("CBST Rate:");
                    brief_desc = brief_desc + "\n" + ss._csd.ACBSTDataRate;

                    style_brief_desc = style_brief_desc + "\n"
                            + __("Hotstart:");
                    brief_desc = brief_desc
                            + "\n"
                            + (ss._csd.GSMHotStart ? __("on") : "off");

                    style_brief_desc = style_brief_desc + "\n"
                            + __("SIM Card:");
                    brief_desc = brief_desc + "\n" + ss._csd.simCard;
                }
            } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_JPPP) {
                // The satellite name comes from the JPPP satellite table when userCfnom matches an
                // entry, and is otherwise the translated "User". userCfnom is then parsed as an
                // integer frequency in hertz: "1500000000" shows as 1500.000000 Mhz, in the device
                // locale. A value that does not parse as an int is shown unchanged. This branch
                // reads ss._jppp directly.
                String jppp = __("JPPP");
                String user_satellite = __("User");
                JPPPSat sats[] = JPPPSat.getSats();
                int i = JPPPSat.findSatIndex(ss._jppp.userCfnom);
                if (i >= 0) {
                    user_satellite = sats[i].name;
                }
                style_brief_desc = style_brief_desc + "\n"
                        + __("Satellite ");
                brief_desc = jppp + "\n" + user_satellite;

                String satellite_freq = ss._jppp.userCfnom;
                try {
                    satellite_freq = String.format("%.6f Mhz",
                            (Integer.parseInt(ss._jppp.userCfnom)) / 1000000.0);

                } catch (NumberFormatException e) {
                    // not a number: show the raw value
                }

                style_brief_desc = style_brief_desc + "\n"
                        + __("Freq.:");
                brief_desc = brief_desc + "\n" + satellite_freq;

                style_brief_desc = style_brief_desc + "\n"
                        + __("BaudRate:");
                brief_desc = brief_desc + "\n" + ss._jppp.userDrnom;

                style_brief_desc = style_brief_desc + "\n"
                        + __("Scram. ");
                brief_desc = brief_desc + "\n" + ss._jppp.userScrv;

            } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
                // A baud rate of zero or less is shown as the translated "do not set". Any
                // positive rate is shown as its number.
                ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                        : ss._base_radio_connected_to;
                brief_desc = __("Generic radio radio on ");
                if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                    brief_desc = brief_desc + __("Bluetooth B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                    brief_desc = brief_desc + __("Serial B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                    brief_desc = __("Internal GSM radio");
                }
                if (ss._generic_radio != null) {
                	String baudRateString = "";
                	if (ss._generic_radio.baudRate > 0) 
                		baudRateString = "" + ss._generic_radio.baudRate;
                	else
                		baudRateString = __("do not set");
                	
                    style_brief_desc = style_brief_desc + "\n"
                            + __("Baud Rate:");
                    brief_desc = brief_desc + "\n" + baudRateString;
                }
            } else if (is_rcv) {
                brief_desc = __("RCV Server ") + ss._name;
                style_brief_desc = style_brief_desc + "\n"
                        + __("Internet from:");
                if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                    brief_desc = brief_desc + "\n"
                            + __("Your Android Device");
                } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI) {
                    brief_desc = brief_desc + "\n"
                            + __("WiFi");
                } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
                    brief_desc = brief_desc + "\n"
                            + __("3G/GSM");
                } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN) {
                    brief_desc = brief_desc + "\n"
                            + __("LAN");
                }
                if (ss._rcv != null) {
                    style_brief_desc = style_brief_desc + "\n"
                            + __("IP:Port:");
                    brief_desc = brief_desc + "\n" + ss._rcv._address + ":"
                            + ss._rcv._port;

                    if (ss._rcv._raw) {
                        style_brief_desc = style_brief_desc + "\n";
                        brief_desc = brief_desc + "\n" + __("Raw Mode");
                    } else {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("Login");
                        brief_desc = brief_desc + "\n" + ss._rcv._login;
                    }

                }
            } else if (is_ntrip) {
                // Shows address, port, mount point and the VRS flag on separate lines. No login is
                // shown in this description.
                brief_desc = "Ntrip Server " + ss._name;
                style_brief_desc = style_brief_desc + "\n"
                        + __("Internet from:");
                if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                    brief_desc = brief_desc + "\n"
                            + __("Your Android Device");
                } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI) {
                    brief_desc = brief_desc + "\n"
                            + __("WiFi");
                } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
                    brief_desc = brief_desc + "\n"
                            + __("3G/GSM");
                } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN) {
                    brief_desc = brief_desc + "\n"
                            + __("LAN");
                }
                if (ss._ntrip != null) {
                    style_brief_desc = style_brief_desc + "\n"
                            + __("IP Address:");
                    brief_desc = brief_desc + "\n" + ss._ntrip._address;

                    style_brief_desc = style_brief_desc + "\n" + __("Port:");
                    brief_desc = brief_desc + "\n" + ss._ntrip._port;

                    style_brief_desc = style_brief_desc + "\n"
                            + __("Mount Point");
                    brief_desc = brief_desc + "\n" + ss._ntrip._mount_point;

                    style_brief_desc = style_brief_desc + "\n" + __("VRS:");
                    brief_desc = brief_desc + "\n" + __(ss._ntrip._vrs ? "yes" : "no");
                }
            }

            // For base protocols, a separator and a Base label are added only when an earlier
            // branch already produced text. So the RCVBase line either starts a new block or is
            // the first line. The internet source here is read from the base field.
            if (is_base) {
                if (brief_desc.isEmpty() == false) {
                    style_brief_desc = style_brief_desc+"\n" + __("Base:");
                    brief_desc = brief_desc+"\n";
                }
                
                brief_desc = brief_desc + __("RCVBase Server ") + ss._name;

                style_brief_desc = style_brief_desc + "\n"
                        + __("Internet from:");
                if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                    brief_desc = brief_desc + "\n"
                            + __("Your Android Device");
                } else if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI) {
                    brief_desc = brief_desc + "\n"
                            + __("WiFi");
                } else if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
                    brief_desc = brief_desc + "\n"
                            + __("3G/GSM");
                } else if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN) {
                    brief_desc = brief_desc + "\n"
                            + __("LAN");
                }

                // TCP corrections are labelled by letter from A upward by position. TCPO
                // corrections are labelled with consecutive ports starting at the TCPO port: with
                // port 8000, entries 0 and 2 set show as TCPO 8000 and TCPO 8002. Empty or null
                // entries are skipped but still move the letter or port on.
                if (ss._rcvbase != null) {
                    if (ss._rcvbase._tcp_on) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("TCP Port:");
                        brief_desc = brief_desc + "\n"
                                + ss._rcvbase._tcp_port;
                        char ch = 'A';
                        for (int i = 0; i < ss._rcvbase._tcp_corrections.length; ++i, ch++) {
                            String descr = ss._rcvbase._tcp_corrections[i];
                            if (descr != null && descr.length() > 0) {
                                style_brief_desc = style_brief_desc + "\n"
                                        + "TCP " + ch + ":";
                                brief_desc = brief_desc + "\n" + descr;
                            }
                        }
                    }
                    if (ss._rcvbase._tcpo_on) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("TCPO Port:");
                        brief_desc = brief_desc + "\n"
                                + ss._rcvbase._tcpo_port;
                        int port = ss._rcvbase._tcpo_port;
                        for (int i = 0; i < ss._rcvbase._tcpo_corrections.length; ++i, port++) {
                            String descr = ss._rcvbase._tcpo_corrections[i];
                            if (descr != null && descr.length() > 0) {
                                style_brief_desc = style_brief_desc + "\n"
                                        + "TCPO " + port + ":";
                                brief_desc = brief_desc + "\n" + descr;
                            }
                        }
                    }
                    // When a NetHub or Ntrip caster flag is on, its sub-object is read without a
                    // null test, so settings with either flag set carry that object.
                    if (ss._rcvbase._nethub_on) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("NetHub/PELTETRO:");
                        brief_desc = brief_desc + "\n"
                                + ss._rcvbase._nethub._address + " : "
                                + ss._rcvbase._nethub._port;
                    }

                    if (ss._rcvbase._ntripserver_on) {
                        style_brief_desc = style_brief_desc + "\n"
                                + __("NtripCaster:");
                        brief_desc = brief_desc + "\n"
                                + ss._rcvbase._ntripserver._address + " : "
                                + ss._rcvbase._ntripserver._port;
                        style_brief_desc = style_brief_desc + "\n"
                                + __("MPoint:");
                        brief_desc = brief_desc + "\n"
                                + ss._rcvbase._ntripserver._mount_point;
                    }
                }
            }
            // Correction type and rate are skipped when no type is set and for the jppp type. The
            // rate shows as a frequency for periods under 1.05 seconds and as seconds otherwise.
            // For example, 0.2 gives 1/0.2 = 5 Hz, 1.0 gives 1 Hz and 5.0 gives 5 sec. Because of
            // %.0f, a period of 0.3 rounds 3.33 to 3 Hz.
            if (ss._correction_type != null && !ss._correction_type.equals("jppp")) {
                style_brief_desc = style_brief_desc + "\n"
                        + __("Correction Type:");
                brief_desc = brief_desc + "\n"
                        + getCorrectionName(context, ss._correction_type);

                if (_isRover) {
                    style_brief_desc = style_brief_desc + "\n"
                            + __("RTK Rate:");
                    String crate = "";
                    if (ss._correction_period < 1.05) {
                        crate = String.format("%.0f " + __("Hz"),
                                (1 / ss._correction_period));
                    } else {
                        crate = String.format("%.0f " + __("sec"), (ss._correction_period));
                    }
                    brief_desc = brief_desc + "\n" + crate;
                } else {
                    style_brief_desc = style_brief_desc + "\n"
                            + __("Correction Rate:");
                    String crate = "";
                    if (ss._correction_period < 1.05) {
                        crate = String.format("%.0f" + __("Hz"),
                                (1 / ss._correction_period));
                    } else {
                        crate = String
                                .format("%.0f " + __("sec"), (ss._correction_period));
                    }
                    brief_desc = brief_desc + "\n" + crate;
                }
            }

            // The reference frame line is always added. For an RTCM3 frame, the RTCM3 coordinate
            // system shows "Read from receiver" when it is null-valued or itself RTCM3, and
            // otherwise shows the favorite's name from getCSName.
            style_brief_desc = style_brief_desc + "\n" + __("Ref. Frame:");
            brief_desc = brief_desc + "\n"
                    + getRefFrameName(ss._refframe);

            if (ss._refframe != null && ss._refframe.isRTCM3()) {
                if (ss._rtcm3cs != null
                        && (ss._rtcm3cs.isNull() || ss._rtcm3cs.isRTCM3())) {

                    style_brief_desc = style_brief_desc + "\n"
                            + __("RTCM3 CS:");
                    brief_desc = brief_desc + "\n"
                            + __("Read from receiver");
                } else {
                    style_brief_desc = style_brief_desc + "\n"
                            + __("RTCM3 CS:");
                    brief_desc = brief_desc + "\n"
                            + getCSName(ss._rtcm3cs);
                }
            }
        }
        return new Pair(style_brief_desc, brief_desc);
    }
    
    // return summary for correction source
    public String getSummaryForCorrectionSource(Context context) {
        // Builds one text block for the selected source, with each label and value on the same
        // line, unlike the two-column pair from getCorrectionSourceInfo. It is empty for the
        // placeholder. One protocol branch runs, and then every non-base protocol gets a
        // corrections line at the end.
        ServerSettings ss = getSelectedCorrectionSource();
        if (ss == null) {
            return "";
        }
        String summary ="";
        if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_FH) {
            if (ss._fh != null) {
                String connector = __("FH radio on ");
                ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                        : ss._base_radio_connected_to;
                if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                    connector = connector + __("Bluetooth B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                    connector = connector + __("Serial B");
                } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                    connector = __("Internal FH radio");
                }
                summary = summary + String.format("%s\n", connector);

                summary = summary
                        + String.format("%1$s %2$s\n", __("Zone:"), ss._fh.zone);
                // Unlike the description builder, the summary adds FH parameters only for zone eu,
                // or for usa and aus, and only when that zone's parameter block exists. Any other
                // zone leaves just the connector and zone lines. Power here uses %4.2f, so two
                // decimals.
                if (ss._fh.zone != null && ss._fh.zone.equals("eu")
                        && ss._fh.eu_parameters != null) {
                    summary = summary
                            + String.format(
                                    "%1$s %2$s\n",
                                    __("Frequency:"),
                                    String.format(java.util.Locale.US,"%.6f",
                                            ss._fh.eu_parameters.frequency_rx
                                                    / 1E06)
                                            + " " + __("MHz"));
                    summary = summary
                            + String.format("%1$s %2$s\n",__("Protocol:"),
                                    ss._fh.eu_parameters.protocol);
                    if (!_isRover) {
                        summary = summary
                                + String.format(
                                        "%1$s %2$s\n",__("Power:"),
                                        String.format("%4.2fW(%ddBm)",
                                                Dbm2W.dbm2w(ss._fh.eu_parameters.power),
                                                ss._fh.eu_parameters.power));
                    } else {
                        summary = summary
                                + String.format("%1$s %2$s",__("Modulation:"),
                                        ss._fh.eu_parameters.modulation);
                    }
                } else if (ss._fh.zone != null
                        && (ss._fh.zone.equals("usa") || ss._fh.zone.equals("aus"))
                        && ss._fh.usa_parameters != null) {
                    summary = summary
                            + String.format("%1$s %2$s\n", __("FRule:"),
                                    ss._fh.usa_parameters.frule);
                    summary = summary
                            + String.format("%1$s %2$s\n", __("Protocol:"),
                                    ss._fh.usa_parameters.protocol);
                    if (!_isRover) {
                        summary = summary
                                + String.format("%1$s %2$s\n",__("Power:"),
                                        String.format("%4.2fW(%ddBm)",
                                                Dbm2W.dbm2w(ss._fh.usa_parameters.power),
                                                ss._fh.usa_parameters.power));
                    } else {
                        summary = summary
                                + String.format("%1$s %2$s",__("Modulation:"),
                                        ss._fh.usa_parameters.modulation);
                    }
                }
            }
        } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_UHF) {
            String connector = __("UHF radio on ");
            ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                    : ss._base_radio_connected_to;
            if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                connector = connector + __("Bluetooth B");
            } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                connector = connector + __("Serial B");
            } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                connector = __("Internal UHF radio");
            }
            summary = summary + String.format("%s\n", connector);
            if (ss._uhf != null) {

                // The call sign is shown for both roles here, while power stays base-only.
                if (ss._uhf.call_sign != null && ss._uhf.call_sign.length() > 0) {
                    summary = summary
                            + String.format("%1$s %2$s\n", __("Call sign:"),
                                    ss._uhf.call_sign);
                }

                summary = summary
                        + String.format("%1$s %2$s\n", __("Frequency:"), String.format(java.util.Locale.US,"%.6f",
                                ss._uhf.frequency / 1E06) + " " + __("MHz"));

                if (!_isRover) {
                    summary = summary
                            + String.format("%1$s %2$s\n", __("Power:"), String.format("%4.2fW(%ddBm)",
                                    Dbm2W.dbm2w(ss._uhf.power), ss._uhf.power));
                }

                // makeForRover or makeForBase runs on the settings before the protocol is printed.
                // For a saved entry that object is the one held in _servers, so whatever the call
                // changes stays in the list after the summary is built.
                if (_isRover) {
                	ss._uhf.makeForRover();
                } else {
                	ss._uhf.makeForBase();
                }
                summary = summary + String.format("%1$s %2$s\n",__("Protocol:"),
                        ss._uhf.protocol);
            }

            // protocol defaults to an empty string when there is no UHF block. The group tests
            // below then simply fail instead of reading a null protocol.
            String protocol = "";
            if (ss._uhf != null) {
                protocol = ss._uhf.protocol;
            }

            // Each group below checks that its parameter block exists before formatting it. These
            // group lists are written separately from those in getCorrectionSourceInfo. A protocol
            // name must be added in both places to be recognised in both texts.
            boolean is_simplex = false;
            is_simplex = is_simplex | protocol.equals("simplex");
            is_simplex = is_simplex | protocol.equals("simrx");
            is_simplex = is_simplex | protocol.equals("simtx");
            is_simplex = is_simplex | protocol.equals("simtr");
            is_simplex = is_simplex | protocol.equals("simrtr");
            if (is_simplex && ss._uhf != null && ss._uhf.simplex_parameters != null) {
                summary = summary
                        + String.format(
                                "%1$s %2$s\n",
                                __("Simplex pars."),
                                        String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"), 
                                        		ss._uhf.simplex_parameters.modulation,
                                                ss._uhf.simplex_parameters.channelSpacing,
                                                ss._uhf.simplex_parameters.fec ? __("on") : __("off"),
                                                ss._uhf.simplex_parameters.scrambling ? __("on") : __("off")
                                                        )
                                );
            }

            boolean is_transparent = false;
            is_transparent = is_transparent | protocol.equals("transparent");
            is_transparent = is_transparent | protocol.equals("tmorx");
            is_transparent = is_transparent | protocol.equals("tmotx");
            is_transparent = is_transparent | protocol.equals("tmotr");
            if (is_transparent && ss._uhf != null
                    && ss._uhf.transparent_parameters != null) {
                summary = summary
                        + String.format(
                                "%1$s %2$s\n",
                                __("Transparent pars."),
                                String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"),
                                        ss._uhf.transparent_parameters.modulation,
                                        ss._uhf.transparent_parameters.channelSpacing,
                                        ss._uhf.transparent_parameters.fec ? __("on") : __("off"),
                                        ss._uhf.transparent_parameters.scrambling ? __("on") : __("off")));
            }

            boolean is_satel = false;
            is_satel = is_satel | protocol.equals("satel");
            is_satel = is_satel | protocol.equals("stlrx");
            is_satel = is_satel | protocol.equals("stltx");
            is_satel = is_satel | protocol.equals("stltr");
            if (is_satel && ss._uhf != null
                    && ss._uhf.satel_parameters != null) {
                summary = summary
                        + String.format(
                                "%1$s %2$s\n",
                                __("Satel pars."),
                                String.format(__("%1$s %2$dbs FEC:%3$s Cmpt:%4$s ClkCrr:%5$s"),
                                        ss._uhf.satel_parameters.modulation,
                                        ss._uhf.satel_parameters.channelSpacing,
                                        ss._uhf.satel_parameters.fec ? __("on") : __("off"),
                                        ss._uhf.satel_parameters.compatibility,
                                        ss._uhf.satel_parameters.clockcorrection ? __("on") : __("off")));
            }

            boolean is_trimtalk450s = false;
            is_trimtalk450s = is_trimtalk450s | protocol.equals("trimtalk450s");
            is_trimtalk450s = is_trimtalk450s | protocol.equals("trmrx");
            is_trimtalk450s = is_trimtalk450s | protocol.equals("trmtx");
            is_trimtalk450s = is_trimtalk450s | protocol.equals("trmtr");
            if (is_trimtalk450s && ss._uhf != null
                    && ss._uhf.trimtalk450S_parameters != null) {
                summary = summary
                        + String.format(
                                "%1$s %2$s\n",
                                __("Trimtalk450S pars."),
                                String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"),
                                        ss._uhf.trimtalk450S_parameters.modulation,
                                        ss._uhf.trimtalk450S_parameters.channelSpacing,
                                        ss._uhf.trimtalk450S_parameters.fec ? __("on") : __("off"),
                                        ss._uhf.trimtalk450S_parameters.scrambling ? __("on") : __("off")));
            }

            boolean is_trimtalk450shw = false;
            is_trimtalk450shw = is_trimtalk450shw
                    | protocol.equals("tt450shw");
            is_trimtalk450shw = is_trimtalk450shw
                    | protocol.equals("tt450shwrx");
            is_trimtalk450shw = is_trimtalk450shw
                    | protocol.equals("tt450shwtx");
            is_trimtalk450shw = is_trimtalk450shw
                    | protocol.equals("tt450shwtr");
            if (is_trimtalk450shw && ss._uhf != null
                    && ss._uhf.trimtalk450SHW_parameters != null) {
                summary = summary
                        + String.format(
                                "%1$s %2$s\n",
                                __("TT450S(HW) pars."),
                                String.format(__("%1$s %2$dbs"),
                                        ss._uhf.trimtalk450SHW_parameters.modulation,
                                        ss._uhf.trimtalk450SHW_parameters.channelSpacing));
            }

            boolean is_trimmark2 = false;
            is_trimmark2 = is_trimmark2 | protocol.equals("trimmark2");
            is_trimmark2 = is_trimmark2 | protocol.equals("trmm2rx");
            is_trimmark2 = is_trimmark2 | protocol.equals("trmm2tx");
            is_trimmark2 = is_trimmark2 | protocol.equals("trmm2tr");
            if (is_trimmark2 && ss._uhf != null
                    && ss._uhf.trimmarkII_parameters != null) {
                summary = summary
                        + String.format(
                                "%1$s %2$s\n",
                                __("Trimmark II/IIe pars."),
                                String.format(__("%1$s %2$dbs"),
                                        ss._uhf.trimmarkII_parameters.modulation,
                                        ss._uhf.trimmarkII_parameters.channelSpacing));

            }

            boolean is_trimmark3 = false;
            is_trimmark3 = is_trimmark3 | protocol.equals("trimmark3");
            is_trimmark3 = is_trimmark3 | protocol.equals("trmm3rx");
            is_trimmark3 = is_trimmark3 | protocol.equals("trmm3tx");
            is_trimmark3 = is_trimmark3 | protocol.equals("trmm3tr");
            if (is_trimmark3 && ss._uhf != null
                    && ss._uhf.trimmark3_parameters != null) {
                summary = summary
                        + String.format(
                                "%1$s %2$s\n",
                                __("Trimmark 3 params."),
                                String.format(__("%1$s %2$dbs"), ss._uhf.trimmark3_parameters.modulation,
                                        ss._uhf.trimmark3_parameters.channelSpacing));
            }
            // The rate warning is checked for every simplex form. checkCorrectionRateAndChannel
            // only computes rates for simtx and simrx, so simplex, simtr and simrtr always pass
            // without a warning.
            if (is_simplex) {
                if (!checkCorrectionRateAndChannel(ss)) {
                    summary = summary + String.format("%1$s %2$s\n",
                            __("Correction rate:"), __("Is not enough!"));
                }
            }
        } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_CSD) {
            // The connector starts from a label ending in a colon. Unlike the radio branches
            // above, an internal connection is appended to that label instead of replacing it.
            String connector = __("DirectCall(CSD):");
            ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                    : ss._base_radio_connected_to;
            if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                connector = connector + __("Bluetooth B");
            } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                connector = connector + __("Serial B");
            } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                connector = connector + __("Internal GSM radio");
            }
            summary = summary + String.format("%s\n", connector);

            if (ss._csd != null) {
                summary = summary + String.format("%1$s %2$s\n", __("Phone:"),
                        ss._csd.phone);
                summary = summary
                        + String.format("%1$s %2$s\n", __("CBST Rate:"),
                                ss._csd.ACBSTDataRate);
                summary = summary
                        + String.format("%1$s %2$s\n", __("Hotstart:"),
                                ss._csd.GSMHotStart ? __("on")
                                        : __("off"));
                summary = summary + String.format("%1$s %2$s\n", __("SIM Card:"),
                        ss._csd.simCard);
            }

        } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_JPPP) {

            // Same satellite and frequency logic as the description, laid out as one line per
            // item. summary is reset first, so only the JPPP lines precede the corrections line.
            String jppp = "JPPP";
            String user_satellite = __("User");
            JPPPSat sats[] = JPPPSat.getSats();
            int i = JPPPSat.findSatIndex(ss._jppp.userCfnom);
            if (i >= 0) {
                user_satellite = sats[i].name;
            }

            summary = "";
            summary = summary + jppp;
            summary = summary + "\n" + __("Satellite ") + user_satellite;

            String satellite_freq = ss._jppp.userCfnom;
            try {
                satellite_freq = String.format("%.6f Mhz",
                        (Integer.parseInt(ss._jppp.userCfnom)) / 1000000.0);

            } catch (NumberFormatException e) {
                // not a number: show the raw value
            }

            summary = summary + "\n" + __("Frequency ") + satellite_freq;
            summary = summary + "\n" + __("BausRate ") + ss._jppp.userDrnom;
            summary = summary + "\n" + __("Scrambling ")+ ss._jppp.userScrv;

        } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
            String connector = __("Generic radio on ");
            ServerSettings.ERadioConnectedTo radio_connected_to = _isRover ? ss._rover_radio_connected_to
                    : ss._base_radio_connected_to;
            if (radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                connector = connector + __("Bluetooth B");
            } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B) {
                connector = connector + __("Serial B");
            } else if (radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
                connector = connector + __("Internal GSM radio");
            }
            summary = summary + String.format("%s\n", connector);
            if (ss._generic_radio != null) {
            	String baudRateString = "";
            	if (ss._generic_radio.baudRate > 0) 
            		baudRateString = "" + ss._generic_radio.baudRate;
            	else
            		baudRateString = __("do not set");
            		
                summary = summary + String.format("%1$s %2$s\n", __("BaudRate:"), 
                		baudRateString);
            }

        } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_RCV) {
            // Passwords are printed only as a fixed mask. Raw mode replaces both the login and the
            // masked password lines.
            if (ss._rcv != null) {
                summary = summary + String.format("%1$s %2$s\n",
                        __("IP Address:"), ss._rcv._address);
                summary = summary + String.format("%1$s %2$s\n",
                        __("IP Port:"), ss._rcv._port);

                if (ss._rcv._raw) {
                    summary = summary + String.format("%1$s %2$s\n",
                            __("Raw Mode:"), __("yes"));
                } else {
                    summary = summary + String.format("%1$s %2$s\n",
                            __("Login:"), ss._rcv._login);
                    summary = summary + String.format("%1$s %2$s\n",
                            __("Password:"), "*****");
                }
            }
        } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
            // Ntrip client details appear only for a rover; a base gets no Ntrip lines here.
            if (ss._ntrip != null && _isRover) {
                summary = summary + String.format("%1$s %2$s\n",
                        __("IP Address:"), ss._ntrip._address);
                summary = summary + String.format("%1$s %2$s\n",
                        __("IP Port:"), ss._ntrip._port);
                summary = summary + String.format("%1$s %2$s\n",
                        __("Mount Point:"),
                        ss._ntrip._mount_point);
                summary = summary + String.format("%1$s %2$s\n",
                        __("Login:"), ss._ntrip._login);
                summary = summary + String.format("%1$s %2$s\n",
                        __("Password:"), "*****");
            }
        } else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
                || ss._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE || ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
            if (ss._rcvbase != null) {
                // The internet source is read from the rover or base field by role. After that, a
                // base lists its outputs, while a rover lists the client connection chosen by the
                // base settings' client type.
                String connector = __("Internet from ");
                if (_isRover) {
                    if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                        connector = connector + __("Your Android Device");
                    } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI) {
                        connector = connector + __("WiFi Triumph");
                    } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
                        connector = connector + __("Internal 3G/GPRS");
                    } else if (ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN) {
                        connector = connector + __("LAN");
                    }
                } else {
                    if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                        connector = connector + __("Your Android Device");
                    } else if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI) {
                        connector = connector + __("WiFi Triumph");
                    } else if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
                        connector = connector + __("Internal 3G/GPRS");
                    } else if (ss._base_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN) {
                        connector = connector + __("LAN");
                    }
                }
                summary = summary + String.format("%s\n", connector);

                if (!_isRover) {
                    if (ss._rcvbase._tcp_on) {
                        summary = summary
                                + String.format("%1$s %2$s\n", __("TCP Port:"), ss._rcvbase._tcp_port);

                        // TCP and TCPO labels use the same letter and port numbering as
                        // getCorrectionSourceInfo.
                        char ch = 'A';
                        for (int i = 0; i < ss._rcvbase._tcp_corrections.length; ++i, ch++) {
                            String descr = ss._rcvbase._tcp_corrections[i];
                            if (descr != null && descr.length() > 0) {
                                summary = summary + String.format("%1$s %2$s\n",
                                        "TCP " + ch + ":", descr);
                            }
                        }
                    }

                    if (ss._rcvbase._tcpo_on) {
                        summary = summary + String.format("%1$s %2$s\n",
                                __("TCPO Port:"), ss._rcvbase._tcpo_port);
                        int port = ss._rcvbase._tcpo_port;
                        for (int i = 0; i < ss._rcvbase._tcpo_corrections.length; ++i, port++) {
                            String descr = ss._rcvbase._tcpo_corrections[i];
                            if (descr != null && descr.length() > 0) {
                                summary = summary + String.format("%1$s %2$s\n",
                                        "TCPO " + port + ":", descr);
                            }
                        }
                    }

                    if (ss._rcvbase._nethub_on) {
                        summary = summary + String.format(
                                "%1$s %2$s\n",
                                __("NetHub:"), ss._rcvbase._nethub._address + ":"
                                        + ss._rcvbase._nethub._port);
                    }

                    // The Ntrip server block adds two lines at once: address and port, then the
                    // mount point.
                    if (ss._rcvbase._ntripserver_on) {
                        summary = summary + String.format("%1$s %2$s\n%3$s\n",
                                __("Ntrip server:"),
                                ss._rcvbase._ntripserver._address + ":"
                                        + ss._rcvbase._ntripserver._port,
                                __("MPoint") + ":" + ss._rcvbase._ntripserver._mount_point);
                    }

                } else {
                    if (_isRover) {
                        // The client type picks which client block to print. Any other type,
                        // including OFF, adds nothing after the connector line.
                        RCVBaseSettings.ClientType type = ss._rcvbase._client_type;
                        if (type == RCVBaseSettings.ClientType.NTRIP) {
                            if (ss._ntrip != null) {
                                if (_isRover) {
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("IP Address:"), ss._ntrip._address);
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("IP Port:"), ss._ntrip._port);
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("Mount Point:"),
                                            ss._ntrip._mount_point);
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("Login:"), ss._ntrip._login);
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("Password:"), "*****");
                                }
                            }
                        } else if (type == RCVBaseSettings.ClientType.RCV) {
                            if (ss._rcv != null) {
                                summary = summary + String.format("%1$s %2$s\n",
                                        __("IP Address:"), ss._rcv._address);
                                summary = summary + String.format("%1$s %2$s\n",
                                        __("IP Port:"), ss._rcv._port);

                                if (ss._rcv._raw) {
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("Raw Mode:"), __("yes"));
                                } else {
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("Login:"), ss._rcv._login);
                                    summary = summary + String.format("%1$s %2$s\n",
                                            __("Password:"), "*****");
                                }
                            }
                        }
                    }
                }
            }
        }

        // Base protocols get no corrections line. A base rate uses the same split as the
        // description but with <= 1.05, so 1.05 gives 1/1.05 = 0.95, printed as 1 Hz. For a rover
        // the rate after the correction name is left blank, and an RTK rate follows. That rate is
        // in hertz only for periods under 1.0 and is otherwise fixed at 1 Hz: 0.5 gives 2 Hz,
        // while 1.0 and 10.0 both give 1 Hz.
        if (ss._protocol != ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
                && ss._protocol != ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE && ss._protocol != ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
            String correction_strate = "";
            if (!_isRover) {
                if (ss._correction_period <= 1.05)
                    correction_strate = String.format("%.0f " + __("Hz"),
                            (1 / ss._correction_period));
                else
                    correction_strate = String.format("%.0f " + __("sec"), (ss._correction_period));
            }
            summary = summary
                    + String.format("%1$s %2$s %3$s", __("Corrections:"),
                            getCorrectionName(context, ss._correction_type), correction_strate);
            if (_isRover) {
                String st = "";
                if (ss._correction_period < 1.0)
                    st = String.format("%.0f " + __("Hz"),
                            (1 / ss._correction_period));
                else
                    st = "1 " + __("Hz");
                summary = summary + String.format("%1$s %2$s", __("RTK Rate:"), st);

                // For an Ntrip rover the VRS flag is appended last, read from ss._ntrip.
                if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
                    summary = summary
                            + String.format("%1$s %2$s", __("VRS:"),
                                    ss._ntrip._vrs ? __("yes") : __("no"));
                }
            }
        }
        return summary;
    }

    /**
     * The adapter is handed _servers_names itself, so spinner positions equal indices usable as
     * _selected_index. Because createValues assigns a new list, an adapter made before a rebuild
     * keeps showing the old names, and a new adapter is needed afterwards. The flag picks the
     * dropdown layout: the spinner dropdown item when true and the plain list item otherwise.
     */
    public ArrayAdapter getSpinnerAdapter(Context context, boolean simple_list_item_dropdown) {
        	ArrayAdapter _spinner_adapter = null;
            if (_servers_names == null) {
                this.createValues();
            }
            if (_servers_names == null) {
                return null;
            }
            _spinner_adapter = new ArrayAdapter<String>(context,
                    R.layout.my_spinner_item, _servers_names);
            _spinner_adapter.setDropDownViewResource(simple_list_item_dropdown ? 
            		android.R.layout.simple_spinner_dropdown_item: android.R.layout.simple_list_item_1);
        return _spinner_adapter;
    }

    public boolean isNewServerSelected() {
        // True when the index is past the loaded entries, that is on a template. With three saved
        // files, indices 4 and above count as new.
        return (_selected_index >= _servers.size() + 1);
    }

    public String[] getServerNames() {
        // Returns an array copy, so later changes to the list do not show in it.
        return _servers_names.toArray(new String[0]);
    }

    /**
     * Compares trimmed names, so "Rover " and "Rover" count as the same. The placeholder and
     * template names are part of the check, so a new configuration cannot take a template's name.
     */
    public boolean isConfigurationNameExist(String name) {
        for (String n : _servers_names) {
            if (n.trim().equals(name.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the selected display name rather than its index, so the choice survives a change in
     * the folder's order. An out-of-range index returns false without writing. Index 0 writes the
     * placeholder's name, which reads back as index 0.
     */
    public boolean saveLastCorrectionSource() {
        if (_selected_index >= 0 && _selected_index < _servers_names.size()) {
            String last = _servers_names.get(_selected_index);
            IniFile iniFile = new IniFile();
            // The file holds a single LAST section with one Last key, which is exactly what
            // setLastCorrectionSource reads back.
            String ftxt = "[LAST]\n" + "Last=" + last + "\n\n";
            return iniFile.saveIniFile(getLastServerSettingsFile(), ftxt);
        }
        return false;
    }

    /**
     * Restores _selected_index by finding the saved name in the current list; the first equal name
     * wins. A missing file or empty value resets the index to 0, the placeholder, as do a name no
     * longer in the list and a name that now falls on a template. Because it matches by name, it
     * must run after createValues has filled _servers_names.
     */
    public void setLastCorrectionSource() {
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(getLastServerSettingsFile());
        String last = iniFile.extractIniValue("LAST", "Last", "");
        if (last == null || last.length() == 0) {
            _selected_index = 0;
            return;
        }
        for (int i = 0; i < _servers_names.size(); ++i) {
            if (last.equals(_servers_names.get(i))) {
                _selected_index = i;
                // A template name, for example a saved "new UHF radio", is not restored as a
                // selection and falls back to the placeholder.
                if (isNewServerSelected()) {
                    _selected_index = 0;                    
                }
                return;
            }
        }
        _selected_index = 0;
    }

    /**
     * Makes ss the selected source and saves that choice. If a loaded entry has the same name, it
     * is replaced in place, its name slot at i + 1 is updated for the placeholder offset, and that
     * entry is selected. Otherwise the lists are rebuilt from the folder. ss is then found only if
     * a file with its name now loads and passes the filters; if not, the method returns false
     * without changing _selected_index.
     */
    public boolean updateServerSettingsFor(ServerSettings ss) {
        boolean updated = false;
        int i = 0;
        for (i = 0; i < _servers.size(); i++) {
            ServerSettings serv = _servers.get(i);
            if (serv._name.equals(ss._name)) {
                _servers.set(i, ss);
                _servers_names.set(i + 1, ss._name);
                updated = true;
                break;
            }
        }
        if (updated) {
            _selected_index = i + 1;
        } else { 
            // After the rebuild, the search runs over _servers_names, so i is already a list index
            // and needs no offset.
            createValues();
            for (i = 0; i < _servers_names.size(); i++) {
                if (_servers_names.get(i).equals(ss._name)) {
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                return false;
            }
            _selected_index = i;
        }
        // The result of saveLastCorrectionSource is not used, so true means the selection changed,
        // not that it was written to disk.
        saveLastCorrectionSource();
        return true;
    }

    /**
     * Polls the receiver until it is working (true), reports disconnected (false), or about three
     * seconds have passed (false), sleeping 1.5 seconds between checks. A receiver that is still
     * connecting is checked at roughly 0 and 1.5 seconds before the wait ends near 3 seconds. The
     * calling thread blocks for that time, and createValues polls twice, so a list can take about
     * six seconds to build.
     */
    static public boolean waitReceiverConnect() {
        EthernetOrBluetoothConnectedDevice rdCtrl = ReceiverModel
                .getInstance();

        long startTime = System.currentTimeMillis();
        while (true) {
            // The timeout is tested before the state, so once three seconds have passed the method
            // returns false without checking the receiver again.
            if (System.currentTimeMillis() - startTime >= 3000) {
                break;
            }
            if (rdCtrl.isWorking()) {
                return true;
            }
            if (rdCtrl.isDisconnected()) {
                return false;
            }

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // keep waiting until the timeout
            }
        }
        return false;
    }

}
