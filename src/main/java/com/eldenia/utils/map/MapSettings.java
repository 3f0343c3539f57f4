/*
 * Holds the map display settings in one shared, lazily created instance. Its constructor reads
 * them from MapSettings.ini in the settings folder, and saveMapSettingsToIniFile writes them back
 * as INI text. Enum values are stored as integer codes or fixed strings through the paired static
 * converters, which fall back to GOOGLE, MAP or the OSM mode when a stored value is unknown. Most
 * setters only change fields. setDrawText saves at once, and setMapProvider saves only when the
 * chosen provider is unavailable and gets replaced. A static one-shot flag lets one caller signal
 * another that the settings should be reset.
 */
package com.eldenia.utils.map;

import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;

public class MapSettings {
    
    /**
     * Raises the one-shot flag read by isResetMapSettings; it stays raised until that method is
     * next called.
     */
    public static void setResetMapSettings() {
        _resetMapSettings = true;
    }
    
    /**
     * Returns true at most once per setResetMapSettings call, because the flag is cleared as it is
     * read; a second call returns false until the flag is raised again.
     */
    public static boolean isResetMapSettings() {
        if(_resetMapSettings) {
            _resetMapSettings = false;
            return true;
        }
        return false;
    }
    
    /**
     * Storage does not rely on ordinal order; MapProvider2Int assigns the codes 1 to 8 explicitly.
     */
    public enum MapProvider {
        GOOGLE,
        OSM,
        DXF,
        YANDEX,
        MAPBOX,
        NOBACKGROUND,
        CAD,
        RASTERIMAGE
    }
    
    public enum GoogleMapBackground {
        MAP,
        SATELLITE,
        REFIEF,
        HYBRID
    }
    
    public enum MapBoxMapBackground {
        MAP,
        SATELLITE,
        HYBRID
    }

    public MapLayers _layers;

    /**
     * Stored under [OSM] OSMMode as 1 for TILED, 2 for WMS and 0 for OSM; loading maps any other
     * number to OSM.
     */
    public enum OSM_MODE {
        TILED,
        WMS,
        OSM
    }


    /**
     * Gives the code written under [MapProvider], and Int2MapProvider is its inverse, so both must
     * change together when a provider is added. A null argument throws NullPointerException at the
     * switch.
     */
    public static int MapProvider2Int(final MapProvider mp) {
        switch (mp) {
            case GOOGLE:
                return 1;
            case OSM:
                return 2;
            case DXF:
                return 3;
            case YANDEX:
                return 4;
            case MAPBOX:
                return 5;
            case NOBACKGROUND:
                return 6;
            case CAD:
                return 7;
            case RASTERIMAGE:
                return 8;
        }
        return 1;
    }

    /**
     * Any code outside 1 to 8, such as 0 or 9, becomes GOOGLE, so a damaged value falls back to
     * Google before the availability check runs.
     */
    public static MapProvider Int2MapProvider(int i) {
        switch (i) {
            case 1:
                return MapProvider.GOOGLE;
            case 2:
                return MapProvider.OSM;
            case 3:
                return MapProvider.DXF;
            case 4:
                return MapProvider.YANDEX;
            case 5:
                return MapProvider.MAPBOX;
            case 6:
                return MapProvider.NOBACKGROUND;
            case 7:
                return MapProvider.CAD;
            case 8:
                return MapProvider.RASTERIMAGE;
        }
        return MapProvider.GOOGLE;
    }

    /**
     * The strings equal the constant names and are what String2GoogleMapBackground parses back.
     */
    public static String GoogleMapBackground2String(final GoogleMapBackground mb) {
        switch (mb) {
            case MAP:
                return "MAP";
            case SATELLITE:
                return "SATELLITE";
            case REFIEF:
                return "REFIEF";
            case HYBRID:
                return "HYBRID";
        }
        return "MAP";
    }

