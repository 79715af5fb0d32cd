/*
 * Builds device information in the background and opens an email composer with it as the body.
 * preExecute shows a progress dialog and doInBackground builds the text from the host context.
 * postExecute then dismisses the dialog, records an analytics event and starts a send intent to
 * the configured recipients. Because the task runs through ManagedAsyncTask, the email step
 * happens only if the host screen is still alive.
 */
package solrivo.picmotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.view.ProgressDialog2;

class SendFeedbackTask extends ManagedAsyncTask<Void, Void, String> {
	
	final MainScreen screen;
	ProgressDialog2 progressDialog;
	
	SendFeedbackTask(MainScreen owner, DownloadHost host) {
		super(host);
		this.screen = owner;
	}
	
	protected String buildFeedbackContent(Void... params) {
		// The host context is cast to MainActivity, so this task needs a host whose context is a
		// MainActivity.
		final String content = DeviceUtils.buildDeviceInfo((MainActivity) getContext()) + "\n\n\n";
		Logger.logDebug("MainScreen.SendFeedback", "content: " + content);
		return content;
	}
	
	protected void sendFeedbackEmail(String result) {
		super.postExecute(result);
		progressDialog.dismiss();
		
		// Track Analytics
		Analytics.trackEvent(getActivity(), "SendFeedback", "feedback", "1");
		
		try {
			String recipients = screen.getString(R.string.SEND_FEEDBACK_MAILTO);
			// The recipient resource is a comma-separated list, split here into the EXTRA_EMAIL
			// array.
			final String[] aRecipients = recipients.split(",");
			
			// Start the mail activity with email clients
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, aRecipients);
			intent.putExtra(Intent.EXTRA_TITLE, screen.getResources().getString(R.string.SEND_FEEDBACK_TITLE));
			intent.putExtra(Intent.EXTRA_SUBJECT, screen.getResources().getString(R.string.SEND_FEEDBACK_SUBJECT));
			intent.putExtra(Intent.EXTRA_TEXT, result);
			// FLAG_ACTIVITY_NEW_TASK starts the email app in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			screen.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast t = Toast.makeText(getActivity(), "Cannot open email to send feedback. Do you have one installed?", Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return buildFeedbackContent(params);
	}
	
	@Override
	protected void postExecute(String result) {		
		sendFeedbackEmail(result);
	}
	
	@Override
	protected void preExecute() {
		super.preExecute();
		progressDialog = ProgressDialog2.showProgress(getContext());
	}
}
