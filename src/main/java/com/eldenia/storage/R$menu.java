/*
 * Holds integer identifiers for menus, one static final field per menu, so callers refer to each
 * menu by name rather than by number.
 */
package com.eldenia.storage;

/**
 * Being abstract, the class cannot be instantiated and only groups the constants below.
 */
public abstract class R$menu {
    /**
     * As compile-time constants, these values are inlined into the classes that read them, so a
     * changed number takes effect there only after those classes are recompiled.
     */
    public static final int aaazzz = 2131558400;
    public static final int activity_google_drive_main = 2131558402;
    public static final int code = 2131558417;
    public static final int code_values = 2131558418;
    public static final int codes = 2131558419;
    public static final int connection = 2131558422;
    public static final int connection_configuration = 2131558423;
    public static final int design_points = 2131558430;
    public static final int home_map_points = 2131558444;
    public static final int jobs = 2131558453;
    public static final int main_communication = 2131558461;
    public static final int main_menu = 2131558462;
    public static final int map_calendar_menu = 2131558464;
    public static final int menu_api_explorer = 2131558467;
    public static final int menu_delta_fragment = 2131558469;
    public static final int menu_item_fragment = 2131558470;
    public static final int points = 2131558479;
    public static final int points_from_survey = 2131558480;
    public static final int polygon = 2131558481;
    public static final int rtkbases = 2131558486;
    public static final int sort = 2131558492;
    public static final int sort_2 = 2131558493;
    public static final int stakeout_report = 2131558496;
    public static final int survey_point = 2131558499;
    public static final int theme = 2131558503;
    public static final int ts_points = 2131558505;
    /**
     * The values rise in field order but are not consecutive, so one identifier cannot be computed
     * from another by adding an offset.
     */
    public static final int unused = 2131558506;
}
