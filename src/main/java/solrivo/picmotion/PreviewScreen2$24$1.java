package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$24$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$24 outer;

  PreviewScreen2$24$1(PreviewScreen2$24 param24)
  {
    this.outer = param24;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
