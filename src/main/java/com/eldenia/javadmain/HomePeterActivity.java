/*
 * Shows a home screen whose single GridView displays one of several icon-and-title tables. The
 * table is chosen by the static _selectedTabIndex: 0 or 1 to 4 for top-level tabs, 10 to 18 for
 * sub-menus opened from grid rows. ImageAdapter counts and draws cells through getIdsForPosition,
 * which maps a visible position to a table row and steps over rows that setSkipIds hides for the
 * current JMTBranches features. Tab, bottom navigation, grid click and Back handlers change
 * _selectedTabIndex and then call updateGridView, which recomputes the skip positions before
 * redrawing. Connection callbacks redraw the grid, the menu and the version labels.
 */
package com.eldenia.javadmain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.eldenia.cogo.CoGoAlignActivity;
import com.eldenia.cogo.CoGoAlongLineActivity;
import com.eldenia.cogo.CoGoAreaPerimeterActivity;
import com.eldenia.cogo.CoGoAverageActivity;
import com.eldenia.cogo.CoGoDiagonalsActivity;
import com.eldenia.cogo.CoGoDirectActivity;
import com.eldenia.cogo.CoGoDivideLineActivity;
import com.eldenia.cogo.CoGoFactorsActivity;
import com.eldenia.cogo.CoGoHingeActivity;
import com.eldenia.cogo.CoGoIntersectionDDActivity;
import com.eldenia.cogo.CoGoIntersectionLineActivity;
import com.eldenia.cogo.CoGoInverseActivity;
import com.eldenia.cogo.CoGoInverseOffsetActivity;
import com.eldenia.cogo.CoGoIsolinesActivity;
import com.eldenia.cogo.CoGoLineOffsetActivity;
import com.eldenia.cogo.CoGoMoveActivity;
import com.eldenia.cogo.CoGoOffsetActivity;
import com.eldenia.cogo.CoGoParallelActivity;
import com.eldenia.cogo.CoGoPoints3ArcActivity;
import com.eldenia.cogo.CoGoResectionActivity;
import com.eldenia.cogo.CoGoRotateActivity;
import com.eldenia.cogo.CoGoShiftActivity;
import com.eldenia.cogo.CoGoStakeoutCurveActivity;
import com.eldenia.cogo.CoGoTraverseActivity;
import com.eldenia.cogo.CoGoTriangleActivity;
import com.eldenia.cogo.CoGoVolumeActivity;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;

import java.io.File;

// Home screen with grouped menu tabs and sub-menus.

public class HomePeterActivity extends BaseHomeActivity {

    /**
     * First visible grid position, saved in onPause and restored in onResume. It is static, so it
     * outlives this activity instance and is shared by every table: a position saved on one table
     * is applied to whichever table is showing on return. Zero means no restore is attempted.
     */
    public static int _positionGridView = 0;

    /**
     * Selects the table getIds returns: 0 for the flat menu on branches without a grouped menu, 1
     * to 4 for the top-level tabs, 10 to 18 for sub-menus. It is static, so the last tab or
     * sub-menu survives a rebuilt activity. setTabs3 resets it to 0 or raises it to at least 1.
     * Every change must be followed by updateGridView so the skip positions match the new table.
     */
    public static int _selectedTabIndex = 1;

    /**
     * Adapter bound to the grid in onCreate. It stays null until then, which updateGridView and
     * onResume check for.
     */
    public ImageAdapter _imageadapter;

    /**
     * One-based index of the last tab left, recorded by onTabUnselected. It is used to jump back
     * when the fifth tab is refused for lack of a license.
     */
    public int _previousTabIndex = 1;

    // Position of the Exchange item to hide on branches without it, or -1
    public int _SKIP_EXCHANGE_POSITION = -1;

    // Position of the total station item to hide on branches without TS or JMATE, or -1
    public int _SKIP_TS_POSITION = -1;

    // NB! This constant is used to exclude Dealer map item from gridview when JMT branch does not have this menu
    public int _SKIP_DEALER_POSITION = -1;

    /**
     * Index of the Quick grid row in the current table, or -1 when it is not hidden. Like the
     * other _SKIP fields it is an index into the full table, not a grid position. setSkipIds
     * rewrites all four fields whenever the table changes.
     */
    public int _SKIP_QUICK_GRID = -1;

    /**
     * Adapter over the current table that hides the skipped rows. getCount lowers the count by one
     * for each active skip, and every per-position call goes through getIdsForPosition, so visible
     * positions land on the right rows. It keeps no copy of the table: changing _selectedTabIndex
     * changes its content at once, and only the skip positions need recomputing.
     */
    public class ImageAdapter extends BaseAdapter {

        public Context mContext;

        /**
         * Theme id captured at construction. onResume compares it with ThemeUtils.getTheme to
         * detect a theme change made elsewhere.
         */
        public int mTheme;

        public ImageAdapter(Context c, int theme) {
            mContext = c;
            mTheme = theme;

            // Skip positions must be valid before the grid first asks for getCount.
            setSkipIds();
        }

        /**
         * A true result makes onResume switch this activity to the current theme.
         */
        public boolean isDifferentTheme(int theme) {
            return mTheme != theme;
        }

        /**
         * Counts visible cells as the table length minus one for each hidden row. Example: on
         * sub-menu 12 (Ids_Peripheral, 5 rows), a branch with neither TS nor JMATE leaves
         * _SKIP_TS_POSITION at 2, so the grid shows 4 cells. setSkipIds keeps a position at -1
         * when its title is absent from the current table, so each decrement matches a real row.
         */
        public int getCount() {
            int total = getIds().length;

            // NB! This constant is used to exclude Quick grid menu item from gridview on JMT branches that do not have this menu
            if (_SKIP_QUICK_GRID >= 0) {
                total--;
            }

            if (_SKIP_EXCHANGE_POSITION >= 0) {
                total--;
            }

            if (_SKIP_TS_POSITION >= 0) {
                total--;
            }

            if (_SKIP_DEALER_POSITION >= 0) {
                total--;
            }

            return total;
        }

        /**
         * Decides from the title id whether a cell is active. GridView does not deliver item
         * clicks for positions where this is false, and getView uses it to grey the cell. Titles
         * fall into three groups: a few with feature-specific rules, a long list that is always
         * on, and a default that needs both _isConnected and _isLicensed.
         */
        @Override
        public boolean isEnabled(int position) {
            boolean isItemEnabled = false;

            Integer[] ids = getIdsForPosition(position);

            // A missing or short row counts as disabled.
            if (ids == null || ids.length < 2) {
                return false;
            }

            int id = ids[1];

            // Default rule for titles not listed below: a connected receiver and a valid license.
            boolean isPreconditionSatisfied = _isConnected && _isLicensed;

            boolean is_connected = _isConnected;
            boolean is_preconditions = isPreconditionSatisfied;

            // Calibration needs a connection plus compass-and-level support reported by
            // SurveySettings for either the receiver or the controller.
            if (id == R.string.home_title_calibrate) {
                isItemEnabled = (is_connected && (SurveySettings.getInstance().isCompassAndLevelsAvailableInReceiver()
                        || SurveySettings.getInstance().isCompassAndLevelsAvailableInController()));
            }
            else if (id == R.string.home_title_resets) {
                // Resets also need _isGNSS, so a connected device without that flag keeps the item
                // disabled.
                isItemEnabled = (is_connected && _isGNSS);
            }
            else if (id == R.string.home_title_terminal ||
                     id == R.string.home_title_utilities) {
                isItemEnabled = is_connected;
            }
            else if (id == R.string.home_title_peripheral) {
                // The Peripheral entry that opens sub-menu 12 is always enabled; the rows inside
                // it are checked one by one.
                isItemEnabled = true;
            }
            else if (id == R.string.home_title_total_station_measure) {
                // Disabled outright when hasJMATE and hasS910 are true and hasTS is false.
                // Otherwise the item follows the connection-and-license rule under isJMTR and is
                // always enabled on other setups.
                if (!JMTBranches.hasTS() && JMTBranches.hasJMATE() && JMTBranches.hasS910()) {
                    isItemEnabled = false;
                }
                else {
                    if (isJMTR()) {
                        isItemEnabled = is_preconditions;
                    }
                    else {
                        isItemEnabled = true;
                    }
                }
            }
            else if (
                    id == R.string.home_title_process ||
                    id == R.string.home_title_rtkbase ||
                    id == R.string.home_title_rtkrover ||
                    id == R.string.home_title_points ||
                    id == R.string.home_title_stakeout_report ||
                    id == R.string.home_title_jobs ||
                    id == R.string.home_title_localize ||
                    id == R.string.home_title_geoids ||
                    id == R.string.home_title_catalog ||
                    id == R.string.home_title_codes ||
                    id == R.string.home_title_radio ||
                    id == R.string.home_title_ts_exchange ||
                    id == R.string.home_title_rangefinder ||
                    id == R.string.home_title_justinlink_server ||
                    id == R.string.home_title_usermanual ||
                    id == R.string.home_title_exit ||
                    id == R.string.home_title_import ||
                    id == R.string.home_title_export ||
                    id == R.string.home_title_settings ||
                    id == R.string.home_title_exchange ||
                    id == R.string.home_title_jtip ||
                    id == R.string.home_title_about_program ||
                    id == R.string.home_title_import_export ||
                    id == R.string.title_basic ||
                    id == R.string.title_offsets ||
                    id == R.string.title_intersections ||
                    id == R.string.title_stakes ||
                    id == R.string.title_areas ||
                    id == R.string.title_transform ||

                        id == R.string.title_direct ||
                        id == R.string.title_inverse ||
                        id == R.string.title_traverse ||

                        id == R.string.title_offset ||
                        id == R.string.title_along_line ||

                        id == R.string.title_intersection_d_d ||
                        id == R.string.title_intersection_lines ||
                        id == R.string.title_diagonals ||
                        id == R.string.title_resection ||
                        id == R.string.title_inverse_offset ||

                        id == R.string.title_divide_line ||
                        id == R.string.title_line_offsets ||
                        id == R.string.title_stakeout_curve ||
                        id == R.string.title_points3_arc ||

                        id == R.string.title_area_perimeter ||
                        id == R.string.title_volume ||
                        id == R.string.title_hinge ||
                        id == R.string.title_parallel ||
                        id == R.string.title_triangle ||

                        id == R.string.title_shift ||
                        id == R.string.title_move ||
                        id == R.string.title_rotate ||
                        id == R.string.title_align ||
                        id == R.string.title_average ||
                        id == R.string.title_isolines ||
                        id == R.string.title_factors) {
                // Everything in this list is enabled regardless of connection or license,
                // including every CoGo group and CoGo tool.
                isItemEnabled = true;
            }
            else {
                // Example: Survey RTK and Stakeout, the only rows of tab 3, are not listed above.
                // Both stay disabled until the receiver is connected and licensed.
                isItemEnabled = is_preconditions;
            }

            return isItemEnabled;
        }

