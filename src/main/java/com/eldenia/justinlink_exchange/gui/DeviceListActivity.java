/*
 * Walks through two lists shown in one ListView: the devices JustinLinkClient.exchangeClient
 * finds, then the jobs getDeviceJobs returns for the device tapped. Each network call runs on a
 * new background thread, and results reach the UI through runOnUiThread in showStatus, showItems
 * and the last step of copyJob. _isBusy is set before a thread starts and cleared on the UI thread
 * when it ends, and taps are ignored meanwhile. The activity itself serves as discovery listener
 * and as copy progress listener, so both kinds of callback only update the status line.
 */
package com.eldenia.justinlink_exchange.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.javawsdiscovery.DeviceDiscoveryListener;
import com.eldenia.justinlink_exchange.CopyFileProgressListener;
import com.eldenia.justinlink_exchange.JustinLinkClient;
import com.eldenia.justinlink_exchange.JustinLinkDevice;
import com.eldenia.justinlink_exchange.JustinLinkFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies a job from another device on the network: finds the devices that answer a discovery
 * probe, lists the jobs of the one picked, and downloads the files of the job picked into
 * InitialFolder/&lt;job&gt;/. Answers RESULT_OK once a job has been copied.
 */
public class DeviceListActivity extends JavadActivity implements DeviceDiscoveryListener, CopyFileProgressListener
{
	/**
	 * Destination root taken from the InitialFolder extra; when it is null copyJob refuses to
	 * copy.
	 */
	public File _initialFolder;
	/**
	 * One client serves discovery, job listing and downloads; copyJob registers this activity as
	 * its progress listener.
	 */
	public JustinLinkClient _client = new JustinLinkClient();
	public TextView _status;
	public ListView _list;
	public ArrayAdapter<JustinLinkDevice> _adapter;
	/**
	 * True while the list shows jobs, so that Back returns to the device list.
	 */
	public boolean _isShowingJobs = false;
	/**
	 * Set while a background task runs; taps are ignored then, and Back leaves the activity
	 * instead of returning to the devices.
	 */
	public boolean _isBusy = false;
	/**
	 * Name of the file being downloaded, written by the copy thread and read by updatePercent for
	 * the status text.
	 */
	public String _copyingFile = "";

