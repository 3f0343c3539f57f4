package com.eldenia.opusprocess;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposProjectConfigDto;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposProjectDetailsDto;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposProjectDtoState;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceExtendedConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.AccessTokenController_AccessTokenControllerResponse;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeRequestDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.app.generated.jvd.soa.dpos.Project;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectItem;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectItemOptions;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectOptions;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectSequence;
import com.eldenia.app.generated.jvd.soa.dpos.solution.AntennaHeightType;
import com.eldenia.app.generated.jvd.soa.dpos.solution.CollectMode;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.peltetro.PelteTroDevice;
import com.eldenia.peltetro.PelteTroRegistrator;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.MultipartUtility;
import com.eldenia.utils.internationalization.Internationalization;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import peltetro.client.ApiClient;

/**
 * Client of the DPOS processing server. A receiver is handshaked once with a key; the answer's
 * credential id and secret are kept in dpos/devices/<Id>.ini and sign later requests by Hawk. A
 * job asks the server for the endpoints of the chosen backend, gets an upload ticket, uploads
 * each file, creates a project of them, polls it until processing ends and returns the report
 * text. With the PELTETRO process type the same requests go to the PelteTro device's server with
 * its access token instead of Hawk. Progress goes to the OpusProcessListener as English phrases
 * that the screens translate.
 */
public class DPOS
{
	/**
	 * The servers that DPOSProcessSettings accepts; a setting without a scheme gets https.
	 */
	public static final String SERVER_MAIN = "app.dpos.example";
	public static final String SERVER_DEBUG = "dev.dpos.example";

	/**
	 * DposProjectDtoState status: below it processing goes on, 2 is finished, above it failed.
	 */
	public static final int STATUS_FINISHED = 2;
	public static final long POLL_PERIOD_MS = 5000;
	public static final int TIMEOUT_MS = 60000;

	public String _receiverId;
	public String _hawkId;
	public String _hawkSecret;
	/**
	 * Set only while a PELTETRO job runs; requests then carry its bearer token.
	 */
	public PelteTroDevice _device;
	public volatile OpusProcessListener _listener;
	public Internationalization _translator;
	public Gson _gson = new Gson();
	public int _lastHttpStatus = -1;
	public String _allResponse;
	public String _status;

	//------------------------------------------------------------------------
	/**
	 * Takes the Hawk credentials saved for the receiver, if it was handshaked; an empty or null id
	 * works anonymously.
	 */
	public DPOS(String receiverId)
	{
		_receiverId = receiverId;
		HandshakeResponseDto saved = (receiverId != null && receiverId.length() > 0) ? readDeviceDPOSData(receiverId) : null;
		if(saved != null)
			setHawkidAndSecreet(saved.getCredentialId(), saved.getSecret());
	}

	//------------------------------------------------------------------------
	public void setHawkidAndSecreet(String hawkId, String secret)
	{
		_hawkId = hawkId;
		_hawkSecret = secret;
	}

	//------------------------------------------------------------------------
	public void setOpusProcessListener(OpusProcessListener listener)
	{
		_listener = listener;
	}

	//------------------------------------------------------------------------
	public void setInternationalization(Internationalization translator)
	{
		_translator = translator;
	}

	//------------------------------------------------------------------------
	public String __(String text)
	{
		return (_translator != null) ? _translator.__(text) : text;
	}

	//------------------------------------------------------------------------
	/**
	 * The status of the last polled project as text ("2" when it finished), or null when no
	 * project was polled.
	 */
	public String getStatus()
	{
		return _status;
	}

	//------------------------------------------------------------------------
	/**
	 * The last full answer of the server: the project's JSON, or the body of a failed request.
	 */
	public String getAllResponse()
	{
		return _allResponse;
	}

	//------------------------------------------------------------------------
	/**
	 * The value of key in the JSON object json: a string as it is, an object or array as JSON
	 * text. Null when json is not an object, lacks the key or holds null there.
	 */
	public String extractJSon(String json, String key)
	{
		if(json == null || key == null)
			return null;
		try
		{
			JsonElement root = JsonParser.parseString(json);
			if(!root.isJsonObject())
				return null;
			JsonElement value = ((JsonObject)root).get(key);
			if(value == null || value.isJsonNull())
				return null;
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		}
		catch(JsonParseException | IllegalStateException e)
		{
			return null;
		}
	}

