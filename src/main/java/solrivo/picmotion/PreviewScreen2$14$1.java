package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$14$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$14 outer;

  PreviewScreen2$14$1(PreviewScreen2$14 param14)
  {
    this.outer = param14;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
