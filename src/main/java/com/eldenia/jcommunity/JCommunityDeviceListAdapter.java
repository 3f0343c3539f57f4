/*
 * Builds list rows for community devices. Each row shows the device name and, when present, its
 * comment, plus an action button that carries the device as its tag and passes clicks to the
 * listener given at construction. The button shows a star for the device whose hardware id matches
 * the one in JCommunitySettings and an info icon for the others. The sort, save/restore and
 * distance hooks return fixed keys and the shared ConvertAndFormat calculator.
 */
package com.eldenia.jcommunity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class JCommunityDeviceListAdapter extends ListItemAdapter {

    /**
     * Holds the device of the row built most recently.
     */
    public JCommunityDevice _lastDevice = null;

    public JCommunityDeviceListAdapter(Context c, List values, View.OnClickListener click_listener) {
        super(c, R.layout.list_jdevices, values, click_listener);
    }

    @Override
    public boolean doDeleteItem(ListItem item) {
        // Always reports false and removes nothing.
        return false;
    }

    @Override
    public String getCurItemName() {
        return JCommunitySettings.getInstance().getUserName();
    }

    @Override
    public String getSaveRestoreItemName() {
        return "JCommunityDevice";
    }

    @Override
    public String getSortTypeKey() {
        return "Devices";
    }

    @Override
    public IDistanceCalculator getDistanceCalculator() {
        return ConvertAndFormat.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_jdevices, parent, false);

        JCommunityDevice rec;
        rec = (JCommunityDevice) getItem(position);
        _lastDevice = rec;

        ImageButton buttonAction = (ImageButton) rowView.findViewById(R.id.buttonAction);
        if (buttonAction != null) {
            // The tag lets the shared click listener tell which device's button was pressed.
            buttonAction.setTag(rec);
            buttonAction.setOnClickListener(_click_listener);
        }

        // The user's own device is marked with a star
        String userHardwareId = JCommunitySettings.getInstance().getHardwareId();
        // A match needs both ids to be non-null and equal under case-sensitive String.equals, so
        // "ab" and "AB" do not match.
        if (userHardwareId != null && rec != null && rec.hardwareId != null && rec.hardwareId.equals(userHardwareId)) {
            buttonAction.setImageResource(android.R.drawable.star_big_on);
        } else {
            buttonAction.setImageResource(android.R.drawable.ic_dialog_info);
        }

        TextView textFileName = (TextView) rowView.findViewById(R.id.textFileName);
        TextView textCS = (TextView) rowView.findViewById(R.id.textCS);
        TextView textFileSize = (TextView) rowView.findViewById(R.id.textFileSize);
        TextView textFileDate = (TextView) rowView.findViewById(R.id.textFileDate);

        textFileName.setText(rec.name);
        // Size and date fields are blanked for devices.
        textFileSize.setText("");
        textFileDate.setText("" + " " + "");

        TextView textComment = (TextView) rowView.findViewById(R.id.textComment);
        // A null or empty comment hides the view entirely, so the row does not keep a blank line.
        if (rec.comment != null && rec.comment.length() > 0) {
            textComment.setText(rec.comment);
            textComment.setVisibility(View.VISIBLE);
        } else {
            textComment.setVisibility(View.GONE);
        }

        return rowView;
    }
}