	//------------------------------------------------------------------------
	public static File getDeviceDPOSDataFile(String id)
	{
		return new File(FileFunctions.getDPOSDevicesFolder(), id + ".ini");
	}

	//------------------------------------------------------------------------
	/**
	 * Keeps the handshake answer of a receiver in dpos/devices/<id>.ini.
	 */
	public static boolean saveDeviceDPOSData(ReceiverInfo hw, HandshakeResponseDto res, String id)
	{
		if(res == null || id == null)
			return false;
		String text = "[Device]\n" +
				"Id=" + notNull(hw != null ? hw.Id : id) + "\n" +
				"SN=" + notNull(hw != null ? hw.SN : null) + "\n" +
				"Model=" + notNull(hw != null ? hw.Model : null) + "\n" +
				"CredentialId=" + notNull(res.getCredentialId()) + "\n" +
				"Secret=" + notNull(res.getSecret()) + "\n" +
				"HandshakeKey=" + notNull(res.getHandshakeKey()) + "\n" +
				"Padding=" + notNull(res.getPadding()) + "\n\n";
		return new IniFile().saveIniFile(getDeviceDPOSDataFile(id), text);
	}

	//------------------------------------------------------------------------
	/**
	 * The handshake answer kept for the receiver, or null when there is none or it has no
	 * credentials.
	 */
	public static HandshakeResponseDto readDeviceDPOSData(String id)
	{
		if(id == null || id.length() == 0)
			return null;
		File file = getDeviceDPOSDataFile(id);
		if(!file.exists())
			return null;
		IniFile ini = new IniFile();
		if(!ini.readIniFile(file))
			return null;
		HandshakeResponseDto res = new HandshakeResponseDto();
		res.setCredentialId(ini.extractIniValue("Device", "CredentialId", ""));
		res.setSecret(ini.extractIniValue("Device", "Secret", ""));
		res.setHandshakeKey(ini.extractIniValue("Device", "HandshakeKey", ""));
		res.setPadding(ini.extractIniValue("Device", "Padding", ""));
		if(res.getCredentialId().length() == 0 || res.getSecret().length() == 0)
			return null;
		return res;
	}

	//------------------------------------------------------------------------
	public static String notNull(String s)
	{
		return (s == null) ? "" : s;
	}

