/*
 * Dialog button handler that starts the share task, unless it is already running.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class RunShareTaskClickListener
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;
  final ManagedAsyncTask shareTask;

  RunShareTaskClickListener(PreviewScreen2 screen, ManagedAsyncTask task)
  {
    this.screen = screen;
    this.shareTask = task;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (!this.shareTask.isRunning())
    {
      // The task takes no parameters, so an empty Void array is passed.
      this.shareTask.execute(new Void[0]);
    }
  }
}