    /**
     * Matching is exact and case-sensitive, so "map", other unknown text or null all yield MAP.
     */
    public static GoogleMapBackground String2GoogleMapBackground(final String s) {
        if (s != null) {
            if (s.equals("MAP")) {
                return GoogleMapBackground.MAP;
            }
            if (s.equals("SATELLITE")) {
                return GoogleMapBackground.SATELLITE;
            }
            if (s.equals("REFIEF")) {
                return GoogleMapBackground.REFIEF;
            }
            if (s.equals("HYBRID")) {
                return GoogleMapBackground.HYBRID;
            }
        }
        return GoogleMapBackground.MAP;
    }
    
    public static String MapBoxMapBackground2String(final MapBoxMapBackground mb) {
        switch (mb) {
            case MAP:
                return "MAP";
            case SATELLITE:
                return "SATELLITE";
            case HYBRID:
                return "HYBRID";
        }
        return "MAP";
    }
    
    /**
     * Same rule as the Google variant: unknown text or null gives MAP.
     */
    public static MapBoxMapBackground String2MapBoxBackground(final String s) {
        if (s != null) {
            if (s.equals("MAP")) {
                return MapBoxMapBackground.MAP;
            }
            if (s.equals("SATELLITE")) {
                return MapBoxMapBackground.SATELLITE;
            }
            if (s.equals("HYBRID")) {
                return MapBoxMapBackground.HYBRID;
            }
        }
        return MapBoxMapBackground.MAP;
    }

    /**
     * Shared instance built by getInstance and dropped by freeInstance.
     */
    public static volatile MapSettings _instance;
    /**
     * Static, so it is shared by all instances and survives freeInstance.
     */
    public static boolean _resetMapSettings  = false;

    /**
     * The field initializers are the values kept when the settings file can't be read.
     */
    public MapProvider _mapProvider = MapProvider.GOOGLE;
    /**
     * Held as a packed ARGB int; getDwgColorMode turns it into a small code.
     */
    public int _dwgBackgroudColor = Color.BLACK;

    public GoogleMapBackground _googleMapBackgroundType = GoogleMapBackground.SATELLITE;
    public boolean _disableClusters = false;

    public MapBoxMapBackground _mapBoxMapBackground = MapBoxMapBackground.MAP;
        
    public String _filenameTile;
    public String _filenameDwg;
    /**
     * The value 2 is also the fallback for a missing 2D3D key on load.
     */
    public int _nobackgroundType = 2;
    public OSM_MODE _osmMode = MapSettings.OSM_MODE.OSM;
    
    /**
     * Null until setWMS or a successful load; while null, a save writes no [WMS] section.
     */
    public WMSSettings _wms;

    public String _rasterImage;

    /**
     * These four values double as load fallbacks, because the load passes the current values as
     * defaults for missing keys.
     */
    public boolean _textNames = true;
    public boolean _textCodes = false;
    public boolean _textHeights = false;
    public boolean _textDescriptions = false;

    public boolean _enableARStakeout = false;


    /**
     * Read and saved under [Other] CadImportQuantity and exposed through getMaxImportQuantity.
     */
    public int _cadImportQuantity = 500;
    public boolean _autoLoadMap = true;

    public int _osmMapBackgroundType = 0;

    /**
     * Every construction reads the file, so a second instance re-reads disk rather than copying
     * the shared one.
     */
    public MapSettings() {
        this.loadMapSettingsFromFile();
    }
    
    public boolean getAutoLoadMap() {
        return _autoLoadMap;
    }
    
    public void setAutoLoadMap(final boolean v) {
        _autoLoadMap = v;
    }
    
    public int getMaxImportQuantity() {
        return _cadImportQuantity;
    }
    
    public int getDwgBackgroundColor() {
        return this._dwgBackgroudColor;
    }
    
    public void setDwgBackgroundColor(final int c) {
        this._dwgBackgroudColor = c;
    }
    
