/*
 * Binds each FileInfo of the list to the row layout passed as resource, reusing recycled rows.
 * getIcon chooses the icon by the kind of row first, then by the lower-cased extension after the
 * last dot.
 */
package com.velbevel.android.simplefilechooser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.android.simplefilechooser.FileInfo;
import com.velbevel.android.simplefilechooser.R;

import java.util.List;
import java.util.Locale;

/**
 * Shows FileInfo rows: an icon for the folder, the ".." entry or the file's type, the name and the
 * data line.
 */
public class FileArrayAdapter extends ArrayAdapter<FileInfo> {
	public int _resource;

	public FileArrayAdapter(Context context, int resource, List<FileInfo> objects) {
		super(context, resource, objects);
		_resource = resource;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated only when no recycled one is given; attachToRoot is false because
		// the list adds the row itself.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(_resource, parent, false);
		FileInfo info = getItem(position);
		// A null item leaves the row as it was given.
		if (info == null)
			return view;

		ImageView icon = view.findViewById(R.id.fdrowimage);
		TextView name = view.findViewById(R.id.textFileName);
		TextView data = view.findViewById(R.id.textFileSize);
		// Each view lookup may find nothing, so a layout can leave out any of the three views.
		if (icon != null)
			icon.setImageResource(getIcon(info));
		if (name != null)
			name.setText(info.getName());
		if (data != null)
			data.setText(info.getData());
		return view;
	}

	//----------------------------------------------------------------------------------------------

	public static int getIcon(FileInfo info) {
		// The parent check comes first, so ".." gets the back icon even when it is also marked as
		// a folder.
		if (info.isParent())
			return R.drawable.back;
		if (info.isFolder())
			return R.drawable.folder;
		String name = info.getName().toLowerCase(Locale.ROOT);
		// A name with no dot, or ending in a dot, gets an empty extension and so the generic file
		// icon. "Report.PDF" lower-cases to "report.pdf" and gives "pdf".
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
		switch (ext) {
			case "aac": return R.drawable.aac;
			case "apk": return R.drawable.apk;
			case "avi": return R.drawable.avi;
			case "doc": case "docx": return R.drawable.doc;
			case "gif": return R.drawable.gif;
			case "jpg": case "jpeg": return R.drawable.jpg;
			case "mp3": return R.drawable.mp3;
			case "mp4": return R.drawable.mp4;
			case "pdf": return R.drawable.pdf;
			case "png": return R.drawable.png;
			case "ppt": case "pptx": return R.drawable.ppt;
			case "rar": return R.drawable.rar;
			case "rtf": return R.drawable.rtf;
			case "txt": return R.drawable.txt;
			case "xls": case "xlsx": return R.drawable.xls;
			case "zip": return R.drawable.zip;
			default: return R.drawable.file;
		}
	}
}
