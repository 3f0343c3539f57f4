/*
 * Uploads a file in 10 KB chunks as multipart form posts and returns a status string. sendToServer
 * reads the file block by block and posts each block with its index, the chunk count and a
 * per-upload session cookie. It posts a block again after any exception except an SSL one. Only
 * the last chunk's reply is saved to the result file. Progress and cancellation go through the
 * optional listener, and __ translates messages when a translator is set.
 */
package com.eldenia.importexport.reportclient;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.MultipartUtility;
import com.eldenia.utils.internationalization.Internationalization;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.UUID;

import javax.net.ssl.SSLException;

public class ReportClient
{
	public final String USER_AGENT = "Field_Survey_App/1.1";
    public final String HAWKID = "YOUR_HAWK_ID";

	public ReportClientListener _listener;
	public Internationalization _translate = null;

	public ReportClient()
	{
	}

	public String __(String text)
	{
		if (_translate != null)
			return _translate.__(text);
		return text;
	}
	
	/**
	 * Returns an empty string once the last chunk gets a 2xx reply, or the cancellation text if
	 * the listener cancels; otherwise it returns an error text, which starts as the translated
	 * unknown-error message.
	 */
	public String sendToServer(File file, File resultFile, ReportClientListener listener)
	{
		String word1 = __("Unknown error!");

		_listener = listener;
		
		if (_listener != null)
			_listener.progressPercent(0);
		if (_listener != null)
			_listener.progressText(__("Process Starting..."));

		try
		{
			if (_listener != null)
				_listener.progressText(__("Authorization..."));
			
			String multipartUrl = "https://reports.example/jmt" + "/UploadHandler.ashx";

			// Replaces the process-wide default cookie handler before any post is made.
			CookieHandler.setDefault(new CookieManager());

			// One random value, sent as the session cookie with every chunk of this upload.
			String sessionKey = UUID.randomUUID().toString();

			long totalSize = file.length();
			if (_listener != null)
			{
				_listener.progressText(__("Sending to server..."));
				_listener.progressMax(totalSize);
				_listener.progressPercent(0);
			}
			
			long SIZE_BLOCK = 10 * 1024; // 10k for each chunk
			// Rounds up: for 25000 bytes, 25000 / 10240 = 2 full blocks plus a 4520-byte
			// remainder, so 3 chunks with indexes 0 to 2.
			int nbChunks = (int)(totalSize / SIZE_BLOCK);
			if ((totalSize % SIZE_BLOCK) != 0) {
				nbChunks++;
			}

			int chunk = 0;
			long buffer_size = 0l;
			InputStream is = FileFunctions.newFileInputStream(file);

			while (buffer_size < totalSize
					&& ((totalSize - buffer_size) != 0)) {
				long size = totalSize - buffer_size;
				if (size > SIZE_BLOCK)
					size = SIZE_BLOCK;
				byte buffer[] = new byte[(int)size];
				int bytesRead = is.read(buffer, 0, buffer.length);

				// A short read ends the upload, leaving the error text as the result.
				if (bytesRead != buffer.length) {
					break;
				}

				// Now that we have the data, send it.
				// The chunk is sent again after any error except an SSL error.
				boolean sendAgain = true;
				boolean sslFailed = false;
				int response = 0;
				
				// An SSLException sets sslFailed and ends this loop; other exceptions leave
				// sendAgain true, so the same buffer is posted again.
				while (sendAgain && !sslFailed)
				{
					MultipartUtility multipart = null;
					try
					{
						multipart = new MultipartUtility(multipartUrl, "UTF-8",
								null);
						
						multipart.addHeaderField("User-Agent",	"FIELDSURVEYAPP");
						multipart.addHeaderField("Cookie",
								"ASP.NET_SessionId=" + sessionKey);

						multipart.addFormField("Hawk id",
								HAWKID);
						multipart.addFormField("Connection", "keep-alive");

						multipart.addFormField("chunks", nbChunks + "");
						multipart.addFormField("chunk", chunk + "");
						multipart.addFileChunkPart("file", file.getName(),
										buffer);

						// Only the final chunk, index nbChunks - 1, writes its reply body to
						// resultFile.
						if (chunk == nbChunks - 1)
						{
							// Write to result file
							multipart.finishToFile(resultFile);
						}
						else
						{
							// No need to write result to file
							multipart.finishText();
						}
						
						response = multipart.getResponseCode();

						if (_listener != null)
							_listener.progressPercent(buffer_size);
						if (_listener != null && _listener.isCanceled())
							break;
						sendAgain = false;
					}
					catch (Exception e)
					{
						if (_listener != null)
							_listener.progressText(e.getMessage());
						System.err.println(e);
						if (e instanceof javax.net.ssl.SSLException)
							sslFailed = true;
						sendAgain = true;
					}
				}
				// A status outside 200-299, including the 0 left when no reply was read, stops the
				// upload.
				if ((response < 200) || (response >= 300)) {
					break;
				} else {
					if (chunk == nbChunks - 1)
					{
						__("File loaded OK");
						word1 = "";
					}

					// The offset advances by the block size, which bounds the outer loop and is
					// reported against progressMax(totalSize).
					buffer_size += size;
					buffer = null;
					if (_listener != null)
						_listener.progressPercent(buffer_size);
					if (_listener != null && _listener.isCanceled())
						return __("Cancelled by user");
				}
				chunk++;
			}
			if (_listener != null && _listener.isCanceled())
				return __("Cancelled by user");

			if (_listener != null)
				_listener.progressMax(100);
			if (_listener != null)
				_listener.progressPercent(0);
			if (_listener != null)
				_listener.progressText(__("Sent"));
		}
		catch (UnsupportedEncodingException e)
		{
			word1 = e.getCause() != null ? e.getCause().getMessage() : null;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// The cause's message becomes the result; the UnsupportedEncodingException handler
			// above yields null when there is no cause.
			word1 = e.getCause() != null ? e.getCause().getMessage() : "Error!";
			e.printStackTrace();
		}
		
		if (_listener != null)
			_listener.progressPercent(100);
			
		if (_listener != null)
			_listener.progressText(__("Finishing..."));

		return word1;
	}

}
