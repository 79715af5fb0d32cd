package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewSkypeCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewSkypeShareTask outer;

  PreviewSkypeCancelListener(PreviewSkypeShareTask param18)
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
