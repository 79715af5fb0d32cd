/*
 * Dialog button handler that carries the error text and a report flag from
 * ExportErrorReportRunnable to SendReportTask. SendReportTask later reads error and walks back
 * through outer to reach the screen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class SendReportClickListener
  implements DialogInterface.OnClickListener
{
  final ExportErrorReportRunnable outer;
  final boolean shouldReport;
  final String error;

  SendReportClickListener(ExportErrorReportRunnable reportRunnable, boolean shouldReport, String error)
  {
    this.outer = reportRunnable;
    this.shouldReport = shouldReport;
    this.error = error;
  }

  /**
   * The report task starts only when shouldReport is set; otherwise the click does nothing here.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    if (this.shouldReport)
    {
      // The outer screen is passed as the DownloadHost for the task.
      new SendReportTask(this, this.outer.completedRunnable.listener.screen).execute(new Void[0]);
    }
  }
}
