package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewTumblrCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewTumblrShareTask outer;

  PreviewTumblrCancelListener(PreviewTumblrShareTask param22)
  {
    this.outer = param22;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // This runs when an outside touch cancels the progress dialog, and returns to the previous
    // screen.
    this.outer.screen.goBackScreen();
  }
}
