/*
 * Implements WS-Discovery over UDP multicast in two roles. As a client, discoverWsDevices sends a
 * Probe from every non-loopback interface address and collects the XAddrs URLs of ProbeMatch
 * replies that carry a JMT element, and discoverWsDevicesAsUrls filters those into URL objects. As
 * a responder, exchange announces itself with Hello, listens on the discovery port for Probe
 * messages and answers each with sendProbeMatch, then sends Bye once cancel() stops it. Every
 * message starts from one of the string templates below and is edited with regex replacements.
 * Replies are read back with plain substring searches rather than an XML parser, and exchange and
 * cancel share the static _isRun and _isCanceled flags.
 */
package com.eldenia.javawsdiscovery;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class DeviceDiscovery
{
	/**
	 * Multicast group for IPv4 interfaces; each send picks this group or the IPv6 one by the
	 * address family of the local interface address.
	 */
	public static String	WS_DISCOVERY_ADDRESS_IPv4				= "239.255.255.250";
	public static String	WS_DISCOVERY_ADDRESS_IPv6_2				= "FF7E:230::1234";
	/**
	 * Reply port that sendProbe writes into the ReplyTo address; discoverWsDevices uses its own
	 * random port instead.
	 */
	public static int		WS_DISCOVERY_ANSWER_PORT				= 3703;
	/**
	 * Bye template, multicast by sendBye after exchange ends.
	 */
	public static String	WS_DISCOVERY_BYE_MESSAGE				=
			"<s:Envelope xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" > <s:Header> <a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Bye</a:Action><a:MessageID>uuid:337497fa-3b10-43a5-95c2-186461d72c9e</a:MessageID><a:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To><d:AppSequence InstanceId=\"1077004800\" MessageNumber=\"4\" /></s:Header><s:Body><d:Bye><a:EndpointReference><a:Address>uuid:98190dc2-0890-4ef8-ac9a-5940995e6119</a:Address></a:EndpointReference></d:Bye></s:Body></s:Envelope>";
	/**
	 * Hello template; sendHello replaces its XAddrs content with the local LAN address.
	 */
	public static String	WS_DISCOVERY_HELLO_MESSAGE				=
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:chan=\"http://schemas.microsoft.com/ws/2005/02/duplex\" xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\" xmlns:wsdd=\"http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01\"><SOAP-ENV:Header><wsa5:MessageID>urn:uuid:5624d1d1-e555-46d5-8000-002900004823</wsa5:MessageID><wsa5:To SOAP-ENV:mustUnderstand=\"1\">urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01</wsa5:To><wsa5:Action SOAP-ENV:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Hello</wsa5:Action><wsdd:AppSequence MessageNumber=\"1\" InstanceId=\"0\"></wsdd:AppSequence></SOAP-ENV:Header><SOAP-ENV:Body><wsdd:Hello xmlns:_0=\"urn\"><wsa5:EndpointReference><wsa5:Address>SharedStorage</wsa5:Address></wsa5:EndpointReference><wsdd:Types>_0:SharedStorage</wsdd:Types><wsdd:XAddrs>http://172.17.0.47:8080</wsdd:XAddrs><wsdd:MetadataVersion>1</wsdd:MetadataVersion></wsdd:Hello></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
	/**
	 * Destination port for all multicast sends, and the port exchange listens on.
	 */
	public static int		WS_DISCOVERY_PORT						= 3702;
	/**
	 * ProbeMatch template sent by sendProbeMatch; discoverWsDevices accepts a reply only if it
	 * contains the JMT element in this body.
	 */
	public static String	WS_DISCOVERY_PROBE_MATCH_JUSTINLINK_MESSAGE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:chan=\"http://schemas.microsoft.com/ws/2005/02/duplex\" xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\" xmlns:wsdd=\"http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01\"><SOAP-ENV:Header><wsa5:MessageID>urn:uuid:5625f64c-6ab1-421a-8000-6e5d00001ad4</wsa5:MessageID><wsa5:RelatesTo>urn:uuid:5625f64c-e555-46d5-8000-002900004823</wsa5:RelatesTo><wsa5:To SOAP-ENV:mustUnderstand=\"1\">http://www.w3.org/2005/08/addressing/anonymous</wsa5:To><wsa5:Action SOAP-ENV:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/ProbeMatches</wsa5:Action><wsdd:AppSequence MessageNumber=\"26\" InstanceId=\"0\"></wsdd:AppSequence></SOAP-ENV:Header><SOAP-ENV:Body><wsdd:ProbeMatches><wsdd:ProbeMatch xmlns:_0=\"urn\"><wsa5:EndpointReference><wsa5:Address>JustinLink</wsa5:Address></wsa5:EndpointReference><wsdd:Types>_0:JustinLink</wsdd:Types><wsdd:XAddrs>http://172.22.0.160:8080</wsdd:XAddrs><wsdd:MetadataVersion>1</wsdd:MetadataVersion></wsdd:ProbeMatch></wsdd:ProbeMatches><javad:JMT>Android</javad:JMT></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
	/**
	 * Probe template; it holds a single wsa5:Address, the ReplyTo one, so the greedy replacement
	 * in discovery rewrites exactly that element.
	 */
	public static String	WS_DISCOVERY_PROBE_MESSAGE              =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:chan=\"http://schemas.microsoft.com/ws/2005/02/duplex\" xmlns:wsa5=\"http://www.w3.org/2005/08/addressing\" xmlns:wsdd=\"http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01\"><SOAP-ENV:Header><wsa5:MessageID>urn:uuid:57838add-e555-46d5-8000-002900004823</wsa5:MessageID><wsa5:ReplyTo SOAP-ENV:mustUnderstand=\"1\"><wsa5:Address>soap.udp://172.22.0.118:3703</wsa5:Address></wsa5:ReplyTo><wsa5:To SOAP-ENV:mustUnderstand=\"1\">urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01</wsa5:To><wsa5:Action SOAP-ENV:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Probe</wsa5:Action></SOAP-ENV:Header><SOAP-ENV:Body><wsdd:Probe xmlns:_0=\"urn\"><wsdd:Types>_0:JavadMobileTools</wsdd:Types></wsdd:Probe></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
	/**
	 * Milliseconds; bounds each receive, the listener loop and the wait on serverFinished, and
	 * discoverWsDevices waits this plus 2000 ms for its tasks.
	 */
	public static int		WS_DISCOVERY_TIMEOUT                    = 4000;
	/**
	 * Only used to pick random local ports.
	 */
	public static final Random random = new SecureRandom();
	/**
	 * True while exchange runs, from its entry until after Bye has been sent.
	 */
	public static boolean _isRun = false;
	/**
	 * Polled by the receive loop in exchange; exchange resets it to false on entry, so a cancel()
	 * made before exchange starts is discarded.
	 */
	public static boolean _isCanceled = false;

	/**
	 * Takes effect within about one receive timeout (1000 ms), because exchange checks the flag
	 * only between receives.
	 */
	public static void cancel()
	{
		_isCanceled = true;
	}

	/**
	 * Gathers every address, IPv4 and IPv6, of each non-loopback interface into a list. A
	 * SocketException is logged and the addresses gathered so far are returned, so the result may
	 * be empty. sendHello, sendBye and sendProbe send one message per entry.
	 */
	public static Collection collectAddresses()
	{
		Collection<InetAddress> addresses = new ConcurrentSkipListSet<InetAddress>();
		Collection<InetAddress> interfaceAddresses = new ArrayList<>();
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the host has no interfaces, which leaves the
			// list empty.
			if (interfaces != null)
			{
				while (interfaces.hasMoreElements())
				{
					NetworkInterface networkInterface = interfaces.nextElement();

					//ignore loop-back interfaces
					if (networkInterface.isLoopback())
					{
						continue;
					}

					Collection<InterfaceAddress> ifaceAddresses = networkInterface.getInterfaceAddresses();
					for (InterfaceAddress iAddress : ifaceAddresses)
					{
						interfaceAddresses.add(iAddress.getAddress());
					}
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return interfaceAddresses;
	}

	/**
	 * Discover device with WS-Discovery protocol
	 *
	 * @return collection of string of urls in form of : protocol://ip:port/path
	 */
	public static Collection discoverWsDevices(final DeviceDiscoveryListener listener)
	{
		// Sorted, thread-safe set, since several listener threads add to it at once; it also drops
		// exact duplicate strings.
		final Collection<String> retval = new ConcurrentSkipListSet<String>();
		// Both latches are created once and shared by every per-address task: serverStarted opens
		// when the first listener thread starts and serverFinished when the first one finishes, so
		// after that, awaits on them return at once.
		final CountDownLatch serverStarted = new CountDownLatch(1);
		final CountDownLatch serverFinished = new CountDownLatch(1);
		// Same interface walk as collectAddresses, giving one probe task per non-loopback
		// interface address.
		Collection<InetAddress> addresses = new ArrayList<>();
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null)
			{
				while (interfaces.hasMoreElements())
				{
					NetworkInterface networkInterface = interfaces.nextElement();

					//ignore loop-back interfaces
					if (networkInterface.isLoopback())
					{
						continue;
					}

					Collection<InterfaceAddress> ifaceAddresses = networkInterface.getInterfaceAddresses();
					for (InterfaceAddress iAddress : ifaceAddresses)
					{
						addresses.add(iAddress.getAddress());
					}
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		// A cached pool runs every address's task in parallel, so the total time stays near one
		// timeout rather than one timeout per address.
		ExecutorService executor = Executors.newCachedThreadPool();
		for (final InetAddress iAddress : addresses)
		{
			executor.submit(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						String messageUuid = UUID.randomUUID().toString();

						String curhost = getLocalHostLANAddress().getHostAddress();
						// Random reply port in 41000..60999; it is written into the probe's
						// ReplyTo so that matches come back to the socket bound below.
						int localPort = 41000 + random.nextInt(20000); /* port for incoming probe match */

						String messageText = WS_DISCOVERY_PROBE_MESSAGE.replaceAll("<wsa:MessageID>urn:uuid:.*</wsa:MessageID>", "<wsa:MessageID>urn:uuid:" + messageUuid + "</wsa:MessageID>");
						messageText = messageText.replaceAll("<wsa5:Address>.*</wsa5:Address>", "<wsa5:Address>soap.udp://" + curhost + ":" + localPort + "</wsa5:Address>");

						// Bound to this interface address and the reply port. The same socket
						// sends the probe and receives the matches, and the listener thread closes
						// it.
						final DatagramSocket server = new DatagramSocket(localPort, iAddress);

						// The listener runs on its own thread, outside the executor, so it is
						// already receiving when the probe goes out.
						new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									serverStarted.countDown();

									server.setSoTimeout(WS_DISCOVERY_TIMEOUT);
									long tstart = System.currentTimeMillis();
									String response = "";
									// The loop ends on the time bound or when a receive gets no
									// packet within the timeout; the resulting
									// SocketTimeoutException is swallowed as the normal end.
									while ((System.currentTimeMillis() - tstart) < WS_DISCOVERY_TIMEOUT)
									{
										DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
										server.receive(packet);
										// Packets are appended until an envelope end tag is seen,
										// so a reply split over several datagrams is still matched
										// as one message.
										response += new String(Arrays.copyOf(packet.getData(), packet.getLength()));

										boolean hasJMT = response.indexOf("<javad:JMT>") != -1;
										boolean hasProbeMatch = response.indexOf("<wsdd:ProbeMatch ") != -1;
										// Only ProbeMatch messages that carry the JMT element are
										// accepted; all other replies are skipped.
										if (hasProbeMatch && hasJMT)
										{
											Collection<String> urls = parseSoapResponseForUrls(response, "wsdd:XAddrs");
											for (String url : urls)
											{
												// parseSoapResponseForUrls yields an empty string
												// for an empty XAddrs element; it has no colon and
												// is dropped here too.
												if (url.indexOf(":") == -1)
												{
													/* no port, pass it */
													continue;
												}
												String host = getHost(url);
												// Compared with the host written into our own probe,
												// so a device answering its own probe is not listed.
												if (host.equals(curhost))
												{
													/* ignore self response */
													continue;
												}
												boolean foundInRetvalAlready = false;
												for (String knownHost : retval)
												{
													if (getHost(knownHost).equals(host))
													{
														foundInRetvalAlready = true;
														break;
													}
												}
												if (!foundInRetvalAlready)
												{
													retval.add(url);
													// The listener hears about each new URL as soon as
													// it is found, on the listener thread, before
													// discoverWsDevices returns.
													if (listener != null)
													{
														listener.deviceIPFound(url);
													}
												}
											}
										}
										if (response.indexOf("</SOAP-ENV:Envelope>") != -1)
										{
											/* message complete, start collecting the next one */
											response = "";
										}
									}
								}
								catch (SocketTimeoutException e1)
								{
								}
								catch (Exception e1)
								{
									e1.printStackTrace();
								}
								finally
								{
									// Counted down on every exit path, whether timeout or error,
									// so the task waiting on serverFinished is released.
									serverFinished.countDown();
									server.close();
								}
							}
						}.start();

						try
						{
							// Gives the listener up to one second to start; the await result is
							// not checked, so the probe is sent after the wait either way.
							serverStarted.await(1000, TimeUnit.MILLISECONDS);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}

						DatagramPacket sendPacket;
						// The multicast group follows the interface family, so an IPv4 socket
						// sends to the IPv4 group and any other to the IPv6 group.
						if (iAddress instanceof Inet4Address)
						{
							sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT);
						}
						else
						{
							sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT);
						}
						server.send(sendPacket);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						// Holds the executor task until serverFinished opens or the timeout
						// elapses.
						serverFinished.await(WS_DISCOVERY_TIMEOUT, TimeUnit.MILLISECONDS);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		try
		{
			// shutdown lets submitted tasks finish, and awaitTermination caps the wait at timeout
			// plus 2000 ms. The listener threads are not part of the executor.
			executor.shutdown();
			executor.awaitTermination(WS_DISCOVERY_TIMEOUT + 2000, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
		}
		return retval;
	}

	/**
	 * Empty patterns mean no filtering by protocol or by path.
	 */
	public static Collection discoverWsDevicesAsUrls(DeviceDiscoveryListener listener)
	{
		return discoverWsDevicesAsUrls(listener, "", "");
	}

	public static Collection discoverWsDevicesAsUrls(DeviceDiscoveryListener listener, String urlSchemaPattern, String urlPathFilterPattern)
	{
		// Ordering and duplicate detection use only each URL's string form, so identical URL
		// strings collapse to one entry.
		Collection<URL> urls = new TreeSet<URL>(new Comparator<URL>()
		{
			@Override
			public int compare(URL u1, URL u2)
			{
				return u1.toString().compareTo(u2.toString());
			}
		});
		// Runs the full discovery first, so this call blocks for up to the discovery timeout plus
		// two seconds.
		for (String urlAddress : (Collection<String>) discoverWsDevices(listener))
		{
			try
			{
				URL url = new URL(urlAddress);

				boolean isOK = true;

				// String.matches needs the whole protocol to match: pattern https? accepts http
				// and https but not httpx.
				if (urlSchemaPattern.length() > 0)
				{
					if (!url.getProtocol().matches(urlSchemaPattern))
					{
						isOK = false;
					}
				}

				if (urlPathFilterPattern.length() > 0)
				{
					if (!url.getPath().matches(urlPathFilterPattern))
					{
						isOK = false;
					}
				}

				if (isOK)
				{
					urls.add(url);
				}
			}
			catch (MalformedURLException e)
			{
				// An unparsable string is logged and left out, and the loop goes on with the rest.
				e.printStackTrace();
			}
		}
		return urls;
	}

	/**
	 * Blocks its caller until cancel() is seen. It announces with Hello, answers Probe requests,
	 * then releases the socket and sends Bye, even after an exception.
	 */
	public static void exchange()
	{
		_isRun = true;
		_isCanceled = false;

		MulticastSocket socket = null;
		InetAddress inAddress = null;
		InetAddress inAddressv6 = null;
		try
		{
			sendHello();

			// Bound to the discovery port on all local addresses so it receives the multicast
			// Probe traffic from other hosts.
			socket = new MulticastSocket(WS_DISCOVERY_PORT);

			// Join the multicast group
			inAddress = InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4);
			inAddressv6 = InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2);
			socket.joinGroup(inAddress);

			// The one-second receive timeout lets the loop recheck _isCanceled at least once a
			// second, even when there is no traffic.
			socket.setSoTimeout(1000);
			while (!_isCanceled)
			{

				try
				{
					// A fresh zero-filled buffer each time, so an empty datagram leaves a leading
					// zero byte, which the check below treats as nothing received; datagrams
					// longer than 1000 bytes are cut at that size.
					byte[] input = new byte[1000];
					Arrays.fill(input, (byte) 0);

					DatagramPacket msgPacket = new DatagramPacket(input, input.length);
					socket.receive(msgPacket);

					Log.d("WWDS", "Received : " + msgPacket.getAddress() + ", " + new String(msgPacket.getData()));
					// Built from the whole buffer, so s includes the trailing zero bytes after the
					// datagram.
					String s = new String(msgPacket.getData());

					if (_isCanceled || s.length() == 0 || s.charAt(0) == 0)
					{
						continue;
					}
					// Both parsers read the whole buffer; the message ID becomes the RelatesTo
					// value in each ProbeMatch.
					String msgUUID = parseSoapResponseForUuid(input);
					String action = parseSoapResponseAction(input);
					// The action text includes the rest of the opening tag, but endsWith still
					// works. ProbeMatches, Hello and Bye actions do not end in Probe and are
					// ignored.
					if (action.endsWith("Probe"))
					{
						Collection<String> urls = parseSoapResponseForUrls(s, "wsa5:Address");
						for (String url : urls)
						{
							if (url.indexOf(":") == -1)
							{
								/* no port, pass it */
								continue;
							}
							sendProbeMatch(url, msgUUID);
						}
					}
				}
				catch (SocketTimeoutException e)
				{
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Cleanup runs whether the loop ended through cancel or through an exception.
			if (socket != null)
			{
				if (inAddress != null)
				{
					try
					{
						socket.leaveGroup(inAddress);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (inAddressv6 != null)
				{
					try
					{
						socket.leaveGroup(inAddressv6);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (socket.isConnected())
				{
					socket.disconnect();
				}
				if (!socket.isClosed())
				{
					socket.close();
				}
			}
		}
		// Sent after the socket is closed, however the loop ended; _isRun clears only after Bye
		// has been sent.
		sendBye();
		_isRun = false;
	}

	public static String getHost(String url)
	{
		int idx = url.indexOf("//");
		if (idx != -1)
		{
			url = url.substring(idx + 2);
		}
		idx = url.indexOf(":");
		if (idx != -1)
		{
			return url.substring(0, idx);
		}
		return url;
	}

	/**
	 * Picks one local address. The first site-local non-loopback address found is returned at
	 * once; otherwise the first other non-loopback address; otherwise whatever
	 * InetAddress.getLocalHost returns. Every failure, including a null interface list, surfaces
	 * as an UnknownHostException that carries the original cause.
	 */
	public static InetAddress getLocalHostLANAddress() throws UnknownHostException
	{
		try
		{
			InetAddress candidateAddress = null;
			// Iterate all NICs (network interface cards)...
			for (Enumeration ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements(); )
			{
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				// Iterate all IP addresses assigned to each card...
				for (Enumeration inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements(); )
				{
					InetAddress inetAddr = (InetAddress) inetAddrs.nextElement();
					if (!inetAddr.isLoopbackAddress())
					{

						if (inetAddr.isSiteLocalAddress())
						{
							// Found non-loopback site-local address. Return it immediately...
							return inetAddr;
						}
						else if (candidateAddress == null)
						{
							// Found non-loopback address, but not necessarily site-local.
							// Store it as a candidate to be returned if site-local address is not subsequently found...
							candidateAddress = inetAddr;
							// Note that we don't repeatedly assign non-loopback non-site-local addresses as candidates,
							// only the first. For subsequent iterations, candidate will be non-null.
						}
					}
				}
			}
			if (candidateAddress != null)
			{
				// We did not find a site-local address, but we found some other non-loopback address.
				// Return this non-loopback candidate address...
				return candidateAddress;
			}
			// At this point, we did not find a non-loopback address.
			// Fall back to returning whatever InetAddress.getLocalHost() returns...
			InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
			if (jdkSuppliedAddress == null)
			{
				throw new UnknownHostException("The JDK InetAddress.getLocalHost() method unexpectedly returned null.");
			}
			return jdkSuppliedAddress;
		}
		catch (Exception e)
		{
			UnknownHostException unknownHostException = new UnknownHostException("Failed to determine LAN address: " + e);
			unknownHostException.initCause(e);
			throw unknownHostException;
		}
	}

	/**
	 * Returns the text between <wsa5:Action and its closing tag, including any attributes and the
	 * >, for example ' SOAP-ENV:mustUnderstand="1">...Probe'. Returns an empty string if either
	 * tag is absent, and decodes the bytes with the platform default charset.
	 */
	public static String parseSoapResponseAction(byte[] input)
	{
		String str = new String(input);
		String startTag = "<wsa5:Action";
		String endTag = "</wsa5:Action>";
		int startPos = str.indexOf(startTag, 0);
		if (startPos == -1)
		{
			return "";
		}
		int endPos = str.indexOf(endTag, startPos);
		if (endPos == -1)
		{
			return "";
		}
		return str.substring(startPos + startTag.length(), endPos);
	}

	public static Collection parseSoapResponseForUrls(String input, String tagName)
	{
		Collection<String> retval = new ArrayList<>();
		for (int cpos = 0; cpos < input.length(); )
		{
			String startTag = "<" + tagName + ">";
			String endTag = "</" + tagName + ">";
			int startPos = input.indexOf(startTag, cpos);
			if (startPos == -1)
			{
				break;
			}
			int endPos = input.indexOf(endTag, startPos);
			if (endPos == -1)
			{
				break;
			}
			String payloadAll = input.substring(startPos + startTag.length(), endPos);
			String[] payloadStrings = payloadAll.split("\\ ");
			for (String payloadString : payloadStrings)
			{
				retval.add(payloadString);
			}
			// Resumes after this end tag so the next pair is found rather than the same one again.
			cpos = endPos + endTag.length();
		}
		return retval;
	}

	/**
	 * Returns the text after urn:uuid: in the first wsa5:MessageID, or an empty string if that
	 * prefix or the closing tag is missing, so a message ID without the urn:uuid: prefix gives an
	 * empty string.
	 */
	public static String parseSoapResponseForUuid(byte[] input)
	{
		String str = new String(input);
		String startTag = "<wsa5:MessageID>urn:uuid:";
		String endTag = "</wsa5:MessageID>";
		int startPos = str.indexOf(startTag, 0);
		if (startPos == -1)
		{
			return "";
		}
		int endPos = str.indexOf(endTag, startPos);
		if (endPos == -1)
		{
			return "";
		}
		return str.substring(startPos + startTag.length(), endPos);
	}

	/**
	 * Sends one Bye per non-loopback interface address to the multicast group of that address's
	 * family. Each goes from its own socket, bound to that address on a random port in
	 * 40000..59999. A failure for one address is logged and the rest are still sent.
	 */
	public static void sendBye()
	{
		for (InetAddress address : (Collection<InetAddress>) collectAddresses())
		{
			try
			{
				String messageUuid = UUID.randomUUID().toString();
				getLocalHostLANAddress().getHostAddress();

				String messageText = WS_DISCOVERY_BYE_MESSAGE.replaceAll("<wsa5:MessageID>urn:uuid:.*</wsa5:MessageID>", "<wsa5:MessageID>urn:uuid:" + messageUuid + "</wsa5:MessageID>");
				int localPort = 40000 + random.nextInt(20000); /* local source port */

				DatagramSocket outsocket = new DatagramSocket(localPort, address);

				DatagramPacket sendPacket;
				if (address instanceof Inet4Address)
				{
					sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT);
				}
				else
				{
					sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT);
				}
				outsocket.send(sendPacket);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	public static void sendHello()
	{
		for (InetAddress address : (Collection<InetAddress>) collectAddresses())
		{
			try
			{
				String messageUuid = UUID.randomUUID().toString();
				String curhost = getLocalHostLANAddress().getHostAddress();

				String messageText = WS_DISCOVERY_HELLO_MESSAGE.replaceAll("<wsa5:MessageID>urn:uuid:.*</wsa5:MessageID>", "<wsa5:MessageID>urn:uuid:" + messageUuid + "</wsa5:MessageID>");
				// Replaces the whole XAddrs content, so the announced address carries no port.
				messageText = messageText.replaceAll("<wsdd:XAddrs>.*</wsdd:XAddrs>", "<wsdd:XAddrs>http://" + curhost + "</wsdd:XAddrs>");
				int localPort = 40000 + random.nextInt(20000); /* local source port */

				DatagramSocket outsocket = new DatagramSocket(localPort, address);

				DatagramPacket sendPacket;
				if (address instanceof Inet4Address)
				{
					sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT);
				}
				else
				{
					sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT);
				}
				outsocket.send(sendPacket);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Like sendHello, but sends the Probe with its ReplyTo pointing at the local LAN address and
	 * WS_DISCOVERY_ANSWER_PORT, so replies go to whatever listens on that port.
	 */
	public static void sendProbe()
	{
		for (InetAddress address : (Collection<InetAddress>) collectAddresses())
		{
			try
			{
				String messageUuid = UUID.randomUUID().toString();
				String curhost = getLocalHostLANAddress().getHostAddress();

				String messageText = WS_DISCOVERY_PROBE_MESSAGE.replaceAll("<wsa:MessageID>urn:uuid:.*</wsa:MessageID>", "<wsa:MessageID>urn:uuid:" + messageUuid + "</wsa:MessageID>");
				messageText = messageText.replaceAll("<wsa5:Address>.*</wsa5:Address>", "<wsa5:Address>soap.udp://" + curhost + ":" + WS_DISCOVERY_ANSWER_PORT + "</wsa5:Address>");
				int localPort = 40000 + random.nextInt(20000); /* local source port */

				DatagramSocket outsocket = new DatagramSocket(localPort, address);

				DatagramPacket sendPacket;
				if (address instanceof Inet4Address)
				{
					sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv4), WS_DISCOVERY_PORT);
				}
				else
				{
					sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), InetAddress.getByName(WS_DISCOVERY_ADDRESS_IPv6_2), WS_DISCOVERY_PORT);
				}
				outsocket.send(sendPacket);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	public static boolean sendProbeMatch(final String replyEndpoint, String myUuid)
	{
		InetAddress curhost;
		try
		{
			curhost = getLocalHostLANAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace(); /* cannot send probe match if we cannot obtain current ip address */
			return false;
		}
		String addr = replyEndpoint;
		String messageUuid = UUID.randomUUID().toString();

		String messageText = WS_DISCOVERY_PROBE_MATCH_JUSTINLINK_MESSAGE.replaceAll("<wsa5:MessageID>urn:uuid:.*</wsa5:MessageID>", "<wsa5:MessageID>urn:uuid:" + messageUuid + "</wsa5:MessageID>");
		messageText = messageText.replaceAll("<wsdd:XAddrs>.*</wsdd:XAddrs>", "<wsdd:XAddrs>http:/" + curhost + ":8080</wsdd:XAddrs>");
		messageText = messageText.replaceAll("<wsa5:RelatesTo>urn:uuid:.*</wsa5:RelatesTo>", "<wsa5:RelatesTo>urn:uuid:" + myUuid + "</wsa5:RelatesTo>");

		URL url = null;

		try
		{
			url = new URL(addr.replace("soap.udp://", "http://"));
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return false;
		}
		InetAddress ia = null;

		try
		{
			ia = InetAddress.getByName(url.getHost());
		}
		catch (UnknownHostException e1)
		{
			e1.printStackTrace();
			return false;
		}
		DatagramSocket outsocket = null;
		try
		{
			// An ephemeral socket; the reply goes straight to the prober's host and port, not to
			// the multicast group.
			outsocket = new DatagramSocket();
			int port = url.getPort();
			DatagramPacket sendPacket = new DatagramPacket(messageText.getBytes(), messageText.length(), ia, port);
			outsocket.send(sendPacket);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Closed on both the success path and the IOException path.
		if (outsocket != null)
		{
			outsocket.close();
		}
		return true;
	}
}
