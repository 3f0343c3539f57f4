/*
 * Manages the app's notification sounds. copySounds copies bundled mp3 assets into the app's
 * external notifications folder and stores each sound's path in default SharedPreferences under a
 * preference key. When a preference is absent, the value comes from Sounds.ini, and
 * saveRingtonsToIniFile later writes the preferences back there. The singleton instance maps those
 * keys to Uris. playSettingsRingtone queues a Uri, and a background worker thread takes queued
 * Uris one at a time and calls playRingtone, which caches Ringtone objects and posts playback to
 * the main looper. copySounds has to run before updateFromPreferences for any key to be known,
 * because the key list it fills is the only source updateFromPreferences reads.
 */
package com.eldenia.utils.ringtone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JavadRingtoneManager {

   /**
    * Builds a new array on every call. copySounds uses each item's filename as the asset and
    * target file name, and its preferenceKey as the setting that stores the copied path.
    */
   public static SoundFileItem[] GENERAL()
    {
        return new SoundFileItem[]
                {
                        new SoundFileItem("R.raw.click2","click2.mp3","General.Click2") ,
                };
    }
   /**
    * Beep scheme entries. Several preference keys share one file: connection.mp3 serves two keys,
    * and hybrid_rtk_ready.mp3 and reject_solutiontype.mp3 are each reused. switchToBeepsScheme
    * writes these file paths back into the preferences.
    */
   public static SoundFileItem[] BEEPS()
    {
        return new SoundFileItem[]
                {
                        new SoundFileItem("R.raw.connection","connection.mp3","General.connectionRingtone") ,
                        new SoundFileItem("R.raw.connection_ts","connection.mp3","General.connectionTSRingtone") ,
                        new SoundFileItem("R.raw.disconnection","disconnection.mp3","General.disconnectionRingtone") ,
                        new SoundFileItem("R.raw.bluetooth_low","bluetooth_low.mp3","General.bluetoothQualityRingtone") ,
                        new SoundFileItem("R.raw.fix_ready","fix_ready.mp3","General.fixReadyRingtone") ,
                        new SoundFileItem("R.raw.fix_lost","fix_lost.mp3","General.fixLostRingtone") ,
                        new SoundFileItem("R.raw.hybrid_rtk_ready","hybrid_rtk_ready.mp3","General.hybridRTKReady") ,
                        new SoundFileItem("R.raw.hybrid_rtk_ready","hybrid_rtk_ready.mp3","General.storedHybridRTKRingtone") ,
                        new SoundFileItem("R.raw.epoch_collected","epoch_collected.mp3","General.acceptEpochRingtone") ,
                        new SoundFileItem("R.raw.reject_solutiontype","reject_solutiontype.mp3","General.rejectEpochBySolutionTypeRingtone") ,
                        new SoundFileItem("R.raw.reject_solutiontype2","reject_solutiontype2.mp3","General.rejectEpochBySolutionType2Ringtone") ,
                        new SoundFileItem("R.raw.reject_mrtk","reject_mrtk.mp3","General.rejectEpochByMultiRTKRingtone") ,
                        new SoundFileItem("R.raw.reject_hrms","reject_hrms.mp3","General.rejectEpochByHRMSRingtone") ,
                        new SoundFileItem("R.raw.reject_vrms","reject_vrms.mp3","General.rejectEpochByVRMSRingtone") ,
                        new SoundFileItem("R.raw.reject_pdop","reject_pdop.mp3","General.rejectEpochByPDOPRingtone") ,
                        new SoundFileItem("R.raw.reject_height","reject_heightfilter.mp3","General.rejectEpochByHeightFilterRingtone") ,
                        new SoundFileItem("R.raw.reject_tilt","reject_tilt.mp3","General.rejectEpochByTiltRingtone") ,
                        new SoundFileItem("R.raw.reject_verify","reject_verify.mp3","General.rejectEpochByVerifyRingtone") ,
                        new SoundFileItem("R.raw.reject_distance","reject_distance.mp3","General.rejectEpochByDistanceRingtone") ,
                        new SoundFileItem("R.raw.reject_solutiontype","reject_solutiontype.mp3","General.stakeoutRejectEpochRingtone") ,
                        new SoundFileItem("R.raw.result_ok","result_ok.mp3","General.completeRingtone") ,
                        new SoundFileItem("R.raw.saved_ok","saved_ok.mp3","General.storedOKRingtone") ,
                        new SoundFileItem("R.raw.save_error","save_error.mp3","General.storedErrorRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_activated","lift_tilt_activated.mp3","General.liftAndTiltActivatedRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_deactivated","lift_tilt_deactivated.mp3","General.liftAndTiltDeactivatedRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_starting","lift_tilt_starting.mp3","General.liftAndTiltStartingRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_starting_imu","lift_tilt_starting_imu.mp3","General.liftAndTiltStartingIMURingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_started","lift_tilt_started.mp3","General.liftAndTiltStartedRingtone") ,
                        new SoundFileItem("R.raw.lift_titlt_any","lift_titlt_any.mp3","General.liftAndTiltAnyEpochColected") ,
                        new SoundFileItem("R.raw.lift_titlt_ready","lift_titlt_ready.mp3","General.liftAndTiltAllEpochsColected") ,
                        new SoundFileItem("R.raw.screenlock","screenlock.mp3","General.screenLock") ,
                        new SoundFileItem("R.raw.screenlocked","screenlocked.mp3","General.screenLocked") ,
                        new SoundFileItem("R.raw.screenunlocked","screenunlocked.mp3","General.screenUnlocked") ,
                };
    }
   /**
    * Voice scheme entries. Their filenames end in "_.mp3" and are made language specific by
    * replacing that suffix, so "fix_ready_.mp3" with language "ru" becomes "fix_ready_ru.mp3". No
    * entry here uses the General.screenLock key, so switching to voices leaves that preference as
    * it was.
    */
   public static SoundFileItem[] VOICES()
    {
        return new SoundFileItem[]
                {
                        new SoundFileItem("R.raw.connection_","connection_.mp3","General.connectionRingtone") ,
                        new SoundFileItem("R.raw.connection_ts_","connection_ts4_.mp3","General.connectionTSRingtone") ,
                        new SoundFileItem("R.raw.disconnection_","disconnection_.mp3","General.disconnectionRingtone") ,
                        new SoundFileItem("R.raw.bluetooth_low_","bluetooth_low_.mp3","General.bluetoothQualityRingtone") ,
                        new SoundFileItem("R.raw.fix_ready_","fix_ready_.mp3","General.fixReadyRingtone") ,
                        new SoundFileItem("R.raw.fix_lost_","fix_lost_.mp3","General.fixLostRingtone") ,
                        new SoundFileItem("R.raw.hybrid_rtk_ready_","hybrid_rtk_ready_.mp3","General.hybridRTKReady") ,
                        new SoundFileItem("R.raw.hybrid_rtk_ready_","hybrid_rtk_ready_.mp3","General.storedHybridRTKRingtone") ,
                        new SoundFileItem("R.raw.epoch_collected_","epoch_collected_.mp3","General.acceptEpochRingtone") ,
                        new SoundFileItem("R.raw.reject_solutiontype_","reject_solutiontype_.mp3","General.rejectEpochBySolutionTypeRingtone") ,
                        new SoundFileItem("R.raw.reject_solutiontype2_","reject_solutiontype2_.mp3","General.rejectEpochBySolutionType2Ringtone") ,
                        new SoundFileItem("R.raw.reject_mrtk_","reject_mrtk_.mp3","General.rejectEpochByMultiRTKRingtone") ,
                        new SoundFileItem("R.raw.reject_hrms_","reject_hrms_.mp3","General.rejectEpochByHRMSRingtone") ,
                        new SoundFileItem("R.raw.reject_vrms_","reject_vrms_.mp3","General.rejectEpochByVRMSRingtone") ,
                        new SoundFileItem("R.raw.reject_pdop_","reject_pdop_.mp3","General.rejectEpochByPDOPRingtone") ,
                        new SoundFileItem("R.raw.reject_height_","reject_heightfilter_.mp3","General.rejectEpochByHeightFilterRingtone") ,
                        new SoundFileItem("R.raw.reject_tilt_","reject_tilt_.mp3","General.rejectEpochByTiltRingtone") ,
                        new SoundFileItem("R.raw.reject_verify_","reject_verify_.mp3","General.rejectEpochByVerifyRingtone") ,
                        new SoundFileItem("R.raw.reject_distance_","reject_distance_.mp3","General.rejectEpochByDistanceRingtone") ,
                        new SoundFileItem("R.raw.reject_solutiontype_","reject_solutiontype_.mp3","General.stakeoutRejectEpochRingtone") ,
                        new SoundFileItem("R.raw.result_ok_","result_ok_.mp3","General.completeRingtone") ,
                        new SoundFileItem("R.raw.saved_ok_","saved_ok_.mp3","General.storedOKRingtone") ,
                        new SoundFileItem("R.raw.save_error_","save_error_.mp3","General.storedErrorRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_activated_","lift_tilt_activated_.mp3","General.liftAndTiltActivatedRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_deactivated_","lift_tilt_deactivated_.mp3","General.liftAndTiltDeactivatedRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_starting_","lift_tilt_starting_.mp3","General.liftAndTiltStartingRingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_starting_imu_","lift_tilt_starting_imu_.mp3","General.liftAndTiltStartingIMURingtone") ,
                        new SoundFileItem("R.raw.lift_tilt_started_","lift_tilt_started_.mp3","General.liftAndTiltStartedRingtone") ,
                        new SoundFileItem("R.raw.lift_titlt_any_","lift_titlt_any_.mp3","General.liftAndTiltAnyEpochColected") ,
                        new SoundFileItem("R.raw.lift_titlt_ready_","lift_titlt_ready_.mp3","General.liftAndTiltAllEpochsColected") ,
                        new SoundFileItem("R.raw.screenlocked_","screenlocked_.mp3","General.screenLocked") ,
                        new SoundFileItem("R.raw.screenunlocked_","screenunlocked_.mp3","General.screenUnlocked") ,
                };
    }

   /**
    * Navigation prompts, also localized through the "_.mp3" suffix. They are copied and registered
    * by copySounds but not touched by either scheme switch.
    */
   public static SoundFileItem[] AUDIONAVIGATION()
    {
        return new SoundFileItem[]
                {
                        new SoundFileItem("R.raw.navigation_back_", "navigation_back_.mp3","General.navigationBackEn"),
                        new SoundFileItem("R.raw.navigation_forward_", "navigation_forward_.mp3","General.navigationForwardEn"),
                        new SoundFileItem("R.raw.navigation_left_", "navigation_left_.mp3","General.navigationLeftEn"),
                        new SoundFileItem("R.raw.navigation_right_", "navigation_right_.mp3","General.navigationRightEn"),
                        new SoundFileItem("R.raw.navigation_here_en", "navigation_here_.mp3","General.navigationHereEn"),
                        new SoundFileItem("R.raw.navigation_bulleyein_", "navigation_bulleyein_.mp3","General.navigationBulleyeInEn"),
                        new SoundFileItem("R.raw.navigation_bulleyeout_", "navigation_bulleyeout_.mp3","General.navigationBulleyeOutEn"),
                        new SoundFileItem("R.raw.navigation_ok_", "navigation_ok_.mp3","General.navigationOKEn"),
                        new SoundFileItem("R.raw.navigation_upper_", "navigation_upper_.mp3","General.navigationUpEn"),
                        new SoundFileItem("R.raw.navigation_downer_", "navigation_downer_.mp3","General.navigationDownEn"),
                };
    }
    /**
     * Preference keys registered by putSoundToSetting. updateFromPreferences and
     * saveRingtonsToIniFile iterate it, so it stays empty until copySounds has run. A key used by
     * both BEEPS and VOICES is added once for each list.
     */
    public static ArrayList _ringtonePreferenceKeys = new ArrayList<String>();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile JavadRingtoneManager instance;
    /**
     * Returns the device locale's language only when a voice set exists for it, so "de" falls back
     * to "en" while "pl" stays "pl".
     */
    public static String getLanguage()
    {
        String language = Locale.getDefault().getLanguage();
        if (!language.equals("en") && !language.equals("ru") && !language.equals("pl"))
            language = "en";
        return language;
    }
    /**
     * Clears the queue, stops cached ringtones and signals the worker to end before dropping the
     * singleton, so the next getInstance builds a fresh manager that rereads the preferences.
     */
    public static void freeInstance() {
        if(instance != null) {
            instance.stopPlayingRingtone();
            instance.stopPlaySoundThread();
            instance = null;
        }
    }
    /**
     * Created with new String so the monitor is a distinct object rather than the interned ""
     * literal that other code could also lock on. It guards every read and write of _soundsToPlay.
     */
    public String _soundsToPlayMutex = new String("");
    /**
     * FIFO queue of Uris waiting to be played. Producers append and the worker removes index 0.
     */
    public ArrayList _soundsToPlay = new ArrayList<Uri>();
    /**
     * Monitor used only for wait/notify between producers and the idle worker.
     */
    public String _soundQueMutix = new String();
    /**
     * True while the worker is blocked or about to block on _soundQueMutix. Producers send a
     * notify only when this is set.
     */
    public boolean _isInWait = false;
    /**
     * Written by the worker after each pass that found the queue non-empty.
     */
    public long _lastTimeSound = 0;
    /**
     * Reads the volatile field once into a local so the common non-null path needs no lock.
     * Construction calls updateFromPreferences, which may start the worker thread.
     */
    public static JavadRingtoneManager getInstance() {
        JavadRingtoneManager localInstance = instance;
        if (localInstance == null) {
            synchronized (JavadRingtoneManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new JavadRingtoneManager();
                }
            }
        }
        return localInstance;
    }
    /**
     * Returns before touching anything if there is no context or no external notifications
     * directory. Otherwise it resets the key list and rebuilds it from all four item lists.
     */
    public static void copySounds(Context context) {
        if (context == null)
            return;
        File extStorageAppBasePath = context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if (extStorageAppBasePath == null)
            return;
        // Clearing the static list on each call keeps repeated calls from piling up keys.
        if (_ringtonePreferenceKeys == null)
            _ringtonePreferenceKeys = new ArrayList<String>();
        else
            _ringtonePreferenceKeys.clear();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings == null)
            return;
        IniFile soundsIniFile = new IniFile();
        soundsIniFile.readIniFile(getSoundsIniFile());
            // "123" stands for a missing value and only "0", "1" and "2" are valid scheme names.
            // For example, a stored "5" is replaced by the Sounds.ini value "2", and an invalid or
            // missing ini value gives "1". The result is committed back.
            String schemeName = settings.getString("General.schemeName", "123");
            if (schemeName.equals("123") || !(schemeName.equals("0") || schemeName.equals("1") || schemeName.equals("2"))) {
                schemeName = soundsIniFile.extractIniValue("Ringtones", "General.schemeName", "123");
                if (schemeName == null || schemeName.length() == 0 || !(schemeName.equals("0") || schemeName.equals("1") || schemeName.equals("2")))
                    schemeName = "1";
                settings.edit().putString("General.schemeName", schemeName).commit();
            }
        File fileName;
        for (SoundFileItem soundName : GENERAL()) {
            fileName = new File(extStorageAppBasePath, soundName.filename);
            // Any stale .wav copy of the same sound is deleted; putSoundToSetting likewise
            // rewrites stored .wav paths to .mp3.
            File wavName = new File(extStorageAppBasePath, soundName.filename.replace(".mp3", ".wav"));
            if (wavName.exists())
                wavName.delete();
            // Assets are read from the jmtsoundsmp3 folder under the same file name the target
            // file gets.
            FileFunctions.copyFileFromAssets(context, "jmtsoundsmp3/" + soundName.filename, fileName);
            putSoundToSetting(soundName.preferenceKey, fileName, settings, soundsIniFile);
        }
        for (SoundFileItem soundName : BEEPS()) {
            fileName = new File(extStorageAppBasePath, soundName.filename);
            File wavName = new File(extStorageAppBasePath, soundName.filename.replace(".mp3", ".wav"));
            if (wavName.exists())
                wavName.delete();
            FileFunctions.copyFileFromAssets(context, "jmtsoundsmp3/" + soundName.filename, fileName);
            putSoundToSetting(soundName.preferenceKey, fileName, settings, soundsIniFile);
        }
        String language = getLanguage();
        for (SoundFileItem soundName : VOICES()) {
            // With language "en", "connection_ts4_.mp3" becomes "connection_ts4_en.mp3", both for
            // the asset and for the copied file.
            String filename = soundName.filename.replace("_.mp3", "_" + language + ".mp3");
            fileName = new File(extStorageAppBasePath, filename);
            File wavName = new File(extStorageAppBasePath, filename.replace(".mp3", ".wav"));
            if (wavName.exists())
                wavName.delete();
            FileFunctions.copyFileFromAssets(context, "jmtsoundsmp3/" + filename, fileName);
            putSoundToSetting(soundName.preferenceKey, fileName, settings, soundsIniFile);
        }
        for (SoundFileItem soundName : AUDIONAVIGATION()) {
            String filename = soundName.filename.replace("_.mp3", "_" + language + ".mp3");
            fileName = new File(extStorageAppBasePath, filename);
            File wavName = new File(extStorageAppBasePath, filename.replace(".mp3", ".wav"));
            if (wavName.exists())
                wavName.delete();
            FileFunctions.copyFileFromAssets(context, "jmtsoundsmp3/" + filename, fileName);
            // The navigation path is committed before putSoundToSetting runs, so that method finds
            // a stored value and never applies a Sounds.ini override for these keys. For them it
            // only converts .wav paths and registers the key.
            settings.edit().putString(soundName.preferenceKey, fileName.getAbsolutePath()).commit();
            putSoundToSetting(soundName.preferenceKey, fileName, settings, soundsIniFile);
        }
    }

    /**
     * A key without a stored value (sentinel "123") gets its Sounds.ini path if one is listed, and
     * otherwise the copied file's path. A stored path ending in .wav becomes the .mp3 path. Any
     * other stored value is kept, so a user's chosen sound survives a re-copy. The key is always
     * registered unless soundFile is null.
     */
    public static void putSoundToSetting(String key, File soundFile, SharedPreferences settings, IniFile soundsIniFile) {
        if (soundFile == null)
            return;
        String soundPath = settings.getString(key, "123");
        if (soundPath.equals("123")) {
            soundPath = soundFile.getAbsolutePath();
            String soundPathFromIni = soundsIniFile.extractIniValue("Ringtones", key, "123");
            if (!soundPathFromIni.equals("123"))
                soundPath = soundPathFromIni;
            settings.edit().putString(key, soundPath).commit();
        } else if (soundPath.endsWith(".wav")){
            settings.edit().putString(key,soundPath.replace(".wav", ".mp3")).commit();
        }

        if (_ringtonePreferenceKeys != null)
            _ringtonePreferenceKeys.add(key);
    }
    /**
     * Sounds.ini lives in the folder FileFunctions reports as the settings folder.
     */
    public static File getSoundsIniFile() {
        return new File(FileFunctions.getSettingsFolder(), "Sounds.ini");
    }
    /**
     * Rebuilds the whole [Ringtones] section from current preferences and needs an active activity
     * for them. A key with no stored value is left out, and the scheme name defaults to "1" when
     * unset.
     */
    public static void saveRingtonsToIniFile() {
        JavadActivity context = JavadActivity.getActiveContext();
        if (context == null)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings == null)
            return;
        IniFile soundsIniFile = new IniFile();
        soundsIniFile.readIniFile(getSoundsIniFile());

        String content = "[Ringtones]\n";
        content += "General.schemeName=" + settings.getString("General.schemeName", "1") + "\n";
        for (String name : (ArrayList<String>) _ringtonePreferenceKeys) {
            String sound = settings.getString(name, "123");
            if (sound == null || sound.equals("123"))
                continue;
            // Each entry becomes a line such as "General.fixReadyRingtone=" followed by the stored
            // path.
            content += name + "=" + sound + "\n";
        }
        content += "\n";
        soundsIniFile.saveIniFile(getSoundsIniFile(), content);
    }

    /**
     * Cache from Uri to Ringtone. A null value marks a Uri whose probed duration was unusable, so
     * later requests skip it without probing again. It is cleared whenever preferences or the
     * scheme change.
     */
    public Map _ringtones = new HashMap<Uri, Ringtone>();
    /**
     * Handoff slot between playRingtone and the runnable it posts to the main thread.
     */
    public Ringtone _playingRingtone = null;
    /**
     * Set only around the play() call inside the posted runnable. The worker polls it before
     * taking the next queued sound.
     */
    public boolean _isPlaying = false;
    /**
     * Loaded from General.SoundsOn, which defaults to false. playSettingsRingtone ignores requests
     * while it is false.
     */
    public boolean _isOn = true;
    public String _schemeName;
    /**
     * Filled by updateFromPreferences with preference key strings mapped to Uri values.
     */
    public Map _ringtoneUris;
    /**
     * Worker thread reference. It is nulled by stopPlaySoundThread and again by the worker itself
     * when it exits.
     */
    public Thread _playSoundThread;
    /**
     * Normalizes any value other than "0", "1" or "2" to "1" first, so a null _schemeName yields
     * 1. The parse then always succeeds and the catch is never reached.
     */
    public int getSchemeIndex()
    {
        if (_schemeName == null || !(_schemeName.equals("0") || _schemeName.equals("1") || _schemeName.equals("2")))
            _schemeName = "1";
        int value = 0;
        try {
            value = Integer.parseInt(_schemeName);
        }
        catch (NumberFormatException exception) {}
        return value;
    }
    /**
     * If no activity is active, updateFromPreferences returns early, leaving _ringtoneUris empty
     * and the worker not started until a later call.
     */
    public JavadRingtoneManager() {
        _soundsToPlayMutex = new String("");
        _soundsToPlay = new ArrayList<Uri>();
        _ringtoneUris = new HashMap<Uri, Ringtone>();
        updateFromPreferences();

    }

    /**
     * Reloads each registered key's Uri, applies the sound on/off switch, normalizes the scheme
     * name, drops cached Ringtones and writes the current settings to Sounds.ini.
     */
    public void updateFromPreferences() {
        JavadActivity context = JavadActivity.getActiveContext();
        if (context == null)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings == null || _ringtonePreferenceKeys == null)
            return;
        for (String key : (ArrayList<String>) _ringtonePreferenceKeys) {
            // The key is removed first, so a key whose preference has since disappeared ends up
            // with no Uri.
            _ringtoneUris.remove(key);
            String path = settings.getString(key, "123");
            if (path == null || path.equals("123"))
                continue;
            Uri ringtoneUri = Uri.parse(path);
            if (ringtoneUri == null)
                continue;
            if (!_ringtoneUris.containsKey(path))
                _ringtoneUris.put(key, ringtoneUri);
        }
        // When sounds are turned off the worker keeps running; only the queue is cleared and
        // playing ringtones are stopped, and new requests are refused through _isOn.
        _isOn = settings.getBoolean("General.SoundsOn", false);
        if (_isOn) {
            if (!isPlaySoundThreadRun()) {
                startPlaySoundThread();
            }
        } else {
            if (isPlaySoundThreadRun()) {
                stopPlayingRingtone();
            }
        }
        // A missing scheme ("123") is stored as "1". Other invalid values are corrected only in
        // memory.
        _schemeName = settings.getString("General.schemeName", "123");
        if (_schemeName.equals("123")) {
            _schemeName = "1";
            settings.edit().putString("General.schemeName", _schemeName).commit();
        }
        if (!_schemeName.equals("0") && !_schemeName.equals("1") && !_schemeName.equals("2"))
            _schemeName = "1";
        // Dropping the cache makes changed paths get probed again on their next play.
        _ringtones.clear();
        saveRingtonsToIniFile();
    }

    /**
     * Runs on the worker thread. On a cache miss it probes the file with MediaPlayer and accepts
     * only 0 < duration < 10000 ms; for example, a 12000 ms file, or one whose probe threw
     * IOException and left 0, is cached as null and never played.
     */
    public void playRingtone(final Uri ringtoneUri) {
        Context context = JavadActivity.getActiveContext();
        if (context == null || ringtoneUri == null)
            return;

        //it local duration of sound
        int duration = 0;
        if (_ringtones == null)
            return;
        Ringtone ringtone;
        if (_ringtones.containsKey(ringtoneUri)) {
            ringtone = (Ringtone) _ringtones.get(ringtoneUri);
        } else {
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(context, ringtoneUri);
                mp.prepare();
                duration = mp.getDuration();
            } catch (IOException e) {
            }

            if (duration > 0 && duration < 10000) {
                // We trying to play sound using standard api
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                if (ringtone != null) {
                    // Reading the title before caching means the Ringtone has queried its metadata
                    // once already.
                    if (ringtone.getTitle(context) != null)
                        ringtone.getTitle(context).length();
                    // We cache Ringtones
                    _ringtones.put(ringtoneUri, ringtone);
                }
            } else {
                _ringtones.put(ringtoneUri, null);
                ringtone = null;
            }
        }
        if (ringtone == null)
            return;
        _playingRingtone = ringtone;
        // A Handler on the main looper makes play() run on the UI thread even though the request
        // comes from the worker.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                _isPlaying = true;
                // The shared field is read when the runnable runs, not when it was posted, so if a
                // later playRingtone call replaced it first, the newer ringtone is the one played.
                final Ringtone localRingtone = _playingRingtone;
                if (localRingtone != null)
                    localRingtone.play();
                _isPlaying = false;
                _playingRingtone = null;
            }
        };
        mainHandler.post(myRunnable);

    }

    /**
     * Looks up the Uri for a preference key and appends it under the queue lock. Unknown keys are
     * only logged.
     */
    public void playSettingsRingtone(String preferenceName) {
        if (!_isOn)
            return;
        Uri localRingtone = null;
        if (_ringtoneUris.containsKey(preferenceName)) {
            localRingtone = (Uri) _ringtoneUris.get(preferenceName);
        }
        if (localRingtone != null) {
            synchronized (_soundsToPlayMutex) {
                if (_soundsToPlay == null)
                    _soundsToPlay = new ArrayList<Uri>();
                _soundsToPlay.add(localRingtone);
                // The notify is sent only if the worker is idle. Otherwise the worker finds the
                // new item on its next pass, or at the latest after its 10 second wait times out.
                // Producers take _soundQueMutix inside _soundsToPlayMutex, while the worker never
                // holds both at once.
                if(_isInWait)
                    synchronized (_soundQueMutix) {
                        _soundQueMutix.notify();        //To wake up
                    }
            }
        } else
            Log.e("JMT", "Rington '" + preferenceName + "' is missed");
    }

    /**
     * Loop condition for the worker. It is set by startPlaySoundThread and cleared by
     * stopPlaySoundThread or by the worker on exit.
     */
    public boolean isPlaySoundThreadWorking = false;

    /**
     * Requires both the running flag and a live thread reference.
     */
    public boolean isPlaySoundThreadRun() {
        boolean result = isPlaySoundThreadWorking && _playSoundThread != null;
        return result;
    }

    /**
     * Does nothing while a thread reference exists. The worker drains the queue completely, then
     * sleeps on _soundQueMutix for up to 10 seconds, and repeats until the flag is cleared.
     */
    public void startPlaySoundThread() {
        if (_playSoundThread != null)
            return;
        isPlaySoundThreadWorking = true;
        _playSoundThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while(isPlaySoundThreadWorking) {
                        while(true) {
                            // The first lock only peeks at the size, so producers are not blocked
                            // while the worker sleeps in the 200 ms loop below.
                            boolean canPlaySound = false;
                            synchronized (_soundsToPlayMutex) {
                                if (_soundsToPlay == null) {
                                    _soundsToPlay = new ArrayList<Uri>();
                                }
                                if (_soundsToPlay.size() > 0)
                                    canPlaySound = true;
                            }
                            if (canPlaySound && isPlaySoundThreadWorking) {
                                // Waits in 200 ms steps while the main thread is inside play(). An
                                // interrupt ends the wait and the sound is taken anyway.
                                while(_isPlaying && isPlaySoundThreadWorking)
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                Uri ringtoneUri = null;
                                // The size is checked again under the lock because
                                // stopPlayingRingtone may have cleared the queue since the peek.
                                synchronized (_soundsToPlayMutex) {
                                    if (_soundsToPlay == null)
                                        _soundsToPlay = new ArrayList<Uri>();

                                    if (_soundsToPlay.size() > 0) {
                                        ringtoneUri = (Uri) _soundsToPlay.get(0);
                                        _soundsToPlay.remove(0);
                                    }
                                }
                                if (ringtoneUri != null && isPlaySoundThreadWorking)
                                    playRingtone(ringtoneUri);
                                _lastTimeSound = System.currentTimeMillis();
                            }
                            // Leaves the drain loop once a pass finds the queue empty or a stop
                            // was requested, and goes to the timed wait.
                            if (!canPlaySound || !isPlaySoundThreadWorking)
                                break;
                        }
                        _isInWait = true;
                        synchronized (_soundQueMutix) {
                            try {
                                _soundQueMutix.wait(10000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }catch (Exception exception) {
                                exception.printStackTrace();
                                }
                        }
                        _isInWait = false;
                    }
                    // Resetting both fields on exit lets startPlaySoundThread create a new worker
                    // later.
                    isPlaySoundThreadWorking = false;
                    _playSoundThread = null;


                }
            });
        // Priority 3 is below Thread.NORM_PRIORITY (5), so the worker yields to normal threads.
        _playSoundThread.setPriority(3);
        _playSoundThread.start();

    }
    /**
     * Clears the flag and wakes an idle worker so it sees the flag at once instead of after up to
     * 10 seconds. The reference is dropped without joining, and the old thread ends at its next
     * flag check.
     */
    public void stopPlaySoundThread() {
        isPlaySoundThreadWorking = false;
        if (_isInWait)
            if (_isInWait)
                synchronized (_soundQueMutix) {
                    _soundQueMutix.notify();        //To wake up
                }
        _playSoundThread = null;
    }
        /**
         * Empties the queue first so the worker cannot start another queued sound, then stops
         * every cached ringtone that is still playing.
         */
        public void stopPlayingRingtone() {
        synchronized (_soundsToPlayMutex) {
            _soundsToPlay.clear();
        }
        if (_ringtones == null)
            return;
        try {
            for (Object value : _ringtones.values())
            {
                Ringtone ringtone = (Ringtone) value;
                if (ringtone != null && ringtone.isPlaying())
                    ringtone.stop();
            }
        } catch (ConcurrentModificationException ex) {
            ex.printStackTrace();
        }

        Log.d("Playing", "Stopped");
    }

    /**
     * Points every BEEPS key at the already copied beep file without copying anything, so it
     * relies on copySounds having run. Returns false when there is no context, preferences or
     * directory. _ringtoneUris is not refreshed here, so updateFromPreferences must run before
     * queued sounds use the new paths.
     */
    public boolean switchToBeepsScheme()
    {
        Context context = JavadActivity.getActiveContext();
        if (context == null)
            return false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings == null)
            return false;
        File extStorageAppBasePath = context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if (extStorageAppBasePath == null)
            return false;

        stopPlayingRingtone();
        File fileName;
        for (SoundFileItem soundName : BEEPS()) {
            fileName = new File(extStorageAppBasePath, soundName.filename);
            settings.edit().putString(soundName.preferenceKey, fileName.getAbsolutePath()).commit();
        }
        _ringtones.clear();
        return true;
    }

    /**
     * Same as the beep switch, but each path gets the current language suffix, e.g.
     * "saved_ok_.mp3" becomes "saved_ok_pl.mp3". Neither switch changes General.schemeName.
     */
    public boolean switchToVoicesScheme()
    {
        JavadActivity context = JavadActivity.getActiveContext();
        if (context == null)
            return false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings == null)
            return false;
        File extStorageAppBasePath = context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if (extStorageAppBasePath == null)
            return false;

        stopPlayingRingtone();
        File fileName;
        String language = getLanguage();
        for (SoundFileItem soundName : VOICES()) {
            String filename = soundName.filename.replace("_.mp3", "_" + language + ".mp3");
            fileName = new File(extStorageAppBasePath, filename);
            settings.edit().putString(soundName.preferenceKey, fileName.getAbsolutePath()).commit();
        }
        _ringtones.clear();
        return true;
    }
}
