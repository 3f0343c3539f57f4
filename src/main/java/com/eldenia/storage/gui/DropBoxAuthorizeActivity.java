/*
 * Runs DropBox authorization in two background steps that share one _dropBox instance. onCreate
 * asks it for the authorization URL on a worker thread and loads the URL into the WebView on the
 * UI thread. The OK button passes the code the user typed to finishAuthorize, which exchanges it
 * on another worker thread. On success the token, user id and user name are stored and the
 * activity finishes with RESULT_OK. On failure a toast is shown and the screen stays open.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.dropbox.AuthenticationResult;
import com.eldenia.dropbox.DropBox2;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

/**
 * Authorizes the job archive's DropBox account: shows DropBox's authorization page, takes the code
 * the user copies from it, and stores the token with the account in the job archive settings. The
 * result carries the token as "DropBoxToken".
 */
public class DropBoxAuthorizeActivity extends JavadActivity {
	public DropBox2 _dropBox = new DropBox2(null);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_dropbox_authorize);

		final WebView webView = findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// The authorization URL is built off the UI thread, as every DropBox call is.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = _dropBox.startAuthorize();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null URL leaves the WebView empty, but the code field and buttons
						// still work.
						if (url != null)
							webView.loadUrl(url);
					}
				});
			}
		}).start();

		Button buttonOK = findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = ((EditText) findViewById(R.id.editText)).getText().toString().trim();
				// A blank or whitespace-only code is ignored, so the tap does nothing.
				if (code.length() > 0)
					finishAuthorize(code);
			}
		});
		Button buttonCancel = findViewById(R.id.buttonCancel);
		// The layout may have no cancel button, so the listener is attached only when one is
		// found.
		if (buttonCancel != null)
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
	}

	//----------------------------------------------------------------------------------------------

	public void finishAuthorize(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AuthenticationResult result = _dropBox.finishAuthorize(code);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A missing result or token keeps the activity open, so the user can enter
						// another code and try again.
						if (result == null || result.accessToken == null) {
							showToastLong(__("DropBox authorization failed"));
							return;
						}
						// The token is saved to the archive settings before the result is set, so
						// the settings hold it whatever the caller does with the extra.
						JobDB.getInstance().getJobArchiveSettings().setDropBoxToken(result.accessToken,
								result.userId, result.userName);
						Intent data = new Intent();
						data.putExtra("DropBoxToken", result.accessToken);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
			}
		}).start();
	}
}
