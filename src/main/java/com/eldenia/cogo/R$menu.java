/*
 * Maps each menu name to a fixed int id, so other code can refer to a menu by number; the class
 * holds only static constants, with no state or methods.
 */
package com.eldenia.cogo;

/**
 * Resource ids of the menus in the res/menu folder.
 */
public abstract class R$menu {

    /**
     * Each value is a compile-time constant, so Java copies it into any class that reads it, and
     * changing a value here reaches those classes only after they are recompiled.
     */
    public static final int aaazzz=0x7f0d0000;
    /**
     * Ids rise with the names' alphabetical order but skip values: aaazzz is 0x7f0d0000, this is
     * 0x7f0d0002 and catalog is 0x7f0d000b, so a neighbour's id cannot be found by adding one.
     */
    public static final int activity_google_drive_main=0x7f0d0002;
    public static final int catalog=0x7f0d000b;
    public static final int catalog_info=0x7f0d000c;
    public static final int catalog_point=0x7f0d000d;
    public static final int catalogs=0x7f0d000e;
    public static final int catalogs2=0x7f0d000f;
    public static final int catalogs3=0x7f0d0010;
    public static final int code=0x7f0d0011;
    public static final int code_values=0x7f0d0012;
    public static final int codes=0x7f0d0013;
    public static final int cogo_result=0x7f0d0014;
    public static final int connection=0x7f0d0016;
    public static final int connection_configuration=0x7f0d0017;
    public static final int design_points=0x7f0d001e;
    public static final int home=0x7f0d002b;
    public static final int home_map_points=0x7f0d002c;
    public static final int jobs=0x7f0d0035;
    public static final int main_communication=0x7f0d003d;
    public static final int main_menu=0x7f0d003e;
    public static final int map_calendar_menu=0x7f0d0040;
    public static final int menu_api_explorer=0x7f0d0043;
    public static final int menu_delta_fragment=0x7f0d0045;
    public static final int menu_item_fragment=0x7f0d0046;
    public static final int points=0x7f0d004f;
    public static final int points_from_survey=0x7f0d0050;
    public static final int polygon=0x7f0d0051;
    public static final int rtkbases=0x7f0d0056;
    public static final int select_multiple_points=0x7f0d0059;
    public static final int select_point=0x7f0d005a;
    public static final int select_point_without_map=0x7f0d005b;
    /**
     * sort (0x7f0d005c) and sort_2 (0x7f0d005d) are distinct ids, so code must use the exact
     * constant it needs.
     */
    public static final int sort=0x7f0d005c;
    public static final int sort_2=0x7f0d005d;
    public static final int stakeout_report=0x7f0d0060;
    public static final int survey_point=0x7f0d0063;
    public static final int theme=0x7f0d0067;
    public static final int ts_points=0x7f0d0069;
    /**
     * Every id here shares the upper half 0x7f0d, so only the low sixteen bits tell the entries
     * apart.
     */
    public static final int unused=0x7f0d006a;
}
