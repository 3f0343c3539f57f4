// Stand-in for a GNSS receiver reached over TCP (the device the app's communication package talks to:
// EthernetConnectThread, MySocketClient, ReceiverWorkThread, ReceiverModel). A plain stand-in: it
// answers the login dialogue, the %prefix% commands with framed RE/ER replies, streams binary epoch
// messages around a position given at start, keeps parameters and log files, and serves file
// downloads in the block protocol. It only listens on the loopback address of this machine.
package com.eldenia.receiverstandin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start: {@code java -cp target/classes com.eldenia.receiverstandin.ReceiverStandIn [port [lat lon height]]}
 * (port 8002, position in degrees and metres). In tests: {@code new ReceiverStandIn(0, lat, lon, h).start()},
 * then {@link #getPort()}.
 */
public class ReceiverStandIn
{
	public static final String MODEL = "STANDIN";
	public static final String ID = "SI00000001";
	public static final String BOARD = "SIB1";
	/** seconds from 1970 to 2000-01-01, the origin of the file times the receiver reports */
	static final long EPOCH_2000 = 946684800L;
	/** the default message set that "em" with /msg/def and a started log file use */
	static final String[] DEFAULT_MESSAGES = { "RT", "RD", "PG", "VG", "SG", "SP", "PS", "DP", "EE" };
	/** satellites the stand-in tracks: list index as the receiver sends it (GPS 1..37, GLONASS 38..) */
	static final int[] SATS = { 2, 5, 7, 9, 13, 15, 20, 24, 28, 30, 38 + 1, 38 + 3, 38 + 7, 38 + 8, 38 + 14, 38 + 17, 38 + 23 };
	static final long MEMORY_SIZE = 2L * 1024 * 1024 * 1024;

	final int _requestedPort;
	final double _lat, _lon, _height;
	volatile int _solutionType = 4;
	volatile String _password = null;

	ServerSocket _server;
	Thread _acceptThread;
	Thread _tickThread;
	volatile boolean _running;
	long _epochCount = 0;

	final Map<String, String> _params = new TreeMap<String, String>();
	final Map<String, LogFile> _files = new LinkedHashMap<String, LogFile>();
	String _currentFile = "";
	boolean _logging = false;
	final List<Session> _sessions = new CopyOnWriteArrayList<Session>();

	static class LogFile
	{
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		long time = System.currentTimeMillis() / 1000 - EPOCH_2000;
	}

	public ReceiverStandIn(int port, double latDeg, double lonDeg, double height)
	{
		_requestedPort = port;
		_lat = latDeg;
		_lon = lonDeg;
		_height = height;
		initParameters();
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8002;
		double lat = args.length > 3 ? Double.parseDouble(args[1]) : 50.0;
		double lon = args.length > 3 ? Double.parseDouble(args[2]) : 14.0;
		double h = args.length > 3 ? Double.parseDouble(args[3]) : 300.0;
		ReceiverStandIn standIn = new ReceiverStandIn(port, lat, lon, h);
		standIn.start();
		System.out.println("Receiver stand-in listening on 127.0.0.1:" + standIn.getPort() + " at " + lat + ", " + lon + ", " + h);
		standIn._acceptThread.join();
	}

	//--------------------------------------------------------------------------
	/** Parameters as print returns them; set changes them, init,/dev/nvm/a restores them. */
	synchronized void initParameters()
	{
		_params.clear();
		String[][] p = {
			{ "/par/rcv/model", MODEL }, { "/par/rcv/id", ID }, { "/par/rcv/sn", "SN-000001" },
			{ "/par/rcv/ver/board", BOARD }, { "/par/rcv/ver/main", "1.0.0 Dec,16,2026" }, { "/par/rcv/ver/boot", "1.0" },
			{ "/par/rcv/ver/hw", "1" }, { "/par/rcv/vendor", "Stand-in" }, { "/par/rcv/uptime", "0" },
			{ "/par/blt/addr", "\"00:00:00:00:00:00\"" }, { "/par/blt/name", "\"" + ID + "\"" },
			{ "/par/pos/mode/cur", "pd" }, { "/par/pos/elm", "5" }, { "/par/pos/msint", "1000" }, { "/par/raw/msint", "1000" },
			{ "/par/pos/datum/cur", "W84" }, { "/par/pos/grid/cur", "UTM" }, { "/par/pos/pd/ver", "43" }, { "/par/pos/pd/mode", "extrap" },
			{ "/par/pos/sys/gps", "on" }, { "/par/pos/sys/glo", "on" }, { "/par/pos/sys/gal", "on" }, { "/par/pos/sys/comp", "on" },
			{ "/par/pos/sys/qzss", "off" }, { "/par/pos/sys/sbas", "off" }, { "/par/pos/sys/irnss", "off" },
			{ "/par/modem/a/mode", "off" }, { "/par/modem/b/mode", "off" }, { "/par/modem/c/mode", "off" }, { "/par/modem/d/mode", "off" },
			{ "/par/modem/a/state", "off" }, { "/par/modem/b/state", "off" }, { "/par/modem/c/state", "off" }, { "/par/modem/d/state", "off" },
			{ "/par/net/ppp/state", "off" }, { "/par/net/tcpcl/a/mode", "off" }, { "/par/net/tcpcl/mode", "off" }, { "/par/net/tcpcl/state", "off" },
			{ "/par/net/tcp/port", "8002" }, { "/par/net/wlan/mode", "off" }, { "/par/net/wlan/state", "off" },
			{ "/par/out/dev/ser/a", "{}" }, { "/par/out/dev/ser/b", "{}" }, { "/par/out/dev/ser/c", "{}" }, { "/par/out/dev/ser/d", "{}" },
			{ "/par/out/dev/blt/b", "{}" }, { "/par/out/dev/mdm/a", "{}" },
			{ "/par/pwr/board", "8.20" }, { "/par/pwr/bat/a", "80" }, { "/par/pwr/fgauge/a/soc", "80" }, { "/par/pwr/ext", "0.00" },
			{ "/par/dev/thermo/out", "35.0" }, { "/par/dev/blk/a/size", "" + MEMORY_SIZE }, { "/par/dev/blk/a/removed", "no" },
			{ "/par/ref/ant/id", "\"\"" }, { "/par/ref/ant/setup", "0" }, { "/par/ref/ant/offs/height", "0" },
			{ "/par/rover/base/stid/got", "0" }, { "/par/rover/base/pos/got/gps/valid", "off" },
			{ "/par/rtcm3/rover/out/port", "/dev/null" }, { "/par/imu/mode", "off" }, { "/par/lpm", "off" },
			{ "/par/opts/AUTH", "{AUTH,\"Authorization\",255,255,0,0}" },
			{ "/par/opts/_GPS", "{_GPS,\"GPS\",1,1,0,0}" }, { "/par/opts/_GLO", "{_GLO,\"GLONASS\",1,1,0,0}" },
			{ "/par/opts/_GAL", "{_GAL,\"Galileo\",1,0,1," + leaseEnd() + "}" }, { "/par/opts/_RAW", "{_RAW,\"Raw data rate\",20,20,0,0}" },
			{ "/par/opts/LAT1", "{LAT1,\"Latitude 1\",-90,-90,0,0}" }, { "/par/opts/LON1", "{LON1,\"Longitude 1\",-180,-180,0,0}" },
			{ "/par/opts/LAT2", "{LAT2,\"Latitude 2\",90,90,0,0}" }, { "/par/opts/LON2", "{LON2,\"Longitude 2\",180,180,0,0}" },
			{ "/par/opts/EDEV", "{EDEV,\"External devices\",1,1,0,0}" }, { "/par/opts/SPEC", "{SPEC,\"Spectrum\",0,0,0,0}" },
		};
		for (String[] kv : p)
			_params.put(kv[0], kv[1]);
	}

	/** The Galileo option is leased: its lease ends LEASE_DAYS after the start, as ddmmyy. */
	public static final int LEASE_DAYS = 100;

	static String leaseEnd()
	{
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, LEASE_DAYS);
		return String.format(Locale.US, "%02d%02d%02d", end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.MONTH) + 1, end.get(Calendar.YEAR) % 100);
	}

	public void setSolutionType(int solutionType)
	{
		_solutionType = solutionType;
	}

	/** With a password set, a login that gives another one is refused ("Login incorrect"). */
	public void setPassword(String password)
	{
		_password = password;
	}

	public int getPort()
	{
		return _server.getLocalPort();
	}

	public void start() throws IOException
	{
		_server = new ServerSocket(_requestedPort, 5, InetAddress.getLoopbackAddress());
		_running = true;
		_acceptThread = new Thread(new Runnable() {
			public void run()
			{
				while (_running)
				{
					try
					{
						final Session s = new Session(_server.accept());
						_sessions.add(s);
						s.start();
					}
					catch (IOException e)
					{
						break;
					}
				}
			}
		}, "stand-in accept");
		_acceptThread.setDaemon(true);
		_acceptThread.start();
		_tickThread = new Thread(new Runnable() {
			public void run()
			{
				while (_running)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						break;
					}
					tick();
				}
			}
		}, "stand-in epochs");
		_tickThread.setDaemon(true);
		_tickThread.start();
	}

	public void stop()
	{
		_running = false;
		try
		{
			if (_server != null)
				_server.close();
		}
		catch (IOException e)
		{
		}
		for (Session s : _sessions)
			s.close();
		if (_tickThread != null)
			_tickThread.interrupt();
	}

	//--------------------------------------------------------------------------
	/** One epoch a second: each session gets the messages it enabled, a started log file grows. */
	void tick()
	{
		long n;
		synchronized (this)
		{
			n = ++_epochCount;
			_params.put("/par/rcv/uptime", "" + n);
			if (_logging && _files.containsKey(_currentFile))
			{
				byte[] epoch = epochMessages(n, DEFAULT_MESSAGES);
				LogFile f = _files.get(_currentFile);
				f.data.write(epoch, 0, epoch.length);
				f.time = System.currentTimeMillis() / 1000 - EPOCH_2000;
			}
		}
		for (Session s : _sessions)
			s.stream(n);
	}

	/** The messages named (in the order of the epoch, closed by ||) for epoch n. */
	byte[] epochMessages(long n, String[] names)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		double jitterN = 0.004 * Math.sin(n * 0.7), jitterE = 0.004 * Math.cos(n * 0.9), jitterH = 0.008 * Math.sin(n * 0.5);
		double latRad = Math.toRadians(_lat + jitterN / 111320.0);
		double lonRad = Math.toRadians(_lon + jitterE / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(_lat)))));
		boolean fixed = _solutionType == 4;
		float hrms = fixed ? 0.008f : (_solutionType == 3 ? 0.25f : 1.2f);
		float vrms = hrms * 1.6f;
		int gps = 0, glo = 0;
		for (int s : SATS)
		{
			if (s <= 37)
				gps++;
			else
				glo++;
		}
		boolean closed = false;
		for (String name : names)
		{
			if (name.equals("RT"))
				writeAll(out, msg("~~", le(4).putInt((int) (c.get(Calendar.HOUR_OF_DAY) * 3600000L + c.get(Calendar.MINUTE) * 60000L
						+ c.get(Calendar.SECOND) * 1000L + c.get(Calendar.MILLISECOND)))));
			else if (name.equals("RD"))
				writeAll(out, msg("RD", le(5).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
						.put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) 0)));
			else if (name.equals("PG"))
				writeAll(out, msg("PG", le(29).putDouble(latRad).putDouble(lonRad).putDouble(_height + jitterH).putFloat(hrms)
						.put((byte) _solutionType)));
			else if (name.equals("VG"))
				writeAll(out, msg("VG", le(17).putFloat(0.001f).putFloat(-0.001f).putFloat(0.0f).putFloat(0.01f).put((byte) _solutionType)));
			else if (name.equals("SG"))
				writeAll(out, msg("SG", le(17).putFloat(hrms).putFloat(vrms).putFloat(0.01f).putFloat(0.02f).put((byte) _solutionType)));
			else if (name.equals("SP"))
			{
				ByteBuffer b = le(41);
				float[] cov = { hrms * hrms, hrms * hrms, vrms * vrms, 1e-4f, 0, 0, 0, 0, 0, 0 };
				for (float f : cov)
					b.putFloat(f);
				writeAll(out, msg("SP", b.put((byte) _solutionType)));
			}
			else if (name.equals("PS"))
				writeAll(out, msg("PS", le(23).put((byte) _solutionType).put((byte) gps).put((byte) glo).put((byte) gps).put((byte) glo)
						.put((byte) gps).put((byte) glo).put((byte) 100)
						.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0)
						.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0)));
			else if (name.equals("DP"))
				writeAll(out, msg("DP", le(13).putFloat(0.8f).putFloat(1.3f).putFloat(0.9f).put((byte) _solutionType)));
			else if (name.equals("SI"))
			{
				ByteBuffer b = le(SATS.length);
				for (int s : SATS)
					b.put((byte) s);
				writeAll(out, msg("SI", b));
			}
			else if (name.equals("AZ") || name.equals("EL") || name.equals("EC") || name.equals("E1"))
			{
				ByteBuffer b = le(SATS.length);
				for (int i = 0; i < SATS.length; i++)
					b.put((byte) (name.equals("AZ") ? (i * 21) % 180 : name.equals("EL") ? 15 + (i * 7) % 70 : 38 + i % 12));
				writeAll(out, msg(name, b));
			}
			else if (name.equals("SS"))
			{
				ByteBuffer b = le(SATS.length + 1);
				for (int i = 0; i < SATS.length; i++)
					b.put((byte) 1);
				writeAll(out, msg("SS", b.put((byte) _solutionType)));
			}
			else if (name.equals("GGA"))
				writeAll(out, gga(c, Math.toDegrees(latRad), Math.toDegrees(lonRad), _height + jitterH, gps + glo));
			else if (name.equals("EE"))
				closed = true;
		}
		if (closed)
			writeAll(out, msg("||", le(0)));
		return out.toByteArray();
	}

	static ByteBuffer le(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static void writeAll(ByteArrayOutputStream out, byte[] b)
	{
		out.write(b, 0, b.length);
	}

	/** Two id characters, three hex digits of length, the body and its checksum byte. */
	static byte[] msg(String id, ByteBuffer body)
	{
		byte[] data = body.array();
		byte[] m = new byte[5 + data.length + 1];
		byte[] head = String.format(Locale.US, "%s%03X", id, data.length + 1).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, m, 0, 5);
		System.arraycopy(data, 0, m, 5, data.length);
		m[m.length - 1] = (byte) checksum(m, m.length - 1);
		return m;
	}

	static int rotLeft(int x)
	{
		return ((x << 2) | (x >> 6)) & 0xff;
	}

	/** Each byte is xored into the running value rotated left by two; one more rotation at the end. */
	static int checksum(byte[] b, int len)
	{
		int cs = 0;
		for (int i = 0; i < len; i++)
			cs = (rotLeft(cs) ^ (b[i] & 0xff)) & 0xff;
		return rotLeft(cs);
	}

	static byte[] gga(Calendar c, double lat, double lon, double h, int sats)
	{
		String body = String.format(Locale.US, "GPGGA,%02d%02d%02d.00,%02d%08.5f,%s,%03d%08.5f,%s,4,%02d,0.8,%.3f,M,0.000,M,1.0,0000",
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
				(int) Math.abs(lat), (Math.abs(lat) % 1) * 60, lat < 0 ? "S" : "N",
				(int) Math.abs(lon), (Math.abs(lon) % 1) * 60, lon < 0 ? "W" : "E", sats, h);
		int cs = 0;
		for (int i = 0; i < body.length(); i++)
			cs ^= body.charAt(i);
		return String.format(Locale.US, "$%s*%02X\r\n", body, cs).getBytes(StandardCharsets.US_ASCII);
	}

	/** CRC-16, polynomial 0x1021, continued from crc over len bytes (the block protocol's check). */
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

	//--------------------------------------------------------------------------
	/** A reply: the body, and whether it is an error (ER) rather than a result (RE). */
	static class Reply
	{
		final String body;
		final boolean error;
		Runnable after;

		Reply(String body, boolean error)
		{
			this.body = body;
			this.error = error;
		}
	}

	static Reply ok(String s)
	{
		return new Reply(s, false);
	}

	static Reply err(String s)
	{
		return new Reply("{\"" + s + "\"}", true);
	}

	static String unquote(String s)
	{
		s = s.trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		return s;
	}

	/** Relative names are under /par; the :on attribute and trailing slashes are dropped. */
	static String path(String p)
	{
		p = unquote(p);
		if (p.endsWith(":on"))
			p = p.substring(0, p.length() - 3);
		while (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		if (!p.startsWith("/"))
			p = "/par/" + p;
		return p;
	}

	/** Splits on commas outside braces and quotes. */
	static List<String> fields(String s)
	{
		List<String> res = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		StringBuilder f = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if (ch == '"')
				quoted = !quoted;
			else if (!quoted && ch == '{')
				depth++;
			else if (!quoted && ch == '}')
				depth--;
			if (ch == ',' && depth == 0 && !quoted)
			{
				res.add(f.toString());
				f.setLength(0);
			}
			else
				f.append(ch);
		}
		res.add(f.toString());
		return res;
	}

	String fileName(String p)
	{
		String name = unquote(p);
		int colon = name.indexOf(':');
		if (colon >= 0)
			name = name.substring(0, colon);
		if (name.startsWith("/log/"))
			name = name.substring(5);
		return unquote(name);
	}

	synchronized long usedMemory()
	{
		long used = 0;
		for (LogFile f : _files.values())
			used += f.data.size();
		return used;
	}

	/** Runs one command of a session and gives its reply. */
	Reply execute(Session session, String command)
	{
		List<String> f = fields(command.trim());
		String verb = f.get(0).trim().toLowerCase(Locale.US);
		synchronized (this)
		{
			if (verb.equals("print") || (verb.equals("list") && f.size() > 1))
				return print(f.size() > 1 ? f.get(1) : "");
			if (verb.equals("list"))
				return ok(fileList());
			if (verb.equals("set") && f.size() > 2)
				return set(path(f.get(1)), f.get(2));
			if (verb.equals("em") || verb.equals("dm"))
				return enable(session, verb.equals("em"), f);
			if (verb.equals("init") && f.size() > 1)
			{
				String dev = path(f.get(1));
				if (dev.equals("/dev/nvm/a"))
					initParameters();
				else if (dev.equals("/dev/blk/a"))
				{
					_files.clear();
					_currentFile = "";
					_logging = false;
				}
				else
					return err("unknown device " + dev);
				return ok("");
			}
			if (verb.equals("create") && f.size() > 1)
				return create(f.get(1));
			if (verb.equals("remove") && f.size() > 1)
			{
				String name = fileName(f.get(1));
				if (_files.remove(name) == null)
					return err("/log/" + name + " not found");
				if (name.equals(_currentFile))
				{
					_currentFile = "";
					_logging = false;
				}
				return ok("");
			}
			if (verb.equals("get") && f.size() > 1)
				return get(session, f);
		}
		return err("unknown command " + verb);
	}

	String fileList()
	{
		StringBuilder sb = new StringBuilder("{");
		for (String name : _files.keySet())
			sb.append(sb.length() > 1 ? "," : "").append(name);
		return sb.append("}").toString();
	}

	Reply print(String raw)
	{
		String p = path(raw);
		if (p.equals("/log"))
			return ok(fileList());
		if (p.startsWith("/log/"))
		{
			LogFile lf = _files.get(fileName(p));
			return lf == null ? err(p + " not found") : ok("{" + lf.data.size() + "," + lf.time + "}");
		}
		if (p.equals("/cur/file/a") || p.equals("/cur/log"))
			return ok(_currentFile.length() > 0 && _logging ? "/log/" + _currentFile : "");
		if (p.equals("/cur/term"))
			return ok("/dev/tcp/a");
		if (p.equals("/par/dev/blk/a/free"))
			return ok("" + (MEMORY_SIZE - usedMemory()));
		if (p.startsWith("/par/opts/") && p.endsWith("/cur"))
		{
			String v = _params.get(p.substring(0, p.length() - 4));
			return v == null ? err("unknown parameter " + p) : ok(fields(v.replace("{", "").replace("}", "")).get(2));
		}
		String v = _params.get(p);
		if (v != null)
			return ok(v);
		// a group prints every parameter under it
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : _params.entrySet())
		{
			if (e.getKey().startsWith(p + "/"))
			{
				String name = e.getKey().substring(p.length() + 1);
				sb.append(sb.length() > 1 ? "," : "").append(p.equals("/par/opts") ? e.getValue() : name + "=" + e.getValue());
			}
		}
		if (sb.length() > 1)
			return ok(sb.append("}").toString());
		return err("unknown parameter " + p);
	}

	Reply set(String p, String value)
	{
		if (p.equals("/cur/log") || p.equals("/cur/file/a"))
		{
			String name = fileName(value);
			if (!_files.containsKey(name))
				return err("/log/" + name + " not found");
			_currentFile = name;
			return ok("");
		}
		if (p.startsWith("/par/rcv/") && !p.equals("/par/rcv/uptime"))
			return err("parameter " + p + " is read-only");
		_params.put(p, value.trim());
		return ok("");
	}

	Reply create(String arg)
	{
		String name = fileName(arg);
		if (name.length() == 0)
		{
			int i = 1;
			while (_files.containsKey("log" + i))
				i++;
			name = "log" + i;
		}
		else if (name.startsWith("/msg/"))
			return ok("");
		if (_files.containsKey(name))
			return err("/log/" + name + " already exists");
		_files.put(name, new LogFile());
		_currentFile = name;
		return ok("");
	}

	/** em/dm: an empty or /cur/term target is this connection; the log targets start or stop logging. */
	Reply enable(Session session, boolean on, List<String> f)
	{
		String target = f.size() > 1 ? f.get(1).trim() : "";
		String messages = f.size() > 2 ? f.get(2).trim() : "";
		boolean toLog = target.contains("cur/log") || target.contains("cur/file/a");
		if (toLog)
		{
			if (on && !_files.containsKey(_currentFile))
				return err("no current log file");
			_logging = on;
			return ok("");
		}
		if (target.length() > 0 && !target.contains("cur/term") && !target.startsWith("/dev/"))
			return err("unknown target " + target);
		if (!target.contains("cur/term") && target.length() > 0)
			return ok(""); // other ports of the receiver: accepted, nothing to send there
		if (!on && messages.length() == 0)
		{
			session._enabled.clear();
			return ok("");
		}
		// "jps/{RT,RD}:1", "jps/PG:0.2", "nmea/GGA:5", "/msg/def:1", "jps/mu:{,,,0}"
		String period = "1";
		int colon = messages.lastIndexOf(':');
		if (colon > 0 && messages.indexOf('/') < colon)
		{
			period = messages.substring(colon + 1).replace("{", "");
			messages = messages.substring(0, colon);
			int comma = period.indexOf(',');
			if (comma >= 0)
				period = period.substring(0, comma);
		}
		int every;
		try
		{
			every = Math.max(1, (int) Math.round(Double.parseDouble(period)));
		}
		catch (NumberFormatException e)
		{
			every = 1;
		}
		List<String> names = new ArrayList<String>();
		if (messages.startsWith("/msg/def"))
		{
			for (String m : DEFAULT_MESSAGES)
				names.add(m);
		}
		else
		{
			int slash = messages.lastIndexOf('/');
			String list = slash >= 0 ? messages.substring(slash + 1) : messages;
			for (String m : list.replace("{", "").replace("}", "").split(","))
				if (m.trim().length() > 0)
					names.add(m.trim());
		}
		for (String m : names)
		{
			if (on)
				session._enabled.put(m, every);
			else
				session._enabled.remove(m);
		}
		return ok("");
	}

	/** get,/log/name:{timeout,blocksize,...},offset: acknowledged, then the blocks go out on this connection. */
	Reply get(final Session session, List<String> f)
	{
		final String name = fileName(f.get(1));
		LogFile lf = _files.get(name);
		if (lf == null)
			return err("/log/" + name + " not found");
		int blockSize = 4094;
		int brace = f.get(1).indexOf('{');
		if (brace >= 0)
		{
			List<String> opts = fields(f.get(1).substring(brace + 1).replace("}", ""));
			if (opts.size() > 1 && opts.get(1).trim().length() > 0)
				blockSize = Integer.parseInt(opts.get(1).trim());
		}
		long offset = f.size() > 2 && f.get(2).trim().length() > 0 ? Long.parseLong(f.get(2).trim()) : 0;
		final byte[] data = lf.data.toByteArray();
		final int start = (int) Math.min(offset, data.length);
		final int bs = blockSize;
		synchronized (session)
		{
			session._transfer = true;
		}
		Reply r = ok("");
		r.after = new Runnable() {
			public void run()
			{
				session.sendBlocks(data, start, bs);
			}
		};
		return r;
	}

	//--------------------------------------------------------------------------
	/** One connection: login, then commands; epochs go out from the tick thread. */
	class Session extends Thread
	{
		final Socket _socket;
		InputStream _in;
		OutputStream _out;
		final Map<String, Integer> _enabled = new LinkedHashMap<String, Integer>();
		volatile boolean _loggedIn = false;
		volatile boolean _transfer = false;

		Session(Socket socket)
		{
			super("stand-in session");
			setDaemon(true);
			_socket = socket;
		}

		void close()
		{
			try
			{
				_socket.close();
			}
			catch (IOException e)
			{
			}
		}

		synchronized void write(byte[] b) throws IOException
		{
			_out.write(b);
			_out.flush();
		}

		void writeText(String s) throws IOException
		{
			write(s.getBytes(StandardCharsets.UTF_8));
		}

		/** A line up to LF, CR dropped; null at the end of the stream. */
		String readLine() throws IOException
		{
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			while (true)
			{
				int b = _in.read();
				if (b < 0)
					return line.size() > 0 ? line.toString("UTF-8") : null;
				if (b == '\n')
					return line.toString("UTF-8");
				if (b != '\r')
					line.write(b);
			}
		}

		@Override
		public void run()
		{
			try
			{
				_in = new BufferedInputStream(_socket.getInputStream());
				_out = _socket.getOutputStream();
				writeText("\r\n# " + MODEL + " receiver stand-in\r\n/par/rcv={id=" + ID + ",model=" + MODEL + ",board=" + BOARD + "}\r\n\r\n");
				while (!_loggedIn)
				{
					writeText("login: ");
					String user = readLine();
					if (user == null)
						return;
					writeText("Password: ");
					String password = readLine();
					if (password == null)
						return;
					if (_password != null && !_password.equals(password))
						writeText("\r\nLogin incorrect\r\n");
					else
					{
						writeText("\r\nLogged in on /dev/tcp/a\r\n");
						_loggedIn = true;
					}
				}
				String line;
				while ((line = readLine()) != null)
				{
					String prefix = null;
					String command = line;
					if (line.startsWith("%"))
					{
						int end = line.indexOf('%', 1);
						if (end > 0)
						{
							prefix = line.substring(1, end);
							command = line.substring(end + 1);
						}
					}
					if (command.trim().length() == 0 || (command.startsWith("#") && command.trim().endsWith("#")))
					{
						// the empty command ends a batch: its reply says every earlier reply went out
						if (prefix != null)
							reply(prefix, ok(""));
						continue;
					}
					Reply r = execute(this, command);
					reply(prefix, r);
					if (r.after != null)
						r.after.run();
				}
			}
			catch (IOException e)
			{
			}
			finally
			{
				_sessions.remove(this);
				close();
			}
		}

		/** RE or ER, three hex digits of length, then %prefix% and the body. */
		void reply(String prefix, Reply r) throws IOException
		{
			String body = (prefix != null ? "%" + prefix + "%" : "") + r.body + "\n";
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			byte[] head = String.format(Locale.US, "%s%03X", r.error ? "ER" : "RE", b.length).getBytes(StandardCharsets.US_ASCII);
			byte[] m = new byte[head.length + b.length];
			System.arraycopy(head, 0, m, 0, head.length);
			System.arraycopy(b, 0, m, head.length, b.length);
			write(m);
		}

		void stream(long n)
		{
			if (!_loggedIn || _transfer || _enabled.isEmpty())
				return;
			List<String> names = new ArrayList<String>();
			synchronized (ReceiverStandIn.this)
			{
				for (Map.Entry<String, Integer> e : _enabled.entrySet())
					if (n % e.getValue() == 0)
						names.add(e.getKey());
			}
			// RT opens and EE closes the epoch, whatever order they were enabled in
			List<String> ordered = new ArrayList<String>();
			if (names.remove("RT"))
				ordered.add("RT");
			boolean ee = names.remove("EE");
			ordered.addAll(names);
			if (ee)
				ordered.add("EE");
			byte[] epoch = epochMessages(n, ordered.toArray(new String[0]));
			if (epoch.length == 0)
				return;
			try
			{
				synchronized (this)
				{
					if (!_transfer)
						write(epoch);
				}
			}
			catch (IOException e)
			{
				close();
			}
		}

		/**
		 * Block protocol: each request byte gets a block (NAK 21: the same block again, ACK 6: the
		 * next). A block is type (2, or 4 for the last), number (or, in the last, the data length)
		 * little-endian, blockSize data bytes, CRC-16 low byte first over all before it, ETX 3. The
		 * CRC runs on from block to block. 33 or 35 from the other side ends the transfer.
		 */
		void sendBlocks(byte[] data, int start, int blockSize)
		{
			int pos = start;
			int number = 0;
			int crcBefore = 0;
			int crcAfter = 0;
			int length = 0;
			byte[] block = null;
			try
			{
				_socket.setSoTimeout(10000);
				while (true)
				{
					_in.mark(1);
					int request = _in.read();
					if (request < 0 || request == 33 || request == 35)
						break;
					if (block == null && number == 0 && request != 6 && request != 21)
					{
						// no transfer started: the byte belongs to the next command
						_in.reset();
						break;
					}
					if (request == 6 && block != null)
					{
						if (block[0] == 4)
							break;
						pos += length;
						number++;
						crcBefore = crcAfter;
						block = null;
					}
					if (request != 6 && request != 21)
						continue;
					if (block == null)
					{
						length = Math.min(blockSize, data.length - pos);
						boolean last = pos + length >= data.length;
						block = new byte[blockSize + 6];
						block[0] = (byte) (last ? 4 : 2);
						int field = last ? length : number;
						block[1] = (byte) (field & 0xff);
						block[2] = (byte) ((field >> 8) & 0xff);
						System.arraycopy(data, pos, block, 3, length);
						crcAfter = crc16(crcBefore, block, blockSize + 3);
						block[blockSize + 3] = (byte) (crcAfter & 0xff);
						block[blockSize + 4] = (byte) ((crcAfter >> 8) & 0xff);
						block[blockSize + 5] = 3;
					}
					write(block);
				}
			}
			catch (IOException e)
			{
			}
			finally
			{
				_transfer = false;
				try
				{
					_socket.setSoTimeout(0);
				}
				catch (SocketException e)
				{
				}
			}
		}
	}
}
