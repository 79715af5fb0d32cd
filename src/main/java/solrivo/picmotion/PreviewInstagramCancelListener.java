/*
 * Cancel handler that PreviewInstagramShareTask.preExecute installs on its progress dialog; it
 * holds the task only to reach the task's screen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewInstagramCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewInstagramShareTask outer;

  PreviewInstagramCancelListener(PreviewInstagramShareTask task)
  {
    this.outer = task;
  }

  /**
   * This runs when an outside touch cancels the share progress dialog, and leaves the screen.
   */
  public void onCancel(DialogInterface dialog)
  {
    this.outer.screen.goBackScreen();
  }
}
