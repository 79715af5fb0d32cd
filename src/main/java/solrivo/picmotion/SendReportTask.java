package solrivo.picmotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.view.ProgressDialog2;

class SendReportTask extends ManagedAsyncTask<Void, Void, String>
{
	ProgressDialog2 _dialog;
	final SendReportClickListener outer;

	SendReportTask(SendReportClickListener paramSendReportClickListener, DownloadHost paramDownloadHost)
	{
		super(paramDownloadHost);
		this.outer = paramSendReportClickListener;
	}

	/**
	 * This builds the report body from the error text plus device info. getContext must be a
	 * MainActivity, or the cast throws ClassCastException.
	 */
	protected String doInBackground(Void[] arrayOfVoid)
	{
		return this.outer.error + " \n" + DeviceUtils.buildDeviceInfo((MainActivity) getContext()) + "\n\n\n";
	}

	protected void postExecute(String paramString)
	{
		super.postExecute(paramString);
		// _dialog is created in preExecute, so that step must have run before this one.
		this._dialog.dismiss();
		try
		{
			// The comma-separated addresses become the EMAIL array. Spaces after commas are kept,
			// since split only cuts on the comma.
			String arrayOfString[] = this.outer.outer.this$2.listener.screen.getString(R.string.SEND_FEEDBACK_MAILTO).split(",");
			Intent localIntent = new Intent("android.intent.action.SEND");
			// The message/rfc822 type limits the handlers to mail apps.
			localIntent.setType("message/rfc822");
			localIntent.putExtra("android.intent.extra.EMAIL", arrayOfString);
			localIntent.putExtra("android.intent.extra.TITLE", "Error generating video report");
			localIntent.putExtra("android.intent.extra.SUBJECT", "Error generating video report");
			localIntent.putExtra("android.intent.extra.TEXT", paramString);
			// FLAG_ACTIVITY_NEW_TASK
			localIntent.setFlags(268435456);
			this.outer.outer.this$2.listener.screen.startActivity(localIntent);
		} catch (ActivityNotFoundException localActivityNotFoundException)
			{
				localActivityNotFoundException.printStackTrace();
				Toast.makeText(getActivity(), "Cannot open email application to send report. Do you have one installed?", 1).show();
			}
	}

	protected void preExecute()
	{
		super.preExecute();
		// This is dismissed in postExecute once the report text is ready.
		this._dialog = ProgressDialog2.showProgress(getContext());
	}

}
