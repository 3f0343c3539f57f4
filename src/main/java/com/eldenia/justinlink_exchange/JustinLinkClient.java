/*
 * Talks SOAP over HTTP to receivers found by WS-Discovery. exchangeClient probes the network and
 * asks each discovered URL for its receiver name. getDeviceJobs and getDeviceJobFiles post list
 * requests and cut items out of the XML reply by plain string search. loadDeviceFile posts a
 * download request and writes only the file part of the multipart reply to the destination stream.
 * The progress fields are shared across downloads: setTotalFileSize resets them before one, and
 * sendJLPostToFile advances them and notifies _listener.
 */
package com.eldenia.justinlink_exchange;

import com.eldenia.javawsdiscovery.DeviceDiscovery;
import com.eldenia.javawsdiscovery.DeviceDiscoveryListener;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

public class JustinLinkClient
{
	/**
	 * These are the bytes read so far in the current download, the expected total, and the last
	 * percent reported to _listener.
	 */
	public long _readFileIndex = 0;
	public long _totalFileSize = 0;
	public double _percent = 0;
	public CopyFileProgressListener _listener = null;
	
	/**
	 * A device is added only when a listener is given and the device answers with a non-empty
	 * name. With a null listener, the list comes back empty.
	 */
	public ArrayList exchangeClient(DeviceDiscoveryListener listener)
	{
		DeviceDiscovery.sendProbe();
		
		ArrayList deviceList = new ArrayList();
		Collection<URL> urls = (Collection<URL>) DeviceDiscovery.discoverWsDevicesAsUrls(listener);
		for (URL url : urls)
		{
			JustinLinkDevice device = getDeviceInfo(url);
			if (listener != null && device != null && device.name != null)
			{
				deviceList.add(device);
				listener.deviceNameFound(url.toString(), device.name);
			}
		}

		return deviceList;
	}