    /**
     * Exact int comparison: BLACK gives 0, WHITE 1, DKGRAY 3, and any other color, for example
     * Color.RED, gives 2. Black with a different alpha, such as 0x7F000000, also gives 2.
     */
    public int getDwgColorMode() {
        int res;
        if (this._dwgBackgroudColor == Color.BLACK) {
            res = 0;
        }
        else if (this._dwgBackgroudColor == Color.WHITE) {
            res = 1;
        }
        else if (this._dwgBackgroudColor == Color.DKGRAY) {
            res = 3;
        }
        else {
            res = 2;
        }
        return res;
    }
    
    public int getNoBackground2D3DType() {
        return _nobackgroundType;
    }

    public void setNoBackground2D3DType(final int v) {
        this._nobackgroundType = v;
    }
    
    public boolean isDrawTextNames() {
        return _textNames;
    }
    
    public boolean isDrawTextCodes() {
        return _textCodes;
    }
    
    public boolean isDrawTextHeights() {
        return _textHeights;
    }
    
    public boolean isDrawTextDescriptions() {
        return _textDescriptions;
    }

    /**
     * Unlike most setters here, this one saves the whole settings file right away; the save result
     * is ignored.
     */
    public void setDrawText(final boolean tn, final boolean tc, final boolean th, final boolean td) {
        this._textNames = tn;
        this._textCodes = tc;
        this._textHeights = th;
        this._textDescriptions = td;
        saveMapSettingsToIniFile();
    }
    
    public OSM_MODE getOSMMode() {
        return this._osmMode;
    }
    
    public void setOSMMode(final OSM_MODE m) {
        this._osmMode = m;
    }
    
    public WMSSettings getWMS() {
        return this._wms;
    }
    
    /**
     * Replaces the whole WMSSettings object rather than editing it, so an object handed out
     * earlier by getWMS keeps the old values. Nothing is written until a save runs.
     */
    public void setWMS(final String s, final String l, final boolean a, final String u, final String p) {
        this._wms = new WMSSettings();
        this._wms.wmsSource = s;
        this._wms.wmsLayer = l;
        this._wms.wmsAuth = a;
        this._wms.wmsUsername = u;
        this._wms.wmsPassword = p;
    }
    
    public int getOsmMapBackgroundType() {
        return this._osmMapBackgroundType;
    }

    public void setOsmMapBackgroundType(final int i) {
        this._osmMapBackgroundType = i;
    }
    
    public boolean isDisableClustering() {
        return this._disableClusters;
    }

    public void setDisableClustering(final boolean f) {
        this._disableClusters = f;
    }
    
    public GoogleMapBackground getGoogleMapBackgroundType() {
        return this._googleMapBackgroundType;
    }
    
    public void setGoogleMapBackgroundType(final GoogleMapBackground b) {
        this._googleMapBackgroundType = b;
    }
    
    public MapBoxMapBackground getMapBoxMapBackgroundType() {
        return this._mapBoxMapBackground;
    }
    
    public void setMapBoxMapBackgroundType(final MapBoxMapBackground b) {
        this._mapBoxMapBackground = b;
    }
    
    /**
     * Accepts the stored string form; unknown text falls back to MAP.
     */
    public void setMapBoxMapBackgroundType(final String s) {
        this._mapBoxMapBackground = String2MapBoxBackground(s);
    }

    public void setMapLayers(final MapLayers layers) {
        this._layers = layers;
    }

    public MapLayers getMapLayers() {
        return this._layers;
    }
    
    public String getTileFileName() {
        return this._filenameTile;
    }
    
    public void setTileFileName(final String s) {
        this._filenameTile = s;
    }
    
    public String getDwgFileName() {
        return this._filenameDwg;
    }
    
    public void setDwgFileName(final String s) {
        this._filenameDwg = s;
    }
    
    public String getRasterImage() {
        return this._rasterImage;
    }
    
    public void setRasterImage(final String s) {
        this._rasterImage = s;
    }
    
    /**
     * Being synchronized makes the null check and the creation one step, so concurrent first calls
     * build and load only one instance.
     */
    public synchronized static MapSettings getInstance() {
        if (_instance == null) {
            _instance = new MapSettings();
        }
        return _instance;
    }
    
