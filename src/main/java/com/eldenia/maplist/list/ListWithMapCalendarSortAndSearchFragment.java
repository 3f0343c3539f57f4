/*
 * Fragment counterpart of the calendar-filtered activity. The calendar menu item toggles between
 * launching CalendarView with the CalendarItem timestamps and restoring the full list, and the
 * date returned under request code 1111 narrows the adapter to items on that day. _allItems holds
 * the unfiltered list and is non-null only while filtered. Unlike the activity, it leaves the map
 * view alone and enables the calendar item through isCalendarAvailable.
 */
package com.eldenia.maplist.list;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.R;
import com.eldenia.maplist.calendar.CalendarView;
import com.eldenia.utils.DateTime;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ListWithMapCalendarSortAndSearchFragment extends ListWithSortAndSearchFragment {

    /**
     * Unfiltered items saved while a calendar filter is active; null means no filter.
     */
    public List _allItems;
    public Calendar sCalendar;


    /**
     * Passes the layout resource to the base fragment.
     */
    public ListWithMapCalendarSortAndSearchFragment(int layout) {
        super(layout);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_calendar) {

            // Already filtered: put the full list back, reset the icon and clear the flag so the
            // next press opens the calendar.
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
                // Only CalendarItem entries give a timestamp, each parsed with the shared
                // date-time format.
                for (ListItem i : (List<ListItem>) items) {
                    if (i instanceof CalendarItem) {
                        CalendarItem ci = (CalendarItem) i;
                        ConvertAndFormat cf = ConvertAndFormat.getInstance();
                        timestamps.add(FileTimeAndSizeConversion.stringToDateTime(ci.getTime(), cf.getDateTimeFormat()));
                    }
                }
            }
            getListOrGridView().setVisibility(View.VISIBLE);

            //
            // create intent to show chooser
            //
            Intent intent = new Intent(getActivity(), CalendarView.class);
            // Timestamps travel through a static setter, not the intent, and are cleared again in
            // onActivityResult.
            CalendarView.setAllItems(timestamps);

            // start the activity to get the chooser result
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            // Month is Calendar's zero-based value, so 3 March 2024 is sent as "2024-2-3".
            intent.putExtra("date", "" + year + "-" + month + "-" + day);
            // Fragment.startActivityForResult routes the result back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 1111);

            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mydata) {
        super.onActivityResult(requestCode, resultCode, mydata);

        // check for the right request code
        if (requestCode == 1111) {
            // Cleared for every 1111 result, a cancel included.
            CalendarView.setAllItems(null);

            // get the result if OK pressed
            if ((resultCode == Activity.RESULT_OK) && mydata != null ) {
                // display the result
                Toast.makeText(getActivity(), mydata.getStringExtra("date"), Toast.LENGTH_SHORT).show();
                // Fewer than three dash-separated parts leave sCalendar unchanged.
                String[] separated = mydata.getStringExtra("date").split("-");
                if(separated != null && separated.length >= 3) {
                    sCalendar = Calendar.getInstance();
                    // Fallbacks for parts that are not numbers; day 0 rolls back to the previous
                    // month's last day in a lenient Calendar.
                    int year = 2021;
                    int month = 0;
                    int day = 0;
                    try {
                        year = Integer.parseInt(separated[0]);
                    } catch (NumberFormatException e) {}
                    try {
                        // Kept zero-based to match the launch string.
                        month = Integer.parseInt(separated[1]) + 0;
                    } catch (NumberFormatException e) {}
                    try {
                        day = Integer.parseInt(separated[2]);
                    } catch (NumberFormatException e) {}
                    // Two-digit years map into the 2000s, e.g. 24 gives 2024.
                    if(year < 2000) {
                        year += 2000;
                    }
                    sCalendar.set(year, month, day);
                }

                _allItems = getAllItems();
                updateItemListForCalendar(sCalendar);
            }
        }
    }

    public void removeAllEvents()
    {
        //Override me
    }

    /**
     * Always true here; subclasses can override it to disable the calendar item.
     */
    public boolean isCalendarAvailable() {
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem calendar = menu.findItem(R.id.action_calendar);
        if (calendar != null) {
            calendar.setEnabled(isCalendarAvailable());
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-snapshots all items, then keeps only CalendarItem entries whose parsed time matches
     * calendarstate on day, month and year; everything else, unparsable times included, is
     * dropped.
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

                        // True when the days are equal; the item is kept only if all three flags
                        // are true.
                        boolean different_day = (today_of_month == casualty_day);
                        // Add 1 because Calendar.MONTH is zero-based while dt.Month is compared
                        // one-based, e.g. March gives 2 + 1 = 3.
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
        // The adapter gets the subset even when it is empty.
        setAdapterForItems(updated_items);
    }

}
