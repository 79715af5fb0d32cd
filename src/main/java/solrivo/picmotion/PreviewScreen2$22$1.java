package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$22$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$22 outer;

  PreviewScreen2$22$1(PreviewScreen2$22 param22)
  {
    this.outer = param22;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