	//--------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this extra the lists still work, but copying a job only shows a toast.
		String folder = getIntent().getStringExtra("InitialFolder");
		_initialFolder = folder != null ? new File(folder) : null;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		_status = new TextView(this);
		// 8 dp converted to pixels; on a density 2 screen that is 16 px.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		_status.setPadding(pad, pad, pad, pad);
		layout.addView(_status);
		_list = new ListView(this);
		// Height 0 with weight 1 lets the list take all the space left under the status line.
		layout.addView(_list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		setTitle(__("Devices"));

		_adapter = new ArrayAdapter<JustinLinkDevice>(this, android.R.layout.simple_list_item_1, new ArrayList<JustinLinkDevice>());
		_list.setAdapter(_adapter);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap during a search, a job listing or a copy would start a second thread on
				// the same client.
				if (_isBusy)
					return;
				JustinLinkDevice item = _adapter.getItem(position);
				// Device entries and job entries share one type; the type field picks between
				// opening the job list and copying.
				if (item.type == JustinLinkDevice.Type.JOB)
					copyJob(item);
				else
					loadJobs(item);
			}
		});
		// Discovery starts at once, so the first screen is the device search.
		searchDevices();
	}

	//--------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// Only the job list goes back to a new device search; from the device list, or while busy,
		// Back behaves normally.
		if (_isShowingJobs && !_isBusy)
		{
			searchDevices();
			return;
		}
		super.onBackPressed();
	}

	//--------------------------------------------------------------------------
	public void showStatus(final String text)
	{
		// Posted to the UI thread because the discovery and progress callbacks may arrive on a
		// worker thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_status.setText(text);
			}
		});
	}

	//--------------------------------------------------------------------------
	public void showItems(final ArrayList<JustinLinkDevice> items, final String emptyText, final String fullText)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_adapter.clear();
				_adapter.addAll(items);
				_status.setText(items.isEmpty() ? emptyText : fullText);
				// Clearing busy here, on the UI thread and after the list is filled, keeps taps
				// blocked until the new items exist.
				_isBusy = false;
			}
		});
	}

	//--------------------------------------------------------------------------
	public void searchDevices()
	{
		// Runs on the UI thread; the list and status are reset before the thread starts, so stale
		// entries cannot be tapped.
		_isBusy = true;
		_isShowingJobs = false;
		_adapter.clear();
		_status.setText(__("Searching for devices..."));
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Every element exchangeClient returns is cast to JustinLinkDevice; this activity
				// is passed in so that found devices appear in the status line while the search
				// runs.
				ArrayList<JustinLinkDevice> devices = new ArrayList<JustinLinkDevice>();
				for (Object device : _client.exchangeClient(DeviceListActivity.this))
					devices.add((JustinLinkDevice) device);
				// The list is filled, and busy cleared, only after discovery has returned in full.
				showItems(devices, __("No devices found"), __("Select a device"));
			}
		}).start();
	}

	//--------------------------------------------------------------------------
	public void loadJobs(final JustinLinkDevice device)
	{
		// Marks the job view before the result arrives, so Back during loading leaves the activity
		// because busy is still set.
		_isBusy = true;
		_isShowingJobs = true;
		_adapter.clear();
		_status.setText(__("Reading jobs of") + " " + device.name + "...");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<JustinLinkDevice> jobs = new ArrayList<JustinLinkDevice>();
				for (Object job : _client.getDeviceJobs(device.url))
					jobs.add((JustinLinkDevice) job);
				showItems(jobs, __("No jobs on the device"), __("Select a job to copy"));
			}
		}).start();
	}

	//--------------------------------------------------------------------------
	/**
	 * Where a file of the job goes: its path below the job's folder on the device, placed below
	 * InitialFolder/&lt;job&gt;; just its name when the path does not show the job's folder.
	 */
	public File targetFile(File jobFolder, String jobName, String devicePath)
	{
		// Example: job Job1, path C:\data\Job1\sub\a.txt becomes C:/data/Job1/sub/a.txt; the
		// marker /Job1/ is found and the result is jobFolder/sub/a.txt.
		String path = devicePath.replace('\\', '/');
		String marker = "/" + jobName + "/";
		// lastIndexOf takes the deepest folder named like the job when the name occurs more than
		// once in the path.
		int idx = path.lastIndexOf(marker);
		// With no marker, as for D:/x/a.txt, only a.txt is kept, directly in the job folder.
		String relative = idx >= 0 ? path.substring(idx + marker.length()) : new File(path).getName();
		File target = new File(jobFolder, relative);
		// never outside the job's folder
		try
		{
			// A relative part such as ../b.txt resolves outside the job folder, so only the name
			// b.txt is used there.
			if (!target.getCanonicalPath().startsWith(jobFolder.getCanonicalPath() + File.separator))
				target = new File(jobFolder, new File(path).getName());
		}
		catch (java.io.IOException e)
		{
			// When canonical paths cannot be resolved, the bare file name is used as well.
			target = new File(jobFolder, new File(path).getName());
		}
		return target;
	}

	//--------------------------------------------------------------------------
	public void copyJob(final JustinLinkDevice job)
	{
		// Checked on the UI thread before busy is set, so the list stays usable after the toast.
		if (_initialFolder == null)
		{
			showToastLong(__("No folder to copy to"));
			return;
		}
		_isBusy = true;
		_status.setText(__("Copying") + " " + job.name + "...");
		// Registered before the thread starts, so progress from the first file is shown.
		_client.setCopyFileProgressListener(this);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Files go under InitialFolder named after the job, whatever the job's folder is
				// called on the device.
				File jobFolder = new File(_initialFolder, job.name);
				ArrayList files = _client.getDeviceJobFiles(job.url, job.name);
				int copied = 0;
				for (Object o : files)
				{
					JustinLinkFile file = (JustinLinkFile) o;
					File target = targetFile(jobFolder, job.name, file.filepath);
					File parent = target.getParentFile();
					// Subfolders kept by targetFile are created before the download writes into
					// them.
					if (parent != null && !parent.exists())
						parent.mkdirs();
					// Read by updatePercent, which builds the progress line from this name.
					_copyingFile = target.getName();
					showStatus(__("Copying") + " " + _copyingFile);
					_client.setTotalFileSize(file.filesize);
					// A failed file is counted out but does not stop the loop; later files are
					// still tried.
					if (_client.loadDeviceFile(file.url, file.filepath, file.filesize, target))
						copied++;
				}
				// An empty job counts as failed, so it shows 0 of 0 files copied and the activity
				// stays open.
				final boolean ok = !files.isEmpty() && copied == files.size();
				final int copiedCount = copied;
				final int total = files.size();
				// The outcome is applied on the UI thread because it touches views and finishes
				// the activity.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						_isBusy = false;
						if (ok)
						{
							showToastLong(String.format(__("Job %s copied"), job.name));
							// RESULT_OK is set only when every listed file was copied.
							setResult(Activity.RESULT_OK);
							finish();
						}
						else
							_status.setText(String.format(__("%1$d of %2$d files copied"), copiedCount, total));
					}
				});
			}
		}).start();
	}

	//--------------------------------------------------------------------------
	@Override
	public void deviceIPFound(String url)
	{
		showStatus(__("Found") + " " + url + "...");
	}

	//--------------------------------------------------------------------------
	@Override
	public void deviceNameFound(String url, String name)
	{
		showStatus(__("Found") + " " + name + "...");
	}

	//--------------------------------------------------------------------------
	@Override
	public void updatePercent(int percent)
	{
		// The percent arrives for the current file only, so the text restarts with each file.
		showStatus(__("Copying") + " " + _copyingFile + " " + percent + "%");
	}
}
