package com.eldenia.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * This utility class provides an abstraction layer for sending multipart HTTP
 * POST requests to a web server.
 * 
 */
public class MultipartUtility {
	/**
	 * Sent in the Content-Type header and used to build every delimiter line in the body.
	 */
	public final String boundary;
	
	public HttpURLConnection httpConn;
	
	public String charset;
	
	public DataOutputStream request;
	
	public OutputStream outputStream;
	
	public CookieManager cookieManager;
	
	public int responseCode = -1;

	public MultipartUtility(String requestURL, String charset, CookieManager cookieManager) throws IOException {
		this.charset = charset;
		this.cookieManager = cookieManager;

		// This text already begins with "--", so each delimiter line in the body starts with four
		// dashes, while the header carries two.
		boundary = "--JAVAD_PP_OPUS_CONVERTER";

		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setRequestMethod("POST");
		httpConn.setInstanceFollowRedirects(false);
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpConn.setRequestProperty("Connection", "keep-alive");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		httpConn.setRequestProperty("User-Agent", "JavadMobileTools Agent");

		// A Cookie header is sent only when the manager holds at least one cookie; cookies are
		// joined with ";" in store order.
		if (cookieManager != null && cookieManager.getCookieStore().getCookies().size() > 0) {
			// While joining the Cookies
			String strCookie = "";
			for (HttpCookie curCookie : cookieManager.getCookieStore().getCookies()) {
				if (strCookie.length() > 0) {
					strCookie += ";";
				}

				strCookie += curCookie.toString();
			}

			httpConn.setRequestProperty("Cookie", strCookie);
		}

		// getOutputStream connects, so every setRequestMethod and setRequestProperty call must
		// come before it. After connecting, those calls throw IllegalStateException.
		outputStream = httpConn.getOutputStream();
		request = new DataOutputStream(outputStream);
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            field value
	 */
	public void addFormField(String name, String value) throws IOException {
		// writeBytes keeps only the low eight bits of each char, so names and values go out one
		// byte per char.
		request.writeBytes("--" + boundary + "\r\n");
		request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
		request.writeBytes("\r\n");
		request.writeBytes(value + "\r\n");
		request.flush();
	}

	/**
	 * Adds a header field to the request.
	 * 
	 * @param name
	 *            - name of the header field
	 * @param value
	 *            - value of the header field
	 */
	public void addHeaderField(String name, String value) throws IOException {
		// This writes into the body, not onto the connection. It acts as a part header only
		// between a part's delimiter line and its blank line.
		request.writeBytes(name + ": " + value);
		request.writeBytes("\r\n");
	}

	/**
	 * Adds a upload file section to the request
	 * 
	 * @param fieldName
	 *            name attribute in <input type="file"
	 *            name="..." />
	 * @param uploadFile
	 *            a File to be uploaded
	 * @param listener
	 *            notified with the number of bytes written so far
	 * @throws IOException
	 */
	public void addFilePart(String fieldName, File uploadFile, MultipartUtilityListener listener) throws IOException {
		String fileName = uploadFile.getName();

		request.writeBytes("--" + boundary + "\r\n");
		request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n");
		request.writeBytes("\r\n");


		InputStream inputStream = FileFunctions.newFileInputStream(uploadFile);
		int blockSize = 40096;
		byte[] buffer = new byte[blockSize];
		int bytesRead;
		long totalRead = 0;

		while ((bytesRead = inputStream.read(buffer)) != -1) {
			request.write(buffer, 0, bytesRead);
			totalRead += bytesRead;

			if (listener != null) {
				// Receives the running byte total after each block, not a percentage.
				listener.progressPercent(totalRead);
			}
		}

		inputStream.close();
		request.writeBytes("\r\n");
	}
	
	
	/**
	 * Adds a file chunk section to the request
	 * 
	 * @param fieldName
	 *            name attribute in <input type="file"
	 *            name="..." />
	 * @param uploadFileName
	 *            name of the uploaded file
	 * @param chunkData
	 *            bytes of the chunk to be uploaded
	 * @throws IOException
	 */
	public void addFileChunkPart(String fieldName, String uploadFileName, byte[] chunkData) throws IOException {
		// Unlike addFilePart, this writes no CRLF after the data; finish() writes a CRLF before
		// the closing delimiter.
		String fileName = uploadFileName;

		request.writeBytes("--" + boundary + "\r\n");
		request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";"  + "filename=\"" + fileName + "\"\r\n");
		request.writeBytes("Content-Type: application/octet-stream\r\n");
		request.writeBytes("\r\n");
		request.write(chunkData);
		
	}

	/**
	 * Completes the request and stores the status code returned by the server.
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException {
		// The closing delimiter ends the body. The stream is closed before getResponseCode, which
		// sends the request and blocks for the status line. Until this runs, responseCode stays
		// -1.
		request.writeBytes("\r\n");
		request.writeBytes("--" + boundary + "--\r\n");

		request.flush();
		request.close();

		// checks server's status code first
		responseCode = httpConn.getResponseCode();
	}

	/**
	 * Statuses 200, 301 and 302 read the normal body; any other status reads the error stream.
	 * Lines are joined with CRLF, and the last line break is dropped.
	 */
	public String finishText() throws IOException {
		finish();
		
		String response;

		if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			response = "";

			for (String line; (line = reader.readLine()) != null;) {
				if (response.length() > 0) {
					response += "\r\n";
				}

				response += line;
			}

			reader.close();

			if (cookieManager != null) {
				Map<String, List<String>> headerFields = httpConn.getHeaderFields();
				List<String> cookesHeader = headerFields.get("Set-Cookie");

				if (cookesHeader != null) {
					for (String cookie : cookesHeader) {
						// Only the first cookie parsed from each Set-Cookie value is kept, and it
						// is stored without a URI.
						cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
					}
				}
			}
		} else {
			// The status text comes first, so the first error line also gets a CRLF before it,
			// e.g. "Server returned non-OK status: 500\r\n<first line>".
			response = "Server returned non-OK status: " + responseCode;

			BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));

			for (String line; (line = reader.readLine()) != null;) {
				if (response.length() > 0) {
					response += "\r\n";
				}

				response += line;
			}

			reader.close();
		}

		// After disconnect the connection can't be reused, so each instance sends one request.
		httpConn.disconnect();

		return response;
	}

	/**
	 * Completes the request and writes the response body to the given file.
	 * 
	 * @return true if an I/O error occurred while writing the file
	 */
	public boolean finishToFile(File outputFile) throws IOException {
		// The body is copied for any status. Copy and close errors only set the flag; errors from
		// finish() still propagate.
		finish();
		
		InputStream inputStream;

		if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
			inputStream = httpConn.getInputStream();
		} else {
			inputStream = httpConn.getErrorStream();
		}

		boolean ioExceptionFound = false;
		OutputStream outputStream = null;

		try {
			outputStream = FileFunctions.newFileOutputStream(outputFile);
			byte[] buffer = new byte[1024 * 32];
			int bytesRead;

			while ((bytesRead = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			ioExceptionFound = true;
		}

		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			ioExceptionFound = true;
		}

		// Each close has its own try, so one failure doesn't skip the other.
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				ioExceptionFound = true;
			}
		}

		httpConn.disconnect();

		return ioExceptionFound;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
