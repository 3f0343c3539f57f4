/*
 * Checks how OPUSMailReader pairs incoming OPUS mail with uploaded files, starting from subject,
 * sender and body strings. addFile records a file under its sequence id, and
 * isShouldProcessMessage returns that waiting entry only when the subject names the id and the
 * sender is accepted. processOPFile writes the solution as the file's response, after which the
 * entry stops matching. setUp and tearDown free the singleton so that no state passes between
 * tests.
 */
package com.eldenia.opusprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * OPUS results by mail: an uploaded file waits in the OPUS database under its sequence number
 * until a mail from NOAA names it. The mailbox itself (IMAPS, host and account literal in
 * OPUSMailReader) is outside; the tests start at the received subject, sender and body.
 */
@RunWith(RobolectricTestRunner.class)
public class OPUSMailReaderTest {
	File jps;

	@Before
	public void setUp() throws IOException {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions.setStorageLocation(1, null, null);
		// Freed before use so getInstance loads from storage instead of reusing an earlier test's
		// instance.
		OPUSMailReader.freeInstance();
		jps = new File(FileFunctions.getSettingsFolder(), "log0501a.jps");
		Files.write(jps.toPath(), new byte[]{1, 2, 3});
	}

	@After
	public void tearDown() {
		OPUSMailReader.freeInstance();
		FileFunctions._activity = null;
	}

	@Test
	public void aSolutionMailIsMatchedToItsFileAfterARestart() throws IOException {
		OPUSMailReader.getInstance().addFile(jps, "OP1714557600000");
		// Freeing here forces the next getInstance to read the entry back from storage, as after a
		// restart.
		OPUSMailReader.freeInstance();

		OPUSMailReader reader = OPUSMailReader.getInstance();
		OPUSProcessFile file = reader.isShouldProcessMessage("OPUS solution : log0501a.jps OP1714557600000", "NGS OPUS <opus@ngs.noaa.gov>");
		assertEquals(jps.getAbsolutePath(), file.jpsfile.getAbsolutePath());

		// The body is kept from the FILE: line on, wrapped in pre and HTML-escaped, so <N> becomes
		// &lt;N&gt; and the greeting is dropped.
		reader.new ReceiveMailImap().processOPFile(file, "Dear user\n\nFILE: log0501a.jps\n  LAT: 50 12 <N>\n");
		assertEquals("<pre>FILE: log0501a.jps\n  LAT: 50 12 &lt;N&gt;\n</pre>", new String(Files.readAllBytes(
				OPUSProcessFile.getResponseFile(jps, OPUSProcessFile.ProcessType.OPUS).toPath()), StandardCharsets.UTF_8));
		// Once processed, the entry no longer matches, so the same mail is not handled twice.
		assertNull(reader.isShouldProcessMessage("OPUS solution : log0501a.jps OP1714557600000", "opus@ngs.noaa.gov"));
	}

	@Test
	public void onlyMailFromNoaaNamingAWaitingFileIsTaken() {
		OPUSMailReader reader = OPUSMailReader.getInstance();
		reader.addFile(jps, "OP1714557600000");
		String subject = "OPUS solution : log0501a.jps OP1714557600000";
		// A bare address is accepted and the exact stored object comes back. A lookalike domain, a
		// malformed sender, a different id or a subject without an id all give null.
		assertSame(reader._database.find("OP1714557600000"), reader.isShouldProcessMessage(subject, "opus@noaa.gov"));
		assertNull(reader.isShouldProcessMessage(subject, "opus@ngs.noaa.gov.mail.example"));
		assertNull(reader.isShouldProcessMessage(subject, "not an address <"));
		assertNull(reader.isShouldProcessMessage("OPUS solution : log0501a.jps OP1714557600001", "opus@noaa.gov"));
		assertNull(reader.isShouldProcessMessage("OPUS solution : log0501a.jps", "opus@noaa.gov"));
	}
}
