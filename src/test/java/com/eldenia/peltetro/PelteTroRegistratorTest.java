/*
 * Tests a receiver's registration with a PelteTro server and the reading of base, rover and
 * message-group settings from it. The server is a JDK HttpServer on loopback. Each request it
 * receives is appended to requests, and the current answer lambda decides the reply, so a test
 * scripts the server by swapping answer between calls. register() performs one successful
 * registration first, so later tests start from a stored RX42 device holding tokens A1 and R1.
 * setUp points FileFunctions at a Robolectric activity and scoped storage before any registrator
 * call reads or writes stored devices.
 */
package com.eldenia.peltetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.internationalization.Internationalization;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PelteTro registration and the base's NTRIP configuration against a PelteTro server on loopback:
 * the QR code line (or the login screen's base URL) names the server, and each registration keeps
 * it as the device's base URL in PelteTroDevices.ini.
 */
@RunWith(RobolectricTestRunner.class)
public class PelteTroRegistratorTest {
	HttpServer server;
	int port;
	/**
	 * Synchronized because the server handler runs on HttpServer threads while the test reads the
	 * list on its own thread. Each entry is the request URI with its query, the Authorization
	 * header and the body, separated by spaces; a request without an Authorization header records
	 * the word null.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * A reply is written as a three-digit status, one separator character, then the body. The
	 * handler cuts the reply at fixed positions, so the status must be exactly three digits.
	 */
	interface Answer { String answer(HttpExchange ex, String body) throws IOException; }
	Answer answer;

	/**
	 * Returns each text unchanged, so assertions can match the registrator's English messages
	 * directly.
	 */
	final Internationalization english = new Internationalization() {
		@Override
		public String __(String text) { return text; }
	};

	@Before
	public void setUp() throws IOException {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions._activity = activity;
		FileFunctions.setStorageLocation(1, null, null);
		// Port 0 lets the system pick a free port, which is read back after start. A backlog of 0
		// leaves the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization") + " " + body);
			String text = answer.answer(ex, body);
			// Example: "401 expired" gives status 401 and body "expired". The length is taken from
			// the UTF-8 bytes, not the characters, so non-ASCII bodies are sent with a correct
			// length.
			byte[] bytes = text.substring(4).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(Integer.parseInt(text.substring(0, 3)), bytes.length);
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			// Closing the response body completes the exchange; without it the client would keep
			// waiting for the body.
			os.close();
		});
		server.start();
		port = server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// stop(0) shuts down at once without waiting for open exchanges.
		server.stop(0);
		// Clears the static activity so the next test builds its own.
		FileFunctions._activity = null;
	}

	/**
	 * Id RX42 is both the hardwareId the server receives and the key that
	 * findDeviceRegistedInPelteTro looks up.
	 */
	ReceiverInfo receiver() {
		ReceiverInfo info = new ReceiverInfo();
		info.Id = "RX42";
		info.SN = "SN1";
		info.Model = "TRIUMPH-LS";
		return info;
	}

	PelteTroDevice register() {
		answer = (ex, body) -> "200 {\"accessToken\":\"A1\",\"refreshToken\":\"R1\",\"tenantId\":5}";
		assertEquals("", new PelteTroRegistrator().registerDeviceInPelteTro(";127.0.0.1;" + port + ";core;DEV-C", receiver(), english));
		return new PelteTroRegistrator().findDeviceRegistedInPelteTro("RX42")[0];
	}

	@Test
	public void aScannedCodeRegistersTheReceiver() {
		PelteTroDevice device = register();

		// "null" here shows that connectdevice is sent without an Authorization header.
		assertTrue(requests.get(0), requests.get(0).startsWith("/core/api/open/v1/devicetokenauth/connectdevice null "));
		assertTrue(requests.get(0), requests.get(0).contains("\"c\":\"DEV-C\"") && requests.get(0).contains("\"hardwareId\":\"RX42\""));
		assertEquals("http://127.0.0.1:" + port + "/core", device.baseURL);
		assertEquals("A1", device.accessToken);
		assertEquals("R1", device.refreshToken);
		// The numeric tenantId 5 from the JSON is kept as the string "5".
		assertEquals("5", device.tenateID);
		assertEquals("DEV-C", device.C);
	}

	@Test
	public void aFailedRegistrationReturnsTheErrorTextAndKeepsNothing() {
		answer = (ex, body) -> "400 {\"error\":{\"message\":\"Device code expired\"}}";
		String error = new PelteTroRegistrator().registerDeviceInPelteTro(";127.0.0.1;" + port + ";core;DEV-C", receiver(), english);
		assertTrue(error, error.contains("Device code expired"));
		// After a failed registration no device is stored, so the lookup returns null rather than
		// an empty array.
		assertNull(new PelteTroRegistrator().findDeviceRegistedInPelteTro("RX42"));

		// A code line with only three fields gets this fixed message instead of a server error.
		assertEquals("Incorrect JSon in QR code", new PelteTroRegistrator().registerDeviceInPelteTro("s;host;443", receiver(), english));
	}

	RTKBaseParameters base() {
		RTKBaseParameters p = new RTKBaseParameters();
		p.latitude_apc = 50.1;
		p.longitude_apc = 14.4;
		p.altitude_apc = 300.0;
		p.antennaID = "JAVTRIUMPH_2A";
		return p;
	}

	/**
	 * Stateful by token. Every call except refresh gets 401 unless it carries Bearer A2, and only
	 * the refresh call hands out A2. So the first configuration call, made with A1, fails and must
	 * be retried after a refresh.
	 */
	String configurationAnswer(HttpExchange ex, String body) {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/refreshtoken")) return "200 {\"accessToken\":\"A2\"}";
		if (!"Bearer A2".equals(ex.getRequestHeaders().getFirst("Authorization"))) return "401 expired";
		// Mount point id 77 is expected to reach both the settings and the command script.
		if (path.endsWith("/getorcreateprivatentrippersonalmountpointforreceiverdevice")) return "200 {\"mountpoint\":{\"id\":77}}";
		return "200 {\"ntripBaseScript\":[\"set,/par/pos/mode/cur,pd\"],\"ntripBase\":{\"rcvIp4\":\"10.1.2.3\",\"rcvPort\":9000,"
				+ "\"rcvUsername\":\"base77\",\"rcvPassword\":\"pw\"}}";
	}

	@Test
	public void aRefusedTokenIsRefreshedOnceAndTheBaseConfigurationRead() {
		PelteTroDevice device = register();
		requests.clear();
		answer = this::configurationAnswer;
		RCVBaseSettingsPELTETRO settings = new RCVBaseSettingsPELTETRO();
		List<String> script = new ArrayList<>();

		assertEquals("", new PelteTroRegistrator().readBaseConfiguration(device, base(), 3, settings, script));

		// Exactly one refresh shows that the retry after a 401 happens once and does not loop.
		assertEquals(1, requests.stream().filter(r -> r.contains("/refreshtoken")).count());
		// The second request being the refresh means the first was the refused call. The refresh
		// sends R1 in the query string and no Authorization header.
		assertTrue(requests.get(1), requests.get(1).contains("?refreshToken=R1 null "));
		// The refreshed access token is written back to the stored device, not only used for this
		// call.
		assertEquals("A2", new PelteTroRegistrator().findDeviceRegistedInPelteTro("RX42")[0].accessToken);
		assertTrue(settings._nethub_on);
		assertEquals("10.1.2.3", settings._nethub._address);
		assertEquals(9000, settings._nethub._port);
		assertEquals("base77", settings._nethub._login);
		assertEquals(77, settings._nethub._peltetro_mount_point_id);
		// The server's script lines come first. They are followed by a line prefixed %MNTPNTID%
		// that sets the RTCM3 base station id to mount point 77.
		assertEquals("[set,/par/pos/mode/cur,pd, %MNTPNTID%set,/par/rtcm3/base/stid,77]", script.toString());
	}

	@Test
	public void aTokenRefusedAfterItsRefreshEndsWithTheError() {
		PelteTroDevice device = register();
		requests.clear();
		// the server takes the refresh but keeps refusing the new token; it stops issuing after 5
		answer = (ex, body) -> ex.getRequestURI().getPath().endsWith("/refreshtoken") && requests.size() < 10
				? "200 {\"accessToken\":\"A2\"}" : "401 no access";

		// A 401 on the new token after a successful refresh must come back as an error mentioning
		// Unauthorized, without a second refresh.
		String error = new PelteTroRegistrator().readBaseConfiguration(device, base(), 3, new RCVBaseSettingsPELTETRO(), new ArrayList<>());
		assertTrue(error, error.contains("Unauthorized"));
		assertEquals(requests.toString(), 1, requests.stream().filter(r -> r.contains("/refreshtoken")).count());

		requests.clear();
		// The rover path follows the same rule: one refresh, then the error.
		error = new PelteTroRegistrator().readRoverConfiguration(device, 77, new ArrayList<>());
		assertTrue(error, error.contains("Unauthorized"));
		assertEquals(requests.toString(), 1, requests.stream().filter(r -> r.contains("/refreshtoken")).count());
	}

	@Test
	public void theMessageGroupIsPickedByFormatThenByName() {
		PelteTroDevice device = register();
		// There are three groups: id 1 has formatDetails "RTCM3 (MSM4)", id 2 has "rtcm3(msm5)"
		// and id 3 has "cmr".
		answer = (ex, body) -> "200 {\"items\":[{\"id\":1,\"name\":\"RTCM 3.2 MSM4\",\"formatDetails\":\"RTCM3 (MSM4)\"},"
				+ "{\"id\":2,\"name\":\"rtcm3 legacy\",\"formatDetails\":\"rtcm3(msm5)\"},{\"id\":3,\"name\":\"CMR+\",\"formatDetails\":\"cmr\"}]}";
		PelteTroRegistrator registrator = new PelteTroRegistrator();
		assertEquals(2, registrator.getMessageGroudpId(device, "rtcm3", "rtcm3:msm5"));
		assertEquals(3, registrator.getMessageGroudpId(device, "rtcm3", "cmr"));
		// A plain "rtcm3" picks 2, not 1, although both groups' details mention RTCM3. This
		// expected id pins down which match wins.
		assertEquals(2, registrator.getMessageGroudpId(device, "rtcm3", "rtcm3"));
		answer = (ex, body) -> "500 down";
		// A server error gives 0 instead of an exception.
		assertEquals(0, registrator.getMessageGroudpId(device, "rtcm3", "cmr"));
	}
}
