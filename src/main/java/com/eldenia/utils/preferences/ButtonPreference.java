/*
 * Styles a preference row on bind: under the black theme it turns the title and summary white, and
 * on API 23 and later it paints the row with _color. An exception during styling is printed, and
 * the superclass binding still runs.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.eldenia.utils.ThemeUtils;

public class ButtonPreference extends Preference {
    /**
     * Row background as an ARGB int, read on each bind; if never assigned it stays 0, a fully
     * transparent color.
     */
    public int _color;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        attrs.getAttributeValue(null, "foregroundColor");
        attrs.getAttributeValue(null, "backgroundColor");
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        try {
            int color = _color;

            boolean _blackTheme = ThemeUtils.isBlackTheme();

            if (_blackTheme) {
                // Either view may be absent from the row layout, so each lookup is null-checked
                // before it is recolored.
                TextView title = (holder.findViewById(android.R.id.title) != null)
                        ? (TextView) holder.findViewById(android.R.id.title)
                        : null;
                if (title != null)
                    title.setTextColor(Color.WHITE);

                TextView description = (holder.findViewById(android.R.id.summary) != null)
                        ? (TextView) holder.findViewById(android.R.id.summary)
                        : null;
                if (description != null)
                    description.setTextColor(Color.WHITE);
            }

            // Older devices skip this step and keep the layout's own background.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.setBackgroundColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try block, so the standard binding happens even when styling threw.
        super.onBindViewHolder(holder);
    }
}
