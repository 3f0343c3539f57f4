/*
 * Uploads a data file to the OPUS upload form as a multipart POST, reports progress through
 * OpusProcessListener and returns text for display. sendToO picks the endpoint and form fields
 * from OpusProcessSettings, then looks in the reply for a redirect URI, an error message or the
 * first link. When a URL is found, sendGet fetches it and that page becomes the return value. I/O
 * failures are returned as message text, not thrown.
 */
package com.eldenia.opusprocess;

import android.app.Activity;

import com.eldenia.utils.MultipartUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Opus {
    public final String USER_AGENT = "Survey_Mobile_App/1.1";

    public OpusProcessListener _listener;

    public Opus(Activity activity) {
    }

    /**
     * Only spaces are encoded, as %20. Lines are joined without line breaks. getInputStream throws
     * IOException for error status codes, so such replies reach the caller as an exception.
     */
    public String sendGet(String urladdr) throws IOException {
        String url = urladdr.replace(" "
                , "%20");
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // optional default is GET
        con.setRequestMethod("GET");

        //add request header
        con.setRequestProperty("User-Agent", USER_AGENT);

        int responseCode = con.getResponseCode();
        System.out.println("\nSending 'GET' request to URL : " + url);
        System.out.println("Response Code : " + responseCode);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        //print result
        System.out.println(response.toString());
        return response.toString();
    }

    /**
     * Progress runs 0, 2, 5, then the file length. Returns the fetched page, the error text after
     * "?errorMessage=", an exception message, or the raw upload reply.
     */
    public String sendToO(OpusProcessSettings settings, OpusProcessListener listener) {
        String responseString = "";

        String url_string = null;

        _listener = listener;

        if (_listener != null) {
            _listener.progressPercent(0);
        }

        if (_listener != null)
            _listener.progressText("Process Starting...");

        // SolutionFormat: STANDARD gives 0, STANDARDXML gives 1, any other format 2; the xml field
        // is "NO" only for STANDARD.
        int i = 2;

        if (settings.outformat == OpusProcessSettings.Format.STANDARD) {
            i = 0;
        } else if (settings.outformat == OpusProcessSettings.Format.STANDARDXML) {
            i = 1;
        }


        try {

            String urlstr = "https://www.ngs.noaa.gov/OPUS-cgi/OPUS/Upload/Opusup.prl";

            // Rapid-static uses its own endpoint and sends opusOption 2 with processor
            // Rapid-Static; static sends 1 and the project fields below.
            if (settings.isRapidStatic) {
                urlstr = "https://www.ngs.noaa.gov/OPUS-cgi/OPUS/Upload/Opus-rsup.prl";
            }

            if (_listener != null) {
                _listener.progressPercent(2);
            }

            if (_listener != null) {
                _listener.progressText("Sending to server...");
            }

            MultipartUtility multipart = new MultipartUtility(urlstr, "UTF-8", null);


            multipart.addFormField("email_address", settings.email);
            multipart.addFormField("theHost1", "www.ngs.noaa.gov");

            multipart.addFormField("ant_type", settings.antennaID);
            multipart.addFormField("height", settings.antennaHeight);
            multipart.addFormField("opusOption", settings.isRapidStatic ? "2" : "1");
            multipart.addFormField("seqnum", settings.OPID);
            multipart.addFormField("SolutionFormat", "" + i);
            multipart.addFormField("processor", settings.isRapidStatic ? "Rapid-Static" : "Static");
            String sxml = settings.outformat == OpusProcessSettings.Format.STANDARD ? "NO" : "YES";
            multipart.addFormField("xml", sxml);
            if (!settings.isRapidStatic) {

                boolean isOK = false;
                // A non-empty project id is sent with extend_code 2; otherwise an empty name with
                // extend_code 0.
                if (settings.projectID != null && settings.projectID.length() > 0) {
                    isOK = true;
                }

                multipart.addFormField("project_name", isOK ? settings.projectID : "");
                multipart.addFormField("extend_code", isOK ? "2" : "0");
                multipart.addFormField("submit_database", "2");
                multipart.addFormField("share", "2");
                multipart.addFormField("sharedOption", "2");
            }

            File datafile = settings.file;
            multipart.addFilePart("uploadfile", datafile, _listener);

            String result = multipart.finishText();
            responseString = result;

            // Offsets skip each marker: 22 characters for "Invalid redirect URI: " (the rest of
            // the reply is the URL), 14 for "?errorMessage=", 9 for the link opening. Example: a
            // reply holding a link to x?a=1&amp;b=2 yields x?a=1&b=2 after decoding. For the last
            // two, a match at index 0 counts as no match.
            int ind = result.indexOf("Invalid redirect URI: ");
            if (ind >= 0) {
                result = result.substring(ind + 22);
                url_string = result;
            } else {
                ind = result.indexOf("?errorMessage=");
                if (ind > 0) {
                    result = result.substring(ind + 14);
                    responseString = result;
                } else {
                    ind = result.indexOf("<a href=\"");
                    if (ind > 0) {
                        result = result.substring(ind + 9);
                        ind = result.indexOf("\"");
                        if (ind > 0) {
                            url_string = result.substring(0, ind);

                            // decode HTML entities in the link
                            result = url_string;
                            result = result.replace("&amp;", "&");
                            result = result.replace("&quot;", "\"");
                            result = result.replace("&lt;", "<");
                            result = result.replace("&gt;", ">");
                            result = result.replace("&nbsp;", " ");
                            result = result.replace("&#8230;", "...");
                            url_string = result;
                        }
                    }
                }
            }

            if (_listener != null) {
                _listener.progressPercent(5);
            }

            if (_listener != null) {
                _listener.progressText("Reading answer...");
            }

            multipart.getResponseCode();

        } catch (UnsupportedEncodingException e) {

            // The cause's message is returned, or null when there is no cause.
            responseString = e.getCause() != null ? e.getCause().getMessage() : null;
            e.printStackTrace();

        } catch (IOException e) {
            responseString = e.getLocalizedMessage();
            e.printStackTrace();
        }
        // A failed GET is printed and leaves responseString as the upload reply.
        if (url_string != null) {
            try {
                responseString = sendGet(url_string);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (_listener != null) {
            _listener.progressPercent(settings.file.length());
        }

        if (_listener != null) {
            _listener.progressText("Finishing...");
        }

        return responseString;

    }

    public void setOpusProcessListener(OpusProcessListener listener) {
        _listener = listener;
    }


}
