/*
 * Finds download URLs for receiver and radio-modem firmware on a remote web service and downloads
 * a chosen file into the app folder, reporting progress to a delegate. Receiver versions come two
 * ways: getFirmwareVersions scrapes an HTML page that loadHTML fetches once through sendGet, while
 * getVersionURL posts a SOAP request built from the connected receiver's identity and cuts the URL
 * out of the reply. Radio firmware goes from obtainRadioFirmwareDynamicPath, which maps a module
 * code and modem id to a UUID, into getModemURL, which posts that UUID and joins two reply
 * attributes into a URL. loadFirmware passes a URL to sendGetFile and ends by calling the
 * delegate's loadFinish. All network calls block, and most callers catch and print IOExceptions,
 * leaving empty strings as results.
 */
package com.eldenia.update.firmware;

import android.content.Context;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FirmwareUpdater extends T {
	/**
	 * Receives status text, progress percentages and the final result; every use is null-checked,
	 * so a null delegate turns reporting off.
	 */
	public FirmwareUpdaterDelegate _delegate = null;
	/**
	 * Cached update page with each line ended by '\n'; null until loadHTML succeeds.
	 */
	public String _html = null;
	public Context _activity = null;
	
	public FirmwareUpdater (FirmwareUpdaterDelegate p_delegate, Context p_activity) {
		super("justinlink_exchange");
		this._delegate = p_delegate;
		this._activity = p_activity;
	}
	public static String patternStable () {
		return "new TVersion('LATEST-STABLE'";
	}
	public static String patternLatest() {
		return "new TVersion('LATEST-STABLE'";
	}
	/**
	 * Fetches the page at most once per instance; if sendGet throws, _html stays null and the next
	 * call tries again.
	 */
	public void loadHTML () throws IOException {
		if (this._html == null) {
			this._html = this.sendGet("http://gnss-vendor.example/jgnss/support/update.html");
		}
	}
	/**
	 * Returns two entries, the first filled from patternStable and the second from patternLatest;
	 * fields not found keep the values the FirmwareVersionInfo constructor gave them.
	 */
	public FirmwareVersionInfo [] getFirmwareVersions () {
		FirmwareVersionInfo result1 = new FirmwareVersionInfo("stable");
		FirmwareVersionInfo result2 = new FirmwareVersionInfo("latest");		
		try {
			this.loadHTML();
			int pos = this._html.indexOf(FirmwareUpdater.patternStable());
			String version = "";
			String date = "";
			String path = "";
			// A match at index 0 counts as not found, just like -1.
			if (pos > 0) {
				int tagLength = "".length();
				// tagLength is 0, so the slice starts at the pattern itself and first[0] is the
				// pattern text. For a line "new TVersion('LATEST-STABLE', 'V', 'D1', 'D2', 'P')"
				// the fields become version V, date "D1, D2" and path P once quotes are stripped
				// and the fields trimmed.
				int testStart = pos + tagLength;
				// The slice ends at the line break that sendGet appends; a line with no following
				// '\n' is skipped.
				pos = this._html.indexOf("\n", testStart);
				
				if (pos > 0) {
					String [] first = this._html.substring(testStart, pos).split("\\,");
					if (first.length >= 5) {
						version = first[1].replace("'", "").trim();
						date = first[2].replace("'", "").trim() + ", " + first[3].replace("'", "").trim();
						path = first[4].replace("'", "").trim();
						
						result1.version = version;
						result1.date = date;
						result1.path = path;
					}
				}
			}
			pos = this._html.indexOf(FirmwareUpdater.patternLatest());
			version = "";
			date = "";
			path = "";
			if (pos > 0) {
				int tagLength = "".length();
				int testStart = pos + tagLength;
				pos = this._html.indexOf("\n", testStart);
				
				if (pos > 0) {
					String [] first = this._html.substring(testStart, pos).split("\\,");
					if (first.length >= 5) {
						version = first[1].replace("'", "").trim();
						date = first[2].replace("'", "").trim() + ", " + first[3].replace("'", "").trim();
						path = first[4].replace("'", "").trim();
						
						result2.version = version;
						result2.date = date;
						result2.path = path;
					}
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return new FirmwareVersionInfo [] {result1, result2};
	}
	/**
	 * Returns "" when no UUID is chosen, because getModemURL then makes no request.
	 */
	public String obtainRadioFirmwareDynamicPath (int moduleCode) {
		String dynamicPath = "";
		ReceiverModel model = ReceiverModel.getInstance();
		String modemPath = "";
		// For module code 5 the UUID depends on the modem id. The id is read from the Bluetooth
		// name first.
		if (moduleCode == 5) {
			int modeId = model.getInternalModelIdFromBluetoothName();
			// If the name gives no positive id, UHF info is queried instead. A missing info gives
			// -1, and an unparsable id leaves the old value; neither matches a branch, so
			// modemPath stays "".
			if (modeId <= 0) {
				UHFModemParameters modem = new UHFModemParameters();
				model.getUHFInfo(modem, model.isTriumph3() ? 'a' : 'c');
				try {
					modeId = Integer.parseInt(modem.info != null ? modem.info.id : "-1");
				}
				catch (NumberFormatException e) {}
			}
			if (modeId == 28) {
				modemPath = "E1317CA0-1ABA-47B3-8935-13D656BD923E";
			}
			else if (modeId == 138) {
				modemPath = "5E54B330-C580-4438-A6B9-EA61C0FA70FC";
			}
			else if (modeId == 741) {
				// Id 741 picks its UUID by receiver model and stays empty for any other model.
				if (model.isTriumph3()) {
					modemPath = "cbf64252-734f-4aa0-bfb3-007c570c880d";
				}
				else if (model.isOmega()) {
					modemPath = "CBF64252-734F-4AA0-BFB3-007C570C880D";
				}
				else {
					modemPath = "";
				}
			}
			else if (modeId == 751) {
				modemPath = "3908158C-3961-4E09-9EC2-E841D7BCF3C0";
			}
			else if (modeId == 761) {
				modemPath = "7FFCBA26-E387-4414-8A01-B7568C157B26";
			}
			else if (modeId == 931) {
				modemPath = "8d91234d-ddc4-453F-9c19-f54b50a7c74c";
			}
			else if (modeId == 74) {
			    modemPath = "0723A810-747D-4FDA-8606-9C85E76B3811";
			}
            else if (modeId == 75) {
                modemPath = "6464E8AE-4986-4478-962D-BCE1BB8FACCC";
            }
			else {
				modemPath = "";
			}
		}
		// On these models, codes 3 and 4 set their own UUID; for code 5 the UUID chosen above is
		// kept.
		if (model.isOmega()) {
			if (moduleCode == 3) {
				modemPath = "cba9bb68-ecf3-4c52-9fb9-a315f6014793";
			}
			else if (moduleCode == 4) {
				modemPath = "e220bec1-99c9-4a06-ba83-1890acafb6c2";
			}
		}
		else if (model.isTriumph3()) {
			if (moduleCode == 3) {
				modemPath = "23740d61-87f1-4b0d-8035-28ccc1f203a9";
			}
			else if (moduleCode == 4) {
				modemPath = "88492f3d-7650-43ae-9e4b-d3c645b0a5ef";
			}
		}
		dynamicPath = this.getModemURL(modemPath);
		return dynamicPath;
	}
	/**
	 * The result depends only on type; selected is not read.
	 */
	public String obtainReceiverFirmwareDynamicPath (FirmwareVersionInfo selected, int type) {
		String dynamicPath = "";
		dynamicPath = this.getVersionURL(type);
		return dynamicPath;
	}
	/**
	 * type 1 asks for the Stable version and any other value asks for Latest; returns "" when the
	 * reply holds no URL.
	 */
	public String getVersionURL (int type) {
		String firmwareVersionSubtag = type == 1 ? ("Stable"): ("Latest"); // stable : latest
		String versionURL = "";
		ReceiverModel model = ReceiverModel.getInstance();
		ReceiverInfo r_info = model.getReceiverInfo();
		String hid = r_info.Id;
		String serial = r_info.SN;
		String model_name = r_info.Model;
		String boardName = r_info.Board;
		String revision = "";
		// Without a board name and serial, no request is sent and "" is returned.
		if (boardName != null && serial != null) {
			int pos = -1;
			// Splits at the last underscore: "BRD_B2" gives board "BRD" and revision "B2". An
			// underscore at index 0 or no underscore leaves the board whole and the revision
			// empty.
			if ((pos = boardName.lastIndexOf("_")) > 0 && pos < boardName.length()) {
				revision = boardName.substring(pos+1);
				boardName = boardName.substring(0, pos);
			}
			String soap = ""+
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
			"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"+
			"<soap:Body><URLRequest xmlns=\"http://xml.gnss-vendor.example/schemas/soap/FirmwareService\">"+
			"<URLRequestBODY><Credentials><login>LOGIN_PLACEHOLDER</login>"+
			"<password>PASSWORD_PLACEHOLDER</password></Credentials>"+
			"<Payload><Serial>" + serial + "</Serial><HardwareID>" + hid + "</HardwareID>"+
			"<ProductName>" + model_name + "</ProductName><BoardName>" + boardName + "</BoardName>"+
			"<Revision>" + revision + "</Revision><Version /><Branch>Release</Branch><VersionType>" + firmwareVersionSubtag + "</VersionType></Payload>"+
			"</URLRequestBODY></URLRequest>"+
			"</soap:Body></soap:Envelope>";
			
			String result = "";
			try {
				// The "?action=FirmwareService" suffix is appended to the endpoint by sendPost. On
				// failure result stays "", so no URL is found.
				result = this.sendPost(soap, "?action=FirmwareService" ,
				"http://wsdl.gnss-vendor.example/FirmwareService?action=URL");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			String findURL = "<xFirmwareServiceNS2:URL>";
			String findEndURL = "</xFirmwareServiceNS2:URL>";
			int posURL = -1, posSecondURL;
			// Takes the text between the opening and closing URL tags; a tag at index 0, a missing
			// closing tag or empty text all leave versionURL "".
			if ((posURL = result.indexOf(findURL)) > 0) {
				posURL += findURL.length();
				if ((posSecondURL = result.indexOf(findEndURL, posURL)) > 0 && posSecondURL > posURL) {
					versionURL = result.substring(posURL, posSecondURL);
				}				
			}
		}
		return versionURL;
	}
	/**
	 * Posts the UUID with the receiver's hardware id and builds the URL from the reply; an empty
	 * or null UUID returns "" without a request.
	 */
	public String getModemURL (String p_modeString) {
		String modemURL = "";
		if (p_modeString != null && p_modeString.length() != 0) {
			String soap = ""+
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
			"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"+
			"	<soap:Body>\n"+
			"		<UpdateInfoRequest xmlns=\"http://xml.gnss-vendor.example/schemas/soap/UpdateService\">\n"+
			"			<UpdateInfoRequestBODY>\n"+
			"				<Credential>\n"+
			"					<machineid>{0}</machineid>\n"+
			"					<mode>release</mode>\n"+
			"				</Credential>\n"+
			"				<UpdateInfoRequestPart UUID=\"{uuid}\">\n"+
			"					<Version>\n"+
			"						<Major>0</Major>\n"+
			"						<Minor>0</Minor>\n"+
			"						<Maintanence>0</Maintanence>\n"+
			"						<Build>0</Build>\n"+
			"					</Version>\n"+
			"				</UpdateInfoRequestPart>\n"+
			"			</UpdateInfoRequestBODY>\n"+
			"		</UpdateInfoRequest>\n"+
			"	</soap:Body>\n"+
			"</soap:Envelope>\n";
			
			ReceiverModel model = ReceiverModel.getInstance();
			ReceiverInfo r_info = model.getReceiverInfo();
			String hid = r_info.Id;
			
			// Fills the two placeholders of the template; the version fields stay 0.
			soap = soap.replace("{0}", hid);
			soap = soap.replace("{uuid}", p_modeString);
			
			String result = "";
			try {
				result = this.sendPost(soap,"","\"http://wsdl.gnss-vendor.example/UpdateService?action=GetUpdateInfo\"");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			String findURL = "DownloadUrl=\"";
			String findEndURL = "\" AttachmentUUID=\"";
			String findSecondURL = "PublicFilePath=\"";
			String findEndSecondURL = "\" Size=\"";
			int posURL = -1, posSecondURL = -1, posSecondEndURL;
			if ((posURL = result.indexOf(findURL)) > 0 && 
				(posSecondURL = result.indexOf(findEndURL, posURL + findURL.length())) > 0 && 
				 posSecondURL > posURL + findURL.length()) {
				String urlPart = result.substring(posURL + findURL.length(), posSecondURL);
				// PublicFilePath is searched only after the AttachmentUUID marker, so attribute
				// order matters; if it is missing, modemURL stays "" even though urlPart was
				// found.
				if ((posURL = result.indexOf(findSecondURL, posSecondURL+findEndURL.length())) > 0 &&
					(posSecondEndURL = result.indexOf(findEndSecondURL, posURL + findSecondURL.length())) > 0 &&
					posSecondEndURL > posURL + findSecondURL.length()) {
					modemURL = urlPart + "/" + result.substring(posURL + findSecondURL.length(), posSecondEndURL);
				}
			}
			
		}
		return modemURL;
	}


	/**
	 * Posts the body to the fixed endpoint plus modifiedSubtag, with headerMethod as the
	 * SOAPAction header. The reply lines are joined with no separators, and a non-HTTP connection
	 * returns "".
	 */
	public final String sendPost (String POSTString, String modifiedSubtag, String headerMethod) throws IOException {
	    String url = "http://gnss-vendor.example/cgi-bin/jgnss/cgi"+modifiedSubtag;
	    URL obj = new URL(url);
	    URLConnection con = obj.openConnection();
	    if (con instanceof HttpURLConnection) {
	    	HttpURLConnection http = (HttpURLConnection)con;
		    http.setRequestMethod("POST"); 
		    http.setRequestProperty("User-Agent", "JMT for Android");
		    http.setRequestProperty("Content-type", "text/xml; charset=utf-8");
		    http.setRequestProperty("SOAPAction", headerMethod);
		    http.setDoOutput(true);
		    
		    // The whole body is written and closed before the response is requested.
		    DataOutputStream wr = new DataOutputStream(http.getOutputStream());
		    wr.writeBytes(POSTString);
		    wr.flush();
		    wr.close();
		    
		    int responseCode = http.getResponseCode();
		    
		    // An HTTP error status makes getInputStream throw IOException, which reaches the
		    // caller.
		    BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream()));
		    String inputLine;
		    StringBuffer response = new StringBuffer();
		    while ((inputLine = in.readLine()) != null) {
		    	response.append(inputLine);
		    }
		    in.close();
		    
		    return response.toString();
	    }
	    return "";
	}
	
	/**
	 * Encodes spaces as %20, strips carriage returns, and ends each line with '\n', which
	 * getFirmwareVersions uses to find the end of a version line.
	 */
	public String sendGet (String url) throws IOException {
    	if (this._delegate != null) {
            this._delegate.loadMessage(this.__("Reading data..."));
            this._delegate.loadProgress(0);
    	}
    	url = url.replace(" ", "%20");
        String responseString = "";
        URL obj = new URL(url);
	    HttpURLConnection con = (HttpURLConnection)obj.openConnection();
	    con.setRequestMethod("GET");
	    con.setRequestProperty("User-Agent", "JMTforAndroid");
	    int responseCode = con.getResponseCode();
	    BufferedReader in = new BufferedReader(
	            new InputStreamReader(con.getInputStream()));
	    String inputLine;
	    StringBuffer response = new StringBuffer();
	    while ((inputLine = in.readLine()) != null) {	    	
	    	response.append(inputLine.replace("\r", ""));
	        response.append('\n');
	    }
	    in.close();
	    responseString = response.toString();
        if (this._delegate != null) {
            this._delegate.loadMessage(this.__("Parsing data..."));
            this._delegate.loadProgress(0);
    	}
        return responseString;

	}
	/**
	 * Streams the response body into toFile in pieces of at most 4000 bytes. It returns true
	 * whenever it finishes without an exception, since success is never changed.
	 */
	public boolean sendGetFile (String urlString, File toFile) throws IOException {
        if (this._delegate != null) {
            this._delegate.loadMessage(this.__("Reading binary..."));
            this._delegate.loadProgress(0);
    	}
        boolean success = true;
        urlString = urlString.replace(" ", "%20");
        URL obj = new URL(urlString);
	    HttpURLConnection con = (HttpURLConnection)obj.openConnection();
	    con.setRequestMethod("GET");
	    con.setRequestProperty("User-Agent", "JMTforAndroid");
	    int responseCode = con.getResponseCode();
	    // The reported body length controls the loop; when the server sends no length (-1), the
	    // loop never runs and toFile is left empty.
	    int expectedLength = con.getContentLength();
	    int bytesRead = 0;
	    int pieceSize = 4000;
	    byte []e = new byte[pieceSize];
	    int lastProgress = 0;
	    
	    BufferedOutputStream output = new BufferedOutputStream(FileFunctions.newFileOutputStream(toFile));
	    InputStream in = con.getInputStream();
	    // A read of 0 bytes just loops again. Only end of stream stops the loop before
	    // expectedLength bytes are read.
	    while (bytesRead < expectedLength) {
	    	int needRead = expectedLength - bytesRead;
	    	if (needRead > pieceSize) {
	    		needRead = pieceSize;
	    	}
	        int really = 0;
	        really = in.read(e, 0, needRead);
	        if (really > 0) {
	            output.write(e, 0, really);
	            bytesRead += really;
	            // Reports only when the whole percent changes: with 200000 expected bytes, the
	            // first 4000-byte piece gives 2.
	            int progress = (int)(bytesRead * 100. / expectedLength);
	            if (progress != lastProgress) {
		            if (this._delegate != null) {
		                this._delegate.loadProgress(progress);
		            }
		            lastProgress = progress;
	            }
	        }
	        else if (really < 0) {
	            break;
	        }
	    }
	    in.close();
	    output.close();
        if (this._delegate != null) {
            this._delegate.loadMessage(this.__("Loaded..."));
        }
	    return success;
	}	
	/**
	 * Downloads the file named by the URL's last path segment into the app folder. The delegate's
	 * loadFinish is then called once on every path, with an empty path and false when the URL is
	 * empty or has no slash.
	 */
	public void loadFirmware (String downloadURLString) {
		boolean success = false;
		String filePath = "";
		if (downloadURLString == null || downloadURLString.length() == 0) {	
		    if (this._delegate != null) {
		        this._delegate.loadFinish("", success);
		    }
			return;
		}
		int pos = -1;
		if ((pos = downloadURLString.lastIndexOf("/")) != -1) {
			String fileName = downloadURLString.substring(pos + 1);
			try {
				File toFile = new File(FileFunctions.getAppFolder(), fileName);
				filePath = toFile.getAbsolutePath();
				success = this.sendGetFile(downloadURLString, toFile);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
	        if (this._delegate != null) {
	            this._delegate.loadFinish(filePath, success);
	        }
		}
		else {			
	        if (this._delegate != null) {
	            this._delegate.loadFinish(filePath, success);
	        }			
		}
	}
}
