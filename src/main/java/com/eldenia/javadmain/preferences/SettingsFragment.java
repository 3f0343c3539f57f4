/*
 * Builds the top-level settings screen: on a fresh create it fills each preference's summary from
 * shared singletons (receiver, job database, survey, correction, map, sound and debug settings)
 * and attaches click handlers that open sub-screens. Most sub-screens are started with
 * startActivityForResult. When one returns, onActivityResult dispatches on the request code to the
 * matching update method so only that summary is rebuilt, and for some codes it raises static
 * flags that other code reads through the getters and clears with the set...Off methods. While
 * resumed, the fragment listens for shared-preference changes and writes the chosen list positions
 * back into the settings singletons or the theme.
 */
package com.eldenia.javadmain.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.csgui.IdenticalPointsFromJobActivity;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.javadmain.BaseHomeActivity;
import com.eldenia.javadmain.MainActivity;
import com.eldenia.javadmain.OrganizeViewActivity;
import com.eldenia.javadmain.R;
import com.eldenia.javadmain.StartupUIActivity;
import com.eldenia.justinlink_exchange.gui.DeviceListActivity;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.ArchiveJobFolderActivity;
import com.eldenia.storage.gui.DataLocationActivity;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.storage.gui.JobsActivity;
import com.eldenia.survey.AntennaActivityRTK;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.DebugActivity;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.SoundSettingsActivity;
import com.eldenia.survey.StakeoutSettingsActivity2;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyingSettingsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.eldenia.utils.storage.IJustinLinkExchange;
import com.eldenia.utils.storage.IsSurveyRunListener;

import java.io.File;
import java.util.Map;

