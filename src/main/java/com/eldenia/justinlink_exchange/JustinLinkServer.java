/*
 * Runs a small HTTP/SOAP server that answers requests about the device, its job list, the files in
 * a job and file downloads. startJustinLinkServer takes a multicast lock, starts a WS-Discovery
 * thread and starts a server thread on port 8080. That thread calls server2 again and again until
 * stopJustinLinkServer sets _isCanceled and closes the sockets. Each connection is read into one
 * string and handed to processIncommingData. That method picks a branch by substring, builds the
 * XML by string concatenation and writes the reply straight to the socket's output stream. All
 * state is held in static fields shared by these threads.
 */
package com.eldenia.justinlink_exchange;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.eldenia.javawsdiscovery.DeviceDiscovery;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.storage.IJobInfoListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class JustinLinkServer {

	/**
	 * Listening socket of the current server2 call; stopJustinLinkServer closes it to unblock
	 * accept().
	 */
	public static ServerSocket _serverSocket;
	/**
	 * Connection being served right now; it is replaced on each accept and closed after each
	 * request.
	 */
	public static Socket _clientSocket;
	/**
	 * Job source used by the server thread; startJustinLinkServer reads it when that thread runs.
	 */
	public static IJobInfoListener _job;
	/**
	 * Stop flag checked by the accept loop, the read-polling loop and the restart loop.
	 */
	public static boolean _isCanceled = false;
	public static boolean _isLoggingOn = false;
	/**
	 * Stays true while startServerInThread is looping, including the pauses between failed server2
	 * calls.
	 */
	public static boolean _isJustinLinkServerRun = false;	
	/**
	 * Held lock, or null when none is held; Enable/DisableMulticast use the null check to pair one
	 * acquire with one release.
	 */
	public static WifiManager.MulticastLock _multicastLock;
	
	/**
	 * Creates and acquires the lock only once; later calls do nothing while the lock is held.
	 */
	public static void EnableMulticast()
    {
        if (_multicastLock == null)
        {
        	Activity activity = JavadActivity.getActiveContext(); 
        	// If no activity is active, the lock stays null, so a later call will try again.
        	if (activity == null) return;
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            _multicastLock = wifi.createMulticastLock("multicastLock");
            // The lock is reference counted but acquired only once here, so the single release in
            // DisableMulticast frees it.
            _multicastLock.setReferenceCounted(true);
            _multicastLock.acquire();
        }
    }
 
    /**
     * Releases and clears the lock, which lets EnableMulticast create a new one later.
     */
    public static void DisableMulticast()
    {
        if (_multicastLock != null)
        {
            _multicastLock.release();
            _multicastLock = null;
        }
    }
	
	public static void setJobInfoListener(IJobInfoListener job) {
		_job = job;
	}
	
    public static boolean isLoggingOn() {
		return _isLoggingOn;
	}

    /**
     * Returns the text between the first tag that starts with "<tagName" and the next "</" after
     * it, or "" if any of the three markers is missing. For example, "<a>x</a>" with tag "a" gives
     * "x".
     */
    public static String extractXMLValue(final String xml, final String tagName) {
    	int p = xml.indexOf("<" + tagName);
    	if (p == -1) return "";
    	
    	p = xml.indexOf(">", p);
    	if (p == -1) return "";
    	
    	int e = xml.indexOf("</", p + 1);
    	if (e == -1) return "";
    	
    	// The degree entity and one three-character sequence are both mapped to a degree sign, and
    	// the result is passed through replaceRus.
    	String res = xml.substring(p + 1, e).replace("&#xb0;", "°").replace("\u00ef\u00bf\u00bd", "°");
    	
    	return replaceRus(res);
    }
    
    // Decodes "Ñ&#xNN;" sequences into single characters
    public static String replaceRus(String str) {
    	// Each pass removes one "Ñ&#x…;" group, so the loop ends once no group is left or a group
    	// has no ';' after it.
    	int i = 0;
    	
    	while (str.length() > 0) {
    		int i1 = str.indexOf("Ñ&#x", i);
    		
    		if (i1 == -1) {
    			break;
    		}
    		
    		int i2 = str.indexOf(";", i1);
    		
    		if (i2 <= i1) {
    			break;
    		}
    		
    		String hexRus = str.substring(i1 + 4, i2);
    		
    		int code = 0;
    		try {
    			code = Integer.parseInt(hexRus, 16);
    		} catch (NumberFormatException ex) {
    			
    		}
    		
    		code = code - 128 + 112;
    		
    		// The search starts again from the front. Because the group just handled has been
    		// replaced, the same position is not matched twice.
    		i = 0;
    		str = str.substring(0, i1) + (char)code + str.substring(i2 + 1);
    	}
    	
    	return str;
    }
    
    public static IJobInfoListener getJobInfoListener() {
    	return _job;
    }
    
    /**
     * Canonicalizes both paths, so ".." and symlinks are resolved, then walks up the file's
     * parents looking for the folder. For example, /jobs/a/../b.txt becomes /jobs/b.txt, whose
     * parent /jobs matches. A null folder stands for the current directory, and an IOException
     * gives false.
     */
    private static boolean isInsideFolder(final File folder, final File file) {
    	try {
    		final File base = (folder != null ? folder : new File("")).getCanonicalFile();
    		File f = file.getCanonicalFile();
    		while (f != null) {
    			if (f.equals(base))
    				return true;
    			f = f.getParentFile();
    		}
    	} catch (IOException ex) {
    	}
    	return false;
    }
    
    /**
     * Copies the file in 32 KB chunks and returns the number of bytes read. With a null stream it
     * only counts them. If the file cannot be opened, it returns 0 and writes nothing.
     */
    public static long sendFileToStream(final File file, final OutputStream out) {
		long totalReaded = 0;
		int readed = 0;
		byte buf[] = new byte[32768];
			  
		InputStream is;
		try {
			is = FileFunctions.newFileInputStream(file);
		} catch (IOException ex) {
			return totalReaded;
		}
		try {
			do {
				readed = is.read(buf);
				if (readed > 0) {
					totalReaded += readed;
					if (out != null)
						out.write(buf, 0, readed);
				}
			} while (readed != -1);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return totalReaded;
    }

    /**
     * Writes an HTTP 200 response with an XML body; this server's replies always close the
     * connection. It returns false if encoding or either write fails, but it still tries the body
     * after a failed header.
     */
    public static boolean sendHTML(final String html, final OutputStream out) {
    	final String headerTemplate = "HTTP/1.1 200 OK\r\n" +
				  "Server: gSOAP/2.8\r\n" +
				  "Content-Type: text/xml; charset=utf-8\r\n" +
				  "Content-Length: %d\r\n" +
				  "Connection: close\r\n";
    	
    	byte[] data = null;
    	String html2 = html + "\r\n";
		boolean is_OK = true;
		
		try {
			data = html2.getBytes("utf-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			is_OK = false;
		}
		
		if (data != null) {
			// Content-Length counts the UTF-8 bytes of the body plus the added CRLF. For example,
			// "abc" is sent as 5 bytes. The extra CRLF after the header gives the blank line that
			// ends the headers.
			String header = String.format(headerTemplate, data.length) + "\r\n";
			try {
				out.write(header.getBytes("utf-8"));
			} catch (final Exception e) {
				e.printStackTrace();
				is_OK = false;
			}
			try {
				out.write(data);
			} catch (final Exception e) {
				e.printStackTrace();
				is_OK = false;
			}
		}
		
		return is_OK;
    }
    
    /**
     * Lists non-empty regular files whose names do not start with '.', giving one ProjectFiles
     * element each with its absolute path and size. A degree sign in a path is escaped as the
     * entity that extractXMLValue turns back. A listing of null gives "".
     */
    public static String filesToAnswer(File file) {
    	String answer = "";
    	
    	File[] files = FileFunctions.listFiles(file, new FileFilter() {
			@Override
			public boolean accept(File item) {
				return item.isFile() && (item.length() > 0) && (item.getName().length() > 0) && (item.getName().charAt(0) != '.');
			}
		});

    	if (files == null)
    		return "";
    	
    	for (File f : files) {
    		answer += 
				"<xJustinLinkNS:ProjectFiles>\n" +
				"<xJustinLinkNS:FilePath>" + 
				f.getAbsolutePath().replace("°", "&#xb0;") + 
				"</xJustinLinkNS:FilePath>\n" +
				"<xJustinLinkNS:FileSize>" + f.length() +"</xJustinLinkNS:FileSize>\n" +
				"</xJustinLinkNS:ProjectFiles>\n"; 
    	}
    	
    	return answer;
    }

    /**
     * Routes on the first action substring found in the raw request text, tested in this order,
     * and writes at most one response to out. A DownloadFile request that succeeds streams its own
     * multipart reply and returns early. Unknown requests get no reply.
     */
    public static void processIncommingData(String data, final OutputStream out, final IJobInfoListener job) {
		Log.d("JLINK->", data);
		String answer = null;
		
		if (data.indexOf("action=ReceiverInfo") != -1) {
			String Name = Build.MANUFACTURER + Build.PRODUCT;
			String Id = null;
			
			try {
				// Reads the serial number through the hidden SystemProperties.get by reflection.
				// If that fails, Id stays null and the element contains the text "null".
				final Class<?> c = Class.forName("android.os.SystemProperties");
		        final Method get = c.getMethod("get", String.class);
		        Id = (String)get.invoke(c, "ro.serialno");
			} catch (Exception ex) {				
			}
			
    		int Sn = 202;
    		String Code = "JMT";
    		String Organization = job.getJobOrganization();
    		String Division = "";
    		String Operator = job.getJobSurveyor();
    		answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    				"<SOAP-ENV:Envelope " +
    				"xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" " +
    				"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
    				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
    				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
    				"xmlns:xJustinLinkNS=\"urn:JustinLink\">" +
    				"<SOAP-ENV:Body>" +
    				"<xJustinLinkNS:xReceiverInfoResponse>" +
    				"<xJustinLinkNS:Name>" + Name + "</xJustinLinkNS:Name>" +
    				"<xJustinLinkNS:Id>" + Id + "</xJustinLinkNS:Id>" +
    				"<xJustinLinkNS:Sn>" + Sn + "</xJustinLinkNS:Sn>" +
    				"<xJustinLinkNS:Code>" + Code + "</xJustinLinkNS:Code>" +
    				"<xJustinLinkNS:Organization>" + Organization + "</xJustinLinkNS:Organization>" +
    				"<xJustinLinkNS:Division>" + Division + "</xJustinLinkNS:Division>" +
    				"<xJustinLinkNS:Operator>" + Operator + "</xJustinLinkNS:Operator>" +
    				"</xJustinLinkNS:xReceiverInfoResponse>" +
    				"</SOAP-ENV:Body>" +
    				"</SOAP-ENV:Envelope>" +
    				"\n";    		
		} else if (data.indexOf("action=ProjectItemList") != -1) {
    		String answerHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
    				"<SOAP-ENV:Envelope " +
    				"xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" " +
    				"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
    				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
    				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
    				"xmlns:xJustinLinkNS=\"urn:JustinLink\">\n" +
    				"<SOAP-ENV:Body>\n" +
    				"<xJustinLinkNS:xProjectItemListResponse>\n";
    		
    		final String answerTail = 
    				"</xJustinLinkNS:xProjectItemListResponse>\n" +
    				"</SOAP-ENV:Body>\n" +
    				"</SOAP-ENV:Envelope>\n";
    		
			String body = "";
    		// A new random GUID is made for each job on every request, so the same job gets a
    		// different GUID each time.
    		for (Object jobName : job.enumerateJobNames()) {
    			body +=
    				"<xJustinLinkNS:ProjectItems>\n" +
    				"<xJustinLinkNS:Name>" + jobName + "</xJustinLinkNS:Name>\n" +
    				"<xJustinLinkNS:GUID>{" + UUID.randomUUID().toString() + "}</xJustinLinkNS:GUID>\n" +
    				"</xJustinLinkNS:ProjectItems>\n";
    		}
		
    		answer = answerHead + body + answerTail;
    		
		} else if (data.indexOf("action=ProjectFileList") != -1) {
    		File jobFolder = job.getJobsFolder();
    		
    		final String answerHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
				"<SOAP-ENV:Envelope " +
				"xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" " +
				"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				"xmlns:xJustinLinkNS=\"urn:JustinLink\">\n" +
				"<SOAP-ENV:Body>\n" +
				"<xJustinLinkNS:xProjectFileListResponse>\n";
    		
    		final String answerTail = 
				"</xJustinLinkNS:xProjectFileListResponse>\n" +
				"</SOAP-ENV:Body>\n" +
				"</SOAP-ENV:Envelope>\n";

    		// The request text is treated as a path relative to the jobs folder. An empty value
    		// leads to the empty response below.
    		final String fileRef = extractXMLValue(data, "xProjectFileListRequest");
    		
    		final File jobSubfolder = fileRef.length() > 0 ? new File(jobFolder, fileRef) : null;
    		
    		// Only subfolders whose canonical path stays inside the jobs folder are listed.
    		// Anything else, such as "../x", gets an envelope with no file entries.
    		if (jobSubfolder != null && isInsideFolder(jobFolder, jobSubfolder)) {
				answer = answerHead + filesToAnswer(jobSubfolder);
				
				// Goes one level deep: it adds the files of each direct subfolder that passes the
				// filter, but not their own subfolders.
				File[] subfolfers = FileFunctions.listFiles(jobSubfolder, new FileFilter() {
					@Override
					public boolean accept(File item) {
						return (!item.isFile()) && (item.length() > 0) && (item.getName().length() > 0) && (item.getName().charAt(0) != '.');
					}
				});
				
				if (subfolfers != null) {
					for (File f : subfolfers) {
						answer += filesToAnswer(f);				
					}
				}
    		} else {
    			answer = answerHead;
    		}
    		
    		answer += answerTail;
    		
		} else if (data.indexOf("sharedstorage?action=DownloadFile") != -1) {
	    	// One random ID links the xop:Include reference in part 1 to the Content-ID of the
	    	// binary part 2.
	    	final String GUId = UUID.randomUUID().toString();
    		String fname = extractXMLValue(data, "xSharedStorageNS:xDownloadFileRequest");
    		String tmp = extractXMLValue(data, "xDownloadFileRequest");
    		
    		// The unprefixed tag takes precedence when both are present and non-empty.
    		if (tmp != null && tmp.length() > 0) {
    			fname = tmp;
    		}

    		// The name is used as given; the file is served only if it exists and its canonical
    		// path lies inside the jobs folder.
    		final File file = new File(fname);
    		boolean is_OK = file.exists() && isInsideFolder(job.getJobsFolder(), file);
    		
    		if (is_OK) {
        		String part1 = 
        				"--==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==\r\n" +
        				"Content-Type: application/xop+xml; charset=utf-8; type=\"text/xml\"\r\n" +
        				"Content-Transfer-Encoding: binary\r\n" +
        				"Content-ID: <SOAP-ENV:Envelope>\r\n" +
        				"\r\n" +
        				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
        				"<SOAP-ENV:Envelope " +
        						"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
        						"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
        						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
        						"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
        						"xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" " +
        						"xmlns:xSharedStorageNS=\"urn:SharedStorage\">" +
        				"<SOAP-ENV:Body>" +
        				"<xSharedStorageNS:xDownloadFileResponse>" +
        				"<xSharedStorageNS:Status>" +
        				"<xSharedStorageNS:Code>0</xSharedStorageNS:Code>" +
        				"<xSharedStorageNS:Message>Download file  complete</xSharedStorageNS:Message>" +
        				"</xSharedStorageNS:Status>" +
        				"<xSharedStorageNS:FileData>" +
        				"<xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" href=\"{" + 
        				GUId +
        				"}\"/>" +
        				"</xSharedStorageNS:FileData>" +
        				"</xSharedStorageNS:xDownloadFileResponse>" +
        				"</SOAP-ENV:Body>" +
        				"</SOAP-ENV:Envelope>\r\n" +
        				"\r\n";
        		
        		String part2 = 
        				"--==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==\r\n" +
        				"Content-Type: application/octet-stream\r\n" +
        				"Content-Transfer-Encoding: binary\r\n" +
        				"Content-ID: {" + GUId + "}\r\n" +
        				"\r\n";
        		
        		String part3 = "\r\n--==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==--";
        		// Content-Length is the two text parts plus the raw file size plus the closing
        		// boundary. The text parts are counted by String.length().
        		long totalLen = part1.length() + part2.length() + file.length() + part3.length();
        		
        		final String headerTemplate = "HTTP/1.1 200 OK\r\n" +
       				  "Server: gSOAP/2.8\r\n" +
       				  "Content-Type: multipart/related; " +
       				  		"charset=utf-8; " +
       				  		"boundary=\"%s\"; " +
       				  		"type=\"application/xop+xml\"; " +
       				  		"start=\"<SOAP-ENV:Envelope>\"; " +
       				  		"start-info=\"text/xml\"\r\n" +
       				  "Content-Length: %d\r\n" +
       				  "Connection: close\r\n" +
       				  "\r\n";
            	
            	// The boundary passed here matches the one that starts each part and ends part3.
            	String header = String.format(headerTemplate, "==X/DwvR91DkUCrA+B2KkJvwEyenTnRXn8cUVCeRWZGQwGWdSFn8/htguB9exF==", totalLen);
        		
            	try {
					out.write(header.getBytes("utf-8"));
				} catch (Exception e) {
					is_OK = false;
				}
            	
            	try {
					out.write((part1 + part2).getBytes("utf-8"));
				} catch (Exception e) {
					is_OK = false;
				}
            	
            	@SuppressWarnings("unused")
				long copied = sendFileToStream(file, out);
            	
            	try {
					out.write(part3.getBytes("utf-8"));
				} catch(Exception e) {
					is_OK = false;
				}
            	
            	if (!is_OK)
            		Log.e("JUSTINLINK", "Can't send file");
            	
   				// The multipart reply is already written, so the method returns here to avoid the
   				// sendHTML step at the end.
   				return;
    		}
			
			// Reached only when the file is missing or lies outside the jobs folder; the reply is
			// a SOAP status with code -1 and empty FileData.
			if (!is_OK) {
				answer = 
    				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +      				
    				"<SOAP-ENV:Envelope " +
       						"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
       						"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
       						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
       						"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
       						"xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" " +
       						"xmlns:xSharedStorageNS=\"urn:SharedStorage\">" +
    				"<SOAP-ENV:Body>" +
    				"<xSharedStorageNS:xDownloadFileResponse>" +
    				"<xSharedStorageNS:Status>" +
    				"<xSharedStorageNS:Code>-1</xSharedStorageNS:Code>" +
    				"<xSharedStorageNS:Message>Download file  failed. File not exists: Error: invalid file path</xSharedStorageNS:Message>" +
    				"</xSharedStorageNS:Status>" +
    				"<xSharedStorageNS:FileData></xSharedStorageNS:FileData>" +
    				"</xSharedStorageNS:xDownloadFileResponse>" +
    				"</SOAP-ENV:Body>" +
    				"</SOAP-ENV:Envelope>" +
    				"\n";    				 
			}
			
    		
		} else {
			// Unrecognized requests are only logged. The caller still closes the streams, so the
			// client receives no body.
			Log.d("JUSTINLINK", data);
			return;
		}
		
		if (answer != null) {
			sendHTML(answer, out);
		}
    }
	
	/**
	 * Handles connections one after another until _isCanceled is set. It returns false at once if
	 * the port cannot be bound or accept fails, including when stopJustinLinkServer closes the
	 * socket. Read or write errors on a single connection only set the result to false, and the
	 * loop goes on.
	 */
	public static boolean server2(final int portNo, final IJobInfoListener job) {
		_serverSocket = null;
		try {
			_serverSocket = new ServerSocket(portNo);
		} catch (IOException e) {
			Log.e("JustinLinkServer", "Could not listen on port: 8080.");
			return false;
		}
		
		boolean result = true;
		_clientSocket = null;
		
		Log.d("JustinLinkServer", "Waiting for connection.....");
		
		while (!_isCanceled) {
			try {
				if (_serverSocket != null) {
					_clientSocket = _serverSocket.accept();
				} else {
					_clientSocket = null;
				}
			} catch (final IOException e) {
				Log.e("JustinLinkServer", "Accept failed");
				if (_serverSocket != null) {				
					try {
						_serverSocket.close();
					} catch (final IOException e1) {					
					}
				}
				if (_clientSocket != null) {
					try {
						_clientSocket.close();
					} catch (final IOException e1) {					
					}
				}
				return false;
			}
			
			try {
				OutputStream out = _clientSocket != null ? _clientSocket.getOutputStream() : null;
				InputStream is = _clientSocket != null ? _clientSocket.getInputStream() : null;
				
				String inputLine = "";
				
				// Polls every 200 ms for up to 2 s, adding any available bytes to inputLine. It
				// stops early when the SOAP closing tag shows up, so a request without that tag
				// always takes the full 2 s.
				final long t0 = System.currentTimeMillis();
								
				// wait up to 2 sec for request:
				
				while (!_isCanceled && (System.currentTimeMillis() - t0 < 2000)) {
					final int available = is != null ? is.available() : 0;
					
					if (available > 0) {
						final byte[] buffer = new byte[available];
						final int readed = is != null ? is.read(buffer) : 0;
						
						if (readed > 0) {
							if (readed < available) {
								buffer[readed] = 0;
							} else {
								buffer[available - 1] = 0;
							}
							
							try {
								inputLine += new String(buffer, StandardCharsets.UTF_8);

								if (inputLine.indexOf("</SOAP-ENV:Envelope>") != -1)
									break;							
							} catch(NoClassDefFoundError e) { 
								e.printStackTrace();
							}
						}
					}
					if (!_isCanceled) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException ex) {
							break;
						}
					}
				}
				
				// Text that was partly read is still processed when the 2 s run out; a cancel
				// skips processing.
				if (!_isCanceled && inputLine != null && inputLine.length() > 0) {
					processIncommingData(inputLine, out, job);
				}

				if (out != null) {
					out.close();
				}			

				if (is != null) {
					is.close();
				}			
				
			} catch (final IOException e) {
				e.printStackTrace();
				result = false;
			}
			
			// The socket is closed after every request, which matches the Connection: close header
			// in each reply.
			if (_clientSocket != null) {
				try {
					_clientSocket.close();
				} catch (final IOException e1) {					
					result = false;
				}
			}			
		}

		// Reached only after a cancel; the server socket is closed here even if
		// stopJustinLinkServer already closed it.
		if (_serverSocket != null) {				
			try {
				_serverSocket.close();
			} catch (final IOException e) {					
				result = false;
			}
		}
		return result;
	}

    public static boolean isJustinLinkServerRun() {
		return _isJustinLinkServerRun;
	}
    
    /**
     * Takes the multicast lock and starts discovery before the server thread, both on low-priority
     * threads.
     */
    public static void startJustinLinkServer() {
    	EnableMulticast();
    	startWSDDDiscoveryServer();
    	
    	final Thread thread = new Thread() {
    		@Override
    		public void run() {
    			// Reads _job at the moment the thread runs, so setJobInfoListener has to be called
    			// before starting.
    			startServerInThread(8080, _job);
    		}
    	};
    	
    	thread.setPriority(Thread.MIN_PRIORITY);
    	thread.start();
    }
    
    public static void startWSDDDiscoveryServer() {    	
    	final Thread threadWSDD = new Thread() {
    		@Override
    		public void run() {
    	        DeviceDiscovery.exchange();				
    		}
    	};
    	
    	threadWSDD.setPriority(Thread.MIN_PRIORITY);
    	threadWSDD.start();
    }
    
    /**
     * Sets the flag first, then closes both sockets so that a blocked accept() or read wakes up
     * and sees the flag.
     */
    public static void stopJustinLinkServer() {
    	_isCanceled = true;

		if (_clientSocket != null) {
			try { 
				_clientSocket.close();
			} catch(IOException ex) {
			
			}
		}
		
		if (_serverSocket != null) {
			try { 
				_serverSocket.close();
			} catch(IOException ex) {
			
			}
		}

    	// Discovery is cancelled and multicast released only after the HTTP sockets are closed.
    	DeviceDiscovery.cancel();
    	DisableMulticast();
    }

    /**
     * Restarts server2 until canceled. After a failure, such as the port being busy, it waits 2 s
     * and then 200 ms more, which avoids a tight retry loop.
     */
    public static void startServerInThread(final int portNo, final IJobInfoListener job) {
    	_isJustinLinkServerRun = true;
		while (!_isCanceled) {
			if (!server2(portNo, job)) {
				try {
					Thread.sleep(2000);
				} catch (final InterruptedException e) {
				}
			}
			try {
				Thread.sleep(200);
			} catch (final InterruptedException e) {
			}
		}
		_isJustinLinkServerRun = false;
    }
}
