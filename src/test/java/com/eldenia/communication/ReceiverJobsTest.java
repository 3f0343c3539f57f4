package com.eldenia.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.eldenia.receiverfilemanager.FileManagerActivity;
import com.eldenia.receiverstandin.ReceiverStandIn;
import com.eldenia.terminallib.TerminalActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.list.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The receiver jobs that run over a connection (settings, file manager, terminal), each against the
 * stand-in receiver on 127.0.0.1, connected the way the connection screen connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest
{
	ReceiverStandIn _standIn;
	ReceiverModel _model;

	@Before
	public void connect() throws Exception
	{
		// Storage location 1 is chosen before any folder, such as the log files folder, is
		// resolved.
		FileFunctions.setStorageLocation(1, null, null);
		_standIn = new ReceiverStandIn(0, 50.087, 14.421, 312.5);
		_standIn.start();
		ReceiverInfo info = new ReceiverInfo();
		info.IPAddress = "127.0.0.1";
		info.NetworkPort = "" + _standIn.getPort();
		info.Login = "";
		info.Password = "";
		_model = ReceiverModel.getInstance();
		_model.connectToEthernet(info, null);
		ReceiverStandInConnectionTest.waitFor("connection", new Callable<Boolean>() {
			public Boolean call()
			{
				// Being connected is not enough: waiting for the expiry days to equal LEASE_DAYS
				// makes sure the options answer has been received and parsed.
				return _model.isWorking() && _model.getOafExperationDays() == ReceiverStandIn.LEASE_DAYS;
			}
		});
	}

	@After
	public void disconnect()
	{
		_model.setDeviceDataListener(null);
		_model.disconnect(false, false);
		_standIn.stop();
	}

	/** The survey settings screen sets the elevation mask and rate; the receiver prints them back. */
	@Test
	public void settingsSetThenPrintRoundTrip()
	{
		assertTrue(_model.setElevationMask(15));
		assertEquals(15, _model.getElevationMask());
		assertTrue(_model.setRTKRate(0.2));
		assertEquals(0.2, _model.getRTKRate(), 1e-9);
	}

	/** The file manager lists the receiver's /log files and downloads the one it is asked for. */
	@Test
	public void fileManagerListsAndDownloadsLogFile() throws Exception
	{
		assertTrue(_model.startReceiverFile("rov1", 1));
		// Recording for about 3.5 seconds gives rov1 some content before it is stopped and listed.
		Thread.sleep(3500);
		assertTrue(_model.stopReceiverFile());
		final File local = new File(FileFunctions.getLogFilesFolder(), "rov1.jps");
		// Deleting any earlier local copy means a nonzero length can only come from this download.
		local.delete();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
				.putExtra("fileToDownload", "rov1");
		final FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
		ReceiverStandInConnectionTest.waitFor("download", new Callable<Boolean>() {
			public Boolean call()
			{
				// The test is done once the list has loaded, the model has left download mode and
				// the local file holds data.
				return fm.getItems() != null && !_model.isInDownload() && local.length() > 0;
			}
		});
		assertEquals(1, fm.getItems().size());
		assertEquals("rov1", ((ListItem) fm.getItems().get(0)).getName());
		// The downloaded file must be as long as the size the listing reported.
		assertEquals(((ListItem) fm.getItems().get(0)).getSize(), local.length());
	}

	/** The terminal sends the typed command and shows the receiver's reply. */
	@Test
	public void terminalSendsCommandAndShowsReply() throws Exception
	{
		final TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
				new Intent().putExtra("DontDisconnect", true)).setup().get();
		// Commands are sent only after the terminal leaves its paused state.
		ReceiverStandInConnectionTest.waitFor("pause marker", new Callable<Boolean>() {
			public Boolean call()
			{
				return !terminal._paused;
			}
		});
		((EditText) terminal.findViewById(R.id.editTextCommands)).setText("print,/par/rcv/model");
		terminal.findViewById(R.id.buttonSend).performClick();
		final EditText answers = (EditText) terminal.findViewById(R.id.editTextAnswers);
		ReceiverStandInConnectionTest.waitFor("reply", new Callable<Boolean>() {
			public Boolean call()
			{
				return answers.getText().toString().contains(ReceiverStandIn.MODEL);
			}
		});
		// The answer area echoes the sent command after >> and then shows the reply.
		assertTrue(answers.getText().toString().startsWith(">>print,/par/rcv/model\n"));
		terminal.closeActivity();
	}
}
