/*
 * Cancel handler that PreviewTumblrShareTask.preExecute installs on its progress dialog; it keeps
 * the task only to reach the task's screen field.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewTumblrCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewTumblrShareTask outer;

  PreviewTumblrCancelListener(PreviewTumblrShareTask task)
  {
    this.outer = task;
  }

  public void onCancel(DialogInterface dialog)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
