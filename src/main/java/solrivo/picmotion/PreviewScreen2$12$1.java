package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$12$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$12 outer;

  PreviewScreen2$12$1(PreviewScreen2$12 param12)
  {
    this.outer = param12;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
