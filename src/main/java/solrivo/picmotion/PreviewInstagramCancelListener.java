package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewInstagramCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewInstagramShareTask outer;

  PreviewInstagramCancelListener(PreviewInstagramShareTask param10)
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