	public JustinLinkDevice getDeviceInfo(URL url)
	{
		try
		{
			String response = sendJLPost(url, "justinlink?action=ReceiverInfo",
					"<?xml version=\"1.0\"?>\n" +
					"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"+
					"<SOAP-ENV:Body><xReceiverInfoRequest xmlns=\"urn:JustinLink\"></xReceiverInfoRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>\n");

			// The reply must contain the ReceiverInfoResponse tag. Otherwise, or when the name is
			// empty, null is returned.
			if (response != null && response.indexOf("<xJustinLinkNS:xReceiverInfoResponse>") != -1)
			{
				String name = extractXMLValue(response, "xJustinLinkNS:Name");
				if (name != null && name.length() > 0)
				{
					JustinLinkDevice dev = new JustinLinkDevice();
					dev.url = url;
					dev.name = name;
					return dev;					
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}		
		return null;
	}

	public ArrayList getDeviceJobs(URL url)
	{
		ArrayList jobs = new ArrayList();
		
		try
		{
			String response = sendJLPost(url, "justinlink?action=ProjectItemList",
					"<?xml version=\"1.0\"?>\n" +
							"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"+
							"<SOAP-ENV:Body><xProjectItemListRequest xmlns=\"urn:JustinLink\"></xProjectItemListRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>");
		
			// Each pass cuts out one ProjectItems element. It stops when either tag is missing or
			// the closing tag comes before the opening one.
			int respindex = response.indexOf("<xJustinLinkNS:xProjectItemListResponse>");
			while (respindex != -1 && respindex < response.length())
			{
				int startIndex = response.indexOf("<xJustinLinkNS:ProjectItems>", respindex);
				int endIndex = response.indexOf("</xJustinLinkNS:ProjectItems>", respindex);
				
				if (startIndex > 0 && endIndex > 0 && endIndex > startIndex)
				{
					// 29 is the length of "</xJustinLinkNS:ProjectItems>", so the cut includes the
					// closing tag and the next search starts after it.
					String entity = response.substring(startIndex, endIndex + 29);					
					JustinLinkDevice job = new JustinLinkDevice();
					job.type = JustinLinkDevice.Type.JOB;
					job.url = url;
					job.name = extractXMLValue(entity, "xJustinLinkNS:Name");
					job.guid = extractXMLValue(entity, "xJustinLinkNS:GUID");
					jobs.add(job);					
				}
				else
					break;
				respindex = endIndex + 29;
			}					
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return jobs;		
	}
		
	/**
	 * interval is inserted raw into the request body through %s, so it must already be valid XML
	 * for the request element.
	 */
	public ArrayList getDeviceJobFiles(URL uri, String interval)
	{
		ArrayList files = new ArrayList();
		
		String xmlParams = 
			"<?xml version=\"1.0\"?>\n" +
			"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"+
			"<SOAP-ENV:Body><xProjectFileListRequest xmlns=\"urn:JustinLink\">%s</xProjectFileListRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
		
		try
		{
			String response = sendJLPost(uri, "justinlink?action=ProjectFileList", String.format(xmlParams, interval));

			int respindex = response.indexOf("<xJustinLinkNS:xProjectFileListResponse>");
			while (respindex != -1 && respindex < response.length())
			{
				int startIndex = response.indexOf("<xJustinLinkNS:ProjectFiles>", respindex);
				int endIndex = response.indexOf("</xJustinLinkNS:ProjectFiles>", respindex);
				if (startIndex > 0 && endIndex > 0 && endIndex > startIndex)
				{
					// 29 is also the length of "</xJustinLinkNS:ProjectFiles>".
					String entity = response.substring(startIndex, endIndex + 29);
					JustinLinkFile jlfile = new JustinLinkFile();
					jlfile.url = uri;
					jlfile.filepath = extractXMLValue(entity, "xJustinLinkNS:FilePath");
					String fsizeStr = extractXMLValue(entity, "xJustinLinkNS:FileSize");
					try
					{
						// A missing FileSize makes extractXMLValue return "", which fails to
						// parse, so the size becomes 0 just like unparseable text.
						jlfile.filesize = Long.parseLong(fsizeStr);
					}
					catch (NumberFormatException ex)
					{
						jlfile.filesize = 0;					
					}
					files.add(jlfile);
				}
				else
					break;
				respindex = endIndex + 29;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return files;
	}
	
	public boolean loadDeviceFile(URL uri, String path, long filesize, File dstFile)
	{
		String xmlParams = 
			"<?xml version=\"1.0\"?>\n" +
			"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"+
			"<SOAP-ENV:Body><xDownloadFileRequest xmlns=\"urn:SharedStorage\">%s</xDownloadFileRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
	
		try
		{
			// Returns true only when sendJLPostToFile found and wrote a file part. Any exception
			// is printed and gives false.
			OutputStream os = FileFunctions.newFileOutputStream(dstFile);
			boolean result = sendJLPostToFile(uri, "sharedstorage?action=DownloadFile", String.format(xmlParams, path), os);
			os.close();
			return result;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * The body is posted as UTF-8, and the reply is read line by line and joined without line
	 * breaks. Callers therefore search for tags only. Any IOException, including the one
	 * getInputStream throws on an HTTP error status, gives "".
	 */
	public String sendJLPost(URL uri, String requestStr, String xmlParams)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection)uri.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "JavadMobileTools SOAP 1.3");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-type", String.format("application/soap+xml; charset=utf-8;action=\"%s\"", requestStr));
			conn.setUseCaches(false);				
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			os.write(xmlParams.getBytes(Charset.forName("UTF-8")));
			os.close();
			
			conn.connect();
			conn.getResponseCode();
			
			BufferedReader serverData = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = serverData.readLine()) != null)
			{
				stringBuilder.append(line);
			}

			String responseString = stringBuilder.toString();
			conn.disconnect();
			return responseString;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return "";
	}