	//------------------------------------------------------------------------
	/**
	 * "https://" + server unless it names its scheme, without a trailing "/".
	 */
	public static String serverURL(String server)
	{
		String url = (server == null || server.trim().length() == 0) ? SERVER_MAIN : server.trim();
		if(url.indexOf("://") == -1)
			url = "https://" + url;
		while(url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url;
	}

	//------------------------------------------------------------------------
	public static String serverURL(boolean isDebug)
	{
		return serverURL(isDebug ? SERVER_DEBUG : SERVER_MAIN);
	}

	//------------------------------------------------------------------------
	/**
	 * An endpoint the server gave: a full URL as it is, a path joined to the server.
	 */
	public static String resolve(String server, String endpoint) throws IOException
	{
		if(endpoint == null || endpoint.length() == 0)
			throw new IOException("The server named no endpoint");
		if(endpoint.indexOf("://") != -1)
			return endpoint;
		return server + (endpoint.startsWith("/") ? "" : "/") + endpoint;
	}

	//------------------------------------------------------------------------
	public static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(notNull(s), "UTF-8");
		}
		catch(IOException e)
		{
			return notNull(s);
		}
	}

	//------------------------------------------------------------------------
	/**
	 * The Hawk Authorization header for the request: HMAC-SHA256 with the secret over
	 * "hawk.1.header", time stamp, nonce, method, path and query, host, port and the empty
	 * payload hash and ext, one a line.
	 */
	public String hawkHeader(String method, URL url) throws IOException
	{
		long ts = System.currentTimeMillis() / 1000;
		byte[] random = new byte[6];
		new SecureRandom().nextBytes(random);
		StringBuilder nonce = new StringBuilder();
		for(byte b : random)
			nonce.append(String.format(Locale.US, "%02x", b));
		int port = (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
		String normalized = "hawk.1.header\n" +
				ts + "\n" +
				nonce + "\n" +
				method.toUpperCase(Locale.US) + "\n" +
				url.getFile() + "\n" +
				url.getHost().toLowerCase(Locale.US) + "\n" +
				port + "\n" +
				"\n" +
				"\n";
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(_hawkSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String macText = android.util.Base64.encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)),
					android.util.Base64.NO_WRAP);
			return "Hawk id=\"" + _hawkId + "\", ts=\"" + ts + "\", nonce=\"" + nonce + "\", mac=\"" + macText + "\"";
		}
		catch(GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	//------------------------------------------------------------------------
	/**
	 * Sends body as JSON (none when null) and returns the answer's text, of a failed request too;
	 * the status is left in _lastHttpStatus. The request is signed by Hawk when credentials are
	 * set, or carries the PelteTro token while _device is set (a refused token is refreshed once).
	 */
	public String request(String method, String urlText, Object body) throws IOException
	{
		String text = requestOnce(method, urlText, body);
		PelteTroDevice device = _device;
		if(_lastHttpStatus == HttpURLConnection.HTTP_UNAUTHORIZED && device != null)
		{
			PelteTroRegistrator registrator = new PelteTroRegistrator();
			String newAccessToken = registrator.refreshToken(new ApiClient(), device);
			if(newAccessToken != null)
			{
				device.accessToken = newAccessToken;
				registrator.saveUpdatedDeviceInDataBase(device);
				text = requestOnce(method, urlText, body);
			}
		}
		return text;
	}

	//------------------------------------------------------------------------
	public String requestOnce(String method, String urlText, Object body) throws IOException
	{
		_lastHttpStatus = -1;
		URL url = new URL(urlText);
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		try
		{
			con.setRequestMethod(method);
			con.setConnectTimeout(TIMEOUT_MS);
			con.setReadTimeout(TIMEOUT_MS);
			con.setRequestProperty("Accept", "application/json");
			PelteTroDevice device = _device;
			if(device != null)
			{
				con.setRequestProperty("Authorization", "Bearer " + device.accessToken);
				con.setRequestProperty("Abp.TenantId", notNull(device.tenateID));
			}
			else if(_hawkId != null && _hawkId.length() > 0 && _hawkSecret != null && _hawkSecret.length() > 0)
				con.setRequestProperty("Authorization", hawkHeader(method, url));
			if(body != null)
			{
				byte[] bytes = _gson.toJson(body).getBytes(StandardCharsets.UTF_8);
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				con.setFixedLengthStreamingMode(bytes.length);
				OutputStream os = con.getOutputStream();
				os.write(bytes);
				os.close();
			}
			_lastHttpStatus = con.getResponseCode();
			InputStream is = isOk() ? con.getInputStream() : con.getErrorStream();
			if(is == null)
				return "";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while((n = is.read(buffer)) != -1)
				out.write(buffer, 0, n);
			is.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		finally
		{
			con.disconnect();
		}
	}

	//------------------------------------------------------------------------
	public boolean isOk()
	{
		return _lastHttpStatus >= 200 && _lastHttpStatus <= 299;
	}

	//------------------------------------------------------------------------
	/**
	 * Like request, then reads the answer as type; a failed request throws with the server's
	 * text, which is also kept as the full response.
	 */
	public <T> T requestDto(String method, String url, Object body, Class<T> type) throws IOException
	{
		String text = request(method, url, body);
		if(!isOk())
		{
			_allResponse = text;
			throw new IOException(String.format(Locale.US, "%s %d: %s", __("Server error"), _lastHttpStatus, text));
		}
		try
		{
			T result = _gson.fromJson(text, type);
			if(result == null)
				throw new IOException(__("Empty server answer"));
			return result;
		}
		catch(JsonParseException e)
		{
			throw new IOException(e);
		}
	}

	//------------------------------------------------------------------------
	public HandshakeRequestDto formHandshakeRequest(String key, String hardwareId, String serial, String productId, String systemId)
	{
		HandshakeRequestDto dto = new HandshakeRequestDto();
		dto.setHandshakeKey(key);
		dto.setHardwareId(hardwareId);
		dto.setSerialNumber(serial);
		dto.setProductId(productId);
		dto.setSystemId(systemId);
		return dto;
	}

	//------------------------------------------------------------------------
	/**
	 * Attaches the receiver to the account that issued key. Returns the server's credentials
	 * (used from now on to sign requests), or null when the server refused or could not be
	 * reached.
	 */
	public HandshakeResponseDto handshakeDevice(String key, String hardwareId, String serial, String productId, String systemId, boolean isDebug)
	{
		try
		{
			HandshakeResponseDto res = requestDto("POST", serverURL(isDebug) + "/api/inventory/handshake",
					formHandshakeRequest(key, hardwareId, serial, productId, systemId), HandshakeResponseDto.class);
			if(res.getHandshakeKey() == null)
				res.setHandshakeKey(key);
			setHawkidAndSecreet(res.getCredentialId(), res.getSecret());
			return res;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	//------------------------------------------------------------------------
	/**
	 * Detaches the receiver. Returns the HTTP status, or -1 when the server could not be reached.
	 */
	public int revokeDevice(String key, String hardwareId, String serial, String productId, String systemId, boolean isDebug)
	{
		try
		{
			request("POST", serverURL(isDebug) + "/api/inventory/revoke",
					formHandshakeRequest(key, hardwareId, serial, productId, systemId));
			return _lastHttpStatus;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	//------------------------------------------------------------------------
	/**
	 * Asks with the Hawk credentials for the receiver's access tokens. Returns the answer when the
	 * server accepted the credentials, null otherwise (not handshaked, revoked, or no connection).
	 */
	public AccessTokenController_AccessTokenControllerResponse isHandshakeDevice(boolean isDebug)
	{
		if(_hawkId == null || _hawkSecret == null)
			return null;
		try
		{
			AccessTokenController_AccessTokenControllerResponse res = requestDto("GET",
					serverURL(isDebug) + "/api/inventory/accesstoken", null,
					AccessTokenController_AccessTokenControllerResponse.class);
			return Boolean.TRUE.equals(res.getSuccess()) ? res : null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	//------------------------------------------------------------------------
	public String servicesPath(double latitude, double longitude, String network)
	{
		String path = String.format(Locale.US, "/api/dpos/services?lat=%.8f&lon=%.8f", latitude, longitude);
		if(network != null)
			path += "&network=" + encode(network);
		return path;
	}

	//------------------------------------------------------------------------
	/**
	 * The processing services that cover the position, optionally of one network only; null when
	 * the server could not be asked.
	 */
	public DposServiceConfigDto getDPOSServicesForLatLon(double latitude, double longitude, String network, boolean isDebug)
	{
		try
		{
			return requestDto("GET", serverURL(isDebug) + servicesPath(latitude, longitude, network), null, DposServiceConfigDto.class);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	//------------------------------------------------------------------------
	/**
	 * Same as getDPOSServicesForLatLon, asked of the PelteTro device's server with its token.
	 * isDebug is not sent: the caller picks staging or production services from the answer.
	 */
	public DposServiceConfigDto getDPOSServicesForLatLonPELTETRO(PelteTroDevice device, double latitude, double longitude, String network, boolean isDebug)
	{
		if(device == null || device.baseURL == null)
			return null;
		_device = device;
		try
		{
			return requestDto("GET", serverURL(device.baseURL) + servicesPath(latitude, longitude, network), null, DposServiceConfigDto.class);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			_device = null;
		}
	}

	//------------------------------------------------------------------------
	public String sendToDPOS2(DPOSProcessSettings settings, OpusProcessListener listener)
	{
		return sendToDPOS3(new DPOSProcessSettings[]{settings}, listener, null);
	}

	//------------------------------------------------------------------------
	/**
	 * Processes each settings' file in one project (the first settings give the project's
	 * options) and returns the report text, or an error text.
	 */
	public String sendToDPOS3(DPOSProcessSettings[] settingsList, OpusProcessListener listener, PelteTroDevice device)
	{
		_listener = listener;
		if(settingsList == null || settingsList.length == 0)
			return __("No file is selected!");
		File[] files = new File[settingsList.length];
		CollectMode[] modes = new CollectMode[settingsList.length];
		for(int i = 0; i < settingsList.length; i++)
			files[i] = settingsList[i].file;
		return process(settingsList[0], settingsList, files, modes, device);
	}

	//------------------------------------------------------------------------
	/**
	 * Processes the selected items in one project: a base file is collected as base, the others
	 * as common points. Returns the report text (several point reports for several points) or an
	 * error text; getStatus tells which.
	 */
	public String sendToDPOSHybridRTK(ArrayList<HybridRTKItem> items, DPOSProcessSettings settings, OpusProcessListener listener)
	{
		_listener = listener;
		List<HybridRTKItem> selected = new ArrayList<>();
		if(items != null)
			for(HybridRTKItem item : items)
				if(item.isSelected())
					selected.add(item);
		if(selected.isEmpty())
			return __("No file is selected!");
		DPOSProcessSettings[] settingsList = new DPOSProcessSettings[selected.size()];
		File[] files = new File[selected.size()];
		CollectMode[] modes = new CollectMode[selected.size()];
		for(int i = 0; i < selected.size(); i++)
		{
			HybridRTKItem item = selected.get(i);
			settingsList[i] = (item.settings != null) ? item.settings : settings;
			files[i] = item.fullName;
			modes[i] = item.isBase ? CollectMode.Base : CollectMode.Common;
		}
		return process(settings, settingsList, files, modes, null);
	}

	//------------------------------------------------------------------------
	public void progressText(String text)
	{
		OpusProcessListener listener = _listener;
		if(listener != null)
			listener.progressText(text);
	}

	//------------------------------------------------------------------------
	public boolean isCanceled()
	{
		OpusProcessListener listener = _listener;
		return listener != null && listener.isCanceled();
	}

	//------------------------------------------------------------------------
	public String process(DPOSProcessSettings main, DPOSProcessSettings[] settingsList, File[] files, CollectMode[] modes, PelteTroDevice device)
	{
		_status = null;
		_allResponse = null;
		if(main.processType == DPOSProcessSettings.ProcessType.DPOS_PELTETRO)
		{
			if(device == null || device.baseURL == null)
				return __("Device is not registered in PelteTro");
			_device = device;
		}
		String server = (_device != null) ? serverURL(_device.baseURL) : serverURL(main.DPOSServer);
		try
		{
			DposServiceExtendedConfigDto endpoints = requestDto("GET", server + "/api/dpos/service/config?backend=" +
					encode(main.Backend) + "&system=" + encode(main.System), null, DposServiceExtendedConfigDto.class);
			if(endpoints.getBase() != null && endpoints.getBase().length() > 0)
				server = serverURL(endpoints.getBase());
			progressText("Connection established");

			DposProjectConfigDto config = requestDto("GET", resolve(server, endpoints.getTicket()), null, DposProjectConfigDto.class);

			ProjectItem[] items = new ProjectItem[files.length];
			for(int i = 0; i < files.length; i++)
			{
				if(isCanceled())
					return __("Canceled");
				String fileId = upload(resolve(server, endpoints.getUpload()), config.getUploaderTicket(), files[i]);
				items[i] = formProjectItem(settingsList[i], files[i], fileId, modes[i]);
			}

			DposProjectDetailsDto details = requestDto("POST", resolve(server, endpoints.getCreate()),
					formProject(main, items), DposProjectDetailsDto.class);
			progressText("Project has created");

			details = waitForProject(resolve(server, endpoints.getQuery()), details.getId());
			if(details == null)
				return __("Canceled");

			progressText("Get report");
			String report = (details.getResult() != null) ? details.getResult().getText() : null;
			if(main.shouldDeleteProjectAfterprocess)
				request("DELETE", resolve(server, endpoints.getDelete()) + "/" + details.getId(), null);
			if(report == null || report.length() == 0)
			{
				DposProjectDtoState state = details.getState();
				report = (state != null && state.getInfo() != null) ? state.getInfo() : _allResponse;
			}
			return (report != null) ? report : "";
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return e.getLocalizedMessage();
		}
		finally
		{
			_device = null;
		}
	}

	//------------------------------------------------------------------------
	/**
	 * Sends the file with the upload ticket and returns the id the server gave it (its "id" in a
	 * JSON answer, else the answer's text).
	 */
	public String upload(String uploadURL, String ticket, File file) throws IOException
	{
		if(file == null || !file.exists())
			throw new IOException(__("File not found"));
		OpusProcessListener listener = _listener;
		if(listener != null)
			listener.progressMax(file.length());
		progressText("Sending " + file.getName() + " to server");
		MultipartUtility multipart = new MultipartUtility(uploadURL + (uploadURL.indexOf('?') == -1 ? "?" : "&") +
				"ticket=" + encode(ticket), "UTF-8", null);
		multipart.addFormField("ticket", notNull(ticket));
		multipart.addFilePart("file", file, listener);
		String text = multipart.finishText();
		if(multipart.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			_allResponse = text;
			throw new IOException(text);
		}
		String id = extractJSon(text, "id");
		if(id == null)
		{
			id = text.trim();
			if(id.startsWith("\"") && id.endsWith("\"") && id.length() >= 2)
				id = id.substring(1, id.length() - 1);
		}
		return id;
	}

	//------------------------------------------------------------------------
	public ProjectItem formProjectItem(DPOSProcessSettings settings, File file, String fileId, CollectMode mode)
	{
		ProjectItemOptions options = new ProjectItemOptions();
		options.setAntennaModel(settings.antennaID);
		options.setAntennaHeight(settings.antennaHeight);
		options.setAntennaHeightType(settings.antennaIsSlant ? AntennaHeightType.Slant : AntennaHeightType.Vertical);
		options.setAntennaVerticalOffset(settings.antennaIsSlant ? 0.0 : settings.antennaVerticalOffset);
		options.setCollectMode(mode);
		// UNCHANGED leaves the mode the file was recorded in
		if(settings.processMode == DPOSProcessSettings.ProcessMode.STATIC)
			options.setProcessingMode("STATIC");
		else if(settings.processMode == DPOSProcessSettings.ProcessMode.KINEMATIC)
			options.setProcessingMode("KINEMATIC");

		ProjectItem item = new ProjectItem();
		item.setName(file.getName());
		item.setOriginalId(fileId);
		item.setOptions(options);
		return item;
	}

	//------------------------------------------------------------------------
	public Project formProject(DPOSProcessSettings settings, ProjectItem[] items)
	{
		ProjectOptions options = new ProjectOptions();
		options.setBackend(settings.Backend);
		options.setSystemName(settings.System);
		options.setTiltCompensation(settings.isTiltCompensation);

		ProjectSequence sequence = new ProjectSequence();
		sequence.setDisableAlert(!settings.isSendAlert);
		sequence.setDisableEmail(!settings.isSendEMail);
		sequence.setReferenceId(settings.receiverId);

		Project project = new Project();
		project.setName((settings.projectName != null) ? settings.projectName : settings.randomName);
		project.setItems(items);
		project.setProjectOptions(options);
		project.setProjectSequence(sequence);
		return project;
	}

	//------------------------------------------------------------------------
	/**
	 * Polls the project until its status is finished or failed. Returns its last details, or null
	 * when the listener canceled.
	 */
	public DposProjectDetailsDto waitForProject(String queryURL, Integer id) throws IOException
	{
		if(id == null)
			throw new IOException(__("The server gave the project no id"));
		while(true)
		{
			if(isCanceled())
				return null;
			String text = request("GET", queryURL + "/" + id, null);
			_allResponse = text;
			if(!isOk())
				throw new IOException(String.format(Locale.US, "%s %d: %s", __("Server error"), _lastHttpStatus, text));
			DposProjectDetailsDto details;
			try
			{
				details = _gson.fromJson(text, DposProjectDetailsDto.class);
			}
			catch(JsonParseException e)
			{
				throw new IOException(e);
			}
			DposProjectDtoState state = (details != null) ? details.getState() : null;
			if(state != null && state.getStatus() != null)
			{
				_status = String.valueOf(state.getStatus());
				if(state.getStatus() >= STATUS_FINISHED)
					return details;
				progressText("Processing" + (state.getProgress() != null ? " " + state.getProgress() + "%" : "..."));
			}
			try
			{
				Thread.sleep(POLL_PERIOD_MS);
			}
			catch(InterruptedException e)
			{
				return null;
			}
		}
	}
}
