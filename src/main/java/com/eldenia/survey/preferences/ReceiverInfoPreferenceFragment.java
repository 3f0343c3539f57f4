/*
 * Shows a read-only page of receiver details taken from the ReceiverModel singleton. Each time the
 * fragment resumes, updateInfo reads the model's info string array, turns three raw byte counts
 * into readable sizes, and builds a last-NVRAM-clear timestamp with the time elapsed since. It
 * then writes each value as the summary of a preference looked up by key. Tapping the receiver ID
 * copies its summary to the clipboard, and tapping processor load opens ProcessorLoadActivity.
 */
package com.eldenia.survey.preferences;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.ProcessorLoadActivity;
import com.eldenia.survey.R;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiverInfoPreferenceFragment extends JavadPreferenceFragment
{

	/*
	 * *****************************************************************************************
	 * onCreate
	 * 
	 * 
	 * ****************************************************************************************
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		// The base class builds the preference tree from R.xml.receiver_info, which must define
		// every key that updateInfo looks up.
		super.onCreate(savedInstanceState, R.xml.receiver_info);

	}

	/*
	 * *****************************************************************************************
	 * onResume
	 * 
	 * 
	 * ****************************************************************************************
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// The page is refreshed on every resume, so it shows the model's state at that moment
		// rather than the state when the fragment was created.
		updateInfo();
	}

	/*
	 * *****************************************************************************************
	 * clickListener
	 * 
	 * 
	 * ****************************************************************************************
	 */
	public Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			// The cast assumes the summary was set as a String, which is what updateInfo stores
			// for the receiver ID.
			String textToClip = (String) preference.getSummary();

			ClipboardManager clipboard = (ClipboardManager) preference.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// The first argument is only the clip's description label; the copied text is the
			// summary itself.
			ClipData clip = ClipData.newPlainText("label", textToClip);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(preference.getContext(), String.format("The value %s is copied to clipboard", textToClip), Toast.LENGTH_SHORT).show();
			// Returning false leaves the click marked as not handled by this listener.
			return false;
		}
	};

	/*
	 * *****************************************************************************************
	 * updateInfo
	 * 
	 * 
	 * ****************************************************************************************
	 */
	public final void updateInfo()
	{
		String processorLoad;
		ReceiverModel model = ReceiverModel.getInstance();

		// The positions in this array are fixed: updateInfo reads indexes 0 to 22, and each index
		// feeds one preference key below.
		String[] info = model.getInfo();
		if (info != null)
		{
			try
			{
				// A value that is not a whole number makes parseLong throw; the catch prints the
				// trace and leaves the raw string in place.
				if ((info.length >= 8) && (info[8].length() > 0))
				{
					info[8] = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(info[8]));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			if ((info != null) && (info.length >= 9) && (info[9].length() > 0))
			{
				info[9] = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(info[9]));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if ((info != null) && (info.length >= 10) && (info[10].length() > 0))
			{
				info[10] = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(info[10]));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The last clear time is looked up by the receiver ID held in info[3].
		Date lastClearNVRAMTime = model.getLastClearNVRAMTime(info[3]);

		String lastClearNVRAMString = "";
		if (lastClearNVRAMTime != null)
		{

			String str = "yyyy.MM.dd HH.mm.ss";
			SimpleDateFormat sdf = new SimpleDateFormat(str);
			lastClearNVRAMString = sdf.format(lastClearNVRAMTime);

			Date now = new Date();
			long diff = now.getTime() - lastClearNVRAMTime.getTime();
			// Milliseconds become whole seconds; the absolute value keeps the result positive even
			// when the stored time lies after now.
			diff = Math.abs(diff / 1000);

			// Worked example: diff = 90061 s gives days = 1, hours = (90061 - 86400) / 3600 = 1,
			// minutes = 90061 % 3600 / 60 = 1, and sec = 1.
			long days = diff / (24 * 60 * 60);
			long hours = (diff - days * 24 * 60 * 60) / 3600;
			long minutes = diff % 3600 / 60;
			long sec = diff % 60;

			String sinceStr = "";
			// Only the two largest non-zero units are shown, so the example above reads "1days
			// 1hours 1minutes" and drops the seconds.
			if (days > 0)
			{
				sinceStr = String.format(__("%1$ddays %2$dhours %3$dminutes"), days, hours, minutes);
			}
			else if (hours > 0)
			{
				sinceStr = String.format(__("%1$dhours %2$dminutes"), hours, minutes);
			}
			else
			{
				sinceStr = String.format(__("%1$dminutes %2$dseconds"), minutes, sec);
			}

			lastClearNVRAMString += " (" + sinceStr + __(" ago") + ")";

		}

		// The processor load is parsed from info[22], and string concatenation turns whatever
		// object comes back into text with a percent sign appended.
		Object obj = model.getProcessorLoadFromString(info[22]);
		processorLoad = "" + obj + "%";

		findPreference("Receiver.Vendor").setSummary(info[0]);
		findPreference("Receiver.Model").setSummary(info[1]);
		findPreference("Receiver.SN").setSummary(info[2]);

		findPreference("Receiver.ID").setSummary(info[3]);
		// Only the ID row gets the copy-to-clipboard listener.
		findPreference("Receiver.ID").setOnPreferenceClickListener(clickListener);

		findPreference("Receiver.Mainboard").setSummary(info[4]);
		findPreference("Receiver.Version").setSummary(info[5]);
		findPreference("Receiver.Firmware").setSummary(info[6]);
		findPreference("Receiver.BootLoaderVersion").setSummary(info[7]);
		findPreference("Receiver.RAMSize").setSummary(info[8]);
		findPreference("Receiver.FileMemorySize").setSummary(info[9]);
		findPreference("Receiver.FreeFileMemory").setSummary(info[10]);
		findPreference("Receiver.ProcessorFreq").setSummary(info[11]);
		findPreference("Receiver.BoardTempreture").setSummary(info[12]);
		findPreference("Receiver.TimeSinceReboot").setSummary(info[13]);
		// This row takes the string computed above rather than an array slot, which is why the
		// info indexes continue at 14 on the next line.
		findPreference("Receiver.TimeSinceCleanNVRAM").setSummary(lastClearNVRAMString);
		findPreference("Receiver.PowerOfBoard").setSummary(info[14]);
		findPreference("Receiver.ExternalPower").setSummary(info[15]);
		findPreference("Receiver.LanIP").setSummary(info[16]);
		findPreference("Receiver.WlanIP").setSummary(info[17]);
		findPreference("Receiver.GprsIP").setSummary(info[18]);
		findPreference("Receiver.AntennaCurInp").setSummary(info[19]);
		findPreference("Receiver.AntennaExternalPower").setSummary(info[20]);
		findPreference("Receiver.ConnectionPort").setSummary(info[21]);
		findPreference("Receiver.ProcessorLoad").setSummary(processorLoad);

		// A new listener is attached on every update and replaces the previous one.
		findPreference("Receiver.ProcessorLoad").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{

				Intent intent = new Intent(getActivity(), ProcessorLoadActivity.class);
				getActivity().startActivity(intent);

				return false;
			}
		});

	}

}
