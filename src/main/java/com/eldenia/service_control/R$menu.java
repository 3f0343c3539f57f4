/*
 * Gives each menu name a fixed int, so callers can pass the field instead of a bare number; the
 * class holds no state and no methods, and no call order matters because every member is a static
 * constant.
 */
package com.eldenia.service_control;

/**
 * Being abstract with only static members, the class is read through its name, as in R$menu.home,
 * and is never created as an object here.
 */
public abstract class R$menu {
    /**
     * Each field is a compile-time constant, so classes that read it copy the value in when they
     * are compiled; changing a number here reaches them only after they are compiled again.
     */
    public static final int aaazzz = 2131558400;
    /**
     * Values rise in the same order as the names but not always by one: aaazzz is 2131558400 and
     * this field is 2131558402, so no field here holds 2131558401.
     */
    public static final int activity_google_drive_main = 2131558402;
    public static final int antenna = 2131558403;
    public static final int attach_device = 2131558404;
    public static final int average_mode = 2131558405;
    public static final int average_ts_mode = 2131558406;
    public static final int background_services = 2131558407;
    public static final int base_position = 2131558408;
    /**
     * Going from base_position at 2131558408 to 2131558410 again skips a value, so code must not
     * find a neighbour's value by adding one.
     */
    public static final int calibrate = 2131558410;
    public static final int catalog = 2131558411;
    public static final int catalog_info = 2131558412;
    public static final int catalog_point = 2131558413;
    public static final int catalogs = 2131558414;
    public static final int catalogs2 = 2131558415;
    public static final int catalogs3 = 2131558416;
    public static final int code = 2131558417;
    public static final int code_values = 2131558418;
    public static final int codes = 2131558419;
    public static final int connect_disconnect = 2131558421;
    public static final int connection = 2131558422;
    public static final int connection_configuration = 2131558423;
    public static final int correction_source_actions = 2131558424;
    public static final int corrections = 2131558425;
    public static final int cs_info = 2131558426;
    public static final int cses = 2131558427;
    public static final int cslist = 2131558428;
    public static final int descriptions = 2131558429;
    public static final int design_points = 2131558430;
    public static final int devicelist = 2131558431;
    public static final int dpos_process2 = 2131558433;
    /**
     * Gaps can be wider: dpos_process2 is 2131558433 and file_list is 2131558439, and none of the
     * five values between them appears here.
     */
    public static final int file_list = 2131558439;
    public static final int file_manager = 2131558440;
    public static final int geoids = 2131558442;
    public static final int home = 2131558443;
    public static final int home_map_points = 2131558444;
    public static final int home_map_stakeout = 2131558445;
    public static final int home_map_stakeoutonmap = 2131558446;
    public static final int home_map_survey = 2131558447;
    public static final int home_map_surveyonmap = 2131558448;
    public static final int identical_points = 2131558450;
    public static final int jdevices = 2131558451;
    public static final int job_info = 2131558452;
    public static final int jobs = 2131558453;
    public static final int last_names = 2131558456;
    /**
     * Every value is distinct, so one int picks out exactly one field, and a switch over these
     * constants compiles because they are constant expressions with no duplicate labels.
     */
    public static final int main = 2131558457;
    public static final int main_communication = 2131558461;
    public static final int main_menu = 2131558462;
    public static final int map = 2131558463;
    public static final int map_calendar_menu = 2131558464;
    public static final int map_stakeout = 2131558465;
    public static final int map_survey = 2131558466;
    public static final int menu_api_explorer = 2131558467;
    public static final int menu_delta_fragment = 2131558469;
    public static final int menu_item_fragment = 2131558470;
    public static final int nearest_mode = 2131558471;
    public static final int oaf_update = 2131558472;
    public static final int offsets = 2131558473;
    public static final int offsets2 = 2131558474;
    public static final int offsets2_with_stakeout = 2131558475;
    /**
     * A name like offsets2_with_stakeout_dark is a separate field with its own value, not a flag
     * added to offsets2.
     */
    public static final int offsets2_with_stakeout_dark = 2131558476;
    public static final int opus_process = 2131558477;
    public static final int points = 2131558479;
    public static final int points_from_survey = 2131558480;
    public static final int polygon = 2131558481;
    public static final int power = 2131558482;
    public static final int process = 2131558483;
    public static final int processor_load = 2131558484;
    public static final int rtk_setup = 2131558485;
    public static final int rtkbases = 2131558486;
    public static final int satellites = 2131558487;
    public static final int satellites_peter = 2131558488;
    public static final int select_multiple_points = 2131558489;
    public static final int select_point = 2131558490;
    public static final int select_point_without_map = 2131558491;
    public static final int sort = 2131558492;
    public static final int sort_2 = 2131558493;
    public static final int source_table = 2131558494;
    public static final int stakeout = 2131558495;
    public static final int stakeout_report = 2131558496;
    public static final int start_survey = 2131558497;
    public static final int survey_button = 2131558498;
    public static final int survey_point = 2131558499;
    public static final int surveying_main = 2131558500;
    public static final int surveying_rtk = 2131558501;
    public static final int theme = 2131558503;
    public static final int ts_points = 2131558505;
    /**
     * This last field holds the highest value, 2131558506; a new field that keeps the ascending
     * order needs a larger one, and reusing an existing value would break the one-to-one match
     * above.
     */
    public static final int unused = 2131558506;
}
