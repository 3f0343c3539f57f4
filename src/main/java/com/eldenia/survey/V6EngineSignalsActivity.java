/*
 * Lets the user edit an engine's ordered list of signal names, which ReceiverModel stores as a
 * comma-separated string. onCreate loads the engine's string, strips its braces and splits it into
 * _signalPriorities. Every edit (move up, move down, remove, add, reset to default) changes that
 * list and then calls updateTable, which discards and rebuilds every row. The table has two
 * sections: the list in its current order, then each ALL_SIGNALS entry not yet in the list.
 * closeActivity joins the list back with commas and writes it to the model.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class V6EngineSignalsActivity extends JavadActivity
{
	/**
	 * Ordered signal names for the engine; a name's position in this list is the position shown
	 * and saved. It holds Strings only and is replaced wholesale by setPrioretiesFromString.
	 */
	public ArrayList _signalPriorities;
	/**
	 * Engine number from the "Engine" intent extra, or 0 if it is absent; it also indexes the
	 * six-entry default table, so only engines 0 to 5 can be reset.
	 */
	public int _engine;
	/**
	 * Rebuilds the table when it receives a message whose what is 1; it is created in onResume and
	 * set to null in closeActivity.
	 */
	public Handler _update_table_handler;
	/**
	 * Catalogue shown in the unused section in this order; add buttons store positions in this
	 * array, not positions in _signalPriorities.
	 */
	public String[] ALL_SIGNALS = {
										"gps/ca",
										"gps/p1",
										"gps/p2",
										"gps/l2c",
										"gps/l5",
										"gps/l1c",
										"glo/ca",
										"glo/p1",
										"glo/p2",
										"glo/l2c",
										"gal/e1",
										"gal/e2",
										"gal/e1a",
										"gal/e2a",
										"gal/e5a",
										"gal/e5b",
										"gal/l2c",
										"bei/b1",
										"bei/b2",
										"bei/b1a",
										"bei/b2a",
										"bei/b1b",
										"bei/b2b"
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_v6_signal_priority);
		_engine = getIntent().getIntExtra("Engine", 0);

		ReceiverModel model = ReceiverModel.getInstance();
		// Braces around the model's string are dropped, so "{gps/ca,glo/ca}" becomes
		// "gps/ca,glo/ca"; a string without braces passes through unchanged.
		String values_str = model.getEnginePriorities(_engine).replace("{", "").replace("}", "");
		
		setPrioretiesFromString(values_str);

		setTitle(String.format(__("Signal Priorietis for Engine %d"), _engine));
	}
	
	@Override
	public void closeActivity()
	{
		_update_table_handler = null;
		
		ReceiverModel model = ReceiverModel.getInstance();
		String new_priorities = "";
		// Joins with commas and no spaces, so [gps/ca, glo/ca] is saved as "gps/ca,glo/ca"; an
		// empty list is saved as an empty string, with no braces added back.
		for(int i = 0; i<_signalPriorities.size(); i++){
			if(i> 0)  new_priorities += ",";
			new_priorities += (String)_signalPriorities.get(i);
		}
		model.setEnginePriorities(_engine, new_priorities);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Button btnBack = (Button)findViewById(R.id.buttonDefault);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askToSetToDefault();
			}
		});
		
		// A Handler made with the no-argument constructor is bound to the looper of the thread
		// running onResume.
		_update_table_handler = new Handler()
		{
			 @Override
			 public void handleMessage(Message msg)
			 {
				 if(msg.what == 1){
					 updateTable(_signalPriorities);
				 } 
			 }
		};

		// Builds the rows on every resume, from the list loaded in onCreate or as edited so far.
		updateTable(_signalPriorities);
	}

	public void setPrioretiesFromString(String values_str){
		// An empty string yields a one-element list holding the empty string, because split
		// returns the whole input when it finds no comma.
		String[] signals = values_str.split("\\,");
		_signalPriorities = new ArrayList();
		for(String sig_name: signals)
			_signalPriorities.add(sig_name);
	}
	
	public void setValuesToDefault(){
		// One string per engine number, indexed by _engine; all six are identical.
		String[] default_values = {
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b"
		};
		// An _engine value outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
		setPrioretiesFromString(default_values[_engine]);
		updateTable(_signalPriorities);
	}
	
	public void askToSetToDefault(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Set to default"));
		builder.setMessage(__("Do you want to set engine priorites to default values?\nYour settings will be replaced by the default values!"));
		// The positive button, labelled "Delete", is the one that resets the list; Cancel's
		// listener is empty, so that button only closes the dialog.
		builder.setPositiveButton("Delete", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				setValuesToDefault();
			}
		});
		builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
			}
		});
		builder.show();
	}
	
	public boolean updateRowWithUsedSignal(TableRow row, String signal_name, int index){
		ImageView flag_image = (ImageView)row.findViewById(R.id.imageViewSystem);		
		int image_res_id = -1;
		// Matches by substring in this order, so the first of gps, glo, gal and bei found anywhere
		// in the name picks the flag; when none matches, the inflated image is left as it is.
		if(signal_name.indexOf("gps") != -1){
			image_res_id = R.drawable.flag_gps;
		} else if(signal_name.indexOf("glo") != -1){
			image_res_id = R.drawable.flag_glo;
		} else if(signal_name.indexOf("gal") != -1){
			image_res_id = R.drawable.flag_gal;
		} else if(signal_name.indexOf("bei") != -1){
			image_res_id = R.drawable.flag_bdu;
		}
		if(image_res_id != -1)
			flag_image.setImageResource(image_res_id);
		
		// For example, "gal/e5a" is shown as "GAL E5A".
		String display_signal_name = signal_name.replace("/", " ").toUpperCase();
		TextView signalName = (TextView)row.findViewById(R.id.textName);
		signalName.setText(display_signal_name);
		
		ImageButton buttonUpper = (ImageButton)row.findViewById(R.id.buttonUpper);
		// Tags hold the row's position at build time; they stay valid because every change
		// rebuilds the whole table.
		buttonUpper.setTag(index);
		buttonUpper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				int idx = ((Integer)v.getTag()).intValue();
				// Swaps the entry with the one above it, so with [a,b,c] a tap on the third row
				// gives [a,c,b].
				String sigName = (String)_signalPriorities.get(idx - 1);
				_signalPriorities.set(idx - 1, (String)_signalPriorities.get(idx));
				_signalPriorities.set(idx, sigName);
				updateTable(_signalPriorities);
			}
		});
		// Disabled on the first row, which keeps idx - 1 from going below zero.
		buttonUpper.setEnabled(index > 0 && _signalPriorities.size() > 0);
		
		ImageButton buttonDowner = (ImageButton)row.findViewById(R.id.buttonDowner);
		buttonDowner.setTag(index);
		buttonDowner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				int idx = ((Integer)v.getTag()).intValue();
				String sigName = (String)_signalPriorities.get(idx + 1);
				_signalPriorities.set(idx + 1, (String)_signalPriorities.get(idx));
				_signalPriorities.set(idx, sigName);
				updateTable(_signalPriorities);
			}
		});
		// Disabled on the last row, so idx + 1 never goes past the end of the list.
		buttonDowner.setEnabled(index < _signalPriorities.size() -1 && _signalPriorities.size() > 0);
		
		ImageButton buttonRemove = (ImageButton)row.findViewById(R.id.buttonRemove);
		buttonRemove.setTag(index);
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				int idx = ((Integer)v.getTag()).intValue();
				if(idx < 0 || idx >= _signalPriorities.size()) return;
				_signalPriorities.remove(idx);
				updateTable(_signalPriorities);
			}
		});
		
		buttonRemove.setEnabled(_signalPriorities.size() > 0);
		
		return true;
	}
	
	/**
	 * Fills an unused-signal row, or returns false without touching the row when signal_name is
	 * already in _signalPriorities, and updateTable then leaves the row out. The check uses
	 * String.equals, so names must match exactly, case included.
	 */
	public boolean updateRowWithUnusedSignal(TableRow row, String signal_name, int index){
		/**
		 * check if the signal has been already used?
		 */
		{
			boolean signal_exists = false;
			for(String sig_name: (ArrayList<String>)_signalPriorities){
				if(sig_name.equals(signal_name)){
					signal_exists = true;
					break;
				}
			}
			if(signal_exists) return false;
		}
		
		ImageView flag_image = (ImageView)row.findViewById(R.id.imageViewSystem);
		int image_res_id = -1;
		if(signal_name.indexOf("gps") != -1){
			image_res_id = R.drawable.flag_gps;
		} else if(signal_name.indexOf("glo") != -1){
			image_res_id = R.drawable.flag_glo;
		} else if(signal_name.indexOf("gal") != -1){
			image_res_id = R.drawable.flag_gal;
		} else if(signal_name.indexOf("bei") != -1){
			image_res_id = R.drawable.flag_bdu;
		}
		flag_image.setImageResource(image_res_id);
		
		String display_signal_name = signal_name.replace("/", " ").toUpperCase();
		TextView signalName = (TextView)row.findViewById(R.id.textName);
		signalName.setText(display_signal_name);
		
		ImageButton buttonAdd = (ImageButton)row.findViewById(R.id.buttonAdd);
		// Unlike the tags on used rows, this tag is an index into ALL_SIGNALS; the chosen signal
		// is appended to the end of _signalPriorities and so takes the last position.
		buttonAdd.setTag(index);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				int idx = ((Integer)v.getTag()).intValue();
				if(idx < 0 || idx >= ALL_SIGNALS.length) return;
				_signalPriorities.add(ALL_SIGNALS[idx]);
				updateTable(_signalPriorities);
			}
		});
		
		return true;
	}
	
	/**
	 * rebuild the table from signalPriorities
	 */
	public void updateTable(ArrayList signalProis){
		// Returns without change if the current layout has no table.
		TableLayout table = (TableLayout)findViewById(R.id.tableSignals);
		if(table == null) return;
		
		/**
		 * Clear all the table rows
		 */
		table.removeAllViews();
		
		/**
		 * Add those which have been set already
		 */
		{
			TextView txt = new TextView(this);
			txt.setText(__("Used signal priorities"));
			table.addView(txt);
			LayoutInflater inflater = LayoutInflater.from(V6EngineSignalsActivity.this);
			// Used rows come from the list passed in, while the button listeners and the unused
			// check read the field, so every caller passes _signalPriorities.
			for(int idx=0; idx<signalProis.size(); idx++){
				String sigName = (String)signalProis.get(idx);
				TableRow row_used = (TableRow)inflater.inflate(R.layout.v6_signal_used, null, false);
				updateRowWithUsedSignal(row_used, sigName, idx);
				table.addView(row_used);
			}
		}
		
		/**
		 * add free ones
		 */
		{
			TextView txt = new TextView(this);
			txt.setText(__("UnUsed signals"));
			table.addView(txt);
			LayoutInflater inflater = LayoutInflater.from(V6EngineSignalsActivity.this);
			// Walks the catalogue in its own order, so a removed signal reappears at its catalogue
			// position and not where it was removed.
			for(int idx=0; idx<ALL_SIGNALS.length; idx++){
				String sigName = ALL_SIGNALS[idx];
				TableRow row_unused = (TableRow)inflater.inflate(R.layout.v6_signal_unused, null, false);
				if(updateRowWithUnusedSignal(row_unused, sigName, idx))
					table.addView(row_unused);
			}
		}
	}
}
