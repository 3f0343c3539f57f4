/*
 * Builds the job rows for SelectTSJobActivity from a list of TSJobInfo, showing the name, control
 * count and observation count. Each row's action button opens a dialog that can select or delete
 * that job. Selecting simulates a click on the activity's listView1, so the activity's own item
 * listener returns the result. Deleting asks FindTSActivity's total station to delete the job
 * first and removes it from the local lists only on success.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.utils.internationalization.Internationalization;

import java.util.ArrayList;

public class TSJobAdapter extends ArrayAdapter {
	public final Activity _context;
	public Internationalization _t;

	/**
	 * A single field for all rows, set on each button press and read by the dialog callback, so
	 * the most recent press decides which job the dialog acts on.
	 */
	public TSJobInfo _clicked_job;

	public TSJobAdapter(Activity context, int layoutrow, ArrayList arrayList, Internationalization t) {
		super(context, layoutrow, arrayList);
		
		this._context = context;
		this._t = t;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_ts_jobs, parent, false);
	
		final TSJobInfo i = (TSJobInfo) getItem(position);
		
		TextView nameText = (TextView) rowView.findViewById(R.id.textJobName);
		TextView controlText = (TextView) rowView.findViewById(R.id.textJobControlPointCount);		
		TextView observeText = (TextView) rowView.findViewById(R.id.textJobObservationBlockCount);

		nameText.setText(i.name);
		controlText.setText(_t.__("Controls:") + i.control_point_count);
		observeText.setText(_t.__("Observs:")+i.observation_count);
		
		ImageButton actionButton = (ImageButton) rowView.findViewById(R.id.buttonAction);
		if(actionButton != null){
			// The tag carries the row's job object, so the listener never relies on a stored
			// position.
			actionButton.setTag(i);
			actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_clicked_job = (TSJobInfo)v.getTag();
					if(_clicked_job == null)
						return;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(_context);
					builder.setTitle(String.format(_t.__("What to do with %s?"), _clicked_job.name));
					builder.setItems(new CharSequence[]{
							_t.__("Select job"),
							_t.__("Delete job"),
							_t.__("Create New Job"),
							_t.__("Close")
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								// The position is looked up again at choice time, since deletions
								// may have shifted rows since the row was drawn.
								int index = getPosition(_clicked_job);
								if(index >= 0){
									ListView list_view = (ListView)_context.findViewById(R.id.listView1);
									View child = list_view.getChildAt(index);
									list_view.performItemClick(child,
											index,
											list_view.getItemIdAtPosition(index));
								}
							}
							else if(which == 1){
								// deleteJob gets the job's own index field, not its list position.
								// The job is then removed from the shared static list and through
								// the adapter's remove, which notifies the list to redraw.
								if(FindTSActivity.getTotalStation().deleteJob(_clicked_job.index)){
									FindTSActivity._jobs.remove(_clicked_job);
									remove(_clicked_job);
								}
							}
						}
					});
					
					builder.create().show();
				}
			});
		}
		return rowView;
	}
}
