package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewGooglePlusCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewGooglePlusShareTask outer;

  PreviewGooglePlusCancelListener(PreviewGooglePlusShareTask param20)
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
