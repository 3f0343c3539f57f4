/*
 * Sends this device's receiver position to a REST server and reads device locations back from it.
 * doSendPosition starts a background loop that wakes once a second and calls
 * doSendPositionInThread. That method posts a position only when sharing is switched on in the
 * settings, the receiver is working, the update interval has passed and the coordinate is not near
 * zero. All requests go through sendJCommunityInThread, which writes a JSON body for non-GET
 * methods and returns the response text as one string; sendJCommunity runs it on a worker thread
 * and hands the result back through the shared _post_result field. Responses are read with
 * extractJSon, a plain substring scanner, instead of a JSON parser.
 */
package com.eldenia.jcommunity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class JCommunityServer {

    /**
     * Set true when the loop thread starts and false when it leaves the loop; checkSettings reads
     * it through isRun to decide whether to start or cancel the loop.
     */
    public boolean _isRun = false;
    /**
     * Created lazily by the first doSendPosition call; its handleMessage only reads msg.what.
     */
    public Handler _processHandler;
    public Thread _thread;
    public boolean _isLoggingOn = false;

    public boolean isLoggingOn() {
        return _isLoggingOn;
    }

    /**
     * Created lazily by getInstance and dropped by freeInstance, so a later getInstance builds a
     * fresh object with _isCanceled false and _lastUpdateTimeJCommunity zero.
     */
    public static JCommunityServer _instance;

    public JCommunityServer() {
    }

    /**
     * Stops the loop and switches sharing off in the settings before dropping the reference, so no
     * loop keeps running against an instance that is no longer shared.
     */
    synchronized static public void freeInstance() {
        if (_instance != null) {
            _instance.cancel();
            _instance = null;
        }
    }

    static public JCommunityServer getInstance() {
        if (_instance == null) _instance = new JCommunityServer();
        return _instance;
    }

    /**
     * The loop checks _isCanceled only after each one-second sleep, so it can make one more pass
     * after this call. Switching the setting off also makes any such pass return early, and setOn
     * rewrites the settings file with the current interval unchanged.
     */
    public void cancel() {
        _isCanceled = true;
        JCommunitySettings settings = JCommunitySettings.getInstance();
        settings.setOn(false, settings.getUpdateInterval());
    }


    public void doSendPosition() {

        if (_processHandler == null) {
            // The no-argument Handler constructor binds to the calling thread's Looper, so this
            // must run on a thread that has one, such as the UI thread.
            _processHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int messageWhat = msg.what;
                }
            };
        }

        if (_thread == null || _thread.isAlive()) {
            // Reset before the thread starts so that an earlier cancel does not end the new loop
            // on its first check.
            _isCanceled = false;
            _thread = new Thread(
                    new Runnable() {
                        public void run() {
                            _isRun = true;
                            // Each pass rechecks the settings and the interval itself, so the
                            // one-second sleep only sets how finely the interval is honoured. With
                            // an interval of 300.0, a post happens on the first pass where more
                            // than 300000 ms have passed since the last one.
                            while (!isCanceled()) {
                                doSendPositionInThread();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                            _isRun = false;
                            // Clearing the reference lets the next doSendPosition build a new
                            // thread.
                            _thread = null;
                        }
                    });

            _thread.start();
        }
    }

    /**
     * Runs on the loop thread and calls updatePosition, which does its HTTP request synchronously
     * on that same thread.
     */
    public void doSendPositionInThread() {
        JCommunitySettings settings = JCommunitySettings.getInstance();

        if (!settings.isOn()) return;

        ReceiverModel receiver = ReceiverModel.getInstance();
        if (!receiver.isWorking()) return;


        GPSEpoch epoch = receiver.getEpoch();

        long time = System.currentTimeMillis();
        double updateInterval = settings.getUpdateInterval();
        // The interval is in seconds and is turned into milliseconds here: 300.0 becomes 300000.
        // _lastUpdateTimeJCommunity starts at 0, so the first pass after start-up always passes
        // this test.
        if (time - _lastUpdateTimeJCommunity > updateInterval * 1000) {

            Coordinate coordinate = epoch != null ? epoch.getCoordinateLatLon() : null;
            // A coordinate counts as unset only when all three of lat, lon and alt are within
            // 0.001 of zero. For example (0.0005, 0, 0) is skipped, while (0.0005, 0, 12.3) is
            // sent.
            if (coordinate != null && (Math.abs(coordinate.lat()) > 0.001 ||
                    Math.abs(coordinate.lon()) > 0.001 ||
                    Math.abs(coordinate.alt()) > 0.001)) {
                // The time is stored before sending, so a failed post still waits a full interval
                // before the next try.
                _lastUpdateTimeJCommunity = time;
                JCommunityServer server = JCommunityServer.getInstance();
                // Goes through getInstance rather than this. That is the same object unless
                // freeInstance has replaced the shared instance.
                server.updatePosition(settings, coordinate.lat(), coordinate.lon(), coordinate.alt());
            }
        }
    }

    public boolean _isCanceled = false;
    /**
     * Millisecond wall-clock time of the last post attempt, compared against
     * System.currentTimeMillis.
     */
    public long _lastUpdateTimeJCommunity = 0;

    public boolean isCanceled() {
        return _isCanceled;
    }

    public boolean isRun() {
        return _isRun;
    }

    /**
     * Written by the worker thread in sendJCommunity and read by the calling thread after join.
     */
    public String _post_result;

    /**
     * Sent as the User-Agent header on every request.
     */
    public final String USER_AGENT = "Javad_Mobile_Tools/1.1";

    // Runs the request on a worker thread and waits up to a minute for its result
    public String sendJCommunity(final URL serverUrl, final String post_parameters, final String requestMethod, final JCommunityProgressListener listener) {
        // Reset first, so if the worker has not finished after 60000 ms the caller gets the empty
        // string while the worker keeps running and may write the field later.
        _post_result = "";

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    _post_result = sendJCommunityInThread(serverUrl, post_parameters, requestMethod);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.progressPercent(0);
                        listener.progressText(e.getLocalizedMessage());
                    }
                    // On failure the exception message becomes the result. Callers such as
                    // registerDeviceUserAndOrganization treat any non-empty result as a stop
                    // signal.
                    _post_result = e.getLocalizedMessage();
                }
            }
        });
        t.start();

        try {
            t.join(60000);
        } catch (InterruptedException e) {
        }

        return _post_result;
    }

    /**
     * Blocks the calling thread for the whole request. Any IOException propagates, including the
     * one HttpURLConnection.getInputStream throws for error status codes.
     */
    public String sendJCommunityInThread(URL serverUrl, String post_parameters, final String requestMethod) throws IOException {
        //Create connection
        HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
        connection.setRequestMethod(requestMethod);
        connection.setRequestProperty("User-Agent", USER_AGENT);

        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-type", "application/json; charset=UTF-8");


        // GET sends no body, so post_parameters may be null there, as getDeviceList passes it.
        if (!requestMethod.equals("GET")) {
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in the Content-type
            // header.
            os.write(post_parameters.getBytes(Charset.forName("UTF-8")));
            os.close();
        }

        //Get Response
        connection.connect();

        // The status code is requested but not inspected here; an error status shows up as an
        // IOException from getInputStream on the next line.
        connection.getResponseCode();
        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        StringBuilder response = new StringBuilder();
        // readLine strips line terminators, so a multi-line response comes back joined into one
        // line.
        while ((line = rd.readLine()) != null) {
            response.append(line);
        }

        return response.toString();
    }

    /**
     * Base prefix that all four URL builders append their API paths to.
     */
    public String server() {
        String serverPrefix = "http://172.25.0.20/JCommunity";
        return serverPrefix;
    }

    /**
     * For example, serverDevices("abc") gives the prefix plus "/api/devices/abc", and null or ""
     * gives the bare "/api/devices". Returns null if the URL cannot be built.
     */
    public URL serverDevices(String params) {
        // Create URL
        String serverString = server() + "/api/devices";
        if (params != null && params.length() > 0) {
            serverString += "/" + params;
        }

        try {
            return new URL(serverString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public URL serverUsers(String params) {
        // Create URL
        String serverString = server() + "/api/users";
        if (params != null && params.length() > 0) {
            serverString += "/" + params;
        }

        try {
            return new URL(serverString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public URL serverGroups(String params) {
        // Create URL
        String serverString = server() + "/api/organizations";
        if (params != null && params.length() > 0) {
            serverString += "/" + params;
        }

        try {
            return new URL(serverString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getDeviceList passes a filter such as "organizationid=x", which is appended as the path
     * segment "/api/devicelocations/organizationid=x" and not as a query string.
     */
    public URL serverDeviceLocations(String params) {
        // Create URL
        String serverString = server() + "/api/devicelocations";
        if (params != null && params.length() > 0) {
            serverString += "/" + params;
        }

        try {
            return new URL(serverString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts one location record to the device-locations path for this hardware id. Returns false
     * only when the request throws; the response body is ignored.
     */
    public boolean updatePosition(JCommunitySettings settings, double latitude, double longitude, double height) {
        if (settings == null) return false;

        String urlPostFix = settings.getHardwareId();
        // The timestamp uses the device's default time zone and carries no zone marker.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String strDate = sdf.format(Calendar.getInstance().getTime());
        // Locale.US keeps '.' as the decimal separator. Latitude and longitude get 12 decimals and
        // altitude gets 4, so a latitude of 55.5 is written as 55.500000000000.
        String post_parameters = String.format(
                Locale.US,
                "{\"DeviceId\":\"%1$s\",\"Datetime\":\"%2$s\",\"Latitude\":%3$.12f,\"Longitude\":%4$.12f,\"Altitude\":%5$.4f}",
                settings.getHardwareId(),
                strDate,
                latitude,
                longitude,
                height);
        URL url = serverDeviceLocations(urlPostFix);
        try {
            sendJCommunityInThread(url, post_parameters, "POST");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Registers the group, then the user, then the device, each with a blocking POST. A step is
     * sent only when both its name and its id are non-empty. Returns false at the first step whose
     * result is non-empty, which includes error text, and true when every step is skipped or
     * returns an empty body.
     */
    public boolean registerDeviceUserAndOrganization(final JCommunitySettings settings, final JCommunityProgressListener listener) {
        if (settings == null) return false;
        // The listener's cancel flag is checked only here, before any request is made.
        if (listener != null && listener.isCanceled()) return false;


        // register group
        {
            String groupName = settings.getGroupName();
            String groupId = settings.getGroupLogin();
            if (groupName != null && groupName.length() > 0 &&
                    groupId != null && groupId.length() > 0) {

                // The group login is used as both the Id and the Login fields.
                String post_parameters = String.format(
                        Locale.US,
                        "{\"Id\":\"%1$s\",\"Name\":\"%2$s\",\"Login\":\"%3$s\",\"Password\":\"%4$s\"}",
                        groupId,
                        groupName,
                        settings.getGroupLogin(),
                        settings.getGroupPassword());
                String result = sendJCommunity(serverGroups(null), post_parameters, "POST", listener);
                if (result != null && result.length() > 0) return false;
            }
        }

        // register user
        {
            String userName = settings.getUserName();
            String userId = settings.getUserLogin();
            if (userName != null && userName.length() > 0 &&
                    userId != null && userId.length() > 0) {
                // The user is linked to the group through Organizationid, which is set to the
                // group login.
                String post_parameters = String.format(
                        Locale.US,
                        "{\"Id\":\"%1$s\",\"Organizationid\":\"%2$s\",\"Name\":\"%3$s\",\"Login\":\"%4$s\",\"Password\":\"%5$s\"}",
                        userId,
                        settings.getGroupLogin(),
                        userName,
                        settings.getUserLogin(),
                        settings.getUserPassword());
                String result = sendJCommunity(serverUsers(null), post_parameters, "POST", listener);
                if (result != null && result.length() > 0) return false;
            }
        }


        // register device
        {
            String deviceName = settings.getDeviceName();
            String hardwareId = settings.getHardwareId();
            if (deviceName != null && deviceName.length() > 0 &&
                    hardwareId != null && hardwareId.length() > 0) {
                // The device record uses the hardware id as its Id and is linked to the user
                // through the user login.
                String post_parameters = String.format(
                        Locale.US,
                        "{\"Id\":\"%1$s\",\"UserId\":\"%2$s\",\"Name\":\"%3$s\",\"Vendor\":\"%4$s\",\"Model\":\"%5$s\",\"OSVersion\":\"%6$s\",\"JMTVersion\":\"%6$s\"}",
                        hardwareId,
                        settings.getUserLogin(),
                        deviceName,
                        Build.MANUFACTURER,
                        Build.MODEL,
                        "" + Build.VERSION.SDK_INT,
                        "" + 430);
                String result = sendJCommunity(serverDevices(null), post_parameters, "POST", listener);
                if (result != null && result.length() > 0) return false;
            }
        }
        return true;
    }

    /**
     * Scans by plain substring search, not by parsing. Escaped quotes are first turned into
     * apostrophes so they do not end a string value early. For '{"Id":"a1","Latitude":55.5}' and
     * field "Latitude": the ':' after the name is found, the next character is '5', so the value
     * ends at the nearer of the following ',' or '}', which gives "55.5". For field "Id" the next
     * character is a quote, so the value runs to the closing quote, which gives "a1".
     */
    public String extractJSon(String response, String fieldName) {
        response = response.replace("\\\"", "'");

        int startIndex = response.indexOf(fieldName);
        if (startIndex == -1) return null;

        startIndex = response.indexOf(":", startIndex);
        if (startIndex == -1) return null;


        int endIndex;
        if (response.charAt(startIndex + 1) == '"') {
            startIndex++;
            endIndex = response.indexOf("\"", startIndex + 1);
        } else {
            int indm, indmk;
            indm = response.indexOf(",", startIndex);
            indmk = response.indexOf("}", startIndex);
            // If a comma and a brace are both found, the nearer one is used. If only one of them
            // is found, that one is used; if neither is found, endIndex is -1.
            if (indm == -1 || indmk != -1)
                if (indm == -1 || indm >= indmk)
                    indm = indmk;
            endIndex = indm;
        }

        // An empty value or a missing end (-1) falls through and returns null.
        if (endIndex > startIndex + 1) {
            String s = response.substring(startIndex + 1, endIndex);
            return s;
        }

        return null;
    }


    /**
     * The filter is chosen in this order: group login, then user login, then hardware id. Each
     * element gets its Id as hardwareId, Name as name and Login as comment. A latitude, longitude
     * or altitude that is missing or does not parse becomes 0.
     */
    public ArrayList getDeviceList(final JCommunityProgressListener listener) {
        final ArrayList deviceList = new ArrayList();

        JCommunitySettings settings = JCommunitySettings.getInstance();
        String getVars = null;
        String var = settings.getGroupLogin();


        if (var != null && var.length() > 0) getVars = "organizationid=" + var;
        else {
            var = settings.getUserLogin();
            if (var != null && var.length() > 0) getVars = "userid=" + var;
            else {
                var = settings.getHardwareId();
                getVars = "deviceid=" + var;
            }
        }

        URL url = serverDeviceLocations(getVars);
        if (url == null) return deviceList;

        String result = sendJCommunity(url, null, "GET", listener);
        // Cuts the response where one object follows another. '[{"Id":"a"},{"Id":"b"}]' becomes
        // '[{"Id":"a"}' and '"Id":"b"}]'. An empty result after a timeout gives one empty piece
        // with no Id, so the list is returned empty.
        final String[] splitedArray = result.split("\\,\\{");
        for (String json : splitedArray) {
            String deviceId = extractJSon(json, "Id");
            if (deviceId == null || deviceId.length() <= 0) continue;
            JCommunityDevice data = new JCommunityDevice();
            data.hardwareId = deviceId;
            data.name = extractJSon(json, "Name");
            data.comment = extractJSon(json, "Login");

            String value = extractJSon(json, "Latitude");
            double lat = 0;
            if (value != null) {
                try {
                    lat = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                }
            }
            value = extractJSon(json, "Longitude");
            double lon = 0;
            try {
                if (value != null) lon = Double.parseDouble(value);
            } catch (NumberFormatException e) {
            }

            value = extractJSon(json, "Altitude");
            double h = 0;
            if (value != null) {
                try {
                    h = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                }
            }

            data.coordinate = Coordinate.WGS84Coordinate(lat, lon, h);
            deviceList.add(data);
        }
        return deviceList;
    }
}
