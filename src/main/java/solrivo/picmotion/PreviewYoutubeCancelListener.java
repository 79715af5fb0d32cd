package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewYoutubeCancelListener
  implements DialogInterface.OnCancelListener
{
  final PreviewYoutubeShareTask outer;

  PreviewYoutubeCancelListener(PreviewYoutubeShareTask param12)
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
