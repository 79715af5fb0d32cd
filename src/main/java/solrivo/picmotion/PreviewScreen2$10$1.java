package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$10$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$10 outer;

  PreviewScreen2$10$1(PreviewScreen2$10 param10)
  {
    this.outer = param10;
  }

  /**
   * This runs when an outside touch cancels the share progress dialog, and leaves the screen.
   */
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.outer.screen.goBackScreen();
  }
}
