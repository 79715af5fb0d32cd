/*
 * A dialog button handler that cancels whatever dialog it is attached to, whichever button was
 * pressed. The stored screen is not read here.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class CancelShareDialogClickListener
  implements DialogInterface.OnClickListener
{
  final PreviewScreen2 screen;

  CancelShareDialogClickListener(PreviewScreen2 screen)
  {
    this.screen = screen;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Using cancel rather than dismiss means any cancel listener on the dialog also runs.
    dialog.cancel();
  }
}
