/*
 * Runs a step-by-step exchange screen. Choosing send or receive reveals the object-type radios;
 * choosing a type reveals the transport radios and, when sending, a multi-choice list of local
 * items; choosing a transport enables the Next button. Sending writes the checked items into a
 * "data" subfolder of the exchange folder, zips it to data.zip, deletes the subfolder and starts
 * the chosen transport activity with request code 13 and the zip path. Receiving starts the same
 * activity with the expected zip path; onActivityResult then unzips what comes back and imports it
 * entry by entry, asking through dialogs what to do on name clashes. The counters _countcopiedOK,
 * _countcopiedError and _countSkipped are shared by every import path and reported by
 * showImportIsOver.
 */
package com.eldenia.exchange.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.exchange.ObjectType;
import com.eldenia.exchange.R;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ExchangePage1Activity extends JavadActivity {

	/**
	 * Transport choices. getExchangeVia maps the radios to these values, and doSend and doReceive
	 * each switch over them to pick the transport activity to start.
	 */
	public enum ExchangeVia {
		BLUETOOTH, WIFI, NETWORK, SERVER, DISK, AUDIO, CAMERA
	};
	
	/**
	 * Read from the radios just before an exchange starts, in doSend or doReceive.
	 */
	public ExchangeVia _exchangeVia;
	/**
	 * Refreshed from the radios when sending or listing. On receive it is overwritten from the
	 * "ObjectType" extra of the returned intent, so the import follows what the transport activity
	 * reports.
	 */
	public ObjectType _objectType;
	public int _fileIndex;
	/**
	 * Import tallies, reset in onActivityResult before each import. They are raised by the copy
	 * helpers, the point adders and the dialog buttons, and shown in the summary dialog.
	 */
	public int _countcopiedOK;
	public int _countcopiedError;
	public int _countSkipped;
	/**
	 * True while a point-clash dialog is open. The point file readers set it to false before
	 * reading and test it afterwards to decide whether to show the summary straight away.
	 */
	public boolean _existPointAsked;

	/**
	 * Returns true as soon as any listed id resolves to a checked RadioButton. Ids with no view in
	 * the layout are skipped, and an empty array gives false.
	 */
	public boolean isRadioChecked(int[] ids) {
		for (int id : ids) {
			RadioButton radio = (RadioButton) this.findViewById(id);
			if (radio != null)
				if (radio.isChecked()) {
					return true;
				}
		}
		return false;
	}

	/**
	 * Wizard step one. The object-type block becomes usable only after a direction is chosen;
	 * INVISIBLE keeps its space in the layout. It then always calls checkNext2, so the later steps
	 * reflect the new direction too.
	 */
	public void checkNext1() {
		int[] directionIds = getDirectionIds();
		boolean checked = isRadioChecked(directionIds);

		View layout = findViewById(R.id.layoutObjectType);
		layout.setEnabled(checked);
		layout.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		
		View textSendReceive = findViewById(R.id.textSendReceive);
		textSendReceive.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		
		checkNext2();
	}

	/**
	 * Wizard step two. The transport group is GONE until an object type is checked. The item list
	 * is shown and refilled only when sending, because on receive the items come from the incoming
	 * zip.
	 */
	public void checkNext2() {
		int[] objectTypeIds = getObjectTypeIds();
		boolean checked2 = isRadioChecked(objectTypeIds);

		View layout = findViewById(R.id.groupExchangeType);
		layout.setEnabled(checked2);
		layout.setVisibility(checked2 ? View.VISIBLE : View.GONE);

		boolean isSend = ((RadioButton)findViewById(R.id.radioSend)).isChecked();
		
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setVisibility(checked2 && isSend ? View.VISIBLE : View.GONE);
		
		if (checked2 && isSend)
			fillListByObjects();
	}


	/**
	 * Wizard step three. Next becomes enabled and visible once any transport radio is checked. Its
	 * label is chosen from the send radio at the moment of the call.
	 */
	public void checkNext3() {
		int[] exchangeViaIds = getExchangeViaIds();
		boolean checked3 = isRadioChecked(exchangeViaIds);

		Button button = (Button) this.findViewById(R.id.buttonNext);
		button.setEnabled(checked3);
		button.setVisibility(checked3 ? View.VISIBLE : View.INVISIBLE);
		
		boolean isSend = ((RadioButton)findViewById(R.id.radioSend)).isChecked();
		button.setText(isSend ? R.string.do_send : R.string.do_receive);
	}

	
	/**
	 * The layout id is handed to the base class's onCreate overload rather than set here;
	 * listeners are wired in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_exchange_page1);
		

	}
	/**
	 * Wires all radio and button listeners on every resume. A view keeps a single OnClickListener,
	 * so repeated resumes replace the listeners instead of stacking them.
	 */
	@Override
	public void onResume() {
		super.onResume();


		View button;
		
		int [] directionIds = getDirectionIds();
		for (int id : directionIds) {
			button = (RadioButton) this.findViewById(id);
			if (button != null)
				button.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkNext1();
					}
				});
		}

		int [] objectTypeIds = getObjectTypeIds();
		for (int id : objectTypeIds) {
			button = (RadioButton) this.findViewById(id);
			if (button != null)
				button.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(final View v) {
						checkNext2();
					}
				});
		}
		
		int[] exchangeViaIds = getExchangeViaIds();
		for (int id : exchangeViaIds) {
			button = (RadioButton) this.findViewById(id);
			if (button != null)
				button.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks only the clicked transport radio and clears the others in code,
						// keeping the transport choice exclusive. Choosing SERVER also starts the
						// internet check.
						setExchangeViaRadioGroup(v.getId());
						checkNext3();
					}
				});
		}

		Button button2 = (Button) this.findViewById(R.id.buttonNext);
		button2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches on direction. If neither direction radio is checked, Next does
				// nothing.
				if (((RadioButton) findViewById(R.id.radioSend)).isChecked()) {
					doSend();
				} else if (((RadioButton) findViewById(R.id.radioReceive)).isChecked()) {
					doReceive();
				}
			}

		});
		
		// Brings the Next button in line with whatever radio state the screen resumed with.
		checkNext3();
	}
	
	/**
	 * Starts a receive. The transport activity is handed the path where data.zip should appear,
	 * and its result is handled in onActivityResult under request code 13.
	 */
	public void doReceive() {
		File folder = FileFunctions.getExchangeFolder();
		File tmpFileZip = new File(folder, "data.zip");
		// Removes a data.zip left by an earlier exchange, so that no older file sits at the path
		// handed to the transport activity.
		if (tmpFileZip.exists())
			FileFunctions.deleteFile(tmpFileZip);

		_exchangeVia = getExchangeVia();
		_objectType = getObjectType();
		Intent intent = null;
		switch (_exchangeVia) {
		case BLUETOOTH:
			intent = new Intent(this, ExchangeBluetoothActivity.class);
			break;
		case WIFI:
			intent = new Intent(this, ExchangeWiFiActivity.class);
			break;
		case NETWORK:
			intent = new Intent(this, ExchangeNetworkActivity.class);
			break;
		case SERVER:
			intent = new Intent(this, ExchangeServerActivity.class);
			break;
		case DISK:
			intent = new Intent(this, ExchangeDiskActivity.class);
			break;
		case AUDIO:
			intent = new Intent(this, ExchangeAudioActivity.class);
			break;
		case CAMERA:
			intent = new Intent(this, ExchangeQRCodeActivity.class);
			break;
		}
		if (intent == null)
			return;
		// Same extras as on send, except that File names the target path rather than an existing
		// zip. ObjectType travels as a string made by objectType2String, and the result side
		// converts it back with string2ObjectType.
		intent.putExtra("Direction", "Receive");
		intent.putExtra("File", tmpFileZip.getPath());
		intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
		startActivityForResult(intent, 13);

	}

	/**
	 * Builds data.zip from the items checked in the list and hands it to the chosen transport.
	 * Every item goes into dataFolder first; the zip is created from that folder, which is then
	 * deleted.
	 */
	public void doSend() {
		File folder = FileFunctions.getExchangeFolder();
		try {
			// Clears the whole exchange folder, including any earlier data.zip and data subfolder,
			// so that no leftovers end up in the new zip. Errors are ignored.
			FileFunctions.deleteFolder(folder);
		} catch (IOException e) {
			
		}
		folder = FileFunctions.getExchangeFolder();
		File dataFolder = FileFunctions.makeSubfolder(folder, "data");

		ListView listView = (ListView) findViewById(R.id.listView1);
		// Maps list positions to checked state. Positions that were checked and later unchecked
		// can stay in the array with false, which is why each entry's value is tested, not just
		// its key.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		
		_objectType = getObjectType();
		
		File finalFileZip=new File(folder, "data.zip");
		
		
		OutputStream out = null;
		// Both point types stream all selected points into one text file, opened once before the
		// loop and closed after it. Every other type copies one file or folder per item.
		if (_objectType == ObjectType.SURVEY_POINTS) {
			try {
				out = FileFunctions.newFileOutputStream(new File(dataFolder, "points.txt"));
			} catch (IOException e) {
			}
		} else 
			if (_objectType == ObjectType.DESIGN_POINTS) {
			try {
				out = FileFunctions.newFileOutputStream(new File(dataFolder, "points2.txt"));
			} catch (IOException e) {
			}
		}

		for (int i=0; i<checked.size(); i++) {
			if (!checked.valueAt(i))
				continue;
			int key = checked.keyAt(i);
			// Skips keys past the adapter's end. For example, setListViewAdapter checks position 0
			// even on an empty list, and with a count of 0 that key is dropped here.
			if (key>=listView.getAdapter().getCount())
				continue;
			String item = listView.getAdapter().getItem(key).toString();
			switch (_objectType) {
			// A job item is the job's folder name, and the whole folder is copied.
			case JOBS: {
				File itemFile = new File(FileFunctions
						.getJobsFolder(), item);
				File itemFile2 = new File(dataFolder, item);
				try {
					FileFunctions.copyFolder(itemFile, itemFile2);
				} catch (IOException e) {
				}
				
			} break;
			// fillListByObjects strips the extension from each listed name, so it is added back
			// here. For example, the item "base1" copies base1.ini.
			case CORRECTION_SOURCES: {
				File itemFile = new File(FileFunctions
						.getCorrectionSourcesFolder(), item+".ini");
				File itemFile2 = new File(dataFolder, item+".ini");
				FileFunctions.copyFile(itemFile, itemFile2);
			} break;
			case SURVEY_SETTINGS: {
				File itemFile = new File(FileFunctions
						.getSurveySettingsFolder(), item+".ini");
				File itemFile2 = new File(dataFolder, item+".ini");
				FileFunctions.copyFile(itemFile, itemFile2);
			} break;
			case RECEIVER_CONNECTIONS: {
				File itemFile = new File(FileFunctions
						.getConfigurationFolder(), item+".configuration");
				File itemFile2 = new File(dataFolder, item+".configuration");
				FileFunctions.copyFile(itemFile, itemFile2);
			} break;
			// Catalogs are folders named with ".catalog" (fillListByObjects lists only directories
			// for them), so the whole folder is copied.
			case CATALOGS: {
				File itemFile = new File(FileFunctions
						.getCatalogsFolder(), item+".catalog");
				File itemFile2 = new File(dataFolder, item+".catalog");
				try {
					FileFunctions.copyFolder(itemFile, itemFile2);
				} catch (IOException e) {
				}
				
			} break;
			case CSES: {
				File itemFile = new File(FileFunctions
						.getCSFavoritesFolder(), item+".jcs");
				File itemFile2 = new File(dataFolder, item+".jcs");
				FileFunctions.copyFile(itemFile, itemFile2);
			} break;
			// Each selected point is serialized by JobDB, followed by a newline. On import,
			// addSurveyPointsToJobFromFile gathers lines into one record until a blank line ends
			// it.
			case SURVEY_POINTS: {
				String data2=JobDB.getInstance().getSurveyPointString(item);
				try {
					out.write(data2.getBytes(StandardCharsets.UTF_8));
					out.write("\n".getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
				}
			} break;
			// One serialized line per point in points2.txt. On import,
			// addDesignPoints2ToJobFromFile treats each non-empty line as one point.
			case DESIGN_POINTS: {
				String data2=JobDB.getInstance().getDesignPointString2(item);
				try {
					out.write(data2.getBytes(StandardCharsets.UTF_8));
					out.write("\n".getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
				}
			} break;
			case RAWFILES: {
				File itemFile = new File(FileFunctions
						.getLogFilesFolder(), item+".jps");
				File itemFile2 = new File(dataFolder, item+".jps");
				FileFunctions.copyFile(itemFile, itemFile2);
			} break;
			// FILES lists the top level of the app folder. In this switch, continue moves the for
			// loop on to the next checked item, so entries whose names begin with '.' are not
			// sent.
			case FILES: {
				File appFolder = FileFunctions.getAppFolder();
				if (item.length()>0 && item.charAt(0)=='.')
					continue;
				else
				if (item.length()>2 && item.charAt(0)=='[' && item.endsWith("]")) {
					// folders are listed as "[name]"
					item = item.substring(1);
					// Strips the brackets added by fillListByObjects, for example "[maps]" becomes
					// "maps". The length>2 test above makes sure at least one character lies
					// between them.
					item =item.substring(0, item.length()-1);
					File itemFile = new File(appFolder, item);
					File itemFile2 = new File(dataFolder, item);
					try {
						FileFunctions.copyFolder(itemFile, itemFile2);
					} catch (IOException e) {
					}
				} else {
					File itemFile = new File(appFolder, item);
					File itemFile2 = new File(dataFolder, item);
					FileFunctions.copyFile(itemFile, itemFile2);
				}
			} break;
			}
		}
		// Closing after the loop makes the points file complete before the folder is zipped.
		if (_objectType == ObjectType.SURVEY_POINTS) {
			if (out!=null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
		if (_objectType == ObjectType.DESIGN_POINTS) {
			if (out!=null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
		
		// The zip is built from dataFolder, and dataFolder is then removed, so the exchange folder
		// holds only data.zip.
		File zipFile = ZipFunctions.createZipWithProject(finalFileZip, dataFolder);
		
		try {
			FileFunctions.deleteFolder(dataFolder);
		} catch (IOException e) {
		}
		// Stays 0 when no zip was produced. The size limit below then lets the send go ahead.
		long length=0;
		if (zipFile.exists())
			length = zipFile.length();

		_exchangeVia = getExchangeVia();

		Intent intent = null;

		switch (_exchangeVia) {
		case BLUETOOTH:
			intent = new Intent(this, ExchangeBluetoothActivity.class);
			intent.putExtra("Direction", "Send");
			break;
		case WIFI:
			intent = new Intent(this, ExchangeWiFiActivity.class);
			intent.putExtra("Direction", "Send");
			break;
		case NETWORK:
			intent = new Intent(this, ExchangeNetworkActivity.class);
			intent.putExtra("Direction", "Send");
			break;
		case SERVER:
			intent = new Intent(this, ExchangeServerActivity.class);
			intent.putExtra("Direction", "Send");
			break;
		case DISK:
			intent = new Intent(this, ExchangeDiskActivity.class);
			intent.putExtra("Direction", "Send");
			break;
		case AUDIO:
			// Audio and QR transfers accept at most 50*1024 = 51200 bytes. A larger zip is deleted
			// and a toast is shown, and no activity starts.
			if (length>50*1024) {
				FileFunctions.deleteFile(zipFile);
				showToastLong(com.eldenia.exchange.R.string.file_size_is_to_large);
				return;
			}
			intent = new Intent(this, ExchangeAudioActivity.class);
			intent.putExtra("Direction", "Send");
			break;
		case CAMERA:
			if (length>50*1024) {
				FileFunctions.deleteFile(zipFile);
				showToastLong(com.eldenia.exchange.R.string.file_size_is_to_large);
				return;
			}
				intent = new Intent(this, ExchangeQRCodeActivity.class);
			intent.putExtra("Direction", "Send");
			break;
		}
		if (intent == null)
			return;
		// The zip path and the object type go to the transport activity, and its result returns to
		// onActivityResult under request code 13.
		intent.putExtra("File", zipFile.getPath());
		intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
		startActivityForResult(intent, 13);

	}

	/**
	 * Rebuilds the send list for the selected object type. File-based types list names with the
	 * extension cut off, for example "rover.configuration" shows as "rover", and doSend adds the
	 * extension back when copying.
	 */
	public void fillListByObjects() {
		ListView listView = (ListView) findViewById(R.id.listView1);
		_objectType = getObjectType();
		ArrayList<String> items = new ArrayList<String>();
		switch (_objectType) {
		case SURVEY_POINTS: {
			List<SurveyObject> surveyPoints = JobDB.getInstance().getSurveyPoints();
			for (SurveyObject object : surveyPoints) {
				// The survey point list holds SurveyObject values; only those that are SurveyPoint
				// instances are offered for sending.
				if (object instanceof SurveyPoint)
					items.add(object.name);
			}
		} break;
		case DESIGN_POINTS: {
			List<DesignPoint> designPoints = JobDB.getInstance().getDesignPoints();
			for (DesignPoint point : designPoints)
				items.add(point.name);
		} break;
		case JOBS:
			// Job names come ready-made from JobEnumerator and are set straight away, which is why
			// this case returns instead of falling through to the common call below.
			setListViewAdapter(listView, JobEnumerator.enumerateJobNames());
			return;
		case CATALOGS: {
			File[] files = FileFunctions.listFiles(FileFunctions.getCatalogsFolder());
			for (File file : files) {
				// The extension test lowercases the name, but replace works on the name as it
				// stands.
				if (file.isDirectory() && file.getName().toLowerCase().endsWith(".catalog"))
					items.add(file.getName().replace(".catalog", ""));
			}
		} break;
		case CSES: {
			File[] files = FileFunctions.listFiles(FileFunctions.getCSFavoritesFolder());
			for (File file : files) {
				if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".jcs"))
					items.add(file.getName().replace(".jcs", ""));
			}
		} break;
		case RAWFILES: {
			File[] files = FileFunctions.listFiles(FileFunctions.getLogFilesFolder());
			for (File file : files) {
				if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".jps"))
					items.add(file.getName().replace(".jps", ""));
			}
		} break;
		case CORRECTION_SOURCES: {
			File[] files = FileFunctions.listFiles(FileFunctions.getCorrectionSourcesFolder());
			for (File file : files) {
				if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".ini"))
					items.add(file.getName().replace(".ini", ""));
			}
		} break;
		case RECEIVER_CONNECTIONS: {
			File[] files = FileFunctions.listFiles(FileFunctions.getConfigurationFolder());
			for (File file : files) {
				if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".configuration"))
					items.add(file.getName().replace(".configuration", ""));
			}
		} break;
		case SURVEY_SETTINGS: {
			File[] files = FileFunctions.listFiles(FileFunctions.getSurveySettingsFolder());
			for (File file : files) {
				if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".ini"))
					items.add(file.getName().replace(".ini", ""));
			}
		} break;
		case FILES: {
			File[] files = FileFunctions.listFiles(FileFunctions.getAppFolder());
			// Hidden entries are listed here as well; doSend drops names starting with '.' when
			// sending.
			for (File file : files) {
				// folders are shown as "[name]"
				items.add(file.isDirectory() ? "[" + file.getName() + "]" : file.getName());
			}
		} break;
		// Any other object type leaves the current list as it is.
		default:
			return;
		}
		setListViewAdapter(listView, items);
	}

	/**
	 * Replaces the list content with a multi-choice adapter and pre-checks position 0. The list's
	 * height is copied from layoutObjectsH; a view that has not been laid out yet reports a height
	 * of 0.
	 */
	@Override
	public void setListViewAdapter(ListView listView, ArrayList list) {
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, list));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemChecked(0, true);
		_objects = list;
		View heightLayout = findViewById(R.id.layoutObjectsH);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = heightLayout.getHeight();
		listView.setLayoutParams(params);
	}

	public void setExchangeViaRadioGroup(int id) {
		
		int[] exchangeViaIds = getExchangeViaIds();
		for (int idr : exchangeViaIds) {
			RadioButton radio = (RadioButton) this.findViewById(idr);
			if (radio!=null)
				radio.setChecked(idr==id);
		}
		
		if (getExchangeVia()==ExchangeVia.SERVER)
			checkINetAvailable();
	}
	
	/**
	 * The reachability probe runs on its own thread because Android forbids network access on the
	 * main thread. Any IOException while connecting or reading counts as offline, and the toast is
	 * posted back to the UI thread. A successful probe shows nothing.
	 */
	public void checkINetAvailable() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean status = false;
				try {
					URL myUrl = new URL(
							"http://www.google.com");
					URLConnection connection = myUrl
							.openConnection();
					connection.connect();
					connection.getInputStream().close();
					status = true;
				} catch (IOException e) {
				}
				if (!status) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToastLong(R.string.internet_is_not_available);
						}
					});
				}
			}
		});
		t.start();
	}

	/**
	 * Ids of all transport radios; this order is used only for the loops that wire listeners and
	 * keep one radio checked.
	 */
	public int[] getExchangeViaIds() {
		return new int[] { (R.id.radioBluetooth), (R.id.radioWifi),
				(R.id.radioNetwork), (R.id.radioServer), (R.id.radioAudio),
				(R.id.radioCamera), (R.id.radioDisk) };
	}

	/**
	 * Returns the first checked transport in this fixed order. With no transport radio checked,
	 * the result is BLUETOOTH.
	 */
	public ExchangeVia getExchangeVia() {
		if (((RadioButton) this.findViewById(R.id.radioBluetooth)).isChecked()) {
			return ExchangeVia.BLUETOOTH;
		}
		if (((RadioButton) this.findViewById(R.id.radioWifi)).isChecked())
			return ExchangeVia.WIFI;
		if (((RadioButton) this.findViewById(R.id.radioNetwork)).isChecked())
			return ExchangeVia.NETWORK;
		if (((RadioButton) this.findViewById(R.id.radioServer)).isChecked())
			return ExchangeVia.SERVER;
		if (((RadioButton) this.findViewById(R.id.radioDisk)).isChecked())
			return ExchangeVia.DISK;
		if (((RadioButton) this.findViewById(R.id.radioAudio)).isChecked())
			return ExchangeVia.AUDIO;
		if (((RadioButton) this.findViewById(R.id.radioCamera)).isChecked())
			return ExchangeVia.CAMERA;
		return ExchangeVia.BLUETOOTH;
	}

	public int[] getDirectionIds() {
		return new int[] { (R.id.radioSend), (R.id.radioReceive) };
	}

	public int[] getObjectTypeIds() {
		return new int[] { (R.id.radioJobs), (R.id.radioCatalogs),
				(R.id.radioSurveyPoints), (R.id.radioDesignPoints),
				(R.id.radioRawFiles), (R.id.radioCS), 
				(R.id.radioCorrectionSources),
				(R.id.radioReceiverConnection),
				(R.id.radioSurveySettings), 
				(R.id.radioFiles)
				};
	}

	/**
	 * Returns the first checked object type in this fixed order. With none checked, it falls back
	 * to FILES.
	 */
	public ObjectType getObjectType() {
		if (((RadioButton) this.findViewById(R.id.radioJobs)).isChecked())
			return ObjectType.JOBS;
		if (((RadioButton) this.findViewById(R.id.radioCatalogs)).isChecked())
			return ObjectType.CATALOGS;
		if (((RadioButton) this.findViewById(R.id.radioSurveyPoints)).isChecked())
			return ObjectType.SURVEY_POINTS;
		if (((RadioButton) this.findViewById(R.id.radioDesignPoints)).isChecked())
			return ObjectType.DESIGN_POINTS;
		if (((RadioButton) this.findViewById(R.id.radioRawFiles)).isChecked())
			return ObjectType.RAWFILES;
		if (((RadioButton) this.findViewById(R.id.radioCS)).isChecked())
			return ObjectType.CSES;
		if (((RadioButton) this.findViewById(R.id.radioCorrectionSources)).isChecked())
			return ObjectType.CORRECTION_SOURCES;
		if (((RadioButton) this.findViewById(R.id.radioReceiverConnection)).isChecked())
			return ObjectType.RECEIVER_CONNECTIONS;
		if (((RadioButton) this.findViewById(R.id.radioSurveySettings)).isChecked())
			return ObjectType.SURVEY_SETTINGS;
		if (((RadioButton) this.findViewById(R.id.radioFiles)).isChecked())
			return ObjectType.FILES;
		return ObjectType.FILES;
	}

	public ArrayList _objects;
	
	/**
	 * Imports the zip returned by a transport activity. Only request code 13 with a "File" extra
	 * pointing to an existing file is handled; anything else is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 13 && data != null) {
			if (data.hasExtra("File")) {
				String zipFilePath = data.getStringExtra("File");
				
				
				File zipFile = new File(zipFilePath);
				if (zipFile.exists()) {
					File unzipFolder = FileFunctions.getExchangeFolder();
					// The unpacked folder is named after the zip without ".zip", for example
					// data.zip gives exchange/data. An older folder of that name is removed first
					// so that its contents do not mix into this import.
					File dataFolder = new File(unzipFolder,
							zipFile.getName().replace(".zip", ""));
					if (dataFolder.exists()) {
						try {
							FileFunctions.deleteFolder(dataFolder);
						} catch (IOException e) {
						}
					}
					String data2 = ZipFunctions.unZipIt(zipFile, unzipFolder);
					// These entries become the list that the copy helpers walk from index 0
					// onward, one per call.
					File[] files = FileFunctions.listFiles(dataFolder);

					_fileIndex=0;
					
					
					// A null result from unZipIt counts as a failed unpack, and nothing is
					// imported.
					if (data2 != null) {
						if (data.hasExtra("ObjectType")) {
							_objectType = ObjectType.string2ObjectType(data.getStringExtra("ObjectType"));

							 
							_countcopiedOK=0;
							_countcopiedError=0;
							_countSkipped=0;
							
							
							switch (_objectType) {
							case JOBS: {
								// Jobs and catalogs arrive as folders and are copied as whole
								// trees; all other file types are copied entry by entry with an
								// extension filter. A null extension means no filter.
								copyFoldersToFolder(0, files, FileFunctions.getJobsFolder(), null, __("Job") );
							} break;
							case CORRECTION_SOURCES: {
								copyFilesToFolder(0, files, FileFunctions.getCorrectionSourcesFolder(), ".ini", __("Correction Source") );
							} break;
							case SURVEY_SETTINGS: {
								copyFilesToFolder(0, files, FileFunctions.getSurveySettingsFolder(), ".ini", __("Survey Setting") );
							} break;
							case RECEIVER_CONNECTIONS: {
								copyFilesToFolder(0, files, FileFunctions.getConfigurationFolder(), ".configuration", __("Receiver Connection") );
							} break;
							case CATALOGS: {
								copyFoldersToFolder(0, files, FileFunctions.getCatalogsFolder(), ".catalog", __("Catalog") );
							} break;
							case CSES: {
								copyFilesToFolder(0, files, FileFunctions.getCSFavoritesFolder(), ".jcs", __("CS") );
							} break;
							// Survey points are read from points.txt in the unpacked folder and
							// added to the current job through JobDB, not copied as a file.
							case SURVEY_POINTS: {
								
								
								File surveyFile = new File(dataFolder,
										"points.txt");
								
								addSurveyPointsToJobFromFile(surveyFile, __("Survey Point")); 
								
							} break;
							case DESIGN_POINTS: {
								
								File surveyFile = new File(dataFolder,
										"points.txt");
								File surveyFile2 = new File(dataFolder,
										"points2.txt");
								// doSend writes design points as points2.txt with one point per
								// line. When only points.txt is present, the block-per-record
								// reader is used instead.
								if (surveyFile2.exists())
									addDesignPoints2ToJobFromFile(surveyFile2, __("Design Point") );
								else
									addDesignPointsToJobFromFile(surveyFile, __("Design Point") );
								
							} break;
							case RAWFILES: {
								copyFilesToFolder(0, files, FileFunctions.getLogFilesFolder(), ".jps", __("Raw file") );
							} break;
							case FILES: {
								copyFilesToFolder(0, files, FileFunctions.getAppFolder(), null, __("File") );
							} break;
							
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the import summary. The format fills in the OK count, the item name, the error count
	 * and the skipped count, in that order.
	 */
	public void showImportIsOver(File[] files, String name ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Receive is over"));
		builder.setMessage(String.format(__("%1$d %2$s copied (%3$d errors %4$d skipped)"), _countcopiedOK, name,
				_countcopiedError, _countSkipped));
		builder.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Copies one folder entry per call and moves on by calling itself with fileIndex+1. When a
	 * dialog is needed, the dialog's buttons make that next call, so entries are handled strictly
	 * one after another and the summary appears only after the last one. Entries that are not
	 * directories are passed over without being counted.
	 */
	public void copyFoldersToFolder(final int fileIndex, final File[] files, final File folder, final String ext, final String name ) {
		
		if (files!=null && fileIndex < files.length) {
			final File file =  files[fileIndex];

			final File itemFile2 = new File(folder, file.getName());
			if (file.exists() && file.isDirectory()) { 
				boolean fileOK=false;
				// No clash: copy straight away, count the outcome and continue with the next
				// entry.
				if (!itemFile2.exists()) {
					try {
						FileFunctions.copyFolder(file, itemFile2);
						fileOK = true;
					} catch (IOException e1) {
					}

					if (fileOK)
						_countcopiedOK++;
					else
						_countcopiedError++;
					
					copyFoldersToFolder(fileIndex+1, files, folder, ext, name);
					
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String fileName = file.getName();
					if (ext!=null)
						fileName=fileName.replace(ext, "");
					builder.setTitle(
							__("What would you like to do?"));
					builder.setMessage(String.format(__("%1$s %2$s already exist"), name, file.getName()));
					builder.setPositiveButton(
							__("Rewrite"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Rewrite deletes the existing folder, then copies the
									// incoming one in its place.
									boolean fileOK = false;
									try {
										FileFunctions.deleteFolder(itemFile2);
									} catch (IOException e1) {
									}
									try {
										FileFunctions.copyFolder(file, itemFile2);
										fileOK = true;
									} catch (IOException e1) {
									}

									if (fileOK)
										_countcopiedOK++;
									else
										_countcopiedError++;
									
									dialog.dismiss();
									
									copyFoldersToFolder(fileIndex+1, files, folder, ext, name);
								}

								
							});
					builder.setNeutralButton(
							__("Rename"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String fileName = file.getName();
									// Tries the suffixes 2 to 99 and stops at the first free name.
									// For example, if "site" and "site2" exist, the copy goes to
									// "site3". If every name up to "site99" is taken, fileName is
									// left at "site99".
									for (int i = 2; i < 100; i++) {
										fileName = file.getName() + i;
										File itemFile3 = new File(folder, fileName);
										if (!itemFile3.exists())
											break;
									}
									File itemFile3 = new File(folder, fileName);
									boolean fileOK = false;
									try {
										FileFunctions.copyFolder(file, itemFile3);
										fileOK = true;
									} catch (IOException e1) {
									}
									if (fileOK)
										_countcopiedOK++;
									else
										_countcopiedError++;

									// the database file inside the folder and its journal take the new name too
									String newFileName = fileName;
									fileName = file.getName();
									File srcFile = new File(itemFile3, fileName);
									File destFile = new File(itemFile3, newFileName);
									File srcJournalFile = new File(itemFile3,
											fileName + "-journal");
									File destJournalFile = new File(itemFile3,
											newFileName + "-journal");
									if (srcFile.exists()) {
										FileFunctions.renameFileTo(srcFile, destFile);
									}
									if (srcJournalFile.exists()) {
										FileFunctions.renameFileTo(srcJournalFile, destJournalFile);
									}


									dialog.dismiss();
									
									copyFoldersToFolder(fileIndex+1, files, folder, ext, name);
								}

							});
					builder.setNegativeButton(
							__("Skip"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Skip only counts the entry, then continues the chain with
									// the next one.
									_countSkipped++;
									
									dialog.dismiss();
									
									copyFoldersToFolder(fileIndex+1, files, folder, ext, name);
								}

							});
					builder.show();
							
					
				}
			} else 
			copyFoldersToFolder(fileIndex+1, files, folder, ext, name);
	} else {
		showImportIsOver(files, name);
	}
	}

	
	/**
	 * Copies one file entry per call and moves on by calling itself with fileIndex+1. An entry
	 * passes when it exists and, if ext is given, is a file whose lowercased name ends with ext.
	 * With ext null, directories pass as well and are copied as whole trees without being counted.
	 * Entries that fail the filter are passed over uncounted.
	 */
	public void copyFilesToFolder(final int fileIndex, final File[] files, final File folder, final String ext, final String name ) {
		boolean okToIncrement=true;
		if (files!=null && fileIndex < files.length) {
			final File file =  files[fileIndex];

			if (file != null && file.exists() && !(ext!=null && file.isDirectory()) &&
					(ext==null || file.getName().toLowerCase().endsWith(ext)) 
					) { 
				final File itemFile2 = new File(folder, file.getName());
				
				if (file.isDirectory()) {
					try {
						FileFunctions.copyFolder(file, itemFile2);
					} catch (IOException e1) {
					}
				} else if (!itemFile2.exists()) {
					if (FileFunctions.copyFile(file, itemFile2))
						_countcopiedOK++;
					else
						_countcopiedError++;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String fileName = file.getName();
					if (ext!=null)
						fileName=fileName.replace(ext, "");
					builder.setTitle(
							String.format(__("%1$s %2$s already exist"), name, fileName));
					builder.setMessage(
							__("What would you like to do?"));
					builder.setPositiveButton(
							__("Rewrite"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Rewrite deletes the target, then moves the unpacked file
									// into its place with renameFileTo instead of copying it.
									FileFunctions.deleteFile(itemFile2);
									if (FileFunctions.renameFileTo(file, itemFile2))
										_countcopiedOK++;
									else
										_countcopiedError++;

									dialog.dismiss();
									
									copyFilesToFolder(fileIndex+1, files, folder, ext, name);
								}

								
							});
					builder.setNeutralButton(
							__("Rename"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									File itemFile3 = itemFile2;
									// Puts the number between the base name and the extension, for
									// example "rover.ini" gives rover2.ini, rover3.ini and so on
									// up to 99. The first name not yet taken is used.
									for (int i = 2; i < 100; i++) {
										String baseName = ext != null ? file.getName().replace(ext, "") : file.getName();
										String fileName = baseName+i+(ext != null ? ext : "");
										itemFile3 = new File(folder, fileName);
										if (!itemFile3.exists())
											break;
									}
									
									if (FileFunctions.copyFile(file, itemFile3))
										_countcopiedOK++;
									else
										_countcopiedError++;


									dialog.dismiss();
									
									copyFilesToFolder(fileIndex+1, files, folder, ext, name);
								}

							});
					builder.setNegativeButton(
							__("Skip"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									_countSkipped++;
									
									dialog.dismiss();
									
									copyFilesToFolder(fileIndex+1, files, folder, ext, name);
								}

							});
					builder.show();
							
					// the dialog continues with the next file
					okToIncrement=false;
				}
			}
			
			// Continues at once only when no dialog was opened for this entry.
			if (okToIncrement ) {
				copyFilesToFolder(fileIndex+1, files, folder, ext, name);
			}
		} else {
			showImportIsOver(files, name);
		}
	}

	
	/**
	 * Adds one block-format design point through JobDB and counts the outcome. The return value
	 * reports whether JobDB accepted it.
	 */
	public boolean addDesignPointFromLines(String pointLines) {
		boolean result=false;
		if (JobDB.getInstance().addDesignPointFromString(pointLines)) {
			_countcopiedOK++;
			result=true;
		} else
			_countcopiedError++;
		return result;
	}

	 /**
	  * Adds one single-line design point through JobDB and counts the outcome.
	  */
	 public void addDesignPointFromLines2(String pointLines) {
		if (JobDB.getInstance().addDesignPointFromString2(pointLines)) {
			_countcopiedOK++;
		} else
			_countcopiedError++;
	}

	 /**
	  * Reads one design point per line and skips blank lines. A line whose name already exists
	  * opens a dialog instead of being added here; the loop carries on while the dialog waits, and
	  * the dialog's button adds or skips that point later.
	  */
	 public void addDesignPoints2ToJobFromFile(File surveyFile, final String name) {
		_existPointAsked=false;
		 
			
			JobDB.getInstance();
			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(
								FileFunctions.newFileInputStream(surveyFile)));
				String line = "";
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0)
						continue;
					if (!checkCorrectDesignPointName2(line)) {
						addDesignPointFromLines2(line);
					}
				}
			} catch (IOException ex) {
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException ex) {
						/* ignore */}
			}
			
			
			// The summary is shown only when no clash dialog was opened during the read.
			if (!_existPointAsked) {
				showImportIsOver(null, name);
			}

	}
	
	 /**
	  * Gathers lines into a record until a blank line ends it, then checks the name and adds the
	  * record. A record is handed on only when a blank line follows it. The returned value
	  * reflects only the last record that was added here.
	  */
	 public boolean addDesignPointsToJobFromFile(File surveyFile, final String name) {
		boolean result=false;
		_existPointAsked=false;
		 
			
			JobDB.getInstance();
			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(
								FileFunctions.newFileInputStream(surveyFile)));
				String pointLines = "";
				String line = "";
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0) {
						if (!checkCorrectDesignPointName(pointLines)) {
							result = addDesignPointFromLines(pointLines);
						}
						pointLines="";
					} else
						pointLines+=line+"\n";
				}
			} catch (IOException ex) {
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException ex) {
						/* ignore */}
			}
			
			
			if (!_existPointAsked) {
				showImportIsOver(null, name);
			}

	return result;
}
	
	/**
	 * Adds one block-format survey point through JobDB and counts the outcome. The return value
	 * reports whether JobDB accepted it.
	 */
	public boolean addSurveyPointFromLines(String pointLines) {
		boolean result=false;
		if (JobDB.getInstance().addSurveyPointFromString(pointLines)) {
			_countcopiedOK++;
			result=true;
		} else
			_countcopiedError++;
		return result;
	}

	 /**
	  * Reads survey point records separated by blank lines, as addDesignPointsToJobFromFile does.
	  * Records whose name already exists are left to a dialog, and the summary is shown only when
	  * no dialog was opened.
	  */
	 public boolean addSurveyPointsToJobFromFile(File surveyFile, final String name) {
		boolean result=false;
		_existPointAsked=false;
		 
			
			JobDB.getInstance();
			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(
								FileFunctions.newFileInputStream(surveyFile)));
				String pointLines = "";
				String line = "";
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0) {
						if (!checkCorrectSurveyPointName(pointLines)) {
							result = addSurveyPointFromLines(pointLines);
						}
						pointLines="";
					} else
						pointLines+=line+"\n";
				}
			} catch (IOException ex) {
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException ex) {
						/* ignore */}
			}
			
			
			if (!_existPointAsked) {
				showImportIsOver(null, name);
			}

			return result;
	}
	
	/**
	 * Looks for a name clash in a block-format design record and returns true when a dialog was
	 * opened, in which case the caller does not add the record. The header "tab_DesignPoints:" is
	 * 17 characters long, so the row end is searched from just after it. The name is the text
	 * between "name=" and the next "|" on that row, for example "tab_DesignPoints: name=P7|..."
	 * gives "P7".
	 */
	public boolean checkCorrectDesignPointName(final String pointLines) {
		int pointsPos = pointLines.indexOf("tab_DesignPoints:");
		if (pointsPos!=-1) {
			int rowEndPos = pointLines.indexOf('\n', pointsPos+17);
			
			if (rowEndPos == -1)
				return false;
			
			int namePos = pointLines.indexOf("name=", pointsPos);

			if (namePos!=-1 && namePos<rowEndPos) {
				int semicolonPos = pointLines.indexOf("|", namePos);
				if (semicolonPos!=-1 && semicolonPos<rowEndPos) {
					String tmp = pointLines.substring(namePos, semicolonPos);
					// Exactly two parts are required. A name containing "=", or an empty value
					// after "name=", gives another count, and the record is then treated as having
					// no clash.
					String []tmp2=tmp.split("\\=");
					if (tmp2!=null && tmp2.length==2) {
						final String pointName=tmp2[1];
						final DesignPoint point = JobDB.getInstance().findDesignPoint(pointName);
						if (point!=null) {
							final int namePos2 = namePos;
							final int semicolonPos2 = semicolonPos;
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(
									__("What would you like to do?"));
							builder.setMessage(String.format(__("%1$s %2$s already exist"), __("point"), pointName));
							builder.setPositiveButton(
									__("Rewrite"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
											_existPointAsked=false;
											JobDB.getInstance().deleteDesignPoint(point);
											addDesignPointFromLines(pointLines);
											
											dialog.dismiss();
										}

										
									});
							builder.setNeutralButton(
									__("Rename"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
											_existPointAsked=false;
											String newPointName = JobDB.getInstance().generateNextDesignPointNameForAdd(pointName);
											// Keeps everything before "name=" and from the "|"
											// onward, and puts the generated name between them.
											String newPointLine= pointLines.substring(0, namePos2) + "name=" + newPointName+"|"+ pointLines.substring(semicolonPos2) ;
											addDesignPointFromLines(newPointLine);
											
											dialog.dismiss();
										}

									});
							builder.setNegativeButton(
									__("Skip"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
											_existPointAsked=false;
											_countSkipped++;
											
											dialog.dismiss();
										}

									});
							builder.show();
							
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	 /**
	  * Returns true when a dialog was opened for an existing name. Lines with fewer than 4
	  * comma-separated fields are never checked, e.g. "P7,1,2,3" checks the name "P7".
	  */
	 public boolean checkCorrectDesignPointName2(final String pointLines) {
		 String[] points2 = pointLines.split("\\,");
			if (points2!=null && points2.length>=4) {
				// the first column holds the point name
				final String pointName=points2[0];

				final DesignPoint point = JobDB.getInstance().findDesignPoint(pointName);
				if (point!=null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(
							__("What would you like to do?"));
					builder.setMessage(String.format(__("%1$s %2$s already exist"), __("point"), pointName));
					builder.setPositiveButton(
							__("Rewrite"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
									_existPointAsked=false;
									JobDB.getInstance().deleteDesignPoint(point);
									addDesignPointFromLines2(pointLines);
									
									dialog.dismiss();
								}

								
							});
					builder.setNeutralButton(
							__("Rename"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
									_existPointAsked=false;
									String newPointName = JobDB.getInstance().generateNextDesignPointNameForAdd(pointName);
									// Rebuilds the line with the new name in the first column and
									// every other field unchanged.
									String newPointLine=newPointName;
									for (int i=1;i<points2.length; i++) {
										newPointLine+=",";
										newPointLine+=points2[i];
									}
									addDesignPointFromLines2(newPointLine);
									
									dialog.dismiss();
								}

							});
					builder.setNegativeButton(
							__("Skip"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
									_existPointAsked=false;
									_countSkipped++;
									
									dialog.dismiss();
								}

							});
					// Set before the dialog is shown, so that the file reader can see after its
					// loop that a decision is still pending.
					_existPointAsked=true;
					builder.show();
					
					return true;
				}
			}
		return false;
	}
	
	/**
	 * Same parsing as checkCorrectDesignPointName, but for "tab_SurveyPoints:" headers, which are
	 * also 17 characters long. Survey names are checked against JobDB's survey points, and on
	 * rename generateNextPointName picks the new name.
	 */
	public boolean checkCorrectSurveyPointName(final String pointLines) {
		int pointsPos = pointLines.indexOf("tab_SurveyPoints:");
		if (pointsPos!=-1) {
			int rowEndPos = pointLines.indexOf('\n', pointsPos+17);
			
			if (rowEndPos == -1)
				return false;
			
			int namePos = pointLines.indexOf("name=", pointsPos);

			if (namePos!=-1 && namePos<rowEndPos) {
				int semicolonPos = pointLines.indexOf("|", namePos);
				if (semicolonPos!=-1 && semicolonPos<rowEndPos) {
					String tmp = pointLines.substring(namePos, semicolonPos);
					String []tmp2=tmp.split("\\=");
					if (tmp2!=null && tmp2.length==2) {
						final String pointName=tmp2[1];
						final SurveyObject point = JobDB.getInstance().findSurveyPoint(pointName);
						if (point!=null) {
							final int namePos2 = namePos;
							final int semicolonPos2 = semicolonPos;
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(
									__("What would you like to do?"));
							builder.setMessage(String.format(__("%1$s %2$s already exist"), __("point"), pointName));
							builder.setPositiveButton(
									__("Rewrite"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
											_existPointAsked=false;
											JobDB.getInstance().deleteSurveyPoint(point);
											addSurveyPointFromLines(pointLines);
											dialog.dismiss();
										}

										
									});
							builder.setNeutralButton(
									__("Rename"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
											_existPointAsked=false;
											String newPointName = JobDB.getInstance().generateNextPointName(pointName);
											// Rebuilds the record with the new name between
											// "name=" and the original "|", leaving the rest of
											// the record unchanged.
											String newPointLine= pointLines.substring(0, namePos2) + "name=" + newPointName+"|"+ pointLines.substring(semicolonPos2) ;
											addSurveyPointFromLines(newPointLine);
											dialog.dismiss();
										}

									});
							builder.setNegativeButton(
									__("Skip"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg) {
											_existPointAsked=false;
											_countSkipped++;
											
											dialog.dismiss();
										}

									});
							// Marks a pending decision so that addSurveyPointsToJobFromFile holds
							// back its summary.
							_existPointAsked=true;
							builder.show();
							
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