    /**
     * The next getInstance builds a fresh instance, which re-reads the settings file.
     */
    public static synchronized void freeInstance() {
        _instance = null;
    }

    /**
     * Because this returns false, checkAndCorrectMapProvider always replaces YANDEX with OSM.
     */
    public boolean isYandexMapsAvailable() {
        return false;
    }

    /**
     * Because this returns true, checkAndCorrectMapProvider keeps OSM as it is.
     */
    public boolean isOSMMapsAvailable() {
        return true;
    }

    /**
     * Asks Google Play services for availability, using the active activity as context; only a
     * result of 0 (ConnectionResult.SUCCESS) counts. Any exception is printed and yields false.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            final JavadActivity jc = JavadActivity.getActiveContext();
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(jc) == 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the file only when it changes the provider, so a valid choice never causes a save.
     * For example, GOOGLE on a device without Play services becomes OSM, and the file is saved.
     */
    public void checkAndCorrectMapProvider() {
        boolean flSave = false;
        if ((_mapProvider == MapProvider.GOOGLE && !this.isGoogleMapsInstalled()) ||
                (this._mapProvider == MapProvider.YANDEX && !this.isYandexMapsAvailable())) {
            this._mapProvider = MapProvider.OSM;
            flSave = true;
        }
        else if (this._mapProvider == MapProvider.OSM && !this.isOSMMapsAvailable()) {
            this._mapProvider = MapProvider.YANDEX;
            flSave = true;
        }
        if (flSave) {
            this.saveMapSettingsToIniFile();
        }
    }
    
    public MapProvider getMapProvider() {
        return this._mapProvider;
    }
    
    /**
     * The stored value may differ from mp after the availability check, so read it back with
     * getMapProvider.
     */
    public void setMapProvider(final MapProvider mp) {
        this._mapProvider = mp;
        this.checkAndCorrectMapProvider();
    }

    /**
     * Returns null when FileFunctions gives no settings folder; load and save then skip file
     * access.
     */
    public File formMapSettingsFileName() {
        final File settingsFolder = FileFunctions.getSettingsFolder();
        if (settingsFolder == null) {
            Log.e("JAVAD", "MapSettings.formMapSettingsFileName: settingsFolder == null!");
            return null;
        }
        return new File(settingsFolder, "MapSettings.ini");
    }

