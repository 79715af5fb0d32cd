package solrivo.picmotion;

import android.content.DialogInterface;

class OpenStorePageClickListener29
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;
  final String packageName;

  OpenStorePageClickListener29(PreviewScreen2 paramPreviewScreen2, String paramString)
  {
    this.screen = paramPreviewScreen2;
    this.packageName = paramString;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // When the button is pressed, the captured packageName is handed to runChPlay.
    this.screen.runChPlay(this.packageName);
  }
}
