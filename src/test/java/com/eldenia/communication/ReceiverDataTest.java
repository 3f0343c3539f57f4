package com.eldenia.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_EC;
import com.eldenia.communication.receivermessages.ReceiverMessage_GS;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.utils.communication.LevelQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

/** Receiver data the app reads without a connection: options, tilt correction, parsed messages. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverDataTest
{
	/** A binary message: id, three hex digits of length, body, checksum byte. */
	static byte[] binary(String id, byte[] body)
	{
		byte[] m = new byte[body.length + 6];
		System.arraycopy(String.format(Locale.US, "%s%03X", id, body.length + 1).getBytes(StandardCharsets.US_ASCII), 0, m, 0, 5);
		System.arraycopy(body, 0, m, 5, body.length);
		m[m.length - 1] = (byte) ReceiverMessage.computeCheckSum(m, m.length - 1);
		return m;
	}

	/** A text message: id, length, text, checksum as two hex digits. */
	static byte[] text(String id, String body)
	{
		String head = String.format(Locale.US, "%s%03X%s", id, body.length() + 2, body);
		byte[] h = head.getBytes(StandardCharsets.US_ASCII);
		return (head + String.format(Locale.US, "%02X", ReceiverMessage.computeCheckSum(h, h.length))).getBytes(StandardCharsets.US_ASCII);
	}

	static String ddmmyy(Calendar c)
	{
		return String.format(Locale.US, "%02d%02d%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
	}

	/** An option leased beyond its purchase expires on its date; a purchased one does not. */
	@Test
	public void optionFromOptsAnswerGivesExpiryDays()
	{
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 42);
		OAFItem leased = new OAFItem("{_GAL,\"Galileo, E1\",1,0,1," + ddmmyy(end) + "}");
		assertEquals("_GAL", leased.title);
		assertEquals("Galileo, E1", leased.description);
		assertEquals(0, leased.purchased);
		assertEquals(1, leased.leased);
		assertTrue(leased.canExpire());
		assertEquals(42, leased.daysTillExperation());

		OAFItem purchased = new OAFItem("{_GPS,\"GPS\",1,1,0,0}");
		assertFalse(purchased.canExpire());
		assertFalse(purchased.isObsolete());
		assertTrue(new OAFItem("{SPEC,\"Spectrum\",0,0,0,0}").isObsolete());
	}

	/** A pole tilted 10 degrees moves the point h sin 10 sideways and h (1 - cos 10) up; -h undoes it. */
	@Test
	public void tiltCorrectionMovesByPoleOffsetAndMinusHeightUndoesIt()
	{
		double tilt = Math.toRadians(10), h = 2.0;
		GPSEpoch epoch = new GPSEpoch();
		epoch.setLatLonHgt(50.0, 14.0, 300.0);
		epoch.setNEH(5000000.0, 400000.0, 255.0, null);
		epoch.levelq_receiver = new LevelQ(Math.toRadians(90), tilt, 0.0, 0);
		PositionCorrection correction = new PositionCorrection(null, false);

		assertTrue(correction.doCorrection(epoch, h));
		double north = Math.toRadians(epoch.latitude - 50.0) * 6373000.0;
		double east = Math.toRadians(epoch.longitude - 14.0) * 6391000.0 * Math.cos(Math.toRadians(50.0));
		assertEquals(h * Math.sin(tilt), Math.hypot(north, east), 0.002);
		assertEquals(300.0 + h * (1 - Math.cos(tilt)), epoch.altitude, 1e-6);
		assertEquals(h * Math.sin(tilt), Math.hypot(epoch.n - 5000000.0, epoch.e - 400000.0), 1e-9);
		// heading east: the offset lies along the east axis
		assertEquals(h * Math.sin(tilt), Math.abs(epoch.e - 400000.0), 1e-9);

		assertTrue(correction.doCorrection(epoch, -h));
		assertEquals(50.0, epoch.latitude, 1e-10);
		assertEquals(14.0, epoch.longitude, 1e-10);
		assertEquals(300.0, epoch.altitude, 1e-9);
		assertEquals(5000000.0, epoch.n, 1e-9);
		assertEquals(400000.0, epoch.e, 1e-9);

		epoch.levelq_receiver = null;
		assertFalse(correction.doCorrection(epoch, h));
		assertEquals(50.0, epoch.latitude, 1e-10);
	}

	/** A GPS satellite message and an L1 SNR message parse into their fields; a wrong checksum fails. */
	@Test
	public void satelliteAndSnrMessagesParseAndBadChecksumIsRejected()
	{
		ReceiverMessage_GS gs = new ReceiverMessage_GS();
		assertTrue(gs.parse(text("GS", ",GPSVST,{5,45,120,{44,38},0},{13,20,300,{36},1}")));
		assertEquals(2, gs._sats.length);
		SatelliteInfo s = gs._sats[0];
		assertEquals(5, s.svid);
		assertEquals(45, s.elevation);
		assertEquals(120, s.azimuth);
		assertEquals(44, s.sn1);
		assertEquals(38, s.sn2);
		assertTrue(s.visible);
		assertEquals(300, gs._sats[1].azimuth);

		ReceiverMessage_EC ec = new ReceiverMessage_EC();
		assertTrue(ec.parse(binary("EC", new byte[] { 44, 38, 51 })));
		assertArrayEquals(new byte[] { 44, 38, 51 }, ec._snrs);

		byte[] bad = text("GS", ",GPSVST,{5,45,120,{44,38},0}");
		bad[bad.length - 1] = (byte) (bad[bad.length - 1] == '0' ? '1' : '0');
		assertFalse(new ReceiverMessage_GS().parse(bad));
		byte[] badSnr = binary("EC", new byte[] { 44, 38, 51 });
		badSnr[5] = 45;
		assertFalse(ec.parse(badSnr));
	}

	/** CRC-16 (polynomial 0x1021) continued from crc, as the block protocol runs it from block to block. */
	static int crc16(int crc, byte[] b, int len)
	{
		for (int i = 0; i < len; i++)
		{
			crc ^= (b[i] & 0xff) << 8;
			for (int k = 0; k < 8; k++)
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
		}
		return crc;
	}

	/**
	 * A file block that fails its check is asked for again (NAK); the good copy that follows is
	 * written, as the file manager's download relies on over a noisy link.
	 */
	@Test
	public void downloadTakesResentBlockAfterBadCheck() throws Exception
	{
		byte[] data = "one log file".getBytes(StandardCharsets.US_ASCII);
		int size = DownloadFileBlock.BLOCK_SIZE;
		byte[] block = new byte[size + 6];
		block[0] = 4;
		block[1] = (byte) data.length;
		System.arraycopy(data, 0, block, 3, data.length);
		int crc = crc16(0, block, size + 3);
		block[size + 3] = (byte) crc;
		block[size + 4] = (byte) (crc >> 8);
		block[size + 5] = 3;
		byte[] damaged = block.clone();
		damaged[4] ^= 0x20;
		ByteArrayOutputStream link = new ByteArrayOutputStream();
		link.write(damaged);
		link.write(block);

		ReceiverWorkThread thread = new ReceiverWorkThread((MySocketClient) null, null);
		thread.initCommunication(new ByteArrayInputStream(link.toByteArray()), new ByteArrayOutputStream());
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log1.jps");
		file.delete();
		thread.activateDownloadingMode("log1", null, file);
		assertTrue(thread.downloading());
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	/**
	 * A position message cut by a read just before its last bytes is kept and parsed once the rest
	 * arrives, as the work thread's read loop appends the next read after the kept bytes.
	 */
	@Test
	public void messageSplitAcrossReadsIsKeptUntilComplete() throws Exception
	{
		ReceiverWorkThread thread = new ReceiverWorkThread((MySocketClient) null, null);
		thread.initCommunication(null, new ByteArrayOutputStream());
		thread.initValues();
		byte[] pg = binary("PG", ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN).putDouble(Math.toRadians(50.0))
				.putDouble(Math.toRadians(14.0)).putDouble(312.5).putFloat(0.01f).put((byte) 4).array());
		byte[] ee = binary("||", new byte[0]);
		byte[] stream = new byte[pg.length + ee.length];
		System.arraycopy(pg, 0, stream, 0, pg.length);
		System.arraycopy(ee, 0, stream, pg.length, ee.length);

		for (int cut = 1; cut < pg.length; cut++)
		{
			thread.initValues();
			byte[] buffer = new byte[1024];
			System.arraycopy(stream, 0, buffer, 0, cut);
			int kept = thread.processData(buffer, cut);
			assertEquals("bytes kept when cut at " + cut, cut, kept);
			System.arraycopy(stream, cut, buffer, kept, stream.length - cut);
			thread.processData(buffer, kept + stream.length - cut);
			GPSEpoch epoch = thread.getEpoch();
			assertNotNull("epoch when cut at " + cut, epoch);
			assertEquals("latitude when cut at " + cut, 50.0, epoch.latitude, 1e-9);
		}

		// a receiver that sends GGA alone: each sentence is an epoch
		String body = "GPGGA,120000.00,5000.00000,N,01400.00000,E,4,12,0.8,312.500,M,0.000,M,1.0,0000";
		int cs = 0;
		for (char ch : body.toCharArray())
			cs ^= ch;
		byte[] gga = String.format(Locale.US, "$%s*%02X\r\n", body, cs).getBytes(StandardCharsets.US_ASCII);
		thread.setIsGGA(true);
		for (int cut = 1; cut < gga.length; cut++)
		{
			thread.initValues();
			byte[] buffer = new byte[1024];
			buffer[0] = 'x';
			System.arraycopy(gga, 0, buffer, 1, cut);
			int kept = thread.processData(buffer, cut + 1);
			System.arraycopy(gga, cut, buffer, kept, gga.length - cut);
			thread.processData(buffer, kept + gga.length - cut);
			GPSEpoch epoch = thread.getEpoch();
			assertNotNull("GGA epoch when cut at " + cut, epoch);
			assertEquals("GGA latitude when cut at " + cut, 50.0, epoch.latitude, 1e-9);
		}
	}
}