    /**
     * When no file name can be formed, returns early with _layers left as it was, null on first
     * construction. When the file can't be read, _layers is a fresh MapLayers and every other
     * field keeps its current value, but an unavailable provider still falls back.
     */
    public void loadMapSettingsFromFile() {
        final IniFile ifl = new IniFile();
        final File f = this.formMapSettingsFileName();
        if (f == null) {
            Log.e("JAVAD", "MapSettings.formMapSettingsFileName: filename == null!");
            return;
        }

        // Replaced before the read, so a failed read still leaves a fresh MapLayers rather than an
        // earlier one.
        this._layers = new MapLayers();

        // On a failed read only the provider check runs, against the field's current value.
        if (ifl.readIniFile(f)) {
            // Read first but applied only at the end, through setMapProvider.
            final int iv = ifl.extractIniValueInt("MapProvider", "MapProvider", 1);
            this._googleMapBackgroundType = String2GoogleMapBackground(ifl.extractIniValue("GoogleMaps", "BackgroundType", "SATELLITE"));
            this._disableClusters = ifl.extractIniValueBool("GoogleMaps", "DisableClusters", false);
            this._filenameTile = ifl.extractIniValue("UserMapTile", "FileNameTile", "");
            this._filenameDwg = ifl.extractIniValue("UserCADDrawing", "FileNameDwg", "");
            this._dwgBackgroudColor = ifl.extractIniValueInt("UserCADDrawing", "BackgroundColor", -16777216); //BLACK
            this._mapBoxMapBackground = String2MapBoxBackground(ifl.extractIniValue("MapBox", "MapBoxMapBackground", "MAP"));
            this._nobackgroundType = ifl.extractIniValueInt("NoBackground", "2D3D", 2);
            // Passing the current field as the default means a missing key keeps the initializer
            // or whatever was set before.
            this._textNames = ifl.extractIniValueBool("NoBackground", "TextNames", _textNames);
            this._textCodes = ifl.extractIniValueBool("NoBackground", "TextCodes", _textCodes);
            this._textHeights = ifl.extractIniValueBool("NoBackground", "TextHeights", _textHeights);
            this._textDescriptions = ifl.extractIniValueBool("NoBackground", "TextDescriptions", _textDescriptions);
            // Missing string keys load as "", not null, so after a successful read a save always
            // writes the UserMapTile and UserCADDrawing sections.
            this._rasterImage = ifl.extractIniValue("NoBackground", "RasterImage", "");
            this._layers.showSurveyPoints = ifl.extractIniValueBool("Layers", "ShowSurveyPoints", true);
            this._layers.showDesignPoints = ifl.extractIniValueBool("Layers", "ShowDesignPoints", true);
            this._layers.showTSPoints = ifl.extractIniValueBool("Layers", "ShowTSPoints", true);
            this._layers.showRTKBasesPoints = ifl.extractIniValueBool("Layers", "ShowRTKBasesPoints", true);
            this._layers.showCatalogPoints = ifl.extractIniValueBool("Layers", "ShowCatalogPoints", true);
            this._layers.showComplexObjects = ifl.extractIniValueBool("Layers", "ShowComplexObjects", true);
            this._layers.showSurfaceTriangles = ifl.extractIniValueBool("Layers", "ShowSurfaceTriangles", true);
            this._layers.showLocalizationPoints = ifl.extractIniValueBool("Layers", "ShowLocalizationPoints", true);

            this._enableARStakeout = ifl.extractIniValueBool("Other", "StakeoutAR", false);
            this._cadImportQuantity = ifl.extractIniValueInt("Other","CadImportQuantity",500);

            final int osmint = ifl.extractIniValueInt("OSM", "OSMMode", 0);
            if (osmint == 1) {
                this._osmMode = OSM_MODE.TILED;
            } else if (osmint == 2) {
                this._osmMode = OSM_MODE.WMS;
            } else {
                this._osmMode = OSM_MODE.OSM;
            }

            // A new object on each successful load, so a missing [WMS] section gives empty strings
            // and no authentication.
            this._wms = new WMSSettings();
            this._wms.wmsSource = ifl.extractIniValue("WMS", "WMSSource", "");
            this._wms.wmsLayer = ifl.extractIniValue("WMS", "WMSLayer", "");
            this._wms.wmsAuth = ifl.extractIniValueBool("WMS", "WMSAuth",false);
            this._wms.wmsUsername = ifl.extractIniValue("WMS", "WMSUsername","");
            this._wms.wmsPassword = ifl.extractIniValue("WMS", "WMSPassword","");

            // Applied after the other fields are loaded, because a provider fallback saves the
            // file and that save writes the fields as they stand at this point.
            this.setMapProvider(Int2MapProvider(iv));
            this._autoLoadMap = ifl.extractIniValueBool("Other","AutoLoadMap",true);
        } else this.checkAndCorrectMapProvider();
    }

