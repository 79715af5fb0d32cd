package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$18$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$18 outer;

  PreviewScreen2$18$1(PreviewScreen2$18 param18)
  {
    this.outer = param18;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
