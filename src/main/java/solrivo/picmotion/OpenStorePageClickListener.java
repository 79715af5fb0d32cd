package solrivo.picmotion;

import android.content.DialogInterface;

class OpenStorePageClickListener
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;
  final String packageName;

  OpenStorePageClickListener(PreviewScreen2 paramPreviewScreen2, String paramString)
  {
    this.screen = paramPreviewScreen2;
    this.packageName = paramString;
  }

  /**
   * When the button is pressed, the captured packageName is handed to runChPlay.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.screen.runChPlay(this.packageName);
  }
}
