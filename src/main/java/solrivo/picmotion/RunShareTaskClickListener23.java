package solrivo.picmotion;

import android.content.DialogInterface;

class RunShareTaskClickListener23
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;
  final ManagedAsyncTask shareTask;

  RunShareTaskClickListener23(PreviewScreen2 paramPreviewScreen2, ManagedAsyncTask paramManagedAsyncTask)
  {
    this.screen = paramPreviewScreen2;
    this.shareTask = paramManagedAsyncTask;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // A second tap while the task is still running must not execute it again.
    if (!this.shareTask.isRunning())
    {
      this.shareTask.execute(new Void[0]);
    }
  }
}
