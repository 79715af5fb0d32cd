/*
 * Shows an Instagram OAuth authorization page in a WebView and serves as the DownloadHost for
 * login tasks. It reports pause and destroy state, shows a progress dialog and reads streams into
 * strings. The page is set up in onResume only while progressDialog is null. Without a network the
 * dialog is still created and the no-connection text is shown, so later resumes of that instance
 * do not retry. It runs inside a TabActivity parent: a picker result is passed up to the parent
 * and this activity finishes, while any other result switches the parent to tab 0.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.log.Logger;

/**
 * Shows the Instagram authorization page in a {@link WebView}.
 */

public class LoginActivity extends Activity implements DownloadHost {

	TextView noConnectionText;
	WebView webView;

	private ProgressDialog progressDialog;
	private boolean destroyed = false;
	private boolean paused = false;

	private String url;

	String lastUrl;
	long[] selectedImageIds;
	String secretKey = "12345678909876";
	String pendingUrl;

	/**
	 * Requires an active network that is both available and connected; getActiveNetworkInfo is
	 * queried on each check.
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return ((connectivityManager.getActiveNetworkInfo() != null) && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());
	}

	/**
	 * Each call creates and runs a fresh InstagramAccessTokenTask with this activity as context
	 * and host.
	 */
	final void startAuthTask() {
		InstagramAccessTokenTask accessTokenTask = new InstagramAccessTokenTask(this, this);
		accessTokenTask.execute();
	}

	/**
	 * Lines are joined without separators, so two lines a and b become ab. A null stream yields an
	 * empty string, and the stream is closed even when reading throws. Bytes are decoded with the
	 * platform default charset.
	 */
	public String readStream(InputStream is) throws IOException {
		String result = "";
		if (is != null) {

			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			} finally {
				is.close();
			}
			result = sb.toString();
		}
		return result;
	}

	public void hideProgress() {
		if (progressDialog.isShowing() && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showProgress(String message) {
		// Skipped once the activity is finishing; a dialog not yet created in onResume, or a
		// failed show, ends in the empty catch.
		if (!isFinishing()) {
			try {
				progressDialog.setTitle("Login");
				progressDialog.setMessage(message);
				progressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@SuppressLint("NewApi")
	@Override
	public synchronized boolean isDestroyed() {
		if (DeviceUtils.isApiLevelAtLeast(17)) {
			return destroyed || super.isDestroyed();
		} else {
			return destroyed;
		}
	}

	@Override
	public synchronized boolean isPaused() {
		return paused;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug("LoginActivity", "---- on activity result -----");
		// -1 is Activity.RESULT_OK; only an OK result for the picker's request code passes the
		// selection up to the parent.
		if ((resultCode == -1) && (requestCode == SelectImageInstagramActivity.pickerSeed)) {
			Logger.logDebug("LoginActivity", "---- on activity result -----");
			if (data != null) {
				if (data.hasExtra("images")) {
					long[] res = data.getLongArrayExtra("images");
					for (int i = 0; i < res.length; i++) {
						Logger.logDebug("LoginActivity", "id on activity result :" + res[i]);
					}
					Logger.logDebug("LoginActivity", " id size on activity result :" + res.length);
				}
			}
			getParent().setResult(resultCode, data);
			finish();
		} else {
			Logger.logDebug("LoginActivity", "-----  result code ####### result ok ------------");
			// The cast assumes this activity is hosted in a TabActivity.
			TabHost tabs = ((TabActivity) getParent()).getTabHost();
			tabs.setCurrentTab(0);

		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		Logger.logDebug("LoginActivity", "------------ LoginActivity start --------------");

		noConnectionText = (TextView) findViewById(R.id.txtNoConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag is set under the activity's monitor, and notifyAll wakes any thread waiting on
		// it so that thread can see the destroy.
		synchronized (this) {
			destroyed = true;
			this.notifyAll();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		synchronized (this) {
			paused = true;
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onResume() {
		super.onResume();

		synchronized (this) {
			paused = false;
			this.notifyAll();
		}

		Logger.logDebug("LoginActivity", "onResume: ");
		// Setup below runs at most once per instance, because the dialog is created first in both
		// branches.
		if (progressDialog == null) {

			progressDialog = new ProgressDialog(LoginActivity.this);

			if (!isNetworkAvailable(this)) {
				Logger.logDebug("LoginActivity", "------ no connection -----------");
				noConnectionText.setVisibility(View.VISIBLE);
			} else {
				if (getIntent() != null) {
					if (getIntent().hasExtra("images")) {
						selectedImageIds = getIntent().getLongArrayExtra("images");
						if (selectedImageIds != null) {
							Logger.logDebug("LoginActivity", "mImageIdsSelected size :" + selectedImageIds.length);
						} else {
							Logger.logDebug("LoginActivity", "mImageIdsSelected null start begin ...");
						}
					}
				}
				// The dialog has no title and cannot be cancelled by back or by touching outside,
				// so only hideProgress or the lifecycle methods dismiss it.
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);

				webView = (WebView) findViewById(R.id.webView);

				webView.setVisibility(View.VISIBLE);
				webView.setVerticalScrollBarEnabled(true);
				webView.setHorizontalScrollBarEnabled(true);

				webView.getSettings().setJavaScriptEnabled(true);

				// Stops the WebView from offering to store the password typed on the login page.
				webView.getSettings().setSavePassword(false);

				webView.setWebViewClient(new LoginWebViewClient(this));

				// load the OAuth authorization page
				// The API's address can be set with the system property picmotion.instagram.url.
				url = System.getProperty("picmotion.instagram.url", "https://api.instagram.com") + "/oauth/authorize/"
						+ "?client_id=YOUR_CLIENT_ID" + "&redirect_uri=http://redirect.example"
						+ "&response_type=code" + "&display=touch" + "&scope=likes+comments+relationships";
				webView.loadUrl(url);
			}
		}
	}

	@Override
	protected void onStop() {
		// The dialog is dismissed before super.onStop.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onStop();
	}

}