        /**
         * No item objects are exposed; callers use getIdsForPosition instead.
         */
        public Object getItem(int position) {
            return null;
        }

        /**
         * The id is the visible position, not the table index, so it moves when a skip position
         * changes.
         */
        public long getItemId(int position) {
            return position;
        }

        // Inflates a grid cell with the item's icon and title
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call and convertView is not reused. Each redraw
            // rebuilds the title, colors and icon from the current state.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.grid_item_peter, parent, false);
            TextView textViewName = (TextView)rowView.findViewById(R.id.grid_item_text);

            Integer[] ids = getIdsForPosition(position);
            // A missing row yields an empty inflated cell rather than an exception.
            if (ids == null || ids.length < 2)
                return rowView;

            // ids[0] is the drawable resource and ids[1] the title string resource. Both may be
            // replaced below before drawing.
            int id = ids[0];
            int titleId = ids[1];
            // The label follows the hardware flags: the Quattro title when _isQuattro is set, the
            // Duo title when only _isDuo is set, and the combined title when neither is set.
            if (titleId == R.string.home_title_quattro) {
                if (BaseHomeActivity._isQuattro)
                    titleId = R.string.home_title_quattro;
                else if (BaseHomeActivity._isDuo)
                    titleId = R.string.home_title_duo;
                else
                    titleId = R.string.home_title_quatro_duo;
            }

            // NB! For disconnect button we have special conditions
            if (titleId == R.string.home_title_connect_gnss) {
                // While the receiver is connected or working, the connect entry gets the
                // disconnect title and icon. disconnectOnMainThread invalidates the grid so this
                // swap is redone when the state changes.
                if (ReceiverModel.getInstance().isConnectedOrWorking()) {
                    titleId = R.string.home_title_disconnect_gnss;
                    id = R.drawable.ic_disconnect_main;
                }
            }


            // The title is resolved after any substitution above, so the swapped label is the one
            // shown.
            String title = getString(titleId);
            textViewName.setText(title);

            int text_color;
            // Enabled state is computed once here and drives both the text color and the icon
            // tint.
            boolean enabled = isEnabled(position);

            // Disabled text is grey 92 on the black theme and grey 192 otherwise. Enabled text is
            // white on the black theme and black otherwise.
            if (!enabled)
                text_color = isBlackTheme() ? Color.rgb(92, 92, 92) : Color.rgb(192, 192, 192);
            else
                text_color = isBlackTheme() ? Color.rgb(255, 255, 255) : Color.rgb(0, 0, 0);
            textViewName.setTextColor(text_color);

            ImageView iv = (ImageView)rowView.findViewById(R.id.grid_item_image);
            // Branches with a white/black menu swap the base icon for a theme-specific variant.
            // Other branches draw the table's icon as is.
            iv.setImageResource(JMTBranches.hasWhiteBlackMenu() ? selectBlackOrWhiteIcon(id) : id);

            // Enabled icons draw untinted.
            if (enabled)
                iv.setColorFilter(null);
            else {
                // Disabled icons are dimmed in one of two ways. On the black theme, or on branches
                // without the white/black menu, a translucent black tint is applied in ImageView's
                // default SRC_ATOP mode. Otherwise LIGHTEN with a near-white color raises each
                // channel to at least that value, washing the icon out to a pale shade.
                if (isBlackTheme() || !JMTBranches.hasWhiteBlackMenu())
                    iv.setColorFilter(Color.argb(100, 0, 0, 0));
                else
                    iv.setColorFilter(0xC0FCFCFC, PorterDuff.Mode.LIGHTEN);
            }

            return rowView;
        }

