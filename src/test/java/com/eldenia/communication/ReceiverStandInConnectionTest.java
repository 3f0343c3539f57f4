package com.eldenia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldenia.communication.gui.ConnectionActivity;
import com.eldenia.receiverstandin.ReceiverStandIn;
import com.eldenia.survey.CorrectionsActivity;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReceiverStandInConnectionTest
{
	/**
	 * Kept in a field so tearDown can stop it even when an assertion fails halfway through.
	 */
	ReceiverStandIn _standIn;
	CorrectionsActivity _statusBarHost;

	@After
	public void tearDown()
	{
		if (_statusBarHost != null)
			_statusBarHost.closeActivity();
		// The updater is stopped and then released, so the next test does not start with a running
		// one.
		StatusBarUpdater.getInstance().stop();
		StatusBarUpdater.freeInstance();
		ReceiverModel.getInstance().disconnect(false, false);
		if (_standIn != null)
			_standIn.stop();
	}

	/** Waits up to 15 s for the condition, letting the main looper run the posted work meanwhile. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		// The condition is checked before the deadline, so a condition that already holds returns
		// without idling the looper at all.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Runs the work posted to the main looper, which the socket threads cannot advance
			// themselves.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * The connection screen connects to the stand-in on 127.0.0.1 through its login dialogue,
	 * ReceiverModel reads its model and options, and ReceiverWorkThread turns its binary stream into
	 * the epochs the status bar shows.
	 */
	@Test
	public void connectionScreenReachesStandInAndStatusBarShowsItsEpochs() throws Exception
	{
		// The position given here is what the epoch assertions at the end expect, and the port is
		// read back with getPort rather than fixed.
		_standIn = new ReceiverStandIn(0, 50.087, 14.421, 312.5);
		_standIn.setPassword("secret");
		_standIn.start();
		assertEquals(ReceiverStandIn.MODEL, new MySocketClient().detectGNSSReceiver("127.0.0.1", _standIn.getPort()).Model);

		// The password matches setPassword above and the login stays empty; the port travels as a
		// string.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
				.putExtra("ConnectionType", "ETHERNET")
				.putExtra("IPAddress", "127.0.0.1")
				.putExtra("NetworkPort", "" + _standIn.getPort())
				.putExtra("Login", "")
				.putExtra("Password", "secret")
				.putExtra("ConfigurationName", "Stand-in");
		ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
		FileFunctions.setStorageLocation(1, null, null);
		// This click starts the connection that both waits below depend on.
		connection.findViewById(R.id.buttonDisconnect).performClick();

		final ReceiverModel model = ReceiverModel.getInstance();
		waitFor("model and options", new Callable<Boolean>() {
			public Boolean call()
			{
				// the stand-in leases one option until LEASE_DAYS from now
				return model.isWorking() && model.getOafExperationDays() == ReceiverStandIn.LEASE_DAYS;
			}
		});
		assertEquals(ReceiverStandIn.MODEL, model._receiver_model);

		_statusBarHost = Robolectric.buildActivity(CorrectionsActivity.class).setup().get();
		// The expected text is sqrt(0.8² + 1.3²) ≈ 1.526, shown to two decimals as 1.53.
		final TextView pdop = (TextView) _statusBarHost.findViewById(R.id.textPDOP);
		waitFor("status bar", new Callable<Boolean>() {
			public Boolean call()
			{
				// PDOP from the stand-in's DP message: HDOP 0.8, VDOP 1.3
				return pdop.getText().toString().equals("1.53");
			}
		});
		assertEquals("17", ((TextView) _statusBarHost.findViewById(R.id.textNumberOfSats)).getText().toString());
		GPSEpoch epoch = model.getEpoch();
		assertNotNull(epoch);
		assertEquals(50.087, epoch.latitude, 1e-6);
		assertEquals(14.421, epoch.longitude, 1e-6);
		assertEquals(312.5, epoch.altitude, 0.05);
		assertEquals(4, epoch.solution_type);
	}
}
