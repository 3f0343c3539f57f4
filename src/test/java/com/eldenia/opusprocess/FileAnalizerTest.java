/*
 * Builds small RINEX 2.11 observation files and JPS byte streams in a temporary folder, then
 * checks what FileAnalizer.extractAntennaFromFile reads from them. It reads the antenna type, the
 * height with any vertical offset or slant mark, and whether the span from first to last time is
 * short enough to count as rapid. The helpers lay out headers in fixed columns and JPS messages
 * with a hex length, so each test varies only the times or the height text.
 */
package com.eldenia.opusprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Raw file analysis before an OPUS or DPOS job: the antenna, its height and whether the span is
 * short enough for a rapid solution, read from a RINEX observation header or a JPS file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAnalizerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fills a TIME OF FIRST/LAST OBS line: five integer fields of width 6, seconds with seven
	 * decimals, the time system, and the label from column 61.
	 */
	static String rinexTime(int hour, int min, double sec, String label) {
		return String.format(Locale.US, "%6d%6d%6d%6d%6d%13.7f%5s%3s%9s%-20s\n", 2024, 5, 1, hour, min, sec, "", "GPS", "", label);
	}

	File rinex(String name, String first, String last) throws IOException {
		// Each header line keeps its label from column 61: version and type, antenna number and
		// type, and antenna delta H/E/N with H of 1.534. One epoch with one satellite follows END
		// OF HEADER.
		String text = String.format("%9s%11s%-20s%-20s%-20s\n", "2.11", "", "OBSERVATION DATA", "G (GPS)", "RINEX VERSION / TYPE")
				+ String.format("%-20s%-20s%-20s%-20s\n", "1234", "JAVTRIUMPH_2A   NONE", "", "ANT # / TYPE")
				+ String.format(Locale.US, "%14.4f%14.4f%14.4f%-18s%-20s\n", 1.534, 0.0, 0.0, "", "ANTENNA: DELTA H/E/N")
				+ first + last
				+ String.format("%-60s%-20s\n", "", "END OF HEADER")
				+ " 24  5  1 10  0  0.0000000  0  1G05\n  21000000.000\n";
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	@Test
	public void aRinexHeaderIsParsedIntoItsFields() throws IOException {
		// 10:00:00 to 10:45:30 spans 45.5 minutes, which counts as rapid; the height comes back
		// with four decimals.
		File file = rinex("site1210.24o", rinexTime(10, 0, 0, "TIME OF FIRST OBS"), rinexTime(10, 45, 30, "TIME OF LAST OBS"));
		RawFileInfo info = new FileAnalizer().extractAntennaFromFile(file, null);

		assertEquals("JAVTRIUMPH_2A   NONE", info.antennaId);
		assertEquals("1.5340", info.antennaHgt);
		assertTrue(info.isRapid);

		// an hour or more of data is a static session
		File hour = rinex("site1211.24o", rinexTime(10, 0, 0, "TIME OF FIRST OBS"), rinexTime(11, 0, 5, "TIME OF LAST OBS"));
		// 10:00:00 to 11:00:05 is just over an hour and must not be rapid, so the limit lies
		// between these two spans.
		assertFalse(new FileAnalizer().extractAntennaFromFile(hour, null).isRapid);
	}

	/**
	 * Frames a JPS message as two id characters, the body length in three uppercase hex digits,
	 * the body and a newline; a 20-byte body gives the prefix "014".
	 */
	static byte[] message(String id, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes((id + String.format("%03X", body.length)).getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(body);
		out.write('\n');
		return out.toByteArray();
	}

	/**
	 * The event text starts after five zero bytes and is followed by one more, so the body is the
	 * text length plus six.
	 */
	static byte[] event(String text) {
		byte[] data = text.getBytes(StandardCharsets.US_ASCII);
		byte[] body = new byte[data.length + 6];
		System.arraycopy(data, 0, body, 5, data.length);
		return message("==", body);
	}

	/**
	 * Packs the time in milliseconds as four little-endian bytes plus a zero byte; 36000000 ms is
	 * 10:00.
	 */
	static byte[] time(int ms) {
		return message("~~", new byte[]{(byte)ms, (byte)(ms >> 8), (byte)(ms >> 16), (byte)(ms >> 24), 0});
	}

	/**
	 * Lays out a header line, the antenna and height events, a start time of 10:00, 6000 zero
	 * bytes, the tail and 500 more. The name uses the height text length and the tail length, so
	 * each call in a test makes a distinct file.
	 */
	File jps(String height, byte[] tail) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("JP055RLOGF JPS ETAG\n".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(event("_ANT=JAVTRIUMPH_2A NONE"));
		out.writeBytes(event("_ANH=" + height));
		out.writeBytes(time(36000000));
		out.writeBytes(new byte[6000]);
		out.writeBytes(tail);
		out.writeBytes(new byte[500]);
		File file = folder.newFile("log0501" + height.length() + tail.length + ".jps");
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	@Test
	public void aJpsFileGivesItsAntennaHeightAndSpan() throws IOException {
		// 38700000 ms is 10:45, a 45-minute span, so the file is rapid; 1.234+0.050 splits into
		// height and vertical offset and is not a slant height.
		RawFileInfo info = new FileAnalizer().extractAntennaFromFile(jps("1.234+0.050", time(38700000)), null);
		assertEquals("JAVTRIUMPH_2A NONE", info.antennaId);
		assertEquals("1.234", info.antennaHgt);
		assertEquals("0.050", info.antennaVerticalOffset);
		assertFalse(info.isSlantHeight);
		assertTrue(info.isRapid);

		// 46800000 ms is 13:00, a three-hour span, so the file is not rapid; the trailing s marks
		// a slant height and is dropped from the value.
		info = new FileAnalizer().extractAntennaFromFile(jps("1.800s", time(46800000)), null);
		assertEquals("1.800", info.antennaHgt);
		assertTrue(info.isSlantHeight);
		assertFalse(info.isRapid);

		// without a stop time a small file counts as rapid
		assertTrue(new FileAnalizer().extractAntennaFromFile(jps("1.800", new byte[0]), null).isRapid);

		// An empty text file yields null instead of an info object.
		assertNull(new FileAnalizer().extractAntennaFromFile(folder.newFile("notes.txt"), null));
	}
}