        // Finds the positions of items that the current JMT branch hides
        public void setSkipIds() {
            // Reads whichever table getIds returns now, so it must run after every change of
            // _selectedTabIndex; updateGridView does this.
            Integer[][] ids = getIds();

            // All four fields are cleared first, so a position from the previous table cannot
            // linger when the new table lacks that title.
            _SKIP_EXCHANGE_POSITION = -1;
            _SKIP_TS_POSITION = -1;
            _SKIP_DEALER_POSITION = -1;
            _SKIP_QUICK_GRID = -1;

            // Records the index of each hideable title in the current table. If a title appears
            // more than once, the last index wins.
            for (int i = 0; i < ids.length; i++) {
                int titleId = ids[i][1];

                if (titleId == R.string.home_title_exchange) {
                    _SKIP_EXCHANGE_POSITION = i;
                }
                if (titleId == R.string.home_title_total_station_measure) {
                    _SKIP_TS_POSITION = i;
                }
                if (titleId == R.string.home_title_dealer_map) {
                    _SKIP_DEALER_POSITION = i;
                }
                if (titleId == R.string.home_title_quick_grid) {
                    _SKIP_QUICK_GRID = i;
                }
            }

            // Then un-hides each title the branch supports; the TS measure row stays visible when
            // the branch has either TS or JMATE. Example: in Ids_ExportImport, Exchange sits at
            // index 2, so a branch without Exchange keeps _SKIP_EXCHANGE_POSITION at 2. The other
            // three fields stay -1 because their titles are absent.
            if (JMTBranches.hasTS() || JMTBranches.hasJMATE()) {
                _SKIP_TS_POSITION = -1;
            }
            if (JMTBranches.hasExchange()) {
                _SKIP_EXCHANGE_POSITION = -1;
            }
            if (JMTBranches.hasDealerMap()) {
                _SKIP_DEALER_POSITION = -1;
            }
            if (JMTBranches.hasQuickGrid()) {
                _SKIP_QUICK_GRID = -1;
            }
        }
    }

    /**
     * Rows of {drawable, title string}; row order is grid order. getIdsForPosition callers read
     * index 0 as the icon and index 1 as the title, so every row needs both. It holds all four
     * hideable titles: Quick grid at index 10, Exchange at 18, TS measure at 29 and dealer map at
     * 39.
     */
    public Integer[][] IdsGNSS = {
            { R.drawable.ic_jobs2_main, R.string.home_title_jobs },
            { R.drawable.ic_surveypoints_main, R.string.home_title_points },
            { R.drawable.ic_catalog_main, R.string.home_title_catalog },
            { R.drawable.ic_codes_main, R.string.home_title_codes },
            { R.drawable.ic_rtkrover2_main, R.string.home_title_rtkrover },
            { R.drawable.ic_rtkbase2_main, R.string.home_title_rtkbase },
            { R.drawable.ic_rtksurvey_main, R.string.home_title_survey_rtk },
            { R.drawable.ic_stake2_main, R.string.home_title_stakeout },
            { R.drawable.ic_coordinates2_main, R.string.home_title_cs },
            { R.drawable.ic_localize_main, R.string.home_title_localize },
            { R.drawable.ic_q_grid_main, R.string.home_title_quick_grid },

            { R.drawable.ic_geoids_main, R.string.home_title_geoids },
            { R.drawable.ic_cogo_main, R.string.home_title_cogo },

            { R.drawable.ic_settings2_main, R.string.home_title_settings },
            { R.drawable.ic_wizard_main, R.string.home_title_wizard },

            { R.drawable.ic_reconnectwifi_main, R.string.home_title_reconnectwifi },
            { R.drawable.ic_export_main, R.string.home_title_export },
            { R.drawable.ic_import_main, R.string.home_title_import },
            { R.drawable.ic_exchange_main, R.string.home_title_exchange },
            { R.drawable.cut_sheet, R.string.home_title_stakeout_report },

            { R.drawable.ic_postproc2_main, R.string.home_title_survey_pp },
            { R.drawable.ic_filemanager_main, R.string.home_title_filemanager },
            { R.drawable.ic_process_main, R.string.home_title_process },
            { R.drawable.ic_services_main, R.string.home_title_justinlink_server },

            { R.drawable.ic_satellites_main, R.string.home_title_satellites },
            { R.drawable.ic_corrections_main, R.string.home_title_corrections },

            { R.drawable.ic_battery_main, R.string.home_title_power },
            { R.drawable.ic_calibrate_main, R.string.home_title_calibrate },
            { R.drawable.ic_laser_main, R.string.home_title_rangefinder },

            { R.drawable.ic_jmate_main, R.string.home_title_total_station_measure },
            { R.drawable.ic_total_station2_main, R.string.home_title_ts_exchange },
            { R.drawable.ic_smarttip_main, R.string.home_title_jtip },

            { R.drawable.ic_radio_main, R.string.home_title_radio },
            { R.drawable.ic_terminal_main, R.string.home_title_terminal },
            { R.drawable.ic_reset_main, R.string.home_title_resets },
            { R.drawable.ic_nmea_main, R.string.home_title_nmea },

            { R.drawable.ic_quattro_main, R.string.home_title_quattro },
            { R.drawable.ic_spectrum_main, R.string.home_title_spectrum },

            { R.drawable.ic_usermanual_main, R.string.home_title_usermanual },
            { R.drawable.ic_dealer_map2_main, R.string.home_title_dealer_map },
            { R.drawable.ic_exit_main, R.string.home_title_exit }
    };

    /**
     * Same {icon, title} row layout as IdsGNSS, with start-station and total-station survey rows
     * in place of the RTK rows.
     */
    public Integer[][] IdsTS = {
            { R.drawable.ic_jobs2_main, R.string.home_title_jobs },
            { R.drawable.ic_surveypoints_main, R.string.home_title_points },
            { R.drawable.ic_catalog_main, R.string.home_title_catalog },
            { R.drawable.ic_codes_main, R.string.home_title_codes },
            { R.drawable.ic_ts_start_station_quick_main, R.string.home_title_start_station_quick },
            { R.drawable.ts_start_station_resection2, R.string.home_title_start_station_resection },
            { R.drawable.ic_tssurvey_main, R.string.home_title_survey },
            { R.drawable.ic_stake2_main, R.string.home_title_stakeout },
            { R.drawable.ic_coordinates2_main, R.string.home_title_cs },
            { R.drawable.ic_localize_main, R.string.home_title_localize },
            { R.drawable.ic_q_grid_main, R.string.home_title_quick_grid },
            { R.drawable.ic_geoids_main, R.string.home_title_geoids },

            { R.drawable.ic_export_main, R.string.home_title_export },
            { R.drawable.ic_import_main, R.string.home_title_import },
            { R.drawable.ic_exchange_main, R.string.home_title_exchange },
            { R.drawable.cut_sheet, R.string.home_title_stakeout_report },

            { R.drawable.ic_cogo_main, R.string.home_title_cogo },

            { R.drawable.ic_settings2_main, R.string.home_title_settings },
            { R.drawable.ic_smarttip_main, R.string.home_title_jtip },
            { R.drawable.ic_services_main, R.string.home_title_justinlink_server },
            { R.drawable.ic_usermanual_main, R.string.home_title_usermanual },
            { R.drawable.ic_dealer_map_main, R.string.home_title_dealer_map },
            { R.drawable.ic_terminal_main, R.string.home_title_terminal },
            { R.drawable.ic_exit_main, R.string.home_title_exit }
    };

    /**
     * Table for tab 1 and the fallback for index 0 or any unlisted index. Its Import/Export row
     * opens sub-menu 10, and its About row reuses the dealer-map icon. None of the four hideable
     * titles appear here, so no rows are skipped.
     */
    public Integer[][] Ids_Project_GNSS = {
        { R.drawable.ic_jobs2_main, R.string.home_title_jobs },
        { R.drawable.ic_surveypoints_main, R.string.home_title_points },
        { R.drawable.ic_catalog_main, R.string.home_title_catalog },

        { R.drawable.ic_geoids_main, R.string.home_title_geoids },
        { R.drawable.ic_services_main, R.string.home_title_justinlink_server },

        { R.drawable.ic_codes_main, R.string.home_title_codes },

        { R.drawable.ic_exchange_main, R.string.home_title_import_export },

        { R.drawable.ic_usermanual_main, R.string.home_title_usermanual },
        { R.drawable.ic_dealer_map_main, R.string.home_title_about_program },
        { R.drawable.ic_exit_main, R.string.home_title_exit }
    };

    /**
     * Table for tab 2. The Utilities and Peripheral rows open sub-menus 11 and 12, and Back
     * returns from them to this table.
     */
    public Integer[][] Ids_Setup_GNSS = {
        { R.drawable.ic_rtkbase2_main, R.string.home_title_rtkbase },
        { R.drawable.ic_rtkrover3_main, R.string.home_title_rtkrover },
        { R.drawable.ic_rtkrover2_main, R.string.home_title_jppprover },

        { R.drawable.ic_postproc2_main, R.string.home_title_survey_pp },
        { R.drawable.ic_satellites_main, R.string.home_title_satellites },
        { R.drawable.ic_localize_main, R.string.home_title_localize },
        { R.drawable.ic_corrections_main, R.string.home_title_corrections },
        { R.drawable.ic_settings2_main, R.string.home_title_settings },

        { R.drawable.ic_reset_main, R.string.home_title_utilities },
        { R.drawable.ic_laser_main, R.string.home_title_peripheral }
    };

    /**
     * Table for tab 3; both rows need a connected, licensed receiver to be enabled.
     */
    public Integer[][] Ids_Survey_GNSS = {
        { R.drawable.ic_rtksurvey_main, R.string.home_title_survey_rtk },

        { R.drawable.ic_stake2_main, R.string.home_title_stakeout }
    };

    /**
     * Sub-menu 10, opened from the Import/Export row of tab 1. Its Exchange row is hidden on
     * branches without Exchange.
     */
    public Integer[][] Ids_ExportImport = {
            { R.drawable.ic_import_main, R.string.home_title_import },
            { R.drawable.ic_export_main, R.string.home_title_export },
            { R.drawable.ic_exchange_main, R.string.home_title_exchange },
            { R.drawable.cut_sheet, R.string.home_title_stakeout_report }
    };

    /**
     * Sub-menu 11. Calibrate, Terminal and Resets have their own rules in isEnabled; the file
     * manager, Wi-Fi reconnect, power and NMEA rows need connection and license.
     */
    public Integer[][] Ids_Utilities = {

        { R.drawable.ic_filemanager_main, R.string.home_title_filemanager },

        { R.drawable.ic_reconnectwifi_main, R.string.home_title_reconnectwifi },

        { R.drawable.ic_calibrate_main, R.string.home_title_calibrate },

        { R.drawable.ic_terminal_main, R.string.home_title_terminal },

        { R.drawable.ic_battery_main, R.string.home_title_power },
        { R.drawable.ic_reset_main, R.string.home_title_resets },
        { R.drawable.ic_nmea_main, R.string.home_title_nmea }
    };
    /**
     * Sub-menu 12. The total-station measure row is hidden unless the branch has TS or JMATE. When
     * shown, it is disabled when hasJMATE and hasS910 are true without hasTS.
     */
    public Integer[][] Ids_Peripheral = {
        { R.drawable.ic_radio_main, R.string.home_title_radio },
        { R.drawable.ic_laser_main, R.string.home_title_rangefinder },
        { R.drawable.ic_jmate_main, R.string.home_title_total_station_measure },
        { R.drawable.ic_total_station2_main, R.string.home_title_ts_exchange },
        { R.drawable.ic_smarttip_main, R.string.home_title_jtip }
    };

    /**
     * Sub-menu 13; sub-menus 13 to 18 hold the CoGo tools. The click handler matches each row's
     * title to a CoGo activity and passes the title to it. These icons have no themed variant in
     * selectBlackOrWhiteIcon, so they are drawn unchanged.
     */
    public Integer[][] Ids_Cogos_Basic = {
        { R.drawable.direct_72, R.string.title_direct },
        { R.drawable.inverse_72, R.string.title_inverse },
        { R.drawable.traverse_72, R.string.title_traverse }
    };

    /**
     * Sub-menu 14; Back returns to tab 4.
     */
    public Integer[][] Ids_Cogos_Offset = {
            { R.drawable.offset2_72, R.string.title_offset },
            { R.drawable.along_line_72, R.string.title_along_line }
    };

    /**
     * Sub-menu 15; Back returns to tab 4.
     */
    public Integer[][] Ids_Cogos_Intersections = {
            { R.drawable.intersection_d_d_72, R.string.title_intersection_d_d},
            { R.drawable.intersection_lines_72, R.string.title_intersection_lines },
            { R.drawable.diagonals_72, R.string.title_diagonals },
            { R.drawable.resection_72, R.string.title_resection },
            { R.drawable.offsetinv_72, R.string.title_inverse_offset }
    };

    /**
     * Sub-menu 16; Back returns to tab 4.
     */
    public Integer[][] Ids_Cogos_Stakes = {
            { R.drawable.divide_line_72, R.string.title_divide_line },
            { R.drawable.line_offsets_72, R.string.title_line_offsets },
            { R.drawable.stake_curve_72, R.string.title_stakeout_curve },
            { R.drawable.points3_arc_72, R.string.title_points3_arc }
    };

    /**
     * Sub-menu 17; Back returns to tab 4.
     */
    public Integer[][] Ids_Cogos_Areas = {
            { R.drawable.area_perimeter_72, R.string.title_area_perimeter },
            { R.drawable.volume_72, R.string.title_volume },
            { R.drawable.hinge_72, R.string.title_hinge },
            { R.drawable.parallel_72, R.string.title_parallel },
            { R.drawable.triangle_72, R.string.title_triangle }
    };

    /**
     * Sub-menu 18; Back returns to tab 4.
     */
    public Integer[][] Ids_Cogos_Transform = {
        { R.drawable.shift_72, R.string.title_shift },
        { R.drawable.move_72, R.string.title_move },
        { R.drawable.rotate_72, R.string.title_rotate },
        { R.drawable.align_72, R.string.title_align },
        { R.drawable.average_72, R.string.title_average },
        { R.drawable.isolines_72, R.string.title_isolines },
        { R.drawable.factors_72, R.string.title_factors }
    };

    /**
     * Table for tab 4: one row per CoGo group, opening sub-menus 13 to 18 in row order.
     */
    public Integer[][] Ids_Cogos = {
        { R.drawable.group_basic_green_small, R.string.title_basic },
        { R.drawable.group_offsets_green_small, R.string.title_offsets },
        { R.drawable.group_intersections_green_small, R.string.title_intersections },
        { R.drawable.group_stakes_green_small, R.string.title_stakes },
        { R.drawable.group_areas_green_small, R.string.title_areas },
        { R.drawable.group_transform_green_small, R.string.title_transform }
    };

    /**
     * Builds the screen in a fixed order: navigation first, then background and column count, then
     * the adapter and click handler, and finally the one-time storage check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class takes the layout id. When MainActivity._isExit is set, the rest of setup
        // is skipped and onResume then finishes the activity.
        super.onCreate(savedInstanceState, R.layout.activity_home_peter);

        if (MainActivity._isExit)
            return;

        // No Up arrow on the top level; hideMenu turns it on when a sub-menu opens.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }


        // Runs before the adapter exists. Selecting the bottom navigation page inside it can call
        // updateGridView, whose null check on _imageadapter covers that case.
        setTabs3();


        GridView gridview = (GridView)findViewById(R.id.gridview);


        // Picks one of four backgrounds from orientation and theme. For example, landscape with
        // the black theme uses dark_background_landscape.
        Drawable backgroundDrawable = getDrawable(isScreenLandscape() ?

                (isBlackTheme() ? R.drawable.dark_background_landscape :
                        R.drawable.light_background_landscape) :

                (isBlackTheme() ? R.drawable.dark_background_portrait :
                        R.drawable.light_background_portrait));
        gridview.setBackground(backgroundDrawable);


        // Two columns on tablets or in landscape, one column on a phone held upright.
        int numColumns = ScreenSizeUtils.isTablet(this) || ScreenSizeUtils.isScreenLandscape(this) ? 2 : 1;
        gridview.setNumColumns(numColumns);


        // The adapter keeps the current theme so onResume can detect a later change.
        _imageadapter = new ImageAdapter(this, ThemeUtils.getTheme());
        gridview.setAdapter(_imageadapter);

        // Clicks are routed by title id rather than position, so hidden rows and table order do
        // not change which action runs.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Uses the same position-to-row mapping as the adapter, so the clicked cell and
                // the action agree.
                Integer[] ids = getIdsForPosition(position);
                if (ids == null || ids.length < 2)
                    return;

                // Titles with no branch below, such as the dealer map or Quick grid, are ignored
                // on click.
                int titleId = ids[1];
                if (titleId == R.string.home_title_jobs) {
                    runJobs();
                }
                else if (titleId == R.string.home_title_points) {
                    runPoints();
                }
                else if (titleId == R.string.home_title_catalog) {
                    runCatalog();
                }
                else if (titleId == R.string.home_title_process) {
                    runProcess();
                }
                else if (titleId == R.string.home_title_geoids) {
                    runGeoids();
                }
                else if (titleId == R.string.home_title_justinlink_server) {
                    runJustinLinkServerSettings();
                }
                else if (titleId == R.string.home_title_codes) {
                    runCodes();
                }
                else if (titleId == R.string.home_title_import_export) {
                    // Sub-menu rows swap the table in place instead of starting an activity: 10
                    // Import/Export, 11 Utilities, 12 Peripheral, and 13 to 18 for the CoGo
                    // groups.
                    runSubMenu(10);
                }
                else if (titleId == R.string.home_title_usermanual) {
                    runUserManual();
                }
                else if (titleId == R.string.home_title_exit) {
                    runExit();
                }

                else if (titleId == R.string.home_title_rtkbase) {
                    runRTKBase();
                }
                else if (titleId == R.string.home_title_rtkrover) {
                    runRTKRover();
                }
                else if (titleId == R.string.home_title_jppprover) {
                    runJPPPRover();
                }
                else if (titleId == R.string.home_title_satellites) {
                    runSatellites();
                }
                else if (titleId == R.string.home_title_cs) {
                    runCSes();
                }
                else if (titleId == R.string.home_title_localize) {
                    runLocalize();
                }
                else if (titleId == R.string.home_title_corrections) {
                    runCorrections();
                }
                else if (titleId == R.string.home_title_settings) {
                    runSettings();
                }
                else if (titleId == R.string.home_title_about_program) {
                    runInfoReceiver();
                }

                else if (titleId == R.string.home_title_utilities) {
                    runSubMenu(11);
                }
                else if (titleId == R.string.home_title_peripheral) {
                    runSubMenu(12);
                }


                else if (titleId == R.string.home_title_stakeout) {
                    runRTKStakeout();
                }
                else if (titleId == R.string.home_title_survey_pp) {
                    runSurveyPP();
                }
                else if (titleId == R.string.home_title_survey_rtk) {
                    runRTKSurvey();
                }
                else if (titleId == R.string.home_title_cogo) {
                    runCoGo();
                }

                else if (titleId == R.string.home_title_import) {
                    runImport();
                }
                else if (titleId == R.string.home_title_export) {
                    runExport();
                }
                else if (titleId == R.string.home_title_exchange) {
                    runExchange();
                }
                else if (titleId == R.string.home_title_stakeout_report) {
                    runStakeoutReport();
                }

                else if (titleId == R.string.home_title_filemanager) {
                    runReceiverFileManager();
                }
                else if (titleId == R.string.home_title_reconnectwifi) {
                    runReconnectToWifi();
                }

                else if (titleId == R.string.home_title_calibrate) {
                    runCalibrate();
                }
                else if (titleId == R.string.home_title_terminal) {
                    runTerminal();
                }

                else if (titleId == R.string.home_title_power) {
                    runPower();
                }
                else if (titleId == R.string.home_title_resets) {
                    runResets();
                }
                else if (titleId == R.string.home_title_nmea) {
                    runNMEAOutput();
                }

                else if (titleId == R.string.home_title_radio) {
                    runRadioScreen();
                }
                else if (titleId == R.string.home_title_rangefinder) {
                    runLaserRangeFinder();
                }
                else if (titleId == R.string.home_title_ts_exchange) {
                    runTSExchange();
                }

                else if (titleId == R.string.home_title_jtip) {
                    runJTip();
                }


                else if (titleId == R.string.title_basic) {
                    runSubMenu(13);
                }
                else if (titleId == R.string.title_offsets) {
                    runSubMenu(14);
                }
                else if (titleId == R.string.title_intersections) {
                    runSubMenu(15);
                }
                else if (titleId == R.string.title_stakes) {
                    runSubMenu(16);
                }
                else if (titleId == R.string.title_areas) {
                    runSubMenu(17);
                }
                else if (titleId == R.string.title_transform) {
                    runSubMenu(18);
                }

                else if (titleId == R.string.title_direct) {
                    // Each CoGo tool opens its own activity, which receives the localized title of
                    // the tapped row.
                    runCogoSubItem(CoGoDirectActivity.class, titleId);
                }
                else if (titleId == R.string.title_inverse) {
                    runCogoSubItem(CoGoInverseActivity.class, titleId);
                }
                else if (titleId == R.string.title_traverse) {
                    runCogoSubItem(CoGoTraverseActivity.class, titleId);
                }

                else if (titleId == R.string.title_offset) {
                    runCogoSubItem(CoGoOffsetActivity.class, titleId);
                }
                else if (titleId == R.string.title_along_line) {
                    runCogoSubItem(CoGoAlongLineActivity.class, titleId);
                }

                else if (titleId == R.string.title_intersection_d_d) {
                    runCogoSubItem(CoGoIntersectionDDActivity.class, titleId);
                }
                else if (titleId == R.string.title_intersection_lines) {
                    runCogoSubItem(CoGoIntersectionLineActivity.class, titleId);
                }
                else if (titleId == R.string.title_diagonals) {
                    runCogoSubItem(CoGoDiagonalsActivity.class, titleId);
                }
                else if (titleId == R.string.title_resection) {
                    runCogoSubItem(CoGoResectionActivity.class, titleId);
                }
                else if (titleId == R.string.title_inverse_offset) {
                    runCogoSubItem(CoGoInverseOffsetActivity.class, titleId);
                }

                else if (titleId == R.string.title_divide_line) {
                    runCogoSubItem(CoGoDivideLineActivity.class, titleId);
                }
                else if (titleId == R.string.title_line_offsets) {
                    runCogoSubItem(CoGoLineOffsetActivity.class, titleId);
                }
                else if (titleId == R.string.title_stakeout_curve) {
                    runCogoSubItem(CoGoStakeoutCurveActivity.class, titleId);
                }
                else if (titleId == R.string.title_points3_arc) {
                    runCogoSubItem(CoGoPoints3ArcActivity.class, titleId);
                }

                else if (titleId == R.string.title_area_perimeter) {
                    runCogoSubItem(CoGoAreaPerimeterActivity.class, titleId);
                }
                else if (titleId == R.string.title_volume) {
                    runCogoSubItem(CoGoVolumeActivity.class, titleId);
                }
                else if (titleId == R.string.title_hinge) {
                    runCogoSubItem(CoGoHingeActivity.class, titleId);
                }
                else if (titleId == R.string.title_parallel) {
                    runCogoSubItem(CoGoParallelActivity.class, titleId);
                }
                else if (titleId == R.string.title_triangle) {
                    runCogoSubItem(CoGoTriangleActivity.class, titleId);
                }

                else if (titleId == R.string.title_shift) {
                    runCogoSubItem(CoGoShiftActivity.class, titleId);
                }
                else if (titleId == R.string.title_move) {
                    runCogoSubItem(CoGoMoveActivity.class, titleId);
                }
                else if (titleId == R.string.title_rotate) {
                    runCogoSubItem(CoGoRotateActivity.class, titleId);
                }
                else if (titleId == R.string.title_align) {
                    runCogoSubItem(CoGoAlignActivity.class, titleId);
                }
                else if (titleId == R.string.title_average) {
                    runCogoSubItem(CoGoAverageActivity.class, titleId);
                }
                else if (titleId == R.string.title_isolines) {
                    runCogoSubItem(CoGoIsolinesActivity.class, titleId);
                }
                else if (titleId == R.string.title_factors) {
                    runCogoSubItem(CoGoFactorsActivity.class, titleId);
                }

            }
        });

        // Runs after the grid is set up; it touches only preferences and the file system.
        manageIsManInSharedStorage();
    }

    /**
     * Records once, under the preference key isManInSharedStorage, whether a settings folder
     * exists inside a fixed folder under external storage. The value is written only when the key
     * is absent, so later launches keep the first result even if the folders appear or vanish.
     */
    public void manageIsManInSharedStorage() {
        Context context = this;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "isManInSharedStorage";

        if (!sharedPref.contains(key)) {
            final File storage_folder = FileFunctions.getExternalStorageFolder();
            boolean isManInSharedStorage = false;
            final File folder = new File(storage_folder, "javad");
            if (folder.exists()) {
                final File folder_settings = new File(folder, "settings");
                if (folder_settings.exists()) {
                    isManInSharedStorage = true;
                }
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a repeat call sees the key and skips the check.
            sharedPref.edit().putBoolean(key, isManInSharedStorage).apply();
        }
    }

    @Override
    public void onPause() {
        // The first visible position is saved before closeActivity and the base pause, so onResume
        // can scroll back.
        GridView gridView = (GridView)findViewById(R.id.gridview);
        _positionGridView = gridView.getFirstVisiblePosition();
        closeActivity();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An exit started elsewhere closes this screen as soon as it comes back to the front.
        if (MainActivity._isExit) {
            finish();
            return;
        }

        // Re-attaches the shared status bar updater to this activity on every resume, with text
        // colored for the theme.
        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(this, null);
        _status_bar_updater.setStatusBarTextColor(isBlackTheme() ? Color.WHITE : Color.BLACK);

        updateVersionText();
        updateVersionButtonText();

        // If the theme changed while this screen was in the background, ThemeUtils.changeToTheme
        // takes over. The theme stored in the adapter is the reference.
        if (_imageadapter != null && _imageadapter.isDifferentTheme(ThemeUtils.getTheme())) {
            ThemeUtils.changeToTheme(this, ThemeUtils.getTheme());
        }

        // Zero is not restored because the grid already starts at the top.
        if (_positionGridView > 0) {
            GridView gridView = (GridView)findViewById(R.id.gridview);
            gridView.setSelection(_positionGridView);
        }

        // Return to the previously selected tab
        TabLayout tabLayout = findViewById(R.id.topTabLayout);
        if (tabLayout != null) {
            // Tabs are zero-based while _selectedTabIndex is one-based. getTabAt returns null for
            // an index outside the tab list, such as -1 in flat mode or 9 for sub-menu 10 when
            // there are fewer tabs, and then nothing is selected. Selecting a different tab runs
            // onTabSelected, which rewrites _selectedTabIndex and refreshes the grid.
            TabLayout.Tab tab = tabLayout.getTabAt(_selectedTabIndex - 1);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * After the base setup, adds the status bar layout as an extra child of the toolbar, then
     * installs that toolbar as the support action bar.
     */
    @Override
    public void setupActionBar() {
        super.setupActionBar();

        Toolbar toolbar = findViewById(com.eldenia.utils.R.id.toolbar);

        LayoutInflater inflater = LayoutInflater.from(JavadActivity.getActiveContext());
        View extraView = inflater.inflate(R.layout.status_bar, toolbar, false);

        toolbar.addView(extraView);

        setSupportActionBar(toolbar);
    }

    // Define how you want to react on Connect/Disconnect button clicked
    // Update your GridView
    @Override
    public void disconnectOnMainThread() {
        // invalidateViews reruns getView for each visible cell, so enabled states and the
        // connect/disconnect label are recomputed.
        GridView gridview = (GridView)findViewById(R.id.gridview);
        gridview.invalidateViews();

        updateVersionText();

        updateVersionButtonText();

        // Makes onPrepareOptionsMenu run again so the menu reflects the new connection state.
        invalidateOptionsMenu();
    }

    @Override
    public void postDisconnectionOnMainThread() {

        super.postDisconnectionOnMainThread();

        // The version button text is refreshed after the base teardown has run.
        updateVersionButtonText();
    }

    @Override
    public void postConnectionOnMainThread() {
        super.postConnectionOnMainThread();

        // The grid and menu are refreshed only when the connection flag changed since the last
        // call, or on every call under isJMTR. _isPrevConnected is updated first, so a repeated
        // callback with an unchanged state does nothing.
        if (_isPrevConnected != _isConnected || isJMTR()) {
            _isPrevConnected = _isConnected;
            updateGridView();

            invalidateOptionsMenu();
        }

        // The version text is refreshed on every connection callback, whether or not the grid was
        // redrawn.
        updateVersionButtonText();
    }

    // Tell adapter to invalidate views
    @Override
    public void updateGridView() {
        // Recomputes the skip positions for the current table before redrawing, because getCount,
        // isEnabled and getIdsForPosition all depend on them.
        GridView _gridview = (GridView)findViewById(R.id.gridview);

        if (_imageadapter != null)
            _imageadapter.setSkipIds();

        _gridview.invalidateViews();    // Redraw your grid
    }


    // Shows receiver and job version info without their translated prefixes
    public void updateVersionButtonText() {
        final View version = findViewById(R.id.text_version);
        final TextView receiver_version = (TextView)findViewById(R.id.text_version_receiver);
        final TextView job_version = (TextView)findViewById(R.id.text_version_job);

        // _versionText slots 1, 2 and 3 hold the receiver text, the job text and a trailing part;
        // an absent or empty array gives empty strings. Example: if __ returns Rec: unchanged, a
        // receiver slot reading Rec:X becomes X.
        String receiver = _versionText != null && _versionText.length > 0 ? _versionText[1] : "";
        receiver = receiver.replace(__("Rec:"), "");

        String job = _versionText != null && _versionText.length > 0 ? _versionText[2] : "";
        job = job.replace(__("Job:"), "");

        // The combined text is the receiver part, a tab character and the job part, with slot 3
        // appended directly.
        String version_text_ = receiver + "\t" + job;
        String version_text = version_text_ +
                (_versionText != null && _versionText.length > 0 ? _versionText[3] : "");

        // Button is a TextView subclass, so buttons match the first branch. Both branches set the
        // same text, and a view of any other type is left unchanged.
        if (version != null && version instanceof Button) {
            Button button = (Button) version;
            button.setText(version_text);
        }
        else if (version != null && version instanceof TextView){
            TextView button = (TextView) version;
            button.setText(version_text);
        }

        // Separate receiver and job labels, when the layout has them, get the stripped parts
        // without the tab or slot 3.
        if (receiver_version != null) {
            receiver_version.setText(receiver);
        }

        if (job_version != null) {
            job_version.setText(job);
        }
    }

    // Shows the top tab bar and hides the Up button
    public void showMenu() {
        final TabLayout tab_layout = findViewById(R.id.topTabLayout);
        if (tab_layout != null) {
            tab_layout.setVisibility(View.VISIBLE);
        }

        ActionBar actionBar = getSupportActionBar();
        // The action bar is assumed to exist here; the Up arrow is turned off again for top-level
        // tables.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }
    // Hides the top tab bar and shows the Up button
    public void hideMenu() {
        final TabLayout tab_layout = findViewById(R.id.topTabLayout);
        if (tab_layout != null) {
            tab_layout.setVisibility(View.GONE);
        }

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is shown while a sub-menu table is displayed.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Maps _selectedTabIndex to a table. Zero, negative values and any unlisted index fall back to
     * Ids_Project_GNSS, so the flat menu shows the same table as tab 1.
     */
    public Integer[][] getIds() {
        if (_selectedTabIndex < 1)
            return Ids_Project_GNSS;

        switch (_selectedTabIndex) {
            case 1:
            default:
                return Ids_Project_GNSS;
            case 2:
                return Ids_Setup_GNSS;
            case 3:
                return Ids_Survey_GNSS;
            case 4:
                return Ids_Cogos;

            case 10:
                return Ids_ExportImport;
            case 11:
                return Ids_Utilities;
            case 12:
                return Ids_Peripheral;
            case 13:
                return Ids_Cogos_Basic;
            case 14:
                return Ids_Cogos_Offset;
            case 15:
                return Ids_Cogos_Intersections;
            case 16:
                return Ids_Cogos_Stakes;
            case 17:
                return Ids_Cogos_Areas;
            case 18:
                return Ids_Cogos_Transform;
        }

    }

    /**
     * Turns a visible grid position into a row of the current table by stepping past each hidden
     * row at or before it. The checks run in a fixed order, each comparing the already-shifted
     * position with a full-table index. Example: on Ids_Peripheral with _SKIP_TS_POSITION 2,
     * positions 0 and 1 map to rows 0 and 1, position 2 to row 3 and position 3 to row 4.
     * Positions must be below getCount, since the array access is not range-checked.
     */
    public Integer[] getIdsForPosition(int position) {
        Integer[][] ids = getIds();

        if (_SKIP_QUICK_GRID >= 0 && position >= _SKIP_QUICK_GRID) {
            position++;
        }

        // Skip the Exchange item if it is hidden
        if (_SKIP_EXCHANGE_POSITION >= 0 && position >= _SKIP_EXCHANGE_POSITION) {
            position++;
        }

        if (_SKIP_TS_POSITION >= 0 && position >= _SKIP_TS_POSITION) {
            position++;
        }

        if (_SKIP_DEALER_POSITION >= 0 && position >= _SKIP_DEALER_POSITION) {
            position++;
        }

        return ids[position];
    }



    /**
     * Opens a sub-menu in place: hides the tabs, switches the table, then recomputes the skip
     * positions and redraws. The index must be set before updateGridView, which reads the new
     * table.
     */
    public void runSubMenu(int selectedTabIndex) {
        hideMenu();

        _selectedTabIndex = selectedTabIndex;
        updateGridView();
    }

    /**
     * Starts a CoGo activity and passes it the localized title string under the extra key Title.
     */
    public void runCogoSubItem(Class activity_class, int title_id) {
        Intent intent = new Intent(this, activity_class);
        intent.putExtra("Title", getString(title_id));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu inflation is delegated to the base class with this screen's menu resource.
        return super.onCreateOptionsMenu(menu, R.menu.home_peter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isGoodMenu = super.onPrepareOptionsMenu(menu);

        // Connect and disconnect entries, when the menu has them, are pinned to the action bar
        // instead of the overflow.
        MenuItem menuconnect = menu.findItem(R.id.buttonConnect);
        MenuItem menudisconnect = menu.findItem(R.id.buttonDisconnect);

        if (menuconnect != null)
            menuconnect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (menudisconnect != null)
            menudisconnect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return isGoodMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All item handling is left to the base class.
        boolean isProcessed = super.onOptionsItemSelected(item);

        return isProcessed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back moves from a sub-menu to the table it was opened from: 10 to tab 1, 11 and 12 to tab 2,
     * and 13 to 18 to tab 4. On a top-level table the method returns at once without calling
     * super, so Back has no effect there.
     */
    @Override
    public void onBackPressed() {
        int previousTabIndex = 1;
        switch (_selectedTabIndex) {
            case 10:
                previousTabIndex = 1;
                break;
            case 11:
            case 12:
                previousTabIndex = 2;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                previousTabIndex = 4;
                break;
            default:
                return;
        }

        // Example: from sub-menu 15 this sets 4, shows the tab bar again and redraws the CoGo
        // groups. The TabLayout selection itself is not touched here.
        _selectedTabIndex = previousTabIndex;
        showMenu();
        updateGridView();
    }

    // Picks the dark or white variant of a menu icon
    public int selectBlackOrWhiteIcon(int icon_png) {
        // Dark variants are used on the black theme and on branches without the white/black menu.
        // getView calls this only on branches with that menu, so there the choice follows
        // isBlackTheme alone.
        boolean forBlack = isBlackTheme() || !JMTBranches.hasWhiteBlackMenu();

        final int new_icon_png;

        // Each known base icon maps to its _dark or _white resource. An unlisted icon comes back
        // unchanged, for example group_basic_green_small or direct_72.
        if (icon_png == R.drawable.ic_jobs_main)
            new_icon_png = forBlack ? R.drawable.ic_jobs_main_dark : R.drawable.ic_jobs_main_white;
        else if (icon_png == R.drawable.ic_jobs2_main)
            new_icon_png = forBlack ? R.drawable.ic_jobs2_main_dark : R.drawable.ic_jobs2_main_white;
        else if (icon_png == R.drawable.ic_jobs3_main)
            new_icon_png = forBlack ? R.drawable.ic_jobs3_main_dark : R.drawable.ic_jobs3_main_white;
        else if (icon_png == R.drawable.ic_surveypoints_main)
            new_icon_png = forBlack ? R.drawable.ic_surveypoints_main_dark : R.drawable.ic_surveypoints_main_white;
        else if (icon_png == R.drawable.ic_catalog_main)
            new_icon_png = forBlack ? R.drawable.ic_catalog_main_dark : R.drawable.ic_catalog_main_white;
        else if (icon_png == R.drawable.ic_codes_main)
            new_icon_png = forBlack ? R.drawable.ic_codes_main_dark : R.drawable.ic_codes_main_white;
        else if (icon_png == R.drawable.ic_rtkrover_main)
            new_icon_png = forBlack ? R.drawable.ic_rtkrover_main_dark : R.drawable.ic_rtkrover_main_white;
        else if (icon_png == R.drawable.ic_rtkrover2_main)
            new_icon_png = forBlack ? R.drawable.ic_rtkrover2_main_dark : R.drawable.ic_rtkrover2_main_white;
        else if (icon_png == R.drawable.ic_rtkrover3_main)
            new_icon_png = forBlack ? R.drawable.ic_rtkrover3_main_dark : R.drawable.ic_rtkrover3_main_white;
        else if (icon_png == R.drawable.ic_rtkbase_main)
            new_icon_png = forBlack ? R.drawable.ic_rtkbase_main_dark : R.drawable.ic_rtkbase_main_white;
        else if (icon_png == R.drawable.ic_rtkbase2_main)
            new_icon_png = forBlack ? R.drawable.ic_rtkbase2_main_dark : R.drawable.ic_rtkbase2_main_white;
        else if (icon_png == R.drawable.ic_rtksurvey_main)
            new_icon_png = forBlack ? R.drawable.ic_rtksurvey_main_dark : R.drawable.ic_rtksurvey_main_white;
        else if (icon_png == R.drawable.ic_postproc_main)
            new_icon_png = forBlack ? R.drawable.ic_postproc_main_dark : R.drawable.ic_postproc_main_white;
        else if (icon_png == R.drawable.ic_store_point_main)
            new_icon_png = forBlack ? R.drawable.ic_store_point_main_dark : R.drawable.ic_store_point_main_white;
        else if (icon_png == R.drawable.ic_store_by_interval_main)
            new_icon_png = forBlack ? R.drawable.ic_store_by_interval_main_dark : R.drawable.ic_store_by_interval_main_white;
        else if (icon_png == R.drawable.ic_stake_main)
            new_icon_png = forBlack ? R.drawable.ic_stake_main_dark : R.drawable.ic_stake_main_white;
        else if (icon_png == R.drawable.ic_stake2_main)
            new_icon_png = forBlack ? R.drawable.ic_stake2_main_dark : R.drawable.ic_stake2_main_white;
        else if (icon_png == R.drawable.ic_stake_line_main)
            new_icon_png = forBlack ? R.drawable.ic_stake_line_main_dark : R.drawable.ic_stake_line_main_white;
        else if (icon_png == R.drawable.ic_stake_offset_main)
            new_icon_png = forBlack ? R.drawable.ic_stake_offset_main_dark : R.drawable.ic_stake_offset_main_white;
        else if (icon_png == R.drawable.ic_stake_elevation_main)
            new_icon_png = forBlack ? R.drawable.ic_stake_elevation_main_dark : R.drawable.ic_stake_elevation_main_white;
        else if (icon_png == R.drawable.ic_coordinates_main)
            new_icon_png = forBlack ? R.drawable.ic_coordinates_main_dark : R.drawable.ic_coordinates_main_white;
        else if (icon_png == R.drawable.ic_coordinates2_main)
            new_icon_png = forBlack ? R.drawable.ic_coordinates2_main_dark : R.drawable.ic_coordinates2_main_white;

        else if (icon_png == R.drawable.ic_geoids_main)
            new_icon_png = forBlack ? R.drawable.ic_geoids_main_dark : R.drawable.ic_geoids_main_white;

        else if (icon_png == R.drawable.ic_localize_main)
            new_icon_png = forBlack ? R.drawable.ic_localize_main_dark : R.drawable.ic_localize_main_white;

        else if (icon_png == R.drawable.ic_q_grid_main)
            new_icon_png = forBlack ? R.drawable.ic_q_grid_main_dark : R.drawable.ic_q_grid_main_white;

        else if (icon_png == R.drawable.ic_cogo_main)
            new_icon_png = forBlack ? R.drawable.ic_cogo_main_dark : R.drawable.ic_cogo_main_white;
        else if (icon_png == R.drawable.ic_cogo_inverse)
            new_icon_png = forBlack ? R.drawable.ic_cogo_inverse_dark : R.drawable.ic_cogo_inverse_white;
        else if (icon_png == R.drawable.ic_cogo_intersections)
            new_icon_png = forBlack ? R.drawable.ic_cogo_intersections_dark : R.drawable.ic_cogo_intersections_white;
        else if (icon_png == R.drawable.ic_cogo_transformation)
            new_icon_png = forBlack ? R.drawable.ic_cogo_transformation_dark : R.drawable.ic_cogo_transformation_white;
        else if (icon_png == R.drawable.ic_cogo_average)
            new_icon_png = forBlack ? R.drawable.ic_cogo_average_dark : R.drawable.ic_cogo_average_white;
        else if (icon_png == R.drawable.ic_cogo_area)
            new_icon_png = forBlack ? R.drawable.ic_cogo_area_dark : R.drawable.ic_cogo_area_white;

        else if (icon_png == R.drawable.ic_settings_main)
            new_icon_png = forBlack ? R.drawable.ic_settings_main_dark : R.drawable.ic_settings_main_white;
        else if (icon_png == R.drawable.ic_settings2_main)
            new_icon_png = forBlack ? R.drawable.ic_settings2_main_dark : R.drawable.ic_settings2_main_white;

        else if (icon_png == R.drawable.ic_export_main)
            new_icon_png = forBlack ? R.drawable.ic_export_main_dark : R.drawable.ic_export_main_white;
        else if (icon_png == R.drawable.ic_import_main)
            new_icon_png = forBlack ? R.drawable.ic_import_main_dark : R.drawable.ic_import_main_white;
        else if (icon_png == R.drawable.ic_exchange_main)
            new_icon_png = forBlack ? R.drawable.ic_exchange_main_dark : R.drawable.ic_exchange_main_white;
        else if (icon_png == R.drawable.cut_sheet)
            new_icon_png = forBlack ? R.drawable.cut_sheet_dark : R.drawable.cut_sheet_white;

        else if (icon_png == R.drawable.ic_postproc2_main)
            new_icon_png = forBlack ? R.drawable.ic_postproc2_main_dark : R.drawable.ic_postproc2_main_white;

        else if (icon_png == R.drawable.ic_filemanager_main)
            new_icon_png = forBlack ? R.drawable.ic_filemanager_main_dark : R.drawable.ic_filemanager_main_white;
        else if (icon_png == R.drawable.ic_process_main)
            new_icon_png = forBlack ? R.drawable.ic_process_main_dark : R.drawable.ic_process_main_white;
        else if (icon_png == R.drawable.ic_services_main)
            new_icon_png = forBlack ? R.drawable.ic_services_main_dark : R.drawable.ic_services_main_white;

        else if (icon_png == R.drawable.ic_satellites_main)
            new_icon_png = forBlack ? R.drawable.ic_satellites_main_dark : R.drawable.ic_satellites_main_white;
        else if (icon_png == R.drawable.ic_corrections_main)
            new_icon_png = forBlack ? R.drawable.ic_corrections_main_dark : R.drawable.ic_corrections_main_white;

        else if (icon_png == R.drawable.ic_battery_main)
            new_icon_png = forBlack ? R.drawable.ic_battery_main_dark : R.drawable.ic_battery_main_white;

        else if (icon_png == R.drawable.ic_calibrate_main)
            new_icon_png = forBlack ? R.drawable.ic_calibrate_main_dark : R.drawable.ic_calibrate_main_white;

        else if (icon_png == R.drawable.ic_laser_main)
            new_icon_png = forBlack ? R.drawable.ic_laser_main_dark : R.drawable.ic_laser_main_white;

        else if (icon_png == R.drawable.ic_jmate_main)
            new_icon_png = forBlack ? R.drawable.ic_jmate_main_dark : R.drawable.ic_jmate_main_white;
        else if (icon_png == R.drawable.ic_total_station_main)
            new_icon_png = forBlack ? R.drawable.ic_total_station_main_dark : R.drawable.ic_total_station_main_white;
        else if (icon_png == R.drawable.ic_total_station2_main)
            new_icon_png = forBlack ? R.drawable.ic_total_station2_main_dark : R.drawable.ic_total_station2_main_white;
        else if (icon_png == R.drawable.ic_smarttip_main)
            new_icon_png = forBlack ? R.drawable.ic_smarttip_main_dark : R.drawable.ic_smarttip_main_white;
        else if (icon_png == R.drawable.ic_services_main)
            new_icon_png = forBlack ? R.drawable.ic_services_main_dark : R.drawable.ic_services_main_white;

        else if (icon_png == R.drawable.ic_radio_main)
            new_icon_png = forBlack ? R.drawable.ic_radio_main_dark : R.drawable.ic_radio_main_white;

        else if (icon_png == R.drawable.ic_terminal_main)
            new_icon_png = forBlack ? R.drawable.ic_terminal_main_dark : R.drawable.ic_terminal_main_white;

        else if (icon_png == R.drawable.ic_reset_main)
            new_icon_png = forBlack ? R.drawable.ic_reset_main_dark : R.drawable.ic_reset_main_white;
        else if (icon_png == R.drawable.ic_nmea_main)
            new_icon_png = forBlack ? R.drawable.ic_nmea_main_dark : R.drawable.ic_nmea_main_white;

        else if (icon_png == R.drawable.ic_quattro_main)
            new_icon_png = forBlack ? R.drawable.ic_quattro_main_dark : R.drawable.ic_quattro_main_white;
        else if (icon_png == R.drawable.ic_spectrum_main)
            new_icon_png = forBlack ? R.drawable.ic_spectrum_main_dark : R.drawable.ic_spectrum_main_white;

        else if (icon_png == R.drawable.ic_wizard_main)
            new_icon_png = forBlack ? R.drawable.ic_wizard_main_dark : R.drawable.ic_wizard_main_white;

        else if (icon_png == R.drawable.ic_usermanual_main)
            new_icon_png = forBlack ? R.drawable.ic_usermanual_main_dark : R.drawable.ic_usermanual_main_white;

        else if (icon_png == R.drawable.ic_reconnectwifi_main)
            new_icon_png = forBlack ? R.drawable.ic_reconnectwifi_main_dark : R.drawable.ic_reconnectwifi_main_white;
        else if (icon_png == R.drawable.ic_dealer_map_main)
            new_icon_png = forBlack ? R.drawable.ic_dealer_map_main_dark : R.drawable.ic_dealer_map_main_white;
        else if (icon_png == R.drawable.ic_dealer_map2_main)
            new_icon_png = forBlack ? R.drawable.ic_dealer_map2_main_dark : R.drawable.ic_dealer_map2_main_white;
        else if (icon_png == R.drawable.ic_exit_main)
            new_icon_png = forBlack ? R.drawable.ic_exit_main_dark : R.drawable.ic_exit_main_white;

        else if (icon_png == R.drawable.ic_ts_start_station_quick_main)
            new_icon_png = forBlack ? R.drawable.ic_ts_start_station_quick_main_dark : R.drawable.ic_ts_start_station_quick_main_white;
        else if (icon_png == R.drawable.ts_start_station_resection2)
            new_icon_png = forBlack ? R.drawable.ts_start_station_resection2_dark : R.drawable.ts_start_station_resection2_white;
        else if (icon_png == R.drawable.ic_tssurvey_main)
            new_icon_png = forBlack ? R.drawable.ic_tssurvey_main_dark : R.drawable.ic_tssurvey_main_white;

        else if (icon_png == R.drawable.ic_connect_main)
            new_icon_png = forBlack ? R.drawable.ic_connect_main_dark : R.drawable.ic_connect_main_white;
        else if (icon_png == R.drawable.ic_disconnect_main)
            new_icon_png = forBlack ? R.drawable.ic_disconnect_main_dark : R.drawable.ic_disconnect_main_white;

        else if (icon_png == R.drawable.ic_calculator_main)
            new_icon_png = forBlack ? R.drawable.ic_calculator_main_dark : R.drawable.ic_calculator_main_white;
        else if (icon_png == R.drawable.ic_firmware_update_main)
            new_icon_png = forBlack ? R.drawable.ic_firmware_update_main_dark : R.drawable.ic_firmware_update_main_white;
        else if (icon_png == R.drawable.ic_oaf_update_main)
            new_icon_png = forBlack ? R.drawable.ic_oaf_update_main_dark : R.drawable.ic_oaf_update_main_white;
        else if (icon_png == R.drawable.ic_reset_receiver_main)
            new_icon_png = forBlack ? R.drawable.ic_reset_receiver_main_dark : R.drawable.ic_reset_receiver_main_white;
        else if (icon_png == R.drawable.ic_reset_rtk_main)
            new_icon_png = forBlack ? R.drawable.ic_reset_rtk_main_dark : R.drawable.ic_reset_rtk_main_white;
        else if (icon_png == R.drawable.ic_reset_settings_main)
            new_icon_png = forBlack ? R.drawable.ic_reset_settings_main_dark : R.drawable.ic_reset_settings_main_white;
        else
            new_icon_png = icon_png;

        return new_icon_png;
    }


    /**
     * Sets up navigation for the current branch. With a grouped menu it keeps the tab index,
     * raising it to 1 if needed; without one it sets index 0 for the flat menu. A bottom
     * navigation bar, when present, is hidden in flat mode and the method returns before the top
     * tab listener is attached. Otherwise the bottom bar and the top TabLayout both get listeners
     * that switch the table.
     */
    public void setTabs3() {
        if (JMTBranches.hasGroupedMenu()) {
            if (_selectedTabIndex < 1) {
                _selectedTabIndex = 1;
            }
        }
        else {
            _selectedTabIndex = 0;
        }

        // Without a bottom bar in the layout, only the top TabLayout is set up.
        final BottomNavigationView bottomNavView = findViewById(R.id.bottomNavView);
        if (bottomNavView != null) {
            if (_selectedTabIndex == 0) {
                bottomNavView.setVisibility(View.GONE);
                return;
            }

            // Each bottom page sets the matching tab index from 1 to 4. An unknown item leaves 0,
            // which getIds treats like tab 1. Returning true marks the item as selected.
            bottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    _selectedTabIndex = 0;

                    if (item.getItemId() == R.id.page_1) {
                        _selectedTabIndex = 1;
                    }
                    else if (item.getItemId() == R.id.page_2) {
                        _selectedTabIndex = 2;
                    }
                    else if (item.getItemId() == R.id.page_3) {
                        _selectedTabIndex = 3;
                    }
                    else if (item.getItemId() == R.id.page_4) {
                        _selectedTabIndex = 4;
                    }

                    updateGridView();

                    return true;
                }
            });

            // Selects the page for the current index, which can fire the listener above and redraw
            // the grid. Sub-menu indices 10 to 18 select no page.
            switch( _selectedTabIndex ) {
                case 1:
                    bottomNavView.setSelectedItemId(R.id.page_1);
                    break;
                case 2:
                    bottomNavView.setSelectedItemId(R.id.page_2);
                    break;
                case 3:
                    bottomNavView.setSelectedItemId(R.id.page_3);
                    break;
                case 4:
                    bottomNavView.setSelectedItemId(R.id.page_4);
                    break;
            }
        }

        TabLayout tabLayout = findViewById(R.id.topTabLayout);
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Stored one-based, matching _selectedTabIndex.
                    _previousTabIndex = tab.getPosition() + 1;
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // The fifth tab starts an action instead of showing a table. With a license it
                    // sets the table index to 1 and starts the RTK survey. Without one it selects
                    // the tab that was left, taken from _previousTabIndex; that selection runs
                    // this listener again. Example: moving from tab 2 to tab 5 unlicensed records
                    // 2, then reselects tab 2, which sets index 2 and redraws.
                    if (tab.getPosition() + 1 == 5) {
                        if (BaseHomeActivity._isLicensed) {
                            _selectedTabIndex = 1;
                            runRTKSurvey();
                        }
                        else {
                            int previousIndex = _previousTabIndex;
                            TabLayout.Tab tab_default = tabLayout.getTabAt(previousIndex - 1);
                            if (tab_default != null) {
                                _selectedTabIndex = previousIndex;
                                tab_default.select();
                            }
                        }
                    }
                    else {
                        // Any other tab shows its own table; updateGridView recomputes the skip
                        // positions for it.
                        _selectedTabIndex = tab.getPosition() + 1;
                        updateGridView();
                    }

                }

                // Reselecting the current tab does nothing.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }
}
