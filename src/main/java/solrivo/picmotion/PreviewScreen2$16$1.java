package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$16$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$16 outer;

  PreviewScreen2$16$1(PreviewScreen2$16 param16)
  {
    this.outer = param16;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
