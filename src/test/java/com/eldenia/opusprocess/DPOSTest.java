/*
 * Drives the DPOS client against an in-process HttpServer on loopback, whose replies each test
 * scripts through the answer field. Every request's method, URI and Authorization header are
 * recorded, so the tests check what was sent as well as what came back. The job tests walk
 * sendToDPOS2 and sendToDPOSHybridRTK through the config, ticket, upload, create and query paths.
 * The rest cover server failures, Hawk signing for a handshaked receiver and a single token
 * refresh for PelteTro calls. setUp must run before any answer is used, and tearDown stops the
 * server and clears the shared activity.
 */
package com.eldenia.opusprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.fileparcer.FileMeta;
import com.eldenia.peltetro.PelteTroDevice;
import com.eldenia.peltetro.PelteTroRegistrator;
import com.eldenia.utils.FileFunctions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * DPOS post-processing against a DPOS server on loopback. The handshake, revoke, token and
 * services calls name their server only by the constants DPOS.SERVER_MAIN/SERVER_DEBUG; a job
 * takes its server from DPOSProcessSettings.DPOSServer (set here in test code as the screen does)
 * and a PELTETRO call from the registered device's base URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DPOSTest {
	HttpServer server;
	String url;
	/**
	 * Synchronized because HttpServer handles requests on its own dispatcher thread while the test
	 * thread reads the list; each entry is the method plus the URI, with the query included.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds null for a request without an Authorization header, and the anonymous-request check
	 * relies on that.
	 */
	final List<String> authorizations = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Scripts one reply as a three-digit status, one separator character, then the body, e.g. "200
	 * {}" gives status 200 and body {}.
	 */
	interface Answer { String answer(HttpExchange ex, String body) throws IOException; }
	/**
	 * Each test replaces this, some of them partway through, and it must be set before the first
	 * request reaches the server.
	 */
	Answer answer;

	@Before
	public void setUp() throws IOException {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions._activity = activity;
		FileFunctions.setStorageLocation(1, null, null);
		// Port 0 lets the system pick a free port, so runs never collide over a fixed one; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// The body is read before the script runs so that the script can inspect the upload
			// and project payloads.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			authorizations.add(ex.getRequestHeaders().getFirst("Authorization"));
			String text = answer.answer(ex, body);
			// substring(4) skips the status and the separator; for "404 " this leaves an empty
			// body.
			byte[] bytes = text.substring(4).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(Integer.parseInt(text.substring(0, 3)), bytes.length);
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
		FileFunctions._activity = null;
	}

	/**
	 * Points the job settings at this server. The file may be null for hybrid jobs, which take
	 * their files from the items instead.
	 */
	DPOSProcessSettings settings(File file) {
		DPOSProcessSettings s = new DPOSProcessSettings();
		s.file = file;
		s.DPOSServer = url;
		s.Backend = "JUSTIN";
		s.System = "WGS84";
		s.projectName = "p1";
		s.antennaID = "JAVTRIUMPH_2A";
		s.antennaHeight = 1.5;
		s.receiverId = "RX42";
		return s;
	}

	/**
	 * Writes known text into a .jps file so the upload check can find that text in the request
	 * body.
	 */
	File rawFile() throws IOException {
		File file = new File(FileFunctions.getSettingsFolder(), "log0501a.jps");
		Files.write(file.toPath(), "JP raw data".getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * The service config reply. Its base is empty, so every endpoint is a plain path on this same
	 * server and the scripts can route by path alone.
	 */
	String endpoints() {
		return "200 {\"base\":\"\",\"ticket\":\"/t\",\"upload\":\"/up\",\"create\":\"/create\",\"query\":\"/query\",\"delete\":\"/del\"}";
	}

	@Test
	public void aJobUploadsTheFileCreatesTheProjectAndReturnsItsReport() throws IOException {
		// Each step succeeds only if the previous step's output arrives: the upload must carry the
		// file text and the project must name the returned file id F7. A wrong order or a dropped
		// value ends in a 400.
		answer = (ex, body) -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api/dpos/service/config")) return endpoints();
			if (path.equals("/t")) return "200 {\"uploaderTicket\":\"TK\"}";
			if (path.equals("/up")) return body.contains("JP raw data") ? "200 {\"id\":\"F7\"}" : "400 no file";
			if (path.equals("/create")) return body.contains("\"originalId\":\"F7\"") ? "200 {\"id\":12}" : "400 bad project";
			// Status 2 with a result text is the finished state. The report is that text, and
			// getStatus gives the status as the string "2".
			if (path.equals("/query/12")) return "200 {\"id\":12,\"state\":{\"status\":2},\"result\":{\"text\":\"LAT 50 12 00\"}}";
			return "404 ";
		};
		DPOS dpos = new DPOS("RX42");
		String report = dpos.sendToDPOS2(settings(rawFile()), null);

		assertEquals("LAT 50 12 00", report);
		assertEquals("2", dpos.getStatus());
		// The ticket returned by /t must travel as a query parameter on the upload.
		assertTrue(requests.toString(), requests.contains("POST /up?ticket=TK"));
	}

	/**
	 * Each item file holds its own name as content; isBase and the antenna id decide how the file
	 * appears in the project body.
	 */
	HybridRTKItem item(String name, boolean isBase, boolean selected) throws IOException {
		FileMeta meta = new FileMeta();
		meta.fullName = new File(FileFunctions.getSettingsFolder(), name);
		Files.write(meta.fullName.toPath(), name.getBytes(StandardCharsets.UTF_8));
		meta.isBase = isBase;
		HybridRTKItem item = new HybridRTKItem(name, meta);
		item.setSelected(selected);
		item.settings.antennaID = isBase ? "BASE_ANT" : "ROVER_ANT";
		return item;
	}

	@Test
	public void aHybridRtkJobSendsTheSelectedBaseAndRoverFiles() throws IOException {
		List<String> created = new ArrayList<>();
		answer = (ex, body) -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api/dpos/service/config")) return endpoints();
			if (path.equals("/t")) return "200 {\"uploaderTicket\":\"TK\"}";
			// File ids differ between uploads because each is built from the request count at that
			// moment.
			if (path.equals("/up")) return "200 {\"id\":\"F" + requests.size() + "\"}";
			if (path.equals("/create")) { created.add(body); return "200 {\"id\":12}"; }
			return "200 {\"id\":12,\"state\":{\"status\":2},\"result\":{\"text\":\"two points\"}}";
		};
		ArrayList<HybridRTKItem> items = new ArrayList<>();
		items.add(item("base.jps", true, true));
		items.add(item("rover1.jps", false, false));
		items.add(item("rover2.jps", false, true));

		assertEquals("two points", new DPOS(null).sendToDPOSHybridRTK(items, settings(null), null));
		String project = created.get(0);
		// The base must carry its own antenna and collectMode 1 inside its options; [^}]* keeps
		// the match within that one options object.
		assertTrue(project, project.matches(".*\"name\":\"base.jps\",\"options\":\\{[^}]*\"antennaModel\":\"BASE_ANT\"[^}]*\"collectMode\":1.*"));
		// The selected rover gets collectMode 2, and the unselected rover1 must be left out of the
		// project entirely.
		assertTrue(project, project.matches(".*\"name\":\"rover2.jps\",\"options\":\\{[^}]*\"antennaModel\":\"ROVER_ANT\"[^}]*\"collectMode\":2.*"));
		assertTrue(project, !project.contains("rover1.jps"));

		for (HybridRTKItem item : items)
			item.setSelected(false);
		// With no item selected, the call returns this message instead of a report.
		assertEquals("No file is selected!", new DPOS(null).sendToDPOSHybridRTK(items, settings(null), null));
	}

	@Test
	public void serverFailuresComeBackAsTheirText() throws IOException {
		File file = rawFile();
		// Every path fails with 500, so the first request already fails. Both the returned text
		// and getAllResponse must carry the server body.
		answer = (ex, body) -> "500 backend is down";
		DPOS dpos = new DPOS(null);
		String result = dpos.sendToDPOS2(settings(file), null);
		assertTrue(result, result.contains("backend is down"));
		assertEquals("backend is down", dpos.getAllResponse());

		// a project that ended failed and has no report gives the state's info
		answer = (ex, body) -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api/dpos/service/config")) return endpoints();
			if (path.equals("/t")) return "200 {\"uploaderTicket\":\"TK\"}";
			// Here the upload reply is a bare JSON string rather than an object with an id, and
			// the job still reaches the query.
			if (path.equals("/up")) return "200 \"F7\"";
			if (path.equals("/create")) return "200 {\"id\":12}";
			// The state is status 3 with only info and no result: the info text becomes the return
			// value and getStatus reports "3".
			return "200 {\"id\":12,\"state\":{\"status\":3,\"info\":\"Not enough data\"}}";
		};
		assertEquals("Not enough data", dpos.sendToDPOS2(settings(file), null));
		assertEquals("3", dpos.getStatus());

		// PELTETRO processing without a registered device never reaches the server
		requests.clear();
		// requests was just cleared, so the emptiness check below covers only this PELTETRO call.
		DPOSProcessSettings peltetro = settings(file);
		peltetro.processType = DPOSProcessSettings.ProcessType.DPOS_PELTETRO;
		assertEquals("Device is not registered in PelteTro", dpos.sendToDPOS3(new DPOSProcessSettings[]{peltetro}, null, null));
		assertTrue(requests.isEmpty());
	}

	/**
	 * Recomputes a Hawk header MAC independently of DPOS. It joins the fields with newlines after
	 * the hawk.1.header prefix, leaves the payload hash line empty, applies HMAC-SHA256 keyed by
	 * the secret's UTF-8 bytes, and then Base64-encodes the result.
	 */
	static String hawkMac(String key, String ts, String nonce, String method, String resource, String host, int port, String ext) throws Exception {
		String normalized = "hawk.1.header\n" + ts + "\n" + nonce + "\n" + method + "\n" + resource + "\n" + host + "\n" + port + "\n\n" + ext + "\n";
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void aHandshakedReceiverSignsRequestsByHawk() throws Exception {
		// the normalized string of the Hawk spec gives the spec's published MAC
		assertEquals("6R4rV5iE+NPoym+WwjeHzjAGXUtLNIxmo1vpMofpLAE=", hawkMac("wevbwmb11sfytv50512ftwbtox6744jzjxqa45u8tuu",
				"1353832234", "j4h3g2", "GET", "/resource/1?b=1&a=2", "example.com", 8000, "some-app-ext-data"));

		// Saves credentials for RX42, so requests from a DPOS built for that receiver are expected
		// to be signed.
		HandshakeResponseDto saved = new HandshakeResponseDto();
		saved.setCredentialId("dh37fgj492je");
		saved.setSecret("wevbwmb11sfytv50512ftwbtox6744jzjxqa45u8tuu");
		ReceiverInfo info = new ReceiverInfo();
		info.Id = "RX42";
		assertTrue(DPOS.saveDeviceDPOSData(info, saved, "RX42"));
		answer = (ex, body) -> "200 {}";

		// The resource in the MAC is the path with its query, in the order it was sent.
		new DPOS("RX42").request("GET", url + "/resource/1?b=1&a=2", null);

		Matcher m = Pattern.compile("Hawk id=\"dh37fgj492je\", ts=\"(\\d+)\", nonce=\"([^\"]+)\", mac=\"([^\"]+)\"").matcher(authorizations.get(0));
		assertTrue(authorizations.get(0), m.matches());
		// The timestamp is in seconds and must lie within a minute of now. The nonce and timestamp
		// are taken from the header itself so that the MAC can be recomputed below.
		assertTrue(Math.abs(Long.parseLong(m.group(1)) - System.currentTimeMillis() / 1000) < 60);
		// Host and port come from the request URL, and ext is empty because the header carries no
		// ext field.
		assertEquals(hawkMac("wevbwmb11sfytv50512ftwbtox6744jzjxqa45u8tuu", m.group(1), m.group(2), "GET", "/resource/1?b=1&a=2",
				"127.0.0.1", server.getAddress().getPort(), ""), m.group(3));

		// a receiver without saved credentials asks anonymously
		new DPOS("RX43").request("GET", url + "/x", null);
		// RX43 has no saved credentials, so its request arrives with no Authorization header at
		// all.
		assertNull(authorizations.get(1));
	}

	@Test
	public void aRefusedPelteTroTokenIsRefreshedOnce() {
		// A device built in memory only, with its base URL on the loopback server; the stale token
		// OLD is refused by the script.
		PelteTroDevice device = new PelteTroDevice();
		device.Idd = "RX42";
		device.baseURL = url;
		device.accessToken = "OLD";
		device.refreshToken = "R1";
		device.tenateID = "5";
		answer = (ex, body) -> {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/refreshtoken")) return "200 {\"accessToken\":\"NEW\"}";
			// Only the token returned by /refreshtoken is accepted, so success proves that the
			// retry used the new token.
			return "Bearer NEW".equals(ex.getRequestHeaders().getFirst("Authorization"))
					? "200 {\"location\":\"EU\"}" : "401 expired";
		};
		DposServiceConfigDto services = new DPOS(null).getDPOSServicesForLatLonPELTETRO(device, 50.2, 14.4, null, false);
		assertNotNull(services);
		assertEquals("EU", services.getLocation());
		// The refreshed token must also be stored in the device registry, not just used for the
		// one retry.
		assertEquals("NEW", new PelteTroRegistrator().findDeviceRegistedInPelteTro("RX42")[0].accessToken);

		// a token refused again after the refresh gives up after one refresh
		requests.clear();
		answer = (ex, body) -> ex.getRequestURI().getPath().endsWith("/refreshtoken") ? "200 {\"accessToken\":\"NEWER\"}" : "401 expired";
		assertNull(new DPOS(null).getDPOSServicesForLatLonPELTETRO(device, 50.2, 14.4, null, false));
		// Three requests: the refused call, one refresh and one refused retry. A second refresh
		// would make four.
		assertEquals(requests.toString(), 3, requests.size());
	}
}