	public final int fetchResult(HttpURLConnection conn) throws IOException
	{
		return fetchResult(conn, 0);
	}

	/**
	 * An EOFException while reading the status is retried on calls 0 to 3, four attempts in all,
	 * before returning -1. Other IOExceptions propagate.
	 */
	public final int fetchResult(HttpURLConnection conn, int callNumber) throws IOException
	{
		try
	    {
			return conn.getResponseCode();
	    }
		catch (EOFException ex)
	    {
			if (callNumber < 3)
				return fetchResult(conn, callNumber + 1);
	    }
		return -1;
	}

	public boolean sendJLPostToFile(URL uri, String requestStr, String xmlParams, OutputStream dstStream) throws IOException
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection)uri.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setRequestProperty("User-Agent", "JavadMobileTools SOAP 1.3");
			conn.setRequestProperty("Connection", "Close");
			conn.setRequestProperty("Content-type", String.format("application/soap+xml; charset=utf-8;action=\"%s\"", requestStr));
			conn.setUseCaches(false);				
			conn.setDoInput(true);
			conn.setDoOutput(true);
	
			OutputStream os = conn.getOutputStream();
			os.write(xmlParams.getBytes(Charset.forName("UTF-8")));
			os.close();

			conn.connect();
			int res = fetchResult(conn);			
	
			// The whole body is buffered in memory, with the array regrown and copied on each
			// chunk, because the part boundaries are found by scanning the complete bytes.
			byte [] content = null;
			if (res >= 200 && res <= 299)
			{
				InputStream bis = conn.getInputStream();
				int bufsize = 40000; 
				byte [] buffer = new byte[bufsize];
				int readed = 1;
				while (readed > 0)
				{
					readed = bis.read(buffer);
					if (readed > 0)
					{
						if (content != null)
						{
							byte [] largedbuffer = new byte[content.length + readed];
							System.arraycopy(content, 0, largedbuffer, 0, content.length);
							System.arraycopy(buffer, 0, largedbuffer, content.length, readed);
							content = largedbuffer;
						}
						else
						{
							content = new byte[readed];
							System.arraycopy(buffer, 0, content, 0, readed);
						}
	
						_readFileIndex += readed;
						if (_totalFileSize > 0)
						{
							double percent = (100.0 * _readFileIndex) / _totalFileSize;
							// A new percent is reported only after it rises more than one point
							// past the last report. With a total of 1000, 15 bytes give 1.5 and
							// report 1, and the next report comes above 2.5.
							if (percent - _percent > 1)
							{
								_percent = percent;						
								if (_listener != null)
									_listener.updatePercent((int)percent);
							}
						}
					}
				}
			}
			conn.disconnect();

			// A status outside 2xx, or an empty body, leaves content null.
			if (content == null)
				return false;
	
			if (content.length > 0)
			{
				// The first line of the response is the part boundary
				int infoNameLength = 0;
				// The boundary length is the first LF's index minus one, which drops the CR before
				// it. For "--abc\r\n", the LF sits at 6, so the boundary is the 5 bytes "--abc".
				for (int i = 1; i < content.length; i++)
				{
					if (content[i] == (byte)0x0A)
					{
						infoNameLength = i - 1;
						break;
					}
				}
				
				// Without a usable first line, the raw body is written but the call still reports
				// false.
				if (infoNameLength <= 0)
				{
					dstStream.write(content);
					return false;					
				}

				byte [] infoName = new byte[infoNameLength];
				System.arraycopy(content, 0, infoName, 0, infoNameLength);

				// Find the boundary that opens the file part
				int startFilePos = infoNameLength + 1;
				int infoNameEqual = 0;
				// This finds the next occurrence of the boundary after the first line and leaves
				// startFilePos on its last byte. A mismatch resets the match count without
				// retesting the current byte.
				for (; startFilePos < content.length; startFilePos++)
				{
					if (content[startFilePos] == infoName[infoNameEqual])
					{
						infoNameEqual++;
						if (infoNameEqual >= infoName.length)
							break;
					}
					else
						infoNameEqual = 0;
				}
				
				// Skip the part headers up to the empty line
				int o = 0;
				// o counts LFs seen with only CR or LF between them. The second one marks the
				// blank line that ends the part headers, and startFilePos moves past it.
				for (; startFilePos < content.length - 1; startFilePos++)
				{
					if (content[startFilePos] != 0x0d && content[startFilePos] != 0x0a)
						o = 0;
					else if (content[startFilePos] == 0x0a && ++o >= 2)
					{
						startFilePos++;
						break;
					}
				}
	
				// Search the closing boundary from the end
				int infoNameIndex = infoName.length - 1;
				int endContentPos = content.length - 1;
				// The closing boundary is matched backwards from the end, and endContentPos stops
				// one byte before the boundary's first byte.
				for (; endContentPos > startFilePos; endContentPos--)
				{
					if (content[endContentPos] == infoName[infoNameIndex])
					{
						infoNameIndex--;
						if (infoNameIndex < 0)
						{
							endContentPos--;
							break;
						}
					}
					else
						infoNameIndex = infoName.length - 1;
				} 
				// For "data\r\n--abc", endContentPos first lands on the LF and then steps to the
				// CR. The write length endContentPos - startFilePos therefore ends at the last
				// data byte.
				if (endContentPos > startFilePos - 2 && content[endContentPos] == 0x0a && content[endContentPos - 1] == 0x0d)
					endContentPos--;

				if (endContentPos > startFilePos)
				{
					dstStream.write(content, startFilePos, endContentPos - startFilePos);
					return true;
				}				
			}
		}
		catch(SocketTimeoutException ex)
		{
		}
		return false;
	}	

	public void setCopyFileProgressListener(CopyFileProgressListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * Must be called before each download, or the percent continues from the previous file's byte
	 * count.
	 */
	public void setTotalFileSize(long size)
	{
		_totalFileSize = size;
		_readFileIndex = 0;
		_percent = 0;
	}
	
	/**
	 * Returns the text between the first tag that starts with "<"+pattern and the next "</". A
	 * longer tag name with the same prefix also matches, and a missing piece gives "".
	 */
	public String extractXMLValue(String response, String pattern)
	{
		int startIndex = response.indexOf("<" + pattern);
		if (startIndex == -1)
			return "";
		
		int nameEndIndex = response.indexOf(">", startIndex);
		if (nameEndIndex == -1)
			return "";
		
		int endIndex = response.indexOf("</", nameEndIndex + 1);
		if (endIndex == -1)
			return "";
		// Both the "&#xb0;" entity and the three-character sequence U+00EF U+00BF U+00BD become a
		// degree sign.
		return replaceRus(response.substring(nameEndIndex + 1, endIndex).replace("&#xb0;", "\u00b0").replace("\u00ef\u00bf\u00bd", "\u00b0"));
	}

	public String replaceRus(String line)	
	{
		int amperIndex = 0;
		while (line.length() > 0)
		{
			amperIndex = line.indexOf("\u00d1&#x");
			if (amperIndex == -1)
				return line;
			
			int colIndex = line.indexOf(";", amperIndex);
			if (colIndex > amperIndex)
			{
				String codeStr = line.substring(amperIndex + 4, colIndex);
				int code = 0;
				try
				{
					code = Integer.parseInt(codeStr, 16);
				}
				catch (NumberFormatException ex)
				{
					code = 0;
				}
				// The code is shifted by -0x80 and then added to 'p'. For example, hex 81 gives 1,
				// which gives 'q'. Unparseable hex counts as 0.
				code -= 0x80;
				char rusChar = (char) (code + 'p');
				line = line.substring(0, amperIndex) + rusChar + line.substring(colIndex + 1);				
			}
			else
				return line;
		} 
		return line;
	}
}
