/*
 * An Android screen that shows one checkbox per background worker and lets the user start or stop
 * each one by hand. The workers are the receiver link, surveying, status bar updates, NTRIP,
 * NetHub and RCV connections, two Bluetooth devices, JCommunity, JustinLink, OPUS mail reading and
 * ringtone playback. onResume asks each worker through the is...Run predicates whether it is
 * active and ticks the boxes to match. Each click handler reads the new checked state and calls
 * the matching run... or stop... method, which delegates to a singleton or static call. All state
 * lives in those singletons, so the activity itself keeps no fields.
 */
package com.eldenia.service_control;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.communication.rangefinders.BoschGLMCRangefinder;
import com.eldenia.javawsdiscovery.DeviceDiscovery;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

/**
 * Every predicate below reads the live state of its worker on each call, so the screen reflects
 * changes made elsewhere in the app whenever it is shown again.
 */
public class ThreadsActivity extends JavadActivity
{	
	public boolean isReceiverThreadRun()
	{
		return ReceiverModel.getInstance().isRun();
	}
	
	public boolean isStatusBarUpdateThreadRun()
	{
		return StatusBarUpdater.getInstance().isUpdateThreadRun();
	}
	
	public boolean isSurveyModelThreadRun()
	{
		return SurveyModel.getInstance().isSurveyingThreadRun();
	}
	
	/**
	 * Counts as running only when the status equals ENS_CONNECTED, so a client that is still
	 * connecting or has dropped shows as unchecked even if its thread exists.
	 */
	public boolean isNtripClientThreadRun()
	{
		boolean b = SurveyModel.getInstance().getNtripStatus() == NtripClient.ENtripStatus.ENS_CONNECTED;
		return b;		
	}
	
	/**
	 * Same rule as the NTRIP check: only the connected NetHub status counts as running.
	 */
	public boolean isNetHubClientThreadRun()
	{
		boolean b = SurveyModel.getInstance().getNetHubStatus() == NetHubClient.ENtripStatus.ENS_CONNECTED;
		return b;		
	}
	
	public boolean isRCVServerThreadRun()
	{
		boolean b = SurveyModel.getInstance().getRCVServerStatus() == RCVServer.ERCVServerStatus.ERS_CONNECTED;
		return b;		
	}
	
	/**
	 * Bluetooth devices count as running only in the WORKED status; any other connection status
	 * leaves the box unchecked.
	 */
	public boolean isBoschGLMCThreadRun()
	{
		return BoschGLMCRangefinder.getInstance().getConnectionStatus() == BluetoothConnectedDevice.Status.WORKED;
	}

	public boolean isSmarttipThreadRun()
	{
		return JTip.getInstance().getConnectionStatus() == BluetoothConnectedDevice.Status.WORKED;
	}
	
	public boolean isJCommunityThreadRun()
	{
		return JCommunityServer.getInstance().isRun();
	}
	
	public boolean isOPUSMailReaderThreadRun()
	{
		return OPUSMailReader.getInstance().isRun();
	}
	
	public boolean isRingtoneManagerThreadRun()
	{
		return JavadRingtoneManager.getInstance().isPlaySoundThreadRun();
	}
	
