/*
 * Downloads a remote-support installer APK into the app folder, launches the installed app by its
 * package name and can open an OAuth2 authorization page. downloadTeamViewerAPK chooses the target
 * file and URL and passes them to sendGetFile, which streams the HTTP body to disk while reporting
 * through the optional DownloadDelegate. login and startTeamViewer both need an active
 * JavadActivity to start their intents.
 */
package com.eldenia.service_control;

import android.content.Intent;
import android.net.Uri;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class TeamViewer {
	 public static File getTeamViewerAPKFile() {return new File(FileFunctions.getAppFolder(),"TeamViewerQS.apk");}
	 public static boolean downloadTeamViewerAPK(DownloadDelegate DD) {
	 	boolean result;
		 File f = getTeamViewerAPKFile();
		 try {
			 // sendGetFile either returns true or throws, so a failed download reaches the
			 // delegate only through the catch block.
			 result=sendGetFile("https://download.teamviewer.com/download/TeamViewerQS.apk", f, DD);

			 if(DD!=null)
				 if(result)DD.downloadComplete();
				 else DD.downloadError("Download error");
			 return result;
		 } catch (IOException e) {
			 if(DD!=null)DD.downloadError(e.getLocalizedMessage());
			 e.printStackTrace();
			 return false;
		 }

	 }
	 public static boolean sendGetFile(String url, File outFile, DownloadDelegate DD) throws IOException {
		 if(DD!=null) {
			 DD.loadMessage(__("Reading binary..."));
			 DD.loadProgress(0);
		 }

		url=url.replace(" ", "%20");

		 URL obj = new URL(url);
		 HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		 String userAgent="JMTforAndroid";

		 //     optional default is GET
		 con.setRequestMethod("GET");

		 //add request header
		 con.setRequestProperty("User-Agent", userAgent);

		 // Sends the request; a status of 400 or more makes getInputStream below throw
		 // IOException.
		 con.getResponseCode();

		 // A length of -1 (unknown) skips the loop entirely, leaving no bytes written while true
		 // is still returned.
		 int total=con.getContentLength();
		 int l=1000*4, n=0, lastPercent=0;
		 BufferedOutputStream bos=new BufferedOutputStream(FileFunctions.newFileOutputStream(outFile));
		 InputStream is=con.getInputStream();
		 byte[] buf=new byte[l];
		 while(n<total) {
			// Caps each read at the bytes still expected and at the 4000-byte buffer, so n stops
			// exactly at total.
			l=(total-n);if(l>buf.length)l=buf.length;
			l=is.read(buf, 0, l);
			if(l>0) {bos.write(buf, 0, l); n+=l;
			 // Progress is reported only when the whole percent changes, e.g. 2000 of 8000 bytes
			 // gives 25.
			 int percent=(int)(100*((double)n)/total);
				if(percent!=lastPercent){ lastPercent=percent;
					if(DD!=null) {
						DD.loadProgress(percent);
					}
				}
			}
			else if (l<0) break;  // end of stream here
		}
		is.close();
		bos.close();
		 if(DD!=null)DD.loadMessage(__("Loaded..."));
		 return true;
	 }

	 public static boolean login() {
        if(JavadActivity.getActiveContext()!=null) {
            String url = "https://login.teamviewer.com/oauth2/authorize?response_type=code&client_id= YOUR_CLIENT_ID&redirect_uri=https%3A%2F%2Fredirect.example";
            Intent intent =
                    new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            // The view intent is handed to whatever app handles ACTION_VIEW for this URI; true is
            // returned even when no activity was active.
            JavadActivity.getActiveContext().startActivity(intent);
        }
        return true;
	 }

	public static boolean startTeamViewer(){
		boolean result=false;
		if(JavadActivity.getActiveContext()!=null) {

			JavadActivity activity=JavadActivity.getActiveContext();

			Intent LaunchIntent = activity.getPackageManager()
					.getLaunchIntentForPackage("com.teamviewer.quicksupport.market.mobile");
			// Null means no launchable app with this package is installed, so false is returned.
			if(LaunchIntent!=null) {
				LaunchIntent.putExtra("id_key", "123456789");
				LaunchIntent.putExtra("password", "1234");
				activity.startActivity(LaunchIntent);
				result=true;
			}
		}
		return result;
	}

	 public static boolean startTeamVieverRemoteControl() {
		 // The launch result is ignored, so this always returns true.
		 startTeamViewer();
		 return true;
	 }

	 /**
	  * Returns the text unchanged; every progress message passes through it.
	  */
	 public static String __(String orig) {return orig;}

}