public class SettingsFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Process-wide flags raised in onActivityResult and left set until a caller clears them, so
     * they outlive this fragment instance and can be read after the settings screen is closed.
     */
    public static boolean _isMapChanged = false;
    public static boolean _isOrganizeViewChanged = false;
    public static boolean _isStartAtChanged = false;

    public static boolean isMapChanged() {
        return _isMapChanged;
    }

    public static boolean isOrganizeViewChanged() {
        return _isOrganizeViewChanged;
    }

    public static boolean isStartAtChanged() {
        return _isStartAtChanged;
    }

    /**
     * Clears the map flag and the organize-view flag together; there is no separate reset for the
     * organize-view flag, so a caller handling a map change also drops a pending organize-view
     * change.
     */
    public static void setIsMapChangedOff() {
        _isMapChanged = false;
        _isOrganizeViewChanged = false;
    }

    /**
     * Resets only the start-at flag, which onActivityResult raises after the startup UI screen
     * returns.
     */
    public static void setIsStartAtChangedOff() {
        _isStartAtChanged = false;
    }

    /**
     * Does nothing while the receiver is working, and opens the communication screen only when it
     * reports disconnected; a receiver in neither state also gets no action.
     */
    public void connectDisconnect() {
        EthernetOrBluetoothConnectedDevice connectedDevice = ReceiverModel.getInstance();
        if (connectedDevice.isWorking()) {
            return;
        }
        if (connectedDevice.isDisconnected()) {
            Intent communicationIntent = new Intent(getActivity(), MainCommunicationActivity.class);
            startActivity(communicationIntent);
            return;
        }
    }

    /**
     * The request codes match the ones passed by the show... methods and switchToJobs (7 jobs, 14
     * data location or archiving, 11 antenna, 47 map, 13 organize view, 15 startup UI, 155 debug).
     * resultCode and data are never checked, so summaries are refreshed and flags raised even when
     * the user backs out of the sub-screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 25 and code 10 have empty branches, so those results only reach the general refresh
        // at the end.
        if (requestCode == 25) {
        } else if(requestCode == 7) {
            // jobs
            updateJobNameAndArchiviing();
            // After the jobs screen the current job can differ, so both the job name with its
            // archiving summary and the data location summary are rebuilt.
            updateDataLocation();

        } else if (requestCode == 14) {
            // Data location or archiving
            updateJobNameAndArchiviing();
            updateDataLocation();

        } else if (requestCode == 10) {
            // Survey Settings
        } else if (requestCode == 11) {
            updateAntenna();
        } else if (requestCode == 47) {
            // Map
            updateMapSettings();
            // The flag is raised after the summary refresh, so any return from the map screen,
            // even a cancelled one, marks the map as changed.
            _isMapChanged = true;
        } else if (requestCode == 13) {
            _isOrganizeViewChanged = true;
        } else if (requestCode == 15) {
            // ShowUI is changed.
            _isStartAtChanged = true;
            // The "Restart" extra is put on the host activity's own intent before that activity
            // finishes. getActivity() is used here without the null check that the click handlers
            // make.
            getActivity().getIntent().putExtra("Restart", true);
            getActivity().finish();
        } else if (requestCode == 155) {
            //Debug
            updateDebugInfo();
        }
        // Runs for every request code, including codes with no branch, such as 1 from the device
        // list started by switchToJobs.
        setSummaryForPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Passes the preference XML resource to the base class overload, which must run before any
        // findPreference call below.
        super.onCreate(savedInstanceState, R.xml.fragment_settings);

        // All summaries and click listeners are set up only on a fresh create; on a restored
        // instance this method attaches none of them.
        if (savedInstanceState == null) {

            Preference receiverPreference = findPreference("Settings.Receiver");
            if (receiverPreference != null) {
                ReceiverModel receiverModel = ReceiverModel.getInstance();
                // The summary shows model and serial number only while the receiver is working and
                // reports info. If it is working but the info is null, the summary stays as the
                // XML left it. Otherwise it is cleared.
                if (receiverModel.isWorking()) {
                    ReceiverInfo info = receiverModel.getReceiverInfo();
                    if (info != null) {
                        receiverPreference.setSummary(info.Model + " " + info.SN);
                    }
                } else {
                    receiverPreference.setSummary("");
                }
                receiverPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Each click handler bails out when the fragment is detached and returns
                        // false, which tells the preference framework the click was not consumed.
                        if (getActivity() == null) {
                            return false;
                        }
                        connectDisconnect();
                        return false;
                    }
                });
            }

            Preference jobPreference = findPreference("Settings.Job");
            if (jobPreference != null) {
                // Set again by updateJobNameAndArchiviing further down; the job name comes from
                // the JobDB singleton.
                jobPreference.setSummary(JobDB.getInstance().getJobName());
                jobPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() == null) {
                            return false;
                        }
                        switchToJobs();
                        return false;
                    }
                });
            }

            Preference dataLocation = findPreference("Settings.DataLocation");
            if (dataLocation != null) {
                // Fills the summary before the listener is attached, so the label and folder are
                // visible before any click.
                updateDataLocation();
                dataLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() == null) {
                            return false;
                        }
                        // The data location screen opens only from the Yes button. The No listener
                        // is empty, so the dialog just closes.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(__("Warning"))
                                .setMessage(
                                        __("This is a dangerous option.") +
                                                "\n" + __("Changing the data location will move all your files.") +
                                                "\n" + __("Do you want to continue?")
                                )
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        showDataLocationSettings();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        // The dialog is shown without blocking, so false is returned at once,
                        // before the user has answered.
                        return false;
                    }
                });
            }

            Preference archivingPreference = findPreference("Settings.Job.Archiving");
            if (archivingPreference != null) {
                archivingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() == null) {
                            return false;
                        }
                        // Same confirmation flow as data location. The archive screen is started
                        // with request code 14, so on return it shares the data-location refresh
                        // path in onActivityResult.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(__("Warning"))
                                .setMessage(
                                        __("This is dangerous setting") +
                                                "\n" + __("Changing archive settings will move all your project files!") +
                                                "\n" + __("Do you want to continue anyway?")
                                )
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        showJobArchivingSettings();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        return false;
                    }
                });
            }

            // Fills the job name and the archiving summary. The archiving click listener was
            // attached just above, independently of the summary.
            updateJobNameAndArchiviing();

            // Besides the summary, updateAntenna attaches the antenna click listener, so the
            // antenna row is clickable only after this call.
            updateAntenna();

            Preference surveySettings = findPreference("Settings.Survey_Settings");
            if (surveySettings != null) {
                // The title switches to the stakeout wording when any stakeout mode is active.
                // This is the same three-way check that showSurveyOrStakeoutSettings uses, so the
                // title matches the screen a click opens.
                int titleId = R.string.survey_settings;

                SurveySettings settings = SurveySettings.getInstance();
                if (settings.isPointStakeout() ||
                        settings.isLineStakeout() ||
                        settings.isSurfaceStakeout()) {
                    titleId = R.string.string_stakeout_settings_menu;
                }
                surveySettings.setTitle(titleId);
            }

            Preference surveySummary = findPreference("Settings.SurveySettings");
            if (surveySummary != null) {
                // The summary is assembled as the style name line, an optional stakeout
                // orientation line, and then the occupation and epoch text.
                String summary = "";
                SurveySettings settings = SurveySettings.getInstance();
                summary += settings.styleName + "\n";

                int position = settings.getUseEpochPosition();
                // The stored position indexes the array from occupationTimesRTK(). A non-negative
                // entry is a stay in seconds, so 5 gives "Stay for 5sec"; a negative entry means
                // stay until stopped.
                int occupationTime = SurveySettings.occupationTimesRTK()[settings.getOccupationTimePositionRTK()];
                String surveyText;
                if (occupationTime >= 0) {
                    String stayText = String.format(__("Stay for %dsec"), occupationTime);
                    surveyText = stayText + "\n";
                } else {
                    surveyText = String.format(__("Stay till Stop")) + "\n";
                }
                String use = __("Use");
                // Epoch position 0 maps to "Fixed Only", 1 to "Fix, Float or DGPS", and any other
                // value to "All Epochs". The chosen key is passed through __() for translation.
                String using = __((position == 0) ? "Fixed Only" : (position == 1) ? "Fix, Float or DGPS" : "All Epochs");
                surveyText += use + " " + using;

                if (settings._is5HzMode) {
                    surveyText += " " + __("5Hz");
                }
                // The RTPK suffix appears only for a positive RTPK time position. The two mode
                // checks are separate, so RTPK_ONLY yields "RTPK only First Fix", COMPARE_FIXED
                // yields "RTPK Compare RTK+RTPK", and any other mode yields "RTPK First Fix".
                if (settings.getRTPKTimePosition() > 0) {
                    surveyText += " " + "RTPK";

                    if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
                        surveyText += " " + __("only");
                    }
                    if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
                        surveyText += " " + __("Compare RTK+RTPK");
                    } else {
                        surveyText += " " + __("First Fix");
                    }


                }
                if (settings.isPointStakeout() ||
                        settings.isLineStakeout() ||
                        settings.isSurfaceStakeout()) {
                    // The orientation is appended only in stakeout modes. A value matching no case
                    // adds no text, but the newline after the switch is still added.
                    switch (settings._stakeoutOrientation) {
                        case NORTH_UP:
                            summary += __("North Up");
                            break;
                        case COURSE_UP:
                            summary += __("Course Up");
                            break;
                        case SUN_UP:
                            summary += __("Sun Up");
                            break;
                        default:
                            break;
                    }
                    summary += "\n";
                }


                // A stakeout example gives "Style\nNorth Up\nStay for 5sec\nUse Fixed Only". This
                // text is built only in onCreate; returning from the survey screen (code 10) does
                // not rebuild it.
                surveySummary.setSummary(summary + surveyText);
                surveySummary.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() == null) {
                            return false;
                        }
                        showSurveyOrStakeoutSettings();
                        return false;
                    }
                });
            }

            Preference correctionSource = findPreference("Settings.CorrectionSource");
            if (correctionSource != null) {
                CorrectionSources correctionSources = CorrectionSources.getInstance(true);
                Pair<String, String> pair = correctionSources.getSelectedCorrectionSourceInfo(getActivity());
                // The regex "\\\n" is an escaped line break, so both strings split into lines.
                // Source line i is paired with name line i, separated by a tab: "A\nB" with "x"
                // gives "A\tx\nB\t", and names past the source count are dropped.
                String[] source = pair.first.split("\\\n");
                String[] names = pair.second.split("\\\n");

                String summaryT = "";
                for (int index = 0; index < source.length; index++) {
                    String current = source[index];
                    if (index != 0) summaryT += "\n";
                    summaryT += current.replace("\n", "");
                    summaryT += "\t";
                    if (index < names.length) {
                        summaryT += names[index].replace("\n", "");
                    }
                }
                // The fallback text is used only when the loop produced an empty string.
                if (summaryT.isEmpty()) {
                    summaryT = __("Corrections:") + __("no correction source");
                }
                correctionSource.setSummary(summaryT);
                correctionSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() == null) {
                            return false;
                        }
                        showCorrectionSource();
                        return false;
                    }
                });
            }

            Preference correctionInternet = findPreference("Settings.CorrectionInternet");
            if (correctionInternet != null) {
                final Preference correction_internet = correctionInternet;
                // Build the description off the UI thread, then show it on the UI thread.
                Runnable runnable = () -> {
                    // The description is built on a new thread, with getActivity() read on that
                    // thread. The null check that follows only stops the result from being posted
                    // to a detached fragment.
                    String internetDescriptionString = RTKSetupActivity.getInternetDescriptionString((JavadActivity)getActivity());
                    if (getActivity() == null) {
                        return;
                    }
                    // setSummary must run on the UI thread, so the finished string is posted back
                    // through the activity.
                    getActivity().runOnUiThread(() -> {
                        correction_internet.setSummary(internetDescriptionString);
                        return;
                    });
                    return;
                };
                new Thread(runnable).start();

                correctionInternet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() == null) {
                            return false;
                        }
                        showCorrectionInternet();
                        return false;
                    }
                });
            }

            Preference mapSettings = findPreference("Settings.MapSettings");
            if (mapSettings != null) {
                mapSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() == null) {
                            return false;
                        }
                        showMapSettings();
                        return false;
                    }
                });
            }
            // Called whether or not the map preference exists, because updateMapSettings does its
            // own lookup and null check.
            updateMapSettings();

            Preference soundsSettings = findPreference("Settings.SoundSettings");
            if (soundsSettings != null) {
                String desc = "";
                // The sound summary reads "on/off Scheme: name", with the name taken from the
                // sound_schemes resource array at the ringtone manager's index. An index outside
                // the array leaves the name empty; for example, index 5 with three names gives
                // "Scheme: ".
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                if (preferences != null) {
                    boolean sounds_on = preferences.getBoolean("General.SoundsOn", false);
                    desc += getString(sounds_on ? com.eldenia.survey.R.string.sounds_on : com.eldenia.survey.R.string.sounds_off);
                    String[] scheme_names = getResources().getStringArray(R.array.sound_schemes);
                    String scheme = "";

                    int scheme_index = JavadRingtoneManager.getInstance().getSchemeIndex();
                    if (scheme_index >= 0 && scheme_index < scheme_names.length) {
                        scheme = scheme_names[scheme_index];
                    }
                    desc += " " + __("Scheme") + ": " + scheme;
                }
                soundsSettings.setSummary(desc);
                // Sound settings are opened without a request code, and this summary is built only
                // here, so it is refreshed only when onCreate runs again.
                soundsSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showSoundSettings();
                        return false;
                    }
                });
            }

            Preference organizeView = findPreference("Settings.OrganizeView");
            if (organizeView != null) {
                String summary = "";
                SurveySettings settings = SurveySettings.getInstance();

                // Three lines: the map mode, the control orientation (empty when the orientation
                // is neither top nor bottom), and "View:" followed by the enabled extra controls.
                if (settings._surveyStakeoutOnMap) {
                    summary += __("Survey/Stakeout on Map");
                } else {
                    summary += __("Survey/Stakeout without Map");
                }
                summary += "\n";

                SurveySettings.SurveyControlOrientation orientation = settings._surveyControlOrientation;
                if ( orientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP) {
                    summary += __("Survey on top");
                } else if (orientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_BOTTOM) {
                    summary += __("Survey on bottom");
                }

                summary += "\n" + __("View:");
                if (settings._showMoreSurveyControls) {
                    summary += " " + __("Antenna/Settings button");
                }
                if (settings._showAditionalView) {
                    summary += " " + __("Additional views");
                }

                organizeView.setSummary(summary);
                organizeView.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showOrganizeView();
                        return false;
                    }
                });
            }

            // The values set on the list preferences below do not reach onSharedPreferenceChanged,
            // because the listener is registered only later, in onResume.
            ListPreference listPreference = (ListPreference) findPreference("SurveySettings.ShowSatelliteVariants");
            if (listPreference != null) {
                SurveySettings settings = SurveySettings.getInstance();
                try {
                    listPreference.setSingleLineTitle(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stored variant index is one-based and the list position is zero-based, so
                // stored 1 selects entry 0. An out-of-range value leaves the list's current value
                // as it is. The summary shows the entry value string.
                int position = settings.getShowSatelliteVariantIndex() - 1;
                if (position >= 0 && position < listPreference.getEntryValues().length) {
                    listPreference.setValueIndex(position);
                }
                listPreference.setSummary(listPreference.getValue());
            }

            listPreference = (ListPreference) findPreference("SurveySettings.Lists");
            if (listPreference != null) {
                // Position 0 means the new lists and position 1 the old ones, the same mapping
                // onSharedPreferenceChanged reads back.
                boolean bNewList = ListWithSortAndSearchActivity.isNewLists();
                listPreference.setValueIndex(bNewList ? 0 : 1);
                listPreference.setSummary(listPreference.getValue());

                // When the branch has no new lists, the old lists are forced, both in
                // ListWithSortAndSearchActivity and in the list value, and the preference is
                // hidden.
                if (!JMTBranches.hasNewLists()) {
                    ListWithSortAndSearchActivity.setListSettings(false);
                    listPreference.setValueIndex(1);
                    listPreference.setVisible(false);
                }
            }

            listPreference = (ListPreference) findPreference("Settings.Theme");
            if (listPreference != null) {
                try {
                    listPreference.setSingleLineTitle(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The theme index is used directly as the list position, matching the
                // position-to-theme mapping in onSharedPreferenceChanged. An out-of-range index
                // leaves the list value unchanged.
                int theme = ThemeUtils.getTheme();
                if (theme >= 0 && theme < listPreference.getEntryValues().length) {
                    listPreference.setValueIndex(theme);
                }
                listPreference.setSummary(listPreference.getValue());
            }

            listPreference = (ListPreference) findPreference("Settings.ShowMenuAtStartup");
            if (listPreference != null) {
                // isStartupWithMenu() supplies the list position directly. A click also opens the
                // startup UI screen, whose return (code 15) finishes the host activity.
                listPreference.setValueIndex(MainActivity.isStartupWithMenu());
                listPreference.setSummary(listPreference.getValue());
                listPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showUI();
                        return false;
                    }
                });

                // The row is hidden only when both branch checks are true; it is still initialised
                // and its listener attached.
                if (JMTBranches.hasPeterUI() && JMTBranches.isOnlyPeterUI()) {
                    listPreference.setVisible(false);
                }
            }

            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("Settings.UseGroupedMenu");
            if (checkBoxPreference != null) {
                // Hiding the box still leaves it initialised and wired, so its stored value keeps
                // being set from isGroupedMenu().
                if (!JMTBranches.hasGroupedMenu()) {
                    checkBoxPreference.setVisible(false);
                }
                boolean bIsGrouped = BaseHomeActivity.isGroupedMenu();
                checkBoxPreference.setChecked(bIsGrouped);
                checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Looks the box up again by key and copies its checked state into
                        // BaseHomeActivity.
                        CheckBoxPreference box = findPreference("Settings.UseGroupedMenu");
                        BaseHomeActivity.setGroupedMenu(box.isChecked());
                        return false;
                    }
                });
            }

            checkBoxPreference = (CheckBoxPreference) findPreference("Settings.ShowBatteryPercentage");
            if (checkBoxPreference != null) {
                boolean bIsGrouped = SurveySettings.getInstance().getShowBatteryPercentage();
                checkBoxPreference.setChecked(bIsGrouped);
                checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        CheckBoxPreference box = findPreference("Settings.ShowBatteryPercentage");
                        // Writes the checkbox state to the SurveySettings singleton, using the
                        // setter name exactly as it is spelled there.
                        SurveySettings.getInstance().setShowBetteryPercentage(box.isChecked());
                        return false;
                    }
                });
            }
            Preference debugButton = findPreference("Settings.DebugButton");
            if (debugButton != null) {
                // Fills the debug summary before the listener is attached. A return from the debug
                // screen (code 155) calls updateDebugInfo again.
                updateDebugInfo();
                debugButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showDebug();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Unregisters the listener registered in onResume, so preference writes made while a
     * sub-screen covers this fragment do not reach onSharedPreferenceChanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = null;
        if ( getPreferenceScreen() != null) {
            sharedPreferences = getPreferenceScreen().getSharedPreferences();
        }
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Returns early without registering when the fragment is detached. Otherwise it registers for
     * preference changes and refreshes summaries, pairing with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            return;
        }
        SharedPreferences sharedPreferences = null;
        if ( getPreferenceScreen() != null) {
            sharedPreferences = getPreferenceScreen().getSharedPreferences();
        }
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        setSummaryForPreferences();
    }

    /**
     * Only the satellite-variant, list-style and theme keys change state here; "radioPreference"
     * and every other key fall through to the general refresh.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("radioPreference")) {
            // nothing to update for this key
        } else if (key.equals("SurveySettings.ShowSatelliteVariants")) {
            // findIndexOfValue gives the zero-based position, and the +1 stores it one-based: the
            // third entry is position 2, stored as 3. A value not found gives -1, stored as 0.
            ListPreference listPreference = (ListPreference) findPreference(key);
            int pos = listPreference.findIndexOfValue(listPreference.getValue());
            SurveySettings settings = SurveySettings.getInstance();
            settings.setShowSatelliteVariantIndex(pos + 1);
            settings.saveSettings(getContext());
            listPreference.setSummary(listPreference.getValue());
        } else if (key.equals("SurveySettings.Lists")) {
            ListPreference listPreference = (ListPreference) findPreference(key);
            // Position 0 selects the new lists; any other position, including -1 for an unknown
            // value, selects the old ones.
            boolean bNewList = listPreference.findIndexOfValue(listPreference.getValue()) == 0;
            ListWithSortAndSearchActivity.setListSettings(bNewList);

            listPreference.setSummary(listPreference.getValue());
        } else if (key.equals("Settings.Theme")) {
            ListPreference listPreference = (ListPreference) findPreference(key);
            // Positions 0, 1 and 2 each switch to the theme with the same number; any other
            // position changes nothing.
            int position = listPreference.findIndexOfValue(listPreference.getValue());
            if (position == 0) {
                ThemeUtils.changeToTheme(getActivity(), 0);
            }
            if (position == 1) {
                ThemeUtils.changeToTheme(getActivity(), 1);
            } else if (position == 2) {
                ThemeUtils.changeToTheme(getActivity(), 2);
            }
        }
        setSummaryForPreferences();
    }

    /**
     * Returns without work when the fragment has no activity, because the default shared
     * preferences need a context. Otherwise it walks every stored key and looks up the matching
     * preference.
     */
    @Override
    public void setSummaryForPreferences() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Map<String, ?> keys = sharedPreferences.getAll();

        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            Preference pref = findPreference(entry.getKey());
        }
    }

    /**
     * Opens the rover antenna screen ("BaseAntenna" false). An antenna ID is preselected from the
     * receiver-model checks in order, and the first matching branch wins; no match sends no
     * "AntennaID" extra. The result comes back as code 11, which calls updateAntenna.
     */
    public void showAntennaSettings() {

        Intent intent;

        intent = new Intent(getActivity(), AntennaActivityRTK.class);
    	intent.putExtra("BaseAntenna", false);
        ReceiverModel rcvModel = ReceiverModel.getInstance();

        String antennaID = null;
        if (rcvModel.isTriumph1() || rcvModel.isTriumph1M() || rcvModel.isTriumph1MPlus()) {
            antennaID = "JAV_TRIUMPH-1   NONE";
        } else if (rcvModel.isTriumph2() || rcvModel.isTriumph3NR()) {
            antennaID = "JAVTRIUMPH_2A   NONE";
        } else if (rcvModel.isTriumph3()) {
        	antennaID = "JAVTRIUMPH_3A   NONE";
        } else if (rcvModel.isGisMore()) {
        	antennaID = "JAVGISMORE      NONE";
        } else if (rcvModel.isSigma() || rcvModel.isOmega()) {
        	antennaID = "JAVGRANT_G3     NONE";
        }
        if (antennaID != null) {
        	intent.putExtra("AntennaID", antennaID);
        }

        String inputType = "";
        // The antenna input is queried only for these two models. A null or empty input sends no
        // "AntennaInputType" extra.
        if (rcvModel.isTriumph1() || rcvModel.isTriumph3()) {
        	inputType = rcvModel.getAntennaInput();
        }
        if (inputType != null && inputType.length() > 0) {
        	intent.putExtra("AntennaInputType", inputType);
        }

        startActivityForResult(intent, 11);
    }

    /**
     * Delegates to a static helper in RTKSetupActivity without a request code, so onActivityResult
     * has no branch for it.
     */
    public void showCorrectionInternet() {
        RTKSetupActivity.configureInternetButtonPressed(getActivity());
    }

    /**
     * The cast requires the host activity to be a JavadActivity; any other host would throw
     * ClassCastException here.
     */
    public void showCorrectionSource() {
        RTKSetupActivity.configureButtonPressed((JavadActivity)getActivity());
    }

    /**
     * Shares request code 14 with showJobArchivingSettings, so both return through the same
     * refresh of job, archiving and data location summaries.
     */
    public void showDataLocationSettings() {
        startActivityForResult(new Intent(getActivity(),DataLocationActivity.class), 14);
    }

    /**
     * Code 155 makes onActivityResult rebuild the debug summary on return.
     */
    public void showDebug() {
        startActivityForResult(new Intent(getActivity(),DebugActivity.class), 155);
    }

    /**
     * Reached only after the Yes button in the archiving warning dialog.
     */
    public void showJobArchivingSettings() {
        startActivityForResult(new Intent(getActivity(),ArchiveJobFolderActivity.class), 14);
    }

    /**
     * Code 47 refreshes the map summary and raises the map-changed flag on return.
     */
    public void showMapSettings() {
        startActivityForResult(new Intent(getActivity(),MapProviderActivity.class), 47);
    }

    /**
     * Code 13 raises only the organize-view flag; the organize-view summary built in onCreate is
     * not rebuilt on return.
     */
    public void showOrganizeView() {
        startActivityForResult(new Intent(getActivity(),OrganizeViewActivity.class), 13);
    }

    /**
     * Started without a result, so nothing in this fragment reacts when the sound screen closes.
     */
    public void showSoundSettings() {
        FragmentActivity activity = getActivity();
        Intent soundsIntent = new Intent(activity, SoundSettingsActivity.class);
        startActivity(soundsIntent);
    }

    public void showSurveyOrStakeoutSettings() {
        SurveySettings settings = SurveySettings.getInstance();
        // Sets RTK mode on the shared settings singleton before launching, so the change stays
        // even if the user cancels the screen.
        settings._isRTKMode = true;
        Intent intent;
        // The stakeout screen opens when any stakeout mode is active; otherwise the survey screen
        // opens. Both use code 10, which has an empty branch in onActivityResult.
        if (settings.isPointStakeout() ||
                settings.isLineStakeout() ||
                settings.isSurfaceStakeout()) {
            intent = new Intent(getActivity(), StakeoutSettingsActivity2.class);
        } else {
            intent = new Intent(getActivity(), SurveyingSettingsActivity.class);
        }

        startActivityForResult(intent, 10);
    }

    public void showUI() {
        // On return (code 15) onActivityResult raises the start-at flag, marks the host intent
        // with "Restart" and finishes the host activity.
        startActivityForResult(new Intent(getActivity(), StartupUIActivity.class),15);
    }

    /**
     * Installs static hooks on JobActivity and JobsActivity before launching the jobs screen: the
     * coordinate system activity classes, a device-list callback, and a survey-state listener. The
     * result returns as code 7.
     */
    public void switchToJobs() {
        JobActivity.setSelectCSActivityClass(CoordinateSystemsFromJobActivity.class, IdenticalPointsFromJobActivity.class);
        JobsActivity.setIJustinLinkExchange(new IJustinLinkExchange() {
            @Override
            public void showDeviceListDialog(Activity activity) {
                // The device list opens in the jobs folder. It is started from this fragment with
                // code 1, which has no branch in onActivityResult and only triggers the general
                // refresh.
                Intent intent = new Intent(activity, DeviceListActivity.class);
                String jobsFolder = FileFunctions.getJobFolder().getAbsolutePath();
                intent.putExtra("InitialFolder", jobsFolder);
                startActivityForResult(intent, 1);
            }
        });

        IsSurveyRunListener listener = new IsSurveyRunListener() {
            @Override
            public boolean isSurveyRun() {
                // The survey counts as running only when SurveyModel's status equals ESM_STARTED.
                return SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
            }

            @Override
            public void stopSurvey() {
                SurveyModel.getInstance().stopSurvey();
            }
        };

        JobsActivity.setIsSurveyRunListener(listener);
        Intent jobsIntent = new Intent(getActivity(), JobsActivity.class);
        startActivityForResult(jobsIntent, 7);
    }

    /**
     * The summary is "<antenna id> <height>", followed by " slant" for a slant height type, or
     * else "+<offset>" when a vertical offset is used. Each call sets a new click listener,
     * replacing any set by an earlier call.
     */
    public void updateAntenna() {
        Preference antenna = findPreference("Settings.Antenna");
        String summary = "";
        if (antenna != null) {
            ConvertAndFormat conversion = ConvertAndFormat.getInstance();
            SurveySettings settings = SurveySettings.getInstance();
            summary += settings.getAntennaID(false) + " ";
            summary += conversion.distanceToStringWithUnits(settings.getAntennaHeight(false));
            if (settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT) {
                summary += " slant";
            } else if (settings.getAntenaUseVerticalHeightOffset(false)) {
                summary += "+" + conversion.distanceToStringWithUnits(settings.getAntenaVerticalHeightOffset(false));
            }
            antenna.setSummary(summary);
            antenna.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (getActivity() == null) {
                        return false;
                    }
                    showAntennaSettings();
                    return false;

                }
            });
        }

    }

    /**
     * When no location is stored (-1), the current folder is compared with the external folder (0)
     * and the scoped folder (1). If both match, the scoped check runs second and wins. If neither
     * matches, -1 stays and the default label is used.
     */
    public void updateDataLocation() {
        Preference dataLocationPreference = findPreference("Settings.DataLocation");
        if (dataLocationPreference != null) {
            int storageLocation = FileFunctions.getStorageLocation();
            File mFolder = FileFunctions.getStorageFolder();
            if (storageLocation == -1) {
                File scopedFolder = FileFunctions.getScopedStorageFolder();
                File externalFolder = FileFunctions.getExternalStorageFolder();

                // Set the old location based on the folder
                if (mFolder.equals(externalFolder)) {
                    storageLocation = 0;
                }
                if (mFolder.equals(scopedFolder)) {
                    storageLocation = 1;
                }
            }
            String summary;
            int id;
            // Values 0, 1 and 2 select the external, scoped and user-defined labels; any other
            // value falls back to the external label.
            switch (storageLocation) {
                case 0:
                    id = R.string.external_storage_location;
                    break;
                case 1:
                    id = R.string.scoped_storage_location;
                    break;
                case 2:
                    id = R.string.user_defined_storage_location;
                    break;
                default:
                    id = R.string.external_storage_location;
                    break;
            }

            summary = getString(id);
            summary += "\n";
            // The summary is the label, a line break, and the folder path, or "/" when the folder
            // is null.
            summary += (mFolder != null) ? mFolder.getPath() : "/";
            dataLocationPreference.setSummary(summary);
        }
    }

    /**
     * Two lines: whether survey debug output is on, and either the log file name or a no-logging
     * note. SurveyDebug is read on every call, so the text follows its current state after the
     * debug screen returns.
     */
    public void updateDebugInfo() {
        SurveySettings settings = SurveySettings.getInstance();
        String summary = "";
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            summary += __("Debug Survey");
        } else {
            summary += __("No debug");
        }
        summary += "\n";
        if (settings._isFileLogging) {
            summary += __("Log to file") + ":" + settings._fileName;
        } else {
            summary += __("No file logging");
        }
        Preference debugButton = findPreference("Settings.DebugButton");
        if (debugButton != null) {
            debugButton.setSummary(summary);
        }
    }

    /**
     * Refreshes the job name and builds one archiving line for the folder and for each enabled
     * cloud target, joined with line breaks. When the settings are null or nothing is enabled, the
     * off message is shown instead.
     */
    public void updateJobNameAndArchiviing() {
        Preference jobPreference = findPreference("Settings.Job");
        if (jobPreference != null) {
            jobPreference.setSummary(JobDB.getInstance().getJobName());
        }

        Preference archivingPreference = findPreference("Settings.Job.Archiving");
        if (archivingPreference != null) {
            JobArchiveSettings settings = JobDB.getInstance().getJobArchiveSettings();

            String summary = "";
            if (settings != null) {
                if (settings.shouldArchiveJobs()) {
                    // The folder line comes first, so the later targets add a line break only when
                    // something is already in the summary.
                    summary = String.format(__("Archive projects to SD folder %s"), settings.archiveJobFolder().toString());
                }
                if (settings.shouldUseDropBox()) {
                    if (summary.length() > 0) {
                        summary += "\n";
                    }
                    summary += __("Archive projects to DropBox");
                }
                if (settings.shouldUseGoogleDrive()) {
                    if (summary.length() > 0) {
                        summary += "\n";
                    }
                    summary += __("Archive projects to GoogleDrive");
                }
                if (settings.shouldUseOneDrive()) {
                    if (summary.length() > 0) {
                        summary += "\n";
                    }
                    summary += __("Archive projects to Microsoft OneDrive");
                }
            }

            if (summary.length() == 0) {
                summary = __("Project Arhiving is off");
            }
            archivingPreference.setSummary(summary);
        }
    }

    /**
     * The first line names the map provider, with the file or image name added for the DXF and
     * raster cases; a provider matching no case leaves that line empty. The second line lists the
     * enabled layers, for example "View: Survey Design".
     */
    public void updateMapSettings() {
        Preference mapSettings = findPreference("Settings.MapSettings");
        if (mapSettings != null) {
            MapSettings settings = MapSettings.getInstance();
            String summary = "";
            switch (settings.getMapProvider()) {
                case GOOGLE:
                    summary += __("Google Maps");
                    break;
                case YANDEX:
                    summary += __("Yandex Maps");
                    break;
                case OSM:
                    summary += __("Open Street Maps");
                    break;
                case MAPBOX:
                    summary += "MapBox";
                    break;
                case DXF:
                    summary += __("DXF/DWG File") + " " +  settings.getDwgFileName();
                    break;
                case NOBACKGROUND:
                    summary += __("No background");
                    break;
                case RASTERIMAGE:
                    summary += __("Raster image") + " " +  settings.getRasterImage();
                    break;
            }
            summary += "\n";
            summary += __("View:");

            MapLayers layers = settings.getMapLayers();
            if (layers.showSurveyPoints) {
                summary += " " + __("Survey");
            }
            if (layers.showDesignPoints) {
                summary += " " + __("Design");
            }
            if (layers.showTSPoints) {
                summary += " " + __("TS");
            }
            if (layers.showRTKBasesPoints) {
                summary += " " + __("RTKBases");
            }
            mapSettings.setSummary(summary);
        }
    }
}