	/**
	 * Uses a static query rather than a singleton instance, matching the static start and stop
	 * calls further down.
	 */
	public boolean isJustinLinkExchangeThreadRun()
	{
		return JustinLinkServer.isJustinLinkServerRun();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before any findViewById below; without it the lookups return null
		// and attaching listeners throws.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threads);

		setupActionBar();
		setTitleActionBar(getString(R.string.action_threads));
		
		// Listeners are attached here but the checked states are set in onResume. setChecked does
		// not fire an OnClickListener, so restoring the boxes there starts or stops nothing.
		CheckBox checkBoxReceiverThread = (CheckBox)findViewById(R.id.checkBoxReceiverThread);
		checkBoxReceiverThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// By the time onClick runs, the CheckBox has already toggled itself, so isChecked
				// gives the state the user just chose: unchecked means stop, checked means start.
				CheckBox checkBoxReceiverThread = (CheckBox)findViewById(R.id.checkBoxReceiverThread);
				boolean checked = checkBoxReceiverThread.isChecked();
				if (!checked) stopReceiverThread();
				else runReceiverThread();
			}
		});
		CheckBox checkBoxSurveyModelThread = (CheckBox)findViewById(R.id.checkBoxSurveyModelThread);
		checkBoxSurveyModelThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxSurveyModelThread = (CheckBox)findViewById(R.id.checkBoxSurveyModelThread);
				boolean checked = checkBoxSurveyModelThread.isChecked();
				if (!checked) stopSurveyModelThread();
				else runSurveyModelThread();
			}
		});
		CheckBox checkBoxStatusBarUpdateThread = (CheckBox)findViewById(R.id.checkBoxStatusBarUpdateThread);
		checkBoxStatusBarUpdateThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxStatusBarUpdateThread = (CheckBox)findViewById(R.id.checkBoxStatusBarUpdateThread);
				boolean checked = checkBoxStatusBarUpdateThread.isChecked();
				if (!checked) stopStatusBarUpdateThread();
				else runStatusBarUpdateThread();
			}
		});
		
		CheckBox checkBoxNtripClientThread = (CheckBox)findViewById(R.id.checkBoxNtripClientThread);
		checkBoxNtripClientThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxNtripClientThread = (CheckBox)findViewById(R.id.checkBoxNtripClientThread);
				boolean checked = checkBoxNtripClientThread.isChecked();
				if (!checked) stopNtripClientThread();
				else runNtripClientThread();
			}
		});

		CheckBox checkBoxNetHubClientThread = (CheckBox)findViewById(R.id.checkBoxNetHubClientThread);
		checkBoxNetHubClientThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxNetHubClientThread = (CheckBox)findViewById(R.id.checkBoxNetHubClientThread);
				boolean checked = checkBoxNetHubClientThread.isChecked();
				if (!checked) stopNetHubClientThread();
				else runNetHubClientThread();
			}
		});

		// The view id says client, but the handler drives the RCV server start and stop calls.
		CheckBox checkBoxRCVServerClientThread = (CheckBox)findViewById(R.id.checkBoxRCVServerClientThread);
		checkBoxRCVServerClientThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxRCVServerClientThread = (CheckBox)findViewById(R.id.checkBoxRCVServerClientThread);
				boolean checked = checkBoxRCVServerClientThread.isChecked();
				if (!checked) stopRCVServerThread();
				else runRCVServerThread();
			}
		});

		CheckBox checkBoxBoschG100CThread = (CheckBox)findViewById(R.id.checkBoxBoschG100CThread);
		checkBoxBoschG100CThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxBoschG100CThread = (CheckBox)findViewById(R.id.checkBoxBoschG100CThread);
				boolean checked = checkBoxBoschG100CThread.isChecked();
				if (!checked) stopBoschGLMCThread();
				else runBoschGLMCThread();
			}
		});
		CheckBox checkBoxSmarttipThread = (CheckBox)findViewById(R.id.checkBoxSmarttipThread);
		checkBoxSmarttipThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxSmarttipThread = (CheckBox)findViewById(R.id.checkBoxSmarttipThread);
				boolean checked = checkBoxSmarttipThread.isChecked();
				if (!checked) stopSmarttipThread();
				else runSmarttipThread();
			}
		});
		
		// This handler also persists settings after the toggle.
		CheckBox checkBoxJCommunityThread = (CheckBox)findViewById(R.id.checkBoxJCommunityThread);
		checkBoxJCommunityThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxJCommunityThread = (CheckBox)findViewById(R.id.checkBoxJCommunityThread);
				boolean checked = checkBoxJCommunityThread.isChecked();
				if (!checked) stopJCommunityThread();
				else runJCommunityThread();
				
				// Runs after either branch, so the save happens once the service has been started
				// or stopped.
				BackgroundServicesIni.saveSettingsJCommunity();
			}
		});
		

		CheckBox checkBoxJustinLinkThread = (CheckBox)findViewById(R.id.checkBoxJustinLinkThreads);
		checkBoxJustinLinkThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxJustinLinkThread = (CheckBox)findViewById(R.id.checkBoxJustinLinkThreads);
				boolean checked = checkBoxJustinLinkThread.isChecked();
				if (!checked) stopJustinLinkExchangeThread();
				else runJustinLinkExchangeThread();
				// Saved after the start or stop, as in the JCommunity handler.
				BackgroundServicesIni.saveSettingsJL();
			}
		});
		
		CheckBox checkBoxOPUSMailReaderThread = (CheckBox)findViewById(R.id.checkBoxOPUSMailReaderThread);
		checkBoxOPUSMailReaderThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxOPUSMailReaderThread = (CheckBox)findViewById(R.id.checkBoxOPUSMailReaderThread);
				boolean checked = checkBoxOPUSMailReaderThread.isChecked();
				if (!checked) stopOPUSMailReaderThread();
				else runOPUSMailReaderThread();
				
				// Persisted after the toggle, like the other two handlers that save settings.
				BackgroundServicesIni.saveSettingsOpusMailReader();
			}
		});
		
		CheckBox checkBoxRingtoneManagerThread = (CheckBox)findViewById(R.id.checkBoxRingtoneManagerThread);
		checkBoxRingtoneManagerThread.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBoxRingtoneManagerThread = (CheckBox)findViewById(R.id.checkBoxRingtoneManagerThread);
				boolean checked = checkBoxRingtoneManagerThread.isChecked();
				if (!checked) stopRingtoneManagerThread();
				else runRingtoneManagerThread();
			}
		});

	}


	/**
	 * Returns true without adding any items, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	/**
	 * Re-syncs every box each time the screen comes to the front. A box the user clicked keeps the
	 * clicked state until then, even if the start or stop did not take effect.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		((CheckBox)findViewById(R.id.checkBoxReceiverThread)).setChecked(isReceiverThreadRun());
		((CheckBox)findViewById(R.id.checkBoxSurveyModelThread)).setChecked(isSurveyModelThreadRun());
		((CheckBox)findViewById(R.id.checkBoxStatusBarUpdateThread)).setChecked(isStatusBarUpdateThreadRun());

		((CheckBox)findViewById(R.id.checkBoxNtripClientThread)).setChecked(isNtripClientThreadRun());
		((CheckBox)findViewById(R.id.checkBoxNetHubClientThread)).setChecked(isNetHubClientThreadRun());
		((CheckBox)findViewById(R.id.checkBoxRCVServerClientThread)).setChecked(isRCVServerThreadRun());
		((CheckBox)findViewById(R.id.checkBoxBoschG100CThread)).setChecked(isBoschGLMCThreadRun());
		((CheckBox)findViewById(R.id.checkBoxSmarttipThread)).setChecked(isSmarttipThreadRun());
		((CheckBox)findViewById(R.id.checkBoxJCommunityThread)).setChecked(isJCommunityThreadRun());
		((CheckBox)findViewById(R.id.checkBoxJustinLinkThreads)).setChecked(isJustinLinkExchangeThreadRun());
		
		((CheckBox)findViewById(R.id.checkBoxOPUSMailReaderThread)).setChecked(isOPUSMailReaderThreadRun());
		((CheckBox)findViewById(R.id.checkBoxRingtoneManagerThread)).setChecked(isRingtoneManagerThreadRun());
	}
	
	public void runReceiverThread()
	{
		// Starting the receiver reuses the reconnect path with a null argument rather than a
		// separate start call.
		ReceiverModel.getInstance().reconnect(null);
	}
	
	public void stopReceiverThread()
	{
		// Stopping passes true for both disconnect flags.
		ReceiverModel.getInstance().disconnect(true, true);
	}

	public void runStatusBarUpdateThread()
	{
		StatusBarUpdater.getInstance().startAgain();
	}
	
	public void stopStatusBarUpdateThread()
	{
		StatusBarUpdater.getInstance().stop();
	}
	
	public void runSurveyModelThread()
	{
		// Starting the survey thread from here always begins a STATIC survey, whatever type was
		// used before.
		SurveyModel.getInstance().doStartPointOrTrajectory(SurveySettings.SurveyType.STATIC);
	}
	
	public void stopSurveyModelThread()
	{
		SurveyModel model = SurveyModel.getInstance();
		// The debug trace is written only when survey debugging is enabled, and before stopSurvey
		// so the entry comes ahead of anything the stop itself logs.
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("before stopSurvey stopSurveyModelThread");
		model.stopSurvey();
	}
	
	public void runNtripClientThread()
	{
		// new Handler() binds to the calling thread's Looper; since this is called from a click
		// handler, that is the UI thread.
		SurveyModel.getInstance().restartNtrip(new Handler());
	}
	
	public void stopNtripClientThread()
	{
		SurveyModel.getInstance().stopNtrip();
	}

	public void runNetHubClientThread()
	{
		// Starting reuses the restart path, as the NTRIP and RCV server starts do.
		SurveyModel.getInstance().restartNetHub();
	}
	
	public void stopNetHubClientThread()
	{
		SurveyModel.getInstance().stopNetHub();
	}

	public void runRCVServerThread()
	{
		SurveyModel.getInstance().restartRCVServer();
	}
	
	public void stopRCVServerThread()
	{
		SurveyModel.getInstance().stopRCVServer();
	}
	
	public void runBoschGLMCThread()
	{
		// Starting the rangefinder means opening its communication. isBoschGLMCThreadRun reports
		// true only once the status reaches WORKED.
		BoschGLMCRangefinder.getInstance().startCommunication();
	}
	
	public void stopBoschGLMCThread()
	{
		BoschGLMCRangefinder.getInstance().disconnect();
	}
	

	public void runSmarttipThread()
	{
		// Same start and stop pattern as the rangefinder, applied to the JTip device.
		JTip.getInstance().startCommunication();
	}
	
	public void stopSmarttipThread()
	{
		JTip.getInstance().disconnect();
	}
	
	public void runJCommunityThread()
	{
		// Running the JCommunity worker means starting position sending; the stop path cancels it.
		JCommunityServer.getInstance().doSendPosition();
	}
	
	public void stopJCommunityThread()
	{
		JCommunityServer.getInstance().cancel();
	}
	
	public void runJustinLinkExchangeThread()
	{
		JustinLinkServer.startJustinLinkServer();
	}
	
	public void stopJustinLinkExchangeThread()
	{
		// Device discovery is cancelled before the server is stopped. The start path does not
		// start discovery itself.
		DeviceDiscovery.cancel();
		JustinLinkServer.stopJustinLinkServer();
	}
	
	public void runOPUSMailReaderThread()
	{
		// Starting begins a mail read, and the matching stop cancels it.
		OPUSMailReader.getInstance().doReadMails();
	}
	
	public void stopOPUSMailReaderThread()
	{
		OPUSMailReader.getInstance().cancel();
	}
	
	
	public void runRingtoneManagerThread()
	{
		JavadRingtoneManager.getInstance().startPlaySoundThread();
	}
	
	public void stopRingtoneManagerThread()
	{
		JavadRingtoneManager manager = JavadRingtoneManager.getInstance();
		// Playback in progress is stopped first, then the sound thread itself, so turning the box
		// off also silences a ringtone that is already playing.
		manager.stopPlayingRingtone();
		manager.stopPlaySoundThread();
	}
	
}
