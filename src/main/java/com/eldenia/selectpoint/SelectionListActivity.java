/*
 * Lets the user build an ordered list of points by picking rows from a source table of job survey
 * or design points and arranging them in a result table. onCreate fills both tables, a spinner
 * swaps the source list between survey and design points, and delete, up and down buttons edit the
 * result list. Every change rebuilds the affected table through updateTable, which clears it and
 * recreates one clickable row per item. Row click handlers and buttons share the fields
 * sourceArray, selectedItem, resultIndex, defaultDrawable and the static resultArray, so a table
 * must be rebuilt after any change to those lists for the rows to match.
 */
package com.eldenia.selectpoint;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows hold no reference to their data item; a clicked row is mapped back to its item purely by
 * its child position in the table.
 */
public class SelectionListActivity extends JavadActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_list);
        // Survey points are the initial source, matching spinner position 0, which the spinner
        // reports as selected on first layout.
        sourceArray = JobDB.getInstance().getSurveyPoints();

        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        updateTable(table, sourceArray);


        final TableLayout resultTable = (TableLayout) findViewById(R.id.tableLayout1);
        // resultArray is static, so a list built in an earlier instance of this activity in the
        // same process is shown again; when it is still null, updateTable returns and the table
        // stays empty.
        updateTable(resultTable, resultArray);


        // spinner list selection
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        CharSequence[] groupArray = {__("Survey Points"), __("Design Points")};
        ArrayAdapter adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, groupArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow groupArray order: 0 is survey points, 1 is design points; any
                // other position leaves the current source unchanged.
                switch (position) {
                    case 0:
                        sourceArray = JobDB.getInstance().getSurveyPoints();
                        updateTable(table, sourceArray);
                        break;
                    case 1:
                        sourceArray = JobDB.getInstance().getDesignPoints();
                        updateTable(table, sourceArray);
                        break;
                    default:
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        final Button add = (Button) findViewById(R.id.button_add);
        final Button delete = (Button) findViewById(R.id.button_delete);
        final Button up = (Button) findViewById(R.id.button_up);
        final Button down = (Button) findViewById(R.id.button_down);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created lazily because the static list starts as null and may not yet exist when
                // Add is the first action.
                if (resultArray == null) {
                    resultArray = new ArrayList();
                }
                // selectedItem is only set by clicking a source row, so Add before any such click
                // does nothing.
                if (selectedItem != null) {
                    resultArray.add(selectedItem);
                    TableLayout resultTable = (TableLayout) findViewById(R.id.tableLayout1);
                    updateTable(resultTable, resultArray);
                }
            }
        });

        // Delete, up and down start disabled and are enabled only once a result row is clicked,
        // because they act on resultIndex.
        delete.setEnabled(false);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultIndex >= 0) {
                    resultArray.remove(resultIndex);
                    // Reset to -1 so the highlight and later button presses do not point at
                    // whichever item slid into the removed slot.
                    resultIndex = -1;
                    updateTable(resultTable, resultArray);
                }
            }
        });

        up.setEnabled(false);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the selected item one place earlier and keeps the selection on it, e.g.
                // [A,B,C,D] with index 2 becomes [A,C,B,D] with index 1; index 0 cannot move
                // further up.
                if (resultIndex > 0) {
                    Object o = resultArray.get(resultIndex);
                    resultArray.remove(resultIndex);
                    resultIndex--;
                    resultArray.add(resultIndex, o);
                    updateTable(resultTable, resultArray);
                }
            }
        });

        down.setEnabled(false);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is size-1 so the last item is never moved; with four items,
                // index 3 is ignored while index 2 swaps with index 3.
                if (resultIndex >= 0 && resultIndex < resultArray.size() - 1) {
                    Object o = resultArray.get(resultIndex);
                    resultArray.remove(resultIndex);
                    resultIndex++;
                    resultArray.add(resultIndex, o);
                    updateTable(resultTable, resultArray);
                }
            }
        });

    }



    /**
     * Rebuilds the table from scratch for list; row i maps to list item i only while every item is
     * a SurveyPoint, DesignPoint, Coordinate or CoordinateListItem, since other types add no row.
     */
    public final void updateTable(final TableLayout table, final List list) {
        // A null list leaves the table's current rows untouched rather than clearing them.
        if (list == null)
            return;

        // define a row layout
        final TableRow.LayoutParams bodyTextViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        bodyTextViewParams.setMargins(2, 2, 2, 2);
        final TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);


        table.removeAllViews();

        for (int countI = 0; countI < list.size(); countI++) {

            // Captured per iteration because the row builder and its click handler below need the
            // item after the loop variable has moved on.
            final Object dt = list.get(countI);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    TableRow tr = new TableRow(SelectionListActivity.this);
                    tr.setBackgroundColor(Color.GRAY);
                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The parent table's id tells a source-table click from a result-table
                            // click; every row in that table first gets defaultDrawable back to
                            // clear the previous highlight.
                            ViewGroup vg = (ViewGroup) v.getParent();
                            for (int i = 0; i < vg.getChildCount(); i++) {
                                vg.getChildAt(i).setBackground(defaultDrawable);
                                if (vg.getId() == R.id.tableLayout && v == vg.getChildAt(i)) {
                                    // Clicking a source row appends it to the result list at once,
                                    // so Add only repeats the most recent source selection.
                                    selectedItem = sourceArray.get(i);
                                    if (resultArray == null) {
                                        resultArray = new ArrayList();
                                    }
                                    // A ListItem is stored as a clone of its coordinate, so later
                                    // changes to the source item do not change the entry in the
                                    // result list.
                                    if(selectedItem instanceof ListItem){
                                        Coordinate coordinate =  ((ListItem) selectedItem).getCoordinateClone();
                                        selectedItem = coordinate;
                                    }
                                    resultArray.add(selectedItem);
                                    TableLayout resultTable = (TableLayout) findViewById(R.id.tableLayout1);
                                    updateTable(resultTable, resultArray);
                                }
                                if (vg.getId() == R.id.tableLayout1 && v == vg.getChildAt(i)) {
                                    // Rebuilding the result table below is what moves the blue
                                    // highlight to this row, since updateTable colours the row at
                                    // resultIndex.
                                    resultIndex = i;

                                    Button delete = (Button) findViewById(R.id.button_delete);
                                    Button up = (Button) findViewById(R.id.button_up);
                                    Button down = (Button) findViewById(R.id.button_down);

                                    delete.setEnabled(true);
                                    up.setEnabled(true);
                                    down.setEnabled(true);

                                    TableLayout resultTable = (TableLayout) findViewById(R.id.tableLayout1);
                                    updateTable(resultTable, resultArray);
                                }
                            }
                        }
                    });

                    // Survey and design points show their name plus the three strings
                    // ConvertAndFormat makes from a clone of their coordinate, so formatting
                    // cannot change the stored point.
                    if (dt instanceof SurveyPoint) {
                        SurveyPoint surveyPoint = (SurveyPoint) dt;


                        TextView t = new TextView(SelectionListActivity.this);
                        t.setSingleLine(true);
                        t.setText(surveyPoint.name);
                        t.setBackgroundColor(Color.TRANSPARENT);
                        t.setTypeface(Typeface.MONOSPACE);
                        tr.addView(t, bodyTextViewParams);

                        String[] coordStr = ConvertAndFormat.getInstance().coordinateToStrings(surveyPoint.getCoordinate().clone());

                        t = new TextView(SelectionListActivity.this);
                        t.setSingleLine(true);
                        t.setText(coordStr[0]);
                        t.setBackgroundColor(Color.TRANSPARENT);
                        t.setTypeface(Typeface.MONOSPACE);
                        tr.addView(t, bodyTextViewParams);

                        t = new TextView(SelectionListActivity.this);
                        t.setSingleLine(true);
                        t.setText(coordStr[1]);
                        t.setBackgroundColor(Color.TRANSPARENT);
                        t.setTypeface(Typeface.MONOSPACE);
                        tr.addView(t, bodyTextViewParams);

                        t = new TextView(SelectionListActivity.this);
                        t.setSingleLine(true);
                        t.setText(coordStr[2]);
                        t.setBackgroundColor(Color.TRANSPARENT);
                        t.setTypeface(Typeface.MONOSPACE);
                        tr.addView(t, bodyTextViewParams);
                        tr.setClickable(true);
                        // After the gray colour is set, this is the gray background; the last row
                        // built sets it, and clicks reuse it to reset each row's colour.
                        defaultDrawable = tr.getBackground();
                        // Called from the UI thread, runOnUiThread runs the block immediately, so
                        // the row is in the table before the next item is processed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                table.addView(tr, rowLayout);
                            }
                        });
                    } else if (dt instanceof DesignPoint) {
                        DesignPoint designPoint = (DesignPoint) dt;
                        String[] coordStr = ConvertAndFormat.getInstance().coordinateToStrings(designPoint.getCoordinate().clone());

                        TextView textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(designPoint.name);
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);

                        textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(coordStr[0]);
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);

                        textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(coordStr[1]);
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);

                        textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(coordStr[2]);
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);
                        tr.setClickable(true);
                        defaultDrawable = tr.getBackground();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                table.addView(tr, rowLayout);
                            }
                        });
                    } else if (dt instanceof Coordinate || dt instanceof CoordinateListItem) {
                        // Plain coordinates get a fixed label instead of a name, with latitude,
                        // longitude and altitude printed by String.format, which uses the default
                        // locale, e.g. 1.23456 becomes 1.235.
                        Coordinate coordinate = null;
                        if (dt instanceof CoordinateListItem) {
                            coordinate = ((CoordinateListItem) dt).getCoordinate();
                        } else {
                            coordinate = (Coordinate) dt;
                        }

                        TextView textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(__("Coordinate"));
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);

                        textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(String.format("%.3f", coordinate.lat()));
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);

                        textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(String.format("%.3f", coordinate.lon()));
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);

                        textView = new TextView(SelectionListActivity.this);
                        textView.setSingleLine(true);
                        textView.setText(String.format("%.3f", coordinate.alt()));
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(Typeface.MONOSPACE);
                        tr.addView(textView, bodyTextViewParams);
                        tr.setClickable(true);
                        defaultDrawable = tr.getBackground();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                table.addView(tr, rowLayout);
                            }
                        });
                    } else {
                        // Items of any other type are skipped, leaving no row for them.
                        return;
                    }

                }
            };
            // Run directly on the calling thread; the Runnable only wraps the row-building code
            // and starts no thread.
            runnable.run();
        }

        // Only the result table shows a selection; the child count check keeps an index from a
        // longer list from reaching past the rows just built.
        if (table.getId() == R.id.tableLayout1
                && resultIndex >= 0
                && table.getChildCount() > resultIndex) {
            table.getChildAt(resultIndex).setBackgroundColor(Color.BLUE);
        }
    }

    /**
     * The list the source table currently shows; source-row clicks index into it by row position,
     * so it must be updated together with that table.
     */
    public List sourceArray;
    /**
     * Last item taken from the source table, already turned into a coordinate clone when it was a
     * ListItem.
     */
    public Object selectedItem;
    /**
     * Position of the selected row in resultArray, or -1 when nothing is selected.
     */
    public int resultIndex = -1;
    /**
     * Background used to clear row highlights; it stays null until a row is built.
     */
    public Drawable defaultDrawable;
    /**
     * Static, so the chosen points outlive this activity instance and are shared by every instance
     * in the process.
     */
    public static ArrayList resultArray;
}
