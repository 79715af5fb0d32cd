/*
 * Lets a PreviewScreen2 dialog open a package chosen when the listener was built. The same package
 * is used whichever button this listener is attached to.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class OpenStorePageClickListener
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;
  final String packageName;

  OpenStorePageClickListener(PreviewScreen2 screen, String packageName)
  {
    this.screen = screen;
    this.packageName = packageName;
  }

  /**
   * When the button is pressed, the captured packageName is handed to runChPlay.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    this.screen.runChPlay(this.packageName);
  }
}
