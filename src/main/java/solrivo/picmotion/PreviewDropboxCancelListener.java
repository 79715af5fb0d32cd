package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewDropboxCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewDropboxShareTask outer;

  PreviewDropboxCancelListener(PreviewDropboxShareTask param24)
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
