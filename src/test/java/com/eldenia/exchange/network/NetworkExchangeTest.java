/*
 * Sends a 300000-byte random file from NetworkClient to NetworkServer over loopback and checks
 * that the listener received exactly those bytes. The server's static PORT is pointed at a free
 * port before start and set back to 8888 afterwards. A latch released in receiveFinished tells the
 * test thread that the transfer ended.
 */
package com.eldenia.exchange.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Sending the exchange zip to a peer on the local network, here on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkExchangeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void wholeFileArrivesAtTheReceivingPeer() throws Exception {
		byte[] data = new byte[300000];
		new Random(3).nextBytes(data);
		File zip = folder.newFile("data.zip");
		try (FileOutputStream out = new FileOutputStream(zip)) {
			out.write(data);
		}
		// Binding port 0 gets a free port from the system; the socket is closed again so the
		// server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			NetworkServer.PORT = free.getLocalPort();
		}

		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		final CountDownLatch finished = new CountDownLatch(1);
		NetworkServer server = new NetworkServer(new ReceiveDataListener() {
			public void receiveStarted() {}
			public void dataArrived(byte[] block) { received.write(block, 0, block.length); }
			public void receiveFinished() { finished.countDown(); }
			public void info(String info) {}
		});
		server.start();
		// Waits up to 100 × 20 ms = 2 s for the server socket before the client connects.
		for (int i = 0; i < 100 && server._serverSocket == null; i++)
			Thread.sleep(20);

		NetworkClient client = new NetworkClient(InetAddress.getLoopbackAddress(), zip, new SendDataListener() {
			public void dataSent(int count) {}
			public void sendFinished() {}
			public void info(String info) {}
		});
		client.start();
		client.join(10000);
		// done is kept and asserted only after cleanup, so a timeout still cancels the server and
		// restores PORT.
		boolean done = finished.await(10, TimeUnit.SECONDS);
		server.cancel();
		// PORT is static, so it is set back for any later test in the same JVM.
		NetworkServer.PORT = 8888;
		assertTrue(done);
		assertArrayEquals(data, received.toByteArray());
	}
}
