/*
 * Fills rows of a job list with each job's preview image, coordinate system, address, file size
 * and date, comment and point counts, in one of four layouts. getView inflates a fresh row and
 * hands it to setItemControls. When a job with a usable position has no address, getAddress looks
 * one up and the job is queued in _jobInfosToUpdate. A later call to saveUpdatedJobInfos writes
 * the queued addresses to the job list and to each job's settings file, then empties the queue.
 * selectJob opens a job through JobDB and, once it is open, moves it to the front of the list.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobInfo;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.OpenJobInterface;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobListAdapter2 extends ListItemAdapter {
	/**
	 * Activity used for the inflater, resources, translated strings, the screen-size check and the
	 * Geocoder.
	 */
	public final JavadActivity _context;

	/**
	 * The click listener is attached to the checkbox and action button of every row that has them.
	 */
	public JobListAdapter2(JavadActivity context, List jobs, View.OnClickListener click_listener) {
		super(context, R.layout.list_jobs2, jobs, click_listener);
		this._context = context;

		// Created here because setItemControls reads and appends to it on every row bind.
		_jobInfosToUpdate = new ArrayList<JobInfo>();
	}


	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	@Override
	public String getSaveRestoreItemName() {
		return "JobInfo";
	}

	@Override
	public String getCurItemName() {
		return JobDB.getInstance().getJobName();
	}


	/**
	 * Holds the job most recently bound by setItemControls.
	 */
	public JobInfo _lastJob = null;

	/**
	 * convertView is ignored, so every call inflates a new row. The layout depends on both view
	 * type and the new-lists flag: LIST_SHORT with new lists gives list_jobs2_list_short2. An
	 * unknown view type returns null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final JobInfo item = (JobInfo) getItem(position);

		View mm = null;


		if (_viewType == DataSource.ViewType.LIST_DETAILS)
			mm = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_jobs2_list_details2 : R.layout.list_jobs2_list_details, parent, false);
		else if (_viewType == DataSource.ViewType.LIST_SHORT)
			mm = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_jobs2_list_short2 : R.layout.list_jobs2_list_short, parent, false);
		else if (_viewType == DataSource.ViewType.ICONS)
			mm = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_jobs2_icons2 : R.layout.list_jobs2_icons, parent, false);
		else if (_viewType == DataSource.ViewType.GRID)
			mm = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_jobs2_grid2 : R.layout.list_jobs2_grid, parent, false);
		else
			return null;


		setItemControls(mm, item);

		return mm;
	}

	// Draws the overlay scaled into the top-left square of a copy of the base bitmap.
	public Bitmap mergeBitmaps(Bitmap canvas, Bitmap overlay) {
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), canvas.getConfig());
		Canvas comboImage = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// The overlay is scaled into a square whose side is the base's shorter side minus one. A
		// 200x120 base gives dst (0,0,119,119), so a star covers the top-left 119-pixel square.
		Rect src = new Rect(0, 0, overlay.getWidth() - 1, overlay.getHeight() - 1);
		int size = canvas.getWidth() < canvas.getHeight() ? canvas.getWidth() : canvas.getHeight();
		--size;
		Rect dst = new Rect(0, 0, size, size);
		// The base is drawn first so the overlay lands on top of it.
		comboImage.drawBitmap(canvas, 0f, 0f, paint);
		comboImage.drawBitmap(overlay, src, dst, null);

		return bitmap;
	}

	/**
	 * jobHasOpened runs only from the callback, after JobDB reports that the job is open.
	 */
	public void selectJob(final JobInfo item) {
		JobDB.getInstance().openJobWithProgress(item.name, new OpenJobInterface() {
			@Override
			public void jobOpened() {
				jobHasOpened(item);
			}
		});
	}

	/**
	 * Removes the first entry with the same name and inserts this job at index 0, so it appears
	 * once, at the top. A job not yet in the list is simply added at the front.
	 */
	public void jobHasOpened(JobInfo item) {
		List lst = getItems();
		for (int i = 0; i < lst.size(); ++i)
			if (((ListItem) lst.get(i)).getName().equals(item.getName())) {
				lst.remove(i);
				break;
			}
		lst.add(0, item);
		notifyDataSetChanged();
	}

	/**
	 * Jobs whose address was filled in during binding and not yet saved. setItemControls replaces
	 * an entry with the same name instead of adding a duplicate.
	 */
	public List<JobInfo> _jobInfosToUpdate;

	/**
	 * The job list is updated first, then each job's settings file.
	 */
	public void saveUpdatedJobInfos() {
		JobDB.getInstance().getJobEnumerator().updateJobInfosInJobList(_jobInfosToUpdate);

		for (JobInfo info : _jobInfosToUpdate) {
			// The placeholder values are overwritten by loading the job's last settings from its
			// file, so only the address changes before saving.
			JobSettings settings = new JobSettings(info.name, "", "", "", "", new CSGUID(""), false);

			File fname = JobSettings.getJobInfoFileNameForJob(info.name);
			settings.loadLastJobSettingsFromFile(fname);
			settings.setAddress(info.address);
			settings.saveSettingsToFile(fname);
		}

		// Emptying the queue keeps the next save from rewriting the same jobs.
		_jobInfosToUpdate.clear();
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		JobInfo info = (JobInfo) item;
		// Deletion is left to JobDB; its boolean result is returned to the base adapter.
		return JobDB.getInstance().deleteJob(info);
	}


	public void setItemControls(View v, final JobInfo item) {

		_lastJob = item;

		// The checkbox, action button and image view may be missing from a layout, hence the null
		// checks. The name, size, date, CS, point-count, comment and cloud views are used without
		// checks, so every layout must contain them.
		CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		if (checkbox != null) {
			checkbox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
			checkbox.setChecked(item.isSelected());
			// The tag lets the shared click listener tell which job's row was clicked.
			checkbox.setTag(item);

			checkbox.setOnClickListener(_click_listener);
		}

		ImageView imageViewer = (ImageView) v.findViewById(R.id.viewAction);
		ImageButton imageButton = (ImageButton) v.findViewById(R.id.buttonAction);
		if (imageButton != null) {
			imageButton.setTag(item);
			imageButton.setOnClickListener(_click_listener);
		}

		String cur_job = JobDB.getInstance().getJobName();

		File dir = FileFunctions.getJobsFolder();
		File jobDir = new File(dir, item.name);
		// The preview is read from <jobs folder>/<job name>/preview.png.
		File previewFile = new File(jobDir, "preview.png");

		Bitmap bmpItem = null;
		if (previewFile.exists())
			bmpItem = FileFunctions.decodeBitmapFile(previewFile);


		if (bmpItem != null) {
			try {
				// The currently open job gets a star drawn over its preview.
				if (cur_job != null && item.name != null && item.name.equals(cur_job)) {

					try {
						Bitmap bmpStar = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.star_big_on);
						if (bmpStar != null)
							bmpItem = mergeBitmaps(bmpItem, bmpStar);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (bmpItem != null && imageButton != null) {
					imageButton.setImageBitmap(bmpItem);
				}

				if (bmpItem != null && imageViewer != null) {
					imageViewer.setImageBitmap(bmpItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without a preview, the current job shows a star. Other jobs show a Dropbox, Google
			// Drive or plain map icon, chosen by location.
			if (imageButton != null) {
				if (cur_job != null && item.name != null && item.name.equals(cur_job))
					imageButton.setImageResource(android.R.drawable.star_big_on);
				else {
					if (item.location == JobInfo.Location.DROPBOX)
						imageButton.setImageResource(R.drawable.ic_dialog_map_dropbox);
					else if (item.location == JobInfo.Location.GOOGLEDRIVE)
						imageButton.setImageResource(R.drawable.ic_dialog_map_googledrive);
					else
						imageButton.setImageResource(android.R.drawable.ic_dialog_map);
				}
			}

			if (imageViewer != null) {
				if (cur_job != null && item.name != null && item.name.equals(cur_job))
					imageViewer.setImageResource(android.R.drawable.star_big_on);
				else {
					if (item.location == JobInfo.Location.DROPBOX)
						imageViewer.setImageResource(R.drawable.ic_dialog_map_dropbox);
					else if (item.location == JobInfo.Location.GOOGLEDRIVE)
						imageViewer.setImageResource(R.drawable.ic_dialog_map_googledrive);
					else
						imageViewer.setImageResource(android.R.drawable.ic_dialog_map);
				}
			}
		}


		TextView textFileName = (TextView) v.findViewById(R.id.textFileName);
		TextView textCSView = (TextView) v.findViewById(R.id.textCS);
		TextView textAddressView = (TextView) v.findViewById(R.id.textAddress);

		TextView textFileSize = (TextView) v.findViewById(R.id.textFileSize);

		TextView textFileDate = (TextView) v.findViewById(R.id.textFileDate);
		TextView textPointCount = (TextView) v.findViewById(R.id.textPointCount);

		textFileName.setText(item.name);
		// A missing coordinate system or one with an empty GUID falls back to the WGS84 GUID.
		CSGUID csguid = null;
		if (item.cs != null && item.cs.guid.length() > 0)
			csguid = item.cs;
		else
			csguid = CSFavorite.WGS84GUID();

		textCSView.setText(csguid != null ? csguid.toString() : "");

		String address = "";
		Coordinate c = item.getMeanCoordinate();
		// The position must be non-NaN and have at least one component above 0.1 in magnitude. A
		// mean of (0.05, 0.02) counts as no position, and the address stays empty even if the job
		// has one stored.
		if (c != null && !Double.isNaN(c.lat()) && !Double.isNaN(c.lon()) && (Math.abs(c.lat()) > 0.1 || Math.abs(c.lon()) > 0.1)) {

			// Gives toWGS84 its own copy rather than the object getMeanCoordinate returned.
			c = c.clone();

			// Look up a missing address once and remember the job so it can be saved later.
			if (item.address == null || item.address.length() == 0) {
				// If the conversion fails, nothing is looked up or queued, and the lookup is tried
				// again on the next bind.
				if (ConvertAndFormat.getInstance().toWGS84(c)) {
					item.address = getAddress(c.lat(), c.lon());
					int m;
					// Finds a queued job with the same name; a match is replaced, otherwise the
					// job is appended.
					for (m = 0; m < _jobInfosToUpdate.size(); ++m)
						if (_jobInfosToUpdate.get(m).name.equals(item.name))
							break;
					if (m >= 0 && m < _jobInfosToUpdate.size())
						_jobInfosToUpdate.set(m, item);
					else
						_jobInfosToUpdate.add(item);
				}
			}

			address = item.address;
		}

		if (textAddressView != null)
			if (address != null && address.length() > 0) {
				// Long addresses are cut to 30 characters, so a 45-character address shows only
				// its first 30.
				if (address.length() > 30)
					address = address.substring(0, 30);
				textAddressView.setVisibility(View.VISIBLE);
				textAddressView.setText(address);
			} else
				textAddressView.setVisibility(View.GONE);


		String fileDate = "";
		String fileTime = "";
		String sizeStr = "";
		try {
			sizeStr = FileTimeAndSizeConversion.formatSizeString(item.filesize);
			// A creation time made of two space-separated parts gives date and time. Any other
			// shape, such as one with no space or with two spaces, leaves both empty.
			String[] strs = item.fileCreateTime.split("\\ ");
			fileDate = strs.length == 2 ? strs[0] : "";
			fileTime = strs.length == 2 ? strs[1] : "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		textFileSize.setText(sizeStr);

		// Small screens show only the date part.
		if (!_context.isSmallScreen())
			textFileDate.setText(fileDate + " " + fileTime);
		else
			textFileDate.setText(fileDate);

		TextView textCommentView = (TextView) v.findViewById(R.id.textComment);
		if (item.comment != null && item.comment.length() > 0) {
			textCommentView.setText(item.comment);
			textCommentView.setVisibility(View.VISIBLE);
		} else
			textCommentView.setVisibility(View.GONE);

		String s = "";
		// A single nonzero count gets its own phrase. Mixed counts show survey and design, plus TS
		// when that is nonzero: survey 5, design 0, TS 2 gives "5 survey, 0 design, 2 TS". All
		// zero leaves the text empty.
		if (item.numberOfSurveyPoints > 0 || item.numberOfDesignPoints > 0 || item.numberOfTSPoints > 0) {
			if (item.numberOfSurveyPoints > 0 && item.numberOfDesignPoints == 0 && item.numberOfTSPoints == 0)
				s += String.format(_context.__("%d survey points"), item.numberOfSurveyPoints);
			else if (item.numberOfDesignPoints > 0 && item.numberOfSurveyPoints == 0 && item.numberOfTSPoints == 0)
				s += String.format(_context.__("%d design points"), item.numberOfDesignPoints);
			else if (item.numberOfTSPoints > 0 && item.numberOfSurveyPoints == 0 && item.numberOfDesignPoints == 0)
				s += String.format(_context.__("%d design points"), item.numberOfTSPoints);
			else {
				if (item.numberOfTSPoints == 0)
					s += String.format(_context.__("%1$d survey, %2$d design"), item.numberOfSurveyPoints, item.numberOfDesignPoints);
				else
					s += String.format(_context.__("%1$d survey, %2$d design, %3$d TS"), item.numberOfSurveyPoints, item.numberOfDesignPoints, item.numberOfTSPoints);
			}
		}

		textPointCount.setText(s);


		ImageView buttonCloud = (ImageView) v.findViewById(R.id.buttonCloud);

		// The cloud icon shows only for jobs not in main memory. The white image is set only under
		// the black theme; otherwise the layout's own image stays.
		buttonCloud.setVisibility(item.location != JobInfo.Location.MAIN_MEMORY ? View.VISIBLE : View.GONE);

		if (item.location != JobInfo.Location.MAIN_MEMORY)
			if (ThemeUtils.isBlackTheme())
				buttonCloud.setImageResource(R.drawable.ic_cloud_download_white);

	}

	@Override
	public String getSortTypeKey() {
		return "Jobs";
	}

	/**
	 * Asks the Geocoder for at most one result. An IOException or IllegalArgumentException is
	 * printed, and no result gives "". Otherwise the first address line of the first result is
	 * returned.
	 */
	public String getAddress(double lat, double lon) {
		List<Address> addresses = null;
		try {
			Geocoder geocoder = new Geocoder(_context, Locale.getDefault());

			addresses = geocoder.getFromLocation(lat, lon, 1);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		}

		if (addresses == null || addresses.size() == 0)
			return "";

		Address add = addresses.get(0);
		if (add == null)
			return "";

		String address = add.getAddressLine(0);
		return address;
	}

}
