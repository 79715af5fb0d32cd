/*
 * Builds an error report off the UI thread and hands it to a mail app. preExecute shows a
 * ProgressDialog2. doInBackground joins the error text from SendReportClickListener with
 * DeviceUtils.buildDeviceInfo. postExecute dismisses the dialog and starts an ACTION_SEND intent
 * to the SEND_FEEDBACK_MAILTO recipients. The screen is reached through
 * outer.outer.completedRunnable.listener.screen, so every link in that chain must be set.
 */
package solrivo.picmotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.view.ProgressDialog2;

class SendReportTask extends ManagedAsyncTask<Void, Void, String>
{
	/**
	 * Assigned only in preExecute and null before it.
	 */
	ProgressDialog2 progressDialog;
	final SendReportClickListener outer;

	SendReportTask(SendReportClickListener listener, DownloadHost owner)
	{
		super(owner);
		this.outer = listener;
	}

	/**
	 * This builds the report body from the error text plus device info. getContext must be a
	 * MainActivity, or the cast throws ClassCastException.
	 */
	protected String doInBackground(Void[] params)
	{
		// Example: error "E1" gives "E1 \n", then the device block, then three newlines.
		return this.outer.error + " \n" + DeviceUtils.buildDeviceInfo((MainActivity) getContext()) + "\n\n\n";
	}

	protected void postExecute(String report)
	{
		// The base hook runs before this task's own dialog and intent work.
		super.postExecute(report);
		// progressDialog is created in preExecute, so that step must have run before this one.
		this.progressDialog.dismiss();
		try
		{
			// The comma-separated addresses become the EMAIL array. Spaces after commas are kept,
			// since split only cuts on the comma.
			String recipients[] = this.outer.outer.completedRunnable.listener.screen.getString(R.string.SEND_FEEDBACK_MAILTO).split(",");
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the handlers to mail apps.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			intent.putExtra(Intent.EXTRA_TITLE, "Error generating video report");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Error generating video report");
			intent.putExtra(Intent.EXTRA_TEXT, report);
			// NEW_TASK starts the mail app in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.outer.outer.completedRunnable.listener.screen.startActivity(intent);
		} catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
				// Only ActivityNotFoundException is caught; when no app takes the intent, the user
				// sees this toast instead.
				Toast.makeText(getActivity(), "Cannot open email application to send report. Do you have one installed?", Toast.LENGTH_LONG).show();
			}
	}

	protected void preExecute()
	{
		super.preExecute();
		// This is dismissed in postExecute once the report text is ready.
		this.progressDialog = ProgressDialog2.showProgress(getContext());
	}

}
