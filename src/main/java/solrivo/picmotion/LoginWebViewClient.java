/*
 * Drives the sign-in WebView for LoginActivity. Page start and page finish post runnables that
 * show and hide the progress indicator. A missing network or a load error swaps the page for the
 * no-connection text. A navigation to the redirect prefix is intercepted: its code query value
 * becomes activity.secretKey, and startAuthTask is called. The activity is held weakly, and each
 * callback skips its work once the activity is gone.
 */
package solrivo.picmotion;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import solrivo.picmotion.log.Logger;

class LoginWebViewClient extends WebViewClient {
	/**
	 * Held weakly so that WebView callbacks do not keep a finished activity alive.
	 */
	WeakReference<LoginActivity> activityRef;

	public LoginWebViewClient(LoginActivity activity) {
		this.activityRef = new WeakReference<LoginActivity>(activity);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Logger.logDebug("LoginActivity", "START SHOULDOVERRIDEURLLOADING");
		LoginActivity activity = activityRef.get();
		if (activity == null) {
			// Returning false lets the WebView load the URL itself.
			return false;
		}
		if (!LoginActivity.isNetworkAvailable(activity)) {
			activity.noConnectionText.setVisibility(View.VISIBLE);
			activity.webView.setVisibility(View.INVISIBLE);
		}
		activity = activityRef.get();
		if (activity == null) {
			return false;
		}

		if (url.startsWith("http://redirect.example")) {

			// we take the secretKey from the callback url's code; a denied sign-in carries none and
			// stays on the page
			String code = Uri.parse(url).getQueryParameter("code");
			if (code == null) {
				return true;
			}
			activity.webView.setVisibility(View.INVISIBLE);
			activity.secretKey = code;
			Logger.logDebug("LoginActivity", "request token received");
			activity.startAuthTask();
			return true;
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.logDebug("LoginActivity", "START ON PAGE FINISHED");
		super.onPageFinished(view, url);
		Logger.logDebug("page finished url", url);
		LoginActivity activity = activityRef.get();

		if (activity != null) {
			if (!LoginActivity.isNetworkAvailable(activity)) {
				activity.noConnectionText.setVisibility(View.VISIBLE);
				activity.webView.setVisibility(View.INVISIBLE);
			}
			// The progress is hidden whether or not the network check above failed.
			activity.runOnUiThread(new DismissDialogRunnable(this, activity));
			if (url.contains(activity.secretKey)) {
				if (activity.lastUrl != null && activity.pendingUrl != null) {
					activity.webView.setVisibility(View.INVISIBLE);
					Logger.logDebug("start redirect ....", "start new activity ...");
				}
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.logDebug("LoginActivity", "START ON PAGE STARTED");
		super.onPageStarted(view, url, favicon);
		LoginActivity activity = activityRef.get();
		if (activity != null) {
			activity.runOnUiThread(new ShowLoadingRunnable(this, activity));
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LoginActivity activity = activityRef.get();
		if (activity != null) {
			// A load error replaces the page with the no-connection text and a toast; nothing here
			// reloads the page.
			activity.webView.setVisibility(View.INVISIBLE);
			activity.noConnectionText.setVisibility(View.VISIBLE);
			Toast.makeText(activity, "No network connection ! Try again !",
					Toast.LENGTH_LONG).show();
		}
	}
}
