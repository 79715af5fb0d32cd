package solrivo.picmotion;

import android.content.DialogInterface;

class SendReportClickListener
  implements DialogInterface.OnClickListener
{
  final ExportErrorReportRunnable outer;
  final boolean shouldReport;
  final String error;

  SendReportClickListener(ExportErrorReportRunnable param1, boolean paramBoolean, String paramString)
  {
    this.outer = param1;
    this.shouldReport = paramBoolean;
    this.error = paramString;
  }

  /**
   * The report task starts only when shouldReport is set; otherwise the click does nothing here.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (this.shouldReport)
    {
      // The outer screen is passed as the DownloadHost for the task.
      new SendReportTask(this, this.outer.this$2.listener.screen).execute(new Void[0]);
    }
  }
}
