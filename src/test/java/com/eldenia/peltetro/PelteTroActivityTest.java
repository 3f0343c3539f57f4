/*
 * Runs PelteTroActivity under Robolectric against a loopback HttpServer that answers each endpoint
 * by the end of its path and returns {} for anything else. ConnectedReceiver replaces the
 * ReceiverModel singleton, so the screen reads a fixed receiver id, serial, model and antenna. One
 * test pre-registers the device and expects the base configuration text built from the server's
 * replies. The other leaves the receiver unregistered, walks through the select-type and login
 * screens by feeding their results back, and expects an empty configuration plus a stored
 * registration. Both tests end in configurationWhenFinished, which polls until the screen
 * finishes.
 */
package com.eldenia.peltetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.FileFunctions;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * PelteTroActivity as the base and DPOS screens open it, with a PelteTro server on loopback. The
 * receiver is outside too: a ReceiverModel of test code answers as a connected receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PelteTroActivityTest {
	HttpServer server;
	String baseURL;

	/**
	 * Setting the inherited _instance makes the screen see this object as the connected receiver
	 * until tearDown frees it.
	 */
	static class ConnectedReceiver extends ReceiverModel {
		static void connect() {
			_instance = new ConnectedReceiver();
		}

		@Override
		public ReceiverInfo getReceiverInfo() {
			ReceiverInfo info = new ReceiverInfo();
			info.Id = "RX42";
			info.SN = "SN1";
			info.Model = "TRIUMPH-LS";
			return info;
		}

		@Override
		public RTKBaseParameters getRTKBaseParameters() {
			RTKBaseParameters p = new RTKBaseParameters();
			p.antennaID = "JAVTRIUMPH_LSA";
			return p;
		}
	}

	@Before
	public void setUp() throws IOException {
		FileFunctions._activity = Robolectric.buildActivity(Activity.class).create().get();
		FileFunctions.setStorageLocation(1, null, null);
		ConnectedReceiver.connect();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Any path not listed below gets an empty JSON object with status 200.
			String text = "{}";
			if (path.endsWith("/getallntripmessagegroups"))
				text = "{\"items\":[{\"id\":4,\"name\":\"rtcm3 msm\",\"formatDetails\":\"rtcm3\"}]}";
			else if (path.endsWith("/getorcreateprivatentrippersonalmountpointforreceiverdevice"))
				text = "{\"mountpoint\":{\"id\":77}}";
			else if (path.endsWith("/getformattedscript"))
				text = "{\"ntripBaseScript\":[\"em,/dev/tcpo/c,/msg/rtcm3/{1004,1012}\"],"
						+ "\"ntripBase\":{\"rcvIp4\":\"10.1.2.3\",\"rcvPort\":9000,\"rcvUsername\":\"base77\",\"rcvPassword\":\"pw\"}}";
			else if (path.endsWith("/authenticate"))
				text = "{\"accessToken\":\"U1\",\"refreshToken\":\"UR\",\"tenantName\":\"acme\"}";
			else if (path.endsWith("/getonetimepassword"))
				text = "{\"token\":\"OTP9\"}";
			else if (path.endsWith("/connectdevice"))
				text = "{\"accessToken\":\"A1\",\"refreshToken\":\"R1\",\"tenantId\":5}";
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
		// The /core suffix is part of the base URL carried by the device and the login result; the
		// server matches by path ending, so this prefix does not affect routing.
		baseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/core";
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Frees the singleton so ConnectedReceiver does not carry over into other test classes.
		ReceiverModel.freeInstance();
		FileFunctions._activity = null;
	}

	String configurationWhenFinished(PelteTroActivity activity) throws InterruptedException {
		// Polls for up to ten seconds, idling the main looper between 20 ms sleeps so that work
		// posted to it gets run. The asserts fail if the screen never finishes with RESULT_OK.
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("PelteTroConfiguration");
	}

	@Test
	public void aRegisteredBaseGetsItsNetHubSettingsAndScript() throws InterruptedException {
		PelteTroDevice device = new PelteTroDevice();
		device.Idd = "RX42";
		device.baseURL = baseURL;
		device.accessToken = "A1";
		device.tenateID = "5";
		// Registered and then freed, so the screen has to load the registration from storage
		// rather than from the in-memory instance.
		PelteTroDeviceDataBase.getInstance().addDeviceRegistration(device);
		PelteTroDeviceDataBase.freeInstance();

		Intent intent = new Intent(FileFunctions._activity, PelteTroActivity.class).putExtra("IsBase", true);
		PelteTroActivity activity = Robolectric.buildActivity(PelteTroActivity.class, intent).setup().get();

		// The receiver lines come from the ntripBase reply and the mountpoint id 77. The script
		// lines follow, then a line setting the base station id to 77 after the %MNTPNTID% marker.
		assertEquals("rcv/addr=10.1.2.3\nrcv/port=9000\nrcv/login=base77\nrcv/passwd=pw\nrtcm3/base/stid=77\n"
				+ "em,/dev/tcpo/c,/msg/rtcm3/{1004,1012}\n%MNTPNTID%set,/par/rtcm3/base/stid,77\n", configurationWhenFinished(activity));
	}

	@Test
	public void anUnregisteredReceiverIsRegisteredThroughTheLogin() throws InterruptedException {
		Intent intent = new Intent(FileFunctions._activity, PelteTroActivity.class).putExtra("IsDPOS", true);
		PelteTroActivity activity = Robolectric.buildActivity(PelteTroActivity.class, intent).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		// With no registration, the screen first opens the type selection; getNextStartedActivity
		// returns each launched intent in order.
		Intent selectType = shadow.getNextStartedActivity();
		assertEquals(PelteTroRegistrationSelectTypeActivity.class.getName(), selectType.getComponent().getClassName());
		shadow.receiveResult(selectType, Activity.RESULT_OK, new Intent().putExtra("Mode", "LOGIN"));
		Intent login = shadow.getNextStartedActivity();
		assertEquals(PelteTroRegistrationLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login result carries the server, tenant and credentials; the screen then uses the
		// authenticate, one-time password and connect-device replies from the script.
		shadow.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("BaseURL", baseURL)
				.putExtra("TenantId", "5").putExtra("UserName", "ann").putExtra("Password", "pw"));

		// Only the registration is wanted for a DPOS opening, so the configuration returned is
		// empty.
		assertEquals("", configurationWhenFinished(activity));
		PelteTroDevice device = new PelteTroRegistrator().findDeviceRegistedInPelteTro("RX42")[0];
		assertEquals(baseURL, device.baseURL);
		// The one-time password and the access token from the connect reply both end up on the
		// stored device.
		assertEquals("OTP9", device.C);
		assertEquals("A1", device.accessToken);
	}
}
