/*
 * Downloads a remote-support installer APK into the app folder and launches the installed app by
 * its package name. downloadAnyDeskAPK picks the target file and URL and hands them to
 * sendGetFile, which streams the HTTP body to disk and reports through the optional
 * DownloadDelegate. startAnyDesk needs an active JavadActivity to resolve the launch intent.
 */
package com.eldenia.service_control;

import android.content.Intent;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AnyDesk {
	 public static File getAnyDeskAPKFile() {return new File(FileFunctions.getAppFolder(),"AnyDesk.apk");}
	 public static boolean downloadAnyDeskAPK(DownloadDelegate DD) {
	 	boolean result;
		 File f = getAnyDeskAPKFile();
		 try {
			 // sendGetFile either returns true or throws, so failures reach the delegate through
			 // the catch block with the exception text.
			 result=sendGetFile("https://download.anydesk.com/anydesk.apk?_ga=2.165340344.682580797.1644774829-1235928326.1644774829", f, DD);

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

		 // getContentLength gives -1 when the length is unknown; the loop then never runs, no
		 // bytes are written and true is still returned.
		 int total=con.getContentLength();
		 int l=1000*4, n=0, lastPercent=0;
		 BufferedOutputStream bos=new BufferedOutputStream(FileFunctions.newFileOutputStream(outFile));
		 InputStream is=con.getInputStream();
		 byte[] buf=new byte[l];
		 while(n<total) {
			// Each read asks for at most the remaining declared bytes, up to 4000, so n never
			// passes total.
			l=(total-n);if(l>buf.length)l=buf.length;
			l=is.read(buf, 0, l);
			if(l>0) {bos.write(buf, 0, l); n+=l;
			 // Progress fires only when the whole percent changes, e.g. total 8000 and n 4000
			 // gives 50.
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
		 return false;
	 }

	public static boolean startAnyDesk(){
		boolean result=false;
		if(JavadActivity.getActiveContext()!=null) {

			JavadActivity activity=JavadActivity.getActiveContext();

			Intent LaunchIntent = activity.getPackageManager()
					.getLaunchIntentForPackage("com.anydesk.anydeskandroid");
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

	 public static boolean startAnyDeskRemoteControl() {
		 // The launch result is ignored, so true comes back even when nothing started.
		 startAnyDesk();
		 return true;
	 }

	 public static String __(String orig) {return orig;}

}
