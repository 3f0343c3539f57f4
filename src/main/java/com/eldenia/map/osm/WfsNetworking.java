/*
 * Sends XML bodies to a WFS endpoint by HTTP POST and checks the reply for an insert count.
 * HTTPPost makes the blocking request and returns a string: empty when the reply reports as many
 * inserted features as the shared export provider holds items, otherwise the reply text or an
 * exception message. getFeatureBBox reads auth preferences and runs a fixed GetFeature query
 * through HTTPPost on a background thread.
 */
package com.eldenia.map.osm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.Base64;
import com.eldenia.utils.importexport.WfsExportDataProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public abstract class WfsNetworking {

    /**
     * Export provider whose item count HTTPPost expects in the insert summary; while it is null,
     * the expected count is 0.
     */
    public static WfsExportDataProvider _data;

    public static String HTTPPost(String url, String body, boolean wmsAuth, String wmsUsername, String wmsPassword ) {

        try {
            byte[] input = body.getBytes("utf-8");

            URL myUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) myUrl.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/xml");
            urlConnection.setRequestProperty("Accept", "application/json");

            // The header value is the UTF-8 bytes of "user:password", Base64-encoded and prefixed
            // with "Basic ".
            if (wmsAuth) {
                String auth = wmsUsername + ":" + wmsPassword;
                byte[] encodedAuth = Base64.encodeBase64(
                        auth.getBytes(StandardCharsets.UTF_8));
                String authHeader = "Basic " + new String(encodedAuth);
                urlConnection.setRequestProperty("Authorization", authHeader);
            }

            // Must be set before getOutputStream, which otherwise refuses to open a request body.
            urlConnection.setDoOutput(true);

            try(OutputStream os = urlConnection.getOutputStream()) {
                os.write(input, 0, input.length);
            }

            // Forces the exchange to complete; for status 400 and above getInputStream below
            // throws, so the catch returns the exception message instead of a body.
            urlConnection.getResponseCode();

            try(BufferedReader br = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    // Lines are trimmed and joined with no separator, so the tag search below runs
                    // over one continuous string.
                    response.append(responseLine.trim());
                }
                br.close();
                System.out.println(response.toString());
                WfsExportDataProvider provider = _data;
                // Example: with 3 items the reply must contain
                // <wfs:totalInserted>3</wfs:totalInserted> for the method to fall through to the
                // final empty string; any other count, or no such tag, returns the whole reply.
                int itemCount = provider != null ? provider.getItemCount() : 0;
                // An empty result means every item was inserted on the server
                if (response.toString().indexOf("<wfs:totalInserted>"+itemCount+"</wfs:totalInserted>")==-1) return response.toString() ;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            // getLocalizedMessage can be null for an exception without a message, so callers may
            // receive null.
            return e.getLocalizedMessage();
        }

        return "";
    }

    public static void getFeatureBBox(Context context, double minX, double minY) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Each setting falls back to its default when no preference store is returned.
        String wmsSourceUrl = pref!=null ? pref.getString("General.wmsSourceUrl", ""):"";
        String wmsLayer = pref!=null ? pref.getString("General.wmsLayer", ""):"";
        Boolean wmsAuth = pref!=null ? pref.getBoolean("General.wmsAuth", false):false;
        String wmsUsername = pref!=null ? pref.getString("General.wmsUsername", ""):"";
        String wmsPassword = pref!=null ? pref.getString("General.wmsPassword", ""):"";


        String dataSource = "http://192.168.31.124:8080/geoserver/wfs";
        // WFS 1.1.0 GetFeature body asking for topp:states features whose the_geom intersects one
        // point given in EPSG:4326.
        String xmlStr="<wfs:GetFeature service=\"WFS\" version=\"1.1.0\"\n" +
                "xmlns:topp=\"http://www.openplans.org/topp\"\n" +
                "xmlns:wfs=\"http://www.opengis.net/wfs\"\n" +
                "xmlns=\"http://www.opengis.net/ogc\"\n" +
                "xmlns:gml=\"http://www.opengis.net/gml\"\n" +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "xsi:schemaLocation=\"http://www.opengis.net/wfs\n" +
                "http://schemas.opengis.net/wfs/1.1.0/wfs.xsd\">\n" +
                "<wfs:Query typeName=\"topp:states\">\n" +
                "<Filter>\n" +
                "<Intersects>\n" +
                "<PropertyName>the_geom</PropertyName>\n" +
                "<gml:Point srsName=\"http://www.opengis.net/gml/srs/epsg.xml#4326\">\n" +
                "<gml:coordinates>-74.817265,40.5296504</gml:coordinates>\n" +
                "</gml:Point>\n" +
                "</Intersects>\n" +
                "</Filter>\n" +
                "</wfs:Query>\n" +
                "</wfs:GetFeature>\n";


        // The POST runs off the calling thread because Android rejects network calls on the main
        // thread; the returned string is discarded.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WfsNetworking.HTTPPost(dataSource, xmlStr, wmsAuth, wmsUsername, wmsPassword);
            }
        });
    }
}
