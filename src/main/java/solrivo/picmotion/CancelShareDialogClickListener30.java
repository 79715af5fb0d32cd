package solrivo.picmotion;

import android.content.DialogInterface;

class CancelShareDialogClickListener30
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;

  CancelShareDialogClickListener30(PreviewScreen2 paramPreviewScreen2)
  {
    this.screen = paramPreviewScreen2;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Using cancel rather than dismiss means any cancel listener on the dialog also runs.
    paramDialogInterface.cancel();
  }
}
