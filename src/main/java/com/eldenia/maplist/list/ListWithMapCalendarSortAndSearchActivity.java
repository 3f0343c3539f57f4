/*
 * Adds a date filter to the map-and-list activity. The calendar menu item works as a toggle: the
 * first press collects the times of CalendarItem entries, hands them to CalendarView through a
 * static setter and launches it with request code 1111. The date that comes back in
 * onActivityResult narrows the adapter to items on that day. While filtered, _allItems holds the
 * full list and doubles as the filter-on flag, so a second press, switchToMap and viewPointOnMap
 * put it back.
 */
package com.eldenia.maplist.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.R;
import com.eldenia.maplist.calendar.CalendarView;
import com.eldenia.utils.DateTime;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ListWithMapCalendarSortAndSearchActivity extends ListWithMapSortAndSearchActivity {

    /**
     * Non-null only while a calendar filter is active, holding the unfiltered items to restore.
     */
    public List _allItems;
    /**
     * Date picked in CalendarView, set only when the returned string splits into at least three
     * parts.
     */
    public Calendar sCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState, layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mydata) {
        super.onActivityResult(requestCode, resultCode, mydata);

        // check for the right request code
        if (requestCode == 1111) {
            // Cleared for every 1111 result, a cancel included, so the static timestamp list is
            // not kept after the chooser closes.
            CalendarView.setAllItems(null);

            // get the result if OK pressed
            if ((resultCode == RESULT_OK) && mydata != null ) {
                // display the result
                Toast.makeText(getApplicationContext(), mydata.getStringExtra("date"), Toast.LENGTH_SHORT).show();
                // A string like "2024-4-17" splits into "2024", "4" and "17"; fewer than three
                // parts skips the date update.
                String[] separated = mydata.getStringExtra("date").split("-");
                if(separated != null && separated.length >= 3) {
                    sCalendar = Calendar.getInstance();
                    // Fallbacks for parts that are not numbers; with the lenient default Calendar,
                    // day 0 rolls back to the last day of the previous month.
                    int year = 2021;
                    int month = 0;
                    int day = 0;
                    try {
                        year = Integer.parseInt(separated[0]);
                    } catch (NumberFormatException e) {}
                    try {
                        // The value goes straight into Calendar.set as a zero-based month, the
                        // same form sent at launch.
                        month = Integer.parseInt(separated[1]) + 0;
                    } catch (NumberFormatException e) {}
                    try {
                        day = Integer.parseInt(separated[2]);
                    } catch (NumberFormatException e) {}
                    // Two-digit years are moved into the 2000s, e.g. 24 becomes 2024.
                    if(year < 2000) {
                        year += 2000;
                    }
                    // Only year, month and day are set; the time of day stays from getInstance,
                    // which the day-only match ignores.
                    sCalendar.set(year, month, day);
                }

                _allItems = getAllItems();
                updateItemListForCalendar(sCalendar);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_calendar) {

            // Second press while filtered: restore the full list, reset the icon and clear
            // _allItems so the next press filters again.
            if( _allItems != null) {
                item.setIcon(R.drawable.calendarsearch_icon);
                removeAllEvents();
                setAdapterForItems(_allItems);
                _allItems = null;
                return true;
            }

            removeAllEvents();
            List items = getItems();
            ArrayList<DateTime> timestamps = new ArrayList<>();
            if (items != null) {
                for (ListItem i : (List<ListItem>) items) {
                    if (i instanceof CalendarItem) {
                        CalendarItem ci = (CalendarItem) i;
                        ConvertAndFormat cf = ConvertAndFormat.getInstance();
                        timestamps.add(FileTimeAndSizeConversion.stringToDateTime(ci.getTime(), cf.getDateTimeFormat()));
                    }
                }
            }
            // Forces the list into view and hides the map, so the filtered result is what shows on
            // return.
            getListOrGridView().setVisibility(View.VISIBLE);

            final View mapView = getMapView();
            if (mapView.getVisibility() == View.VISIBLE) {
                mapView.setVisibility(View.GONE);
            }

            //
            // create intent to show chooser
            //
            Intent intent = new Intent(this, CalendarView.class);
            CalendarView.setAllItems(timestamps);

            // start the activity to get the chooser result
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            // Uses Calendar's zero-based month, so 17 May 2024 is sent as "2024-4-17".
            intent.putExtra("date", "" + year + "-" + month + "-" + day);
            startActivityForResult(intent, 1111);

            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        View mapLayout = findViewById(R.id.maplayout);
        // Runs only when the map layout exists and is hidden; sort, search and calendar are then
        // enabled at full opacity (alpha 255) and the map item shows the map icon.
        if (mapLayout != null && mapLayout.getVisibility() == View.GONE) {
            MenuItem sort = menu.findItem(R.id.action_sort);
            MenuItem search = menu.findItem(R.id.action_search);
            MenuItem calendar = menu.findItem(R.id.action_calendar);
            MenuItem map = menu.findItem(R.id.action_map);
            if (mapLayout.getVisibility() == View.GONE) {
                if (sort != null) {
                    sort.setEnabled(true).getIcon().setAlpha(255);
                }
                if (search != null) {
                    search.setEnabled(true).getIcon().setAlpha(255);
                }
                if (calendar != null) {
                    calendar.setEnabled(true).getIcon().setAlpha(255);
                }
                if (map != null) {
                    map.setIcon(R.drawable.ic_map);
                }
            } else {
                if (sort != null) {
                    sort.setEnabled(true).getIcon().setAlpha(130);
                }
                if (search != null) {
                    search.setEnabled(true).getIcon().setAlpha(130);
                }
                if (calendar != null) {
                    calendar.setEnabled(true).getIcon().setAlpha(130);
                }
                if (map != null) {
                    map.setIcon(R.drawable.button_list);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Snapshots all items into _allItems, then keeps only CalendarItem entries whose parsed time
     * falls on the same day, month and year as calendarstate. Other item types and times that fail
     * to parse are dropped, and the subset replaces the adapter's items even when it is empty.
     */
    public void updateItemListForCalendar(Calendar calendarstate)
    {
        _allItems = getAllItems();

        ArrayList<ListItem> updated_items = new ArrayList<ListItem>();
        List items = getItems();
        if (items != null) {
            for (ListItem mi : (List<ListItem>) items){
                if(mi instanceof CalendarItem) {
                    CalendarItem ci = (CalendarItem) mi;
                    DateTime dt = FileTimeAndSizeConversion.stringToDateTime(ci.getTime(), ConvertAndFormat.getInstance().getDateTimeFormat());
                    if(dt != null) {
                        int today_of_month = calendarstate.get(Calendar.DATE);
                        int casualty_day = dt.Date;

                        // Each flag is true when its two values are equal; the item is kept only
                        // when all three hold.
                        boolean different_day = (today_of_month == casualty_day);
                        // Calendar months are zero-based, so 1 is added before comparing with
                        // dt.Month, e.g. May gives 4 + 1 = 5.
                        int this_month = (calendarstate.get(Calendar.MONTH) + 1);
                        int casualty_month = dt.Month;
                        boolean different_month = (this_month == casualty_month);

                        int this_year = calendarstate.get(Calendar.YEAR);
                        int casualty_year = dt.Year;
                        boolean different_year = (this_year == casualty_year);

                        if (different_day && different_month && different_year) {
                            updated_items.add(mi);
                        }
                    }
                }
            }
        }
        setAdapterForItems(updated_items);
    }

    /**
     * Puts the full list back into the adapter when a filter is active; _allItems stays set, so
     * the calendar toggle still sees the filter as on.
     */
    public void viewPointOnMap(ListItem i) {
        DataSource mya = getAdapter();
        if(_allItems != null && mya != null) {
            if (_allItems != null) {
                mya.setItems(_allItems);
            }
        }
    }

    /**
     * Empty hook for subclasses, called before the list is filtered and before it is restored.
     */
    public void removeAllEvents()
    {
        //Override me
    }

    @Override
    public void switchToMap() {
        // Restores the unfiltered items before switching, so the map gets every item; _allItems
        // stays set.
        DataSource mya = getAdapter();
        if(_allItems != null && mya != null) {
            mya.setItems(_allItems);
        }
        super.switchToMap();
    }

}
