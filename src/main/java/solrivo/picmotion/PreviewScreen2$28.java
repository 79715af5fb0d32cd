package solrivo.picmotion;

import android.content.DialogInterface;

class PreviewScreen2$28
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;

  PreviewScreen2$28(PreviewScreen2 paramPreviewScreen2)
  {
    this.screen = paramPreviewScreen2;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Using cancel rather than dismiss means any cancel listener on the dialog also runs.
    paramDialogInterface.cancel();
  }
}
