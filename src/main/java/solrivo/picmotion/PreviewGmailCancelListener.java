package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewGmailCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewGmailShareTask outer;

  PreviewGmailCancelListener(PreviewGmailShareTask param16)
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
