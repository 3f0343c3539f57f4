/*
 * Preference whose row layout may include an image view with id prefimage. Clicking that image
 * copies the current summary to the clipboard as plain text and shows a short toast that names the
 * copied value.
 */
package com.eldenia.utils.preferences;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.eldenia.utils.R;

public class ExtendedPreference extends Preference {
    public ExtendedPreference(Context context) {
        super(context);
    }

    public ExtendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExtendedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Runnable longClickRunnable = null;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        final ImageView imageView = ((holder.findViewById(R.id.prefimage) != null)
                ? (ImageView) holder.findViewById(R.id.prefimage)
                : null);

        // Layouts without prefimage get no click handling; the listener is set again on each bind
        // because row views are recycled.
        if (null != imageView) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            // The summary is read at click time, so it is the latest summary, not the one shown at
            // bind.
            String _value = (String) getSummary();
            ClipboardManager _clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // "label" is only the clip's description; the copied text is _value.
            ClipData _clipData = ClipData.newPlainText("label", _value);
            _clipboard.setPrimaryClip(_clipData);

            Toast.makeText(getContext(), String.format("The value %s is copied to clipboard", _value), Toast.LENGTH_SHORT).show();
                }
            });
        }

        super.onBindViewHolder(holder);
    }
}