    /**
     * Builds the entire file as one string and hands it to IniFile.saveIniFile, so every save
     * rewrites all sections. The numeric codes mirror those read by loadMapSettingsFromFile.
     */
    public boolean saveMapSettingsToIniFile() {
        // Reverse of the load mapping; OSM stays 0.
        int internalosmMode = 0;
        if (this._osmMode == OSM_MODE.TILED) {
            internalosmMode = 1;
        } else if (this._osmMode == OSM_MODE.WMS) {
            internalosmMode = 2;
        }
        String text = "";
        text = text + "[MapProvider]\n" + "MapProvider=" + MapProvider2Int(this._mapProvider) + "\n\n";
        // DisableClusters and WMSAuth are written as 1 or 0, while the other booleans use yes or
        // no.
        text = text + "[GoogleMaps]\n" + "BackgroundType=" + GoogleMapBackground2String(this._googleMapBackgroundType) + "\n" + "DisableClusters=" + (this._disableClusters ? "1" : "0") + "\n\n";
        text = text + "[MapBox]\n" + "MapBoxMapBackground=" + MapBoxMapBackground2String(this._mapBoxMapBackground) + "\n\n";
        text = text + "[OSM]\nOSMMode=" + internalosmMode + "\n\n";
        // Sections for a null file name or null WMS settings are left out, and their keys fall
        // back to defaults on the next load. BackgroundColor sits in the CAD section, so it is
        // dropped too when _filenameDwg is null.
        if (this._filenameTile != null) {
            text = text + "[UserMapTile]\nFileNameTile=" + this._filenameTile + "\n\n";
        }
        if (this._wms != null) {
            text = text + "[WMS]\nWMSSource=" + this._wms.wmsSource + "\nWMSLayer=" + this._wms.wmsLayer + "\nWMSAuth=" + (this._wms.wmsAuth ? "1" : "0") +  "\nWMSUsername=" + this._wms.wmsUsername + "\nWMSPassword=" + this._wms.wmsPassword + "\n\n";
        }
        if (this._filenameDwg != null) {
            text = text + "[UserCADDrawing]\nFileNameDwg=" + this._filenameDwg + "\nBackgroundColor=" + this._dwgBackgroudColor + "\n\n";
        }
        
        text = text + "[NoBackground]\n" + "2D3D=" + this._nobackgroundType + "\n";
        
        text = text + "TextNames=" + (this._textNames ? "yes" : "no") + "\n";
        text = text + "TextCodes=" + (this._textCodes ? "yes" : "no") + "\n";
        text = text + "TextHeights=" + (this._textHeights ? "yes" : "no") + "\n";
        text = text + "TextDescriptions=" + (this._textDescriptions ? "yes" : "no") + "\n";

        // A null raster image is written as an empty value.
        text = text + "RasterImage=" + (this._rasterImage == null ? "" : this._rasterImage) + "\n\n";

        text = text + "[Layers]\n";
        // With no MapLayers object, every layer flag is written as no.
        text = text + "ShowSurveyPoints=" + (this._layers != null && this._layers.showSurveyPoints ? "yes" : "no") + "\n";
        text = text + "ShowDesignPoints=" + (this._layers != null && this._layers.showDesignPoints ? "yes" : "no") + "\n";
        text += "ShowTSPoints=" + (this._layers != null && this._layers.showTSPoints ? "yes" : "no") + "\n";
        text += "ShowRTKBasesPoints=" + (this._layers != null && this._layers.showRTKBasesPoints ? "yes" : "no") + "\n";
        text += "ShowCatalogPoints=" + (this._layers != null && this._layers.showCatalogPoints ? "yes" : "no") + "\n";
        text += "ShowComplexObjects=" + (this._layers != null && this._layers.showComplexObjects ? "yes" : "no") + "\n";
        text += "ShowSurfaceTriangles=" + (this._layers != null && this._layers.showSurfaceTriangles ? "yes" : "no") + "\n";
        text += "ShowLocalizationPoints=" + (this._layers != null && this._layers.showLocalizationPoints ? "yes" : "no") + "\n\n";
        text += "[Other]\n";
        text += "StakeoutAR=" + (this._enableARStakeout ? "yes" : "no") + "\n";
        text += "CadImportQuantity=" + (this._cadImportQuantity) + "\n";
        text += "AutoLoadMap=" + (this._autoLoadMap ? "yes" : "no") + "\n\n";
        
        final IniFile ifl = new IniFile();
        final File f = this.formMapSettingsFileName();
        if (f == null) {
            Log.e("JAVAD", "MapSettings.formMapSettingsFileName: filename == null!");
            return false;
        }
        // Returns false without writing when no file name can be formed; otherwise returns
        // whatever saveIniFile reports.
        return ifl.saveIniFile(f, text);
    }
}
