package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewFacebookCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewFacebookShareTask outer;

  PreviewFacebookCancelListener(PreviewFacebookShareTask param14)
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
