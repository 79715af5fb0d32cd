package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$20$1
  implements DialogInterface.OnCancelListener
{
  final PreviewScreen2$20 outer;

  PreviewScreen2$20$1(PreviewScreen2$20 param20)
  {
    this.outer = param20;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
