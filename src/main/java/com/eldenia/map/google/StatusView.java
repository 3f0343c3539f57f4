/*
 * Shows a row of status labels in three child layouts: stringsLayout for fields, actLayout for a
 * trailing action label and controlLayout for a leading icon. Numeric fields are edited through a
 * keypad popup. setStatusStringsWithButtons stores the callback in m_completion and registers the
 * view as rangefinder listener, so arrivedNewData can put each measured length into the first
 * clickable field and report it. showPopup hands the rangefinder listener to the popup while it is
 * open and gives it back on save or dismiss. The list setters, and setStatusString with a
 * non-empty string, clear all three layouts first, so each call replaces the whole row.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldenia.map.R;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatusView extends RelativeLayout implements RangefinderListener {

    /**
     * Most recent keypad popup; each showPopup replaces it, and the save handler dismisses
     * whatever this field holds at that moment.
     */
    public CalcKeysPopup popup;

    public StatusView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CoordinateRunnable {
    }

    /**
     * Accepts an optional minus, digits, and at most one '.' or ',' followed by more digits:
     * "-12.5" and "1,5" match, while ".5" and "12." do not, because digits are needed on both
     * sides of the separator.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+([.,]?\\d+)?");
    }

    /**
     * Callback for field events: index is the position in the strings list, newVal the edited
     * text, or an empty string when a button or icon was tapped.
     */
    public interface ParamRunnable {
        void run(int index, String newVal);
    };

    /**
     * Set only by setStatusStringsWithButtons; arrivedNewData reports rangefinder lengths through
     * it and does not update the field while it is null.
     */
    public ParamRunnable m_completion = null;

    /**
     * Handles only LENGTH readings and returns true once a clickable TextView exists in
     * stringsLayout, even when m_completion is null and nothing is written.
     */
    @Override
    public boolean arrivedNewData(DATATYPE dataType, float value) {

        if (dataType != DATATYPE.LENGTH)
            return false;

        final LinearLayout statusLayout = (LinearLayout) this.findViewById(R.id.stringsLayout);

        // Locale.US keeps '.' as the separator, so 12.3456 becomes "12.346", which still passes
        // isNumeric.
        final String strValue = String.format(Locale.US, "%.3f", value);

        // The measured length goes into the first clickable field
        for (int i = 0; i < statusLayout.getChildCount(); i ++) {

            View v1 = statusLayout.getChildAt(i);
            // Clickable fields are the numeric or action labels the setters gave listeners to; the
            // scan stops at the first one.
            if (v1 instanceof TextView && v1.hasOnClickListeners()) {

                if (m_completion != null) {

                    // The text change and callback are posted to the main looper so they run on
                    // the UI thread; the index is read when the post runs, so it reflects the
                    // layout at that time.
                    Handler handler = new Handler(getContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            TextView the_tv = (TextView) v1;
                            the_tv.setText(strValue);

                            m_completion.run(statusLayout.indexOfChild(the_tv), strValue);
                        }
                    });
                }

                return true;
            }

        }

        return false;
    }

    /**
     * Scales by system density over the 160 dpi baseline: at 480 dpi the scale is 3, so 30 dp
     * gives 90 px.
     */
    public float dp2Px(float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().densityDpi / 160.f;
        return dp * scale;
    }

    /**
     * Collects the text of each TextView child of stringsLayout in display order; labels placed in
     * actLayout, or replaced by the icon in controlLayout, are not included.
     */
    public ArrayList<String> getStatusStrings() {

        LinearLayout statusLayout = (LinearLayout) this.findViewById(R.id.stringsLayout);

        ArrayList<String> statusArray = new ArrayList<>();

        for (int i = 0; i < statusLayout.getChildCount(); i ++) {

            View v = statusLayout.getChildAt(i);

            if (!(v instanceof TextView))
                continue;

            TextView tv = (TextView)v;
            statusArray.add((String)tv.getText());
        }

        return statusArray;
    }

    /**
     * Walks the ContextWrapper chain through base contexts until it finds an Activity, and returns
     * null when the chain ends without one.
     */
    public final Activity scanForActivity(Context cont) {

        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    public void setStatusString(AddLineAction action, CoordinateRunnable completion) {
        throw null;
    }

    /**
     * Replaces the row with one centered, non-clickable label and shows the view; string must be
     * non-null.
     */
    public void setStatusString(String string) {

        // An empty string leaves the current row and visibility as they are.
        if (string.equals(""))
            return;

        LinearLayout statusLayout = (LinearLayout) this.findViewById(R.id.stringsLayout);
        statusLayout.removeAllViews();

        LinearLayout actLayout = (LinearLayout) this.findViewById(R.id.actLayout);
        actLayout.removeAllViews();

        LinearLayout controlLayout = (LinearLayout) this.findViewById(R.id.controlLayout);
        controlLayout.removeAllViews();

        TextView tv = new TextView(this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 5, 5, 5);

        tv.setText(string);
        statusLayout.addView(tv, params);

        this.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setStatusStringsWithButtons, this neither stores m_completion, nor changes
     * visibility, nor registers the rangefinder listener, so completion is reached only through
     * the popup.
     */
    public void setStatusStrings(final List<String> strings, ParamRunnable completion) {

        LinearLayout statusLayout = (LinearLayout) this.findViewById(R.id.stringsLayout);
        statusLayout.removeAllViews();

        LinearLayout actLayout = (LinearLayout) this.findViewById(R.id.actLayout);
        actLayout.removeAllViews();

        LinearLayout controlLayout = (LinearLayout) this.findViewById(R.id.controlLayout);
        controlLayout.removeAllViews();

        for (String str : strings) {

            TextView tv = new TextView(this.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(5, 5, 5, 5);

            tv.setText(str);

            // Only numeric labels become white tappable fields; tapping one opens the keypad at
            // (50, 150) dp.
            if (isNumeric(str)) {

                tv.setBackgroundColor(Color.WHITE);
                tv.setClickable(true);

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Activity activity = (Activity) getContext();
                        Point pos = new Point(50, 150);

                        showPopup(tv, pos, completion);
                    }
                });
            }

            statusLayout.addView(tv, params);
        }
    }

    /**
     * Builds the row from strings, where actions lists the indexes that react to taps. For strings
     * ["Close", "12.0", "OK"] and actions [0, 1, 2], "Close" becomes an icon in controlLayout,
     * "12.0" a tinted field in stringsLayout and "OK" a solid button in actLayout.
     */
    public void setStatusStringsWithButtons(final List<String> strings, List<Integer> actions, final ParamRunnable completion) {

        LinearLayout statusLayout = (LinearLayout) this.findViewById(R.id.stringsLayout);
        statusLayout.removeAllViews();

        LinearLayout actLayout = (LinearLayout) this.findViewById(R.id.actLayout);
        actLayout.removeAllViews();

        LinearLayout controlLayout = (LinearLayout) this.findViewById(R.id.controlLayout);
        controlLayout.removeAllViews();

        // Stored before the row is built, so arrivedNewData can report fields once the listener is
        // registered below.
        m_completion = completion;

        for (String str : strings) {

            TextView tv = new TextView(this.getContext());
            int h = (int)ViewGroup.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    h
            );
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(5, 5, 5, 5);

            tv.setText(str);

            // Only a first string equal to "Close", with 0 in actions, becomes the leading icon;
            // its TextView is not added to any layout, only the icon, whose tap reports index 0.
            if (actions.contains(0) && strings.indexOf(str) == 0 && str.equals("Close")) {

                RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                icon_params.width = (int)dp2Px(30);
                icon_params.height = (int)dp2Px(30);

                tv.setTextColor(Color.rgb(42, 170, 253));
                tv.setMinWidth(100);

                tv.setText("\udbc0\udc60");

                ImageView iv = new ImageView(this.getContext());
                iv.setImageDrawable(getResources().getDrawable(R.drawable.circlemark));
                iv.setForegroundGravity(Gravity.CENTER);
                iv.setPadding(10, 5, 10, 5);

                controlLayout.setGravity(Gravity.CENTER);

                // Inserted at position 0 of controlLayout; the save handler in showPopup adds this
                // layout's child count to field indexes.
                controlLayout.addView(iv, 0, icon_params);

                iv.setClickable(true);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (completion != null)
                            completion.run(0, "");
                    }
                });

            } else {

                // indexOf returns the first match, so duplicate strings all share the index of
                // their first occurrence.
                if (actions.contains(strings.indexOf(str))) {

                    tv.setBackgroundColor(Color.argb(128, 42, 170, 253));
                    tv.setPadding(10, 5, 10, 5);
                    tv.setClickable(true);

                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (completion != null)
                                completion.run(strings.indexOf(str), "");

                            // Every tapped action except the last also opens the keypad, after
                            // reporting the tap with an empty value.
                            if (strings.indexOf(str) != strings.size() - 1) {
                                Point pos = new Point(50, 150);

                                showPopup(tv, pos, completion);
                            }
                        }
                    });
                }

                // When the last string's index is in actions, that label goes to actLayout styled
                // as a button instead of stringsLayout, and continue skips the add below.
                if (strings.indexOf(str) == strings.size() - 1 && actions.contains(strings.size() - 1)) {

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    tv.setBackgroundColor(Color.rgb(42, 170, 253));
                    tv.setTextColor(Color.WHITE);
                    tv.setMinWidth(100);
                    actLayout.addView(tv, params1);

                    continue;


                }

                statusLayout.addView(tv, params);
            }
        }

        this.setVisibility(View.VISIBLE);
        // Registering here routes LENGTH readings to arrivedNewData.
        UtilsCommunication.setRangefinderDataListener(this);
    }

    /**
     * Opens a 300 x 250 dp keypad popup that edits tv in place; keys change the text at once, and
     * save reports the result through completion.
     */
    public final void showPopup(final TextView tv, Point pos, ParamRunnable completion) {

        Activity activity = scanForActivity(this.getContext());
        Resources resources = getResources();

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                300,
                resources.getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250,
                resources.getDisplayMetrics());

        // Kept so the first digit key replaces the shown value instead of appending to it.
        final String initText = (String)tv.getText();

        LinearLayout calcLayout = (LinearLayout) activity.findViewById(R.id.calckeys);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.map_calckeys_2, calcLayout);

        // Initialize a new instance of popup window
        popup = new CalcKeysPopup(activity);
        popup.setContentView(customView);
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setFocusable(true);

        // Gives rangefinder data back to this view however the popup closes, undoing the switch at
        // the end of this method.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UtilsCommunication.setRangefinderDataListener(StatusView.this);
            }
        });

        // With NO_GRAVITY the offsets count in dp from the window's top-left: (50, 150) gives (60,
        // 150) dp, which at a density of 3 is (180, 450) px.
        int x = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pos.x + 10,
                resources.getDisplayMetrics());

        int y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pos.y,
                resources.getDisplayMetrics());

        popup.showAtLocation(customView, Gravity.NO_GRAVITY, x, y);

        Button saveButton = (Button) customView.findViewById(R.id.button8);
        saveButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {

                LinearLayout controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
                int cnt = controlLayout.getChildCount();

                LinearLayout statusLayout = (LinearLayout) tv.getParent();
                // Adding controlLayout's child count maps the field back to its strings index:
                // with the Close icon present, "12.0" is child 0 of stringsLayout and is reported
                // as 1.
                if (completion != null & statusLayout != null & tv != null)
                    completion.run(statusLayout.indexOfChild(tv) + cnt, (String)tv.getText());

                UtilsCommunication.setRangefinderDataListener(StatusView.this);
                popup.dismiss();
            }
        });

        // Shared by the digit and point keys. Starting from "12.0", pressing 5 gives "5", then "."
        // gives "5.", and a second "." is ignored; a "." pressed first on "12.0" is also ignored,
        // since the check reads the current text, which already has a point.
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                String str = (String)((Button)view).getText();
                String tvText = (String)tv.getText();

                if (tvText.equals(initText))
                    tvText = "";

                if (!str.equals(".") || !((String)tv.getText()).contains("."))
                    tv.setText(String.format("%s%s", tvText, str));
            }
        };

        customView.findViewById(R.id.button9).setOnClickListener(listener);
        customView.findViewById(R.id.button10).setOnClickListener(listener);
        customView.findViewById(R.id.button11).setOnClickListener(listener);

        customView.findViewById(R.id.button13).setOnClickListener(listener);
        customView.findViewById(R.id.button14).setOnClickListener(listener);
        customView.findViewById(R.id.button15).setOnClickListener(listener);

        customView.findViewById(R.id.button1).setOnClickListener(listener);
        customView.findViewById(R.id.button2).setOnClickListener(listener);
        customView.findViewById(R.id.button3).setOnClickListener(listener);

        customView.findViewById(R.id.button5).setOnClickListener(listener);
        customView.findViewById(R.id.button7).setOnClickListener(listener);

        // Clears the field; a following digit then appends to the empty text.
        customView.findViewById(R.id.button12).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tv.setText("");
            }
        });

        // Toggles the sign: removes every '-' when any is present and otherwise prefixes one, so
        // "5" becomes "-5" and then "5" again.
        customView.findViewById(R.id.button4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btn = (Button)view;
                String str = (String)tv.getText();
                String result;
                if (str.contains("-"))
                    result = str.replace("-", "");
                 else
                    result = new StringBuilder(str).insert(0, "-").toString();

                tv.setText(result);

            }
        });

        // Deletes the last character; empty text stays empty.
        customView.findViewById(R.id.button16).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                String str = (String)tv.getText();

                if (str.length() > 0) {

                    str = str.substring(0, str.length() - 1);
                }

                tv.setText(str);

            }
        });

        // Lets the popup write its strings straight into the field being edited.
        popup.setRangeFinderReactor(new CalcKeysPopup.CalkKeysRunnable() {
            @Override
            public void run(String s) {
                tv.setText(s);
            }
        });

        // From here until save or dismiss, the rangefinder listener is the popup rather than this
        // view, so arrivedNewData gets no readings meanwhile.
        UtilsCommunication.setRangefinderDataListener(popup);
    }
}
