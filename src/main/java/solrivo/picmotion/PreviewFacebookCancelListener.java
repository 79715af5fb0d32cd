/*
 * PreviewFacebookShareTask.preExecute attaches this cancel listener to its progress dialog. The
 * listener reaches the screen through the task, not directly.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewFacebookCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewFacebookShareTask outer;

  PreviewFacebookCancelListener(PreviewFacebookShareTask task)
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
