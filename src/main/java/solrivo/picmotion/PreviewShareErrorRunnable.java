/*
 * Runnable that reports a failed share; it builds a toast and dismisses dialogs, so it must run on
 * the UI thread, and dialogShare and progressShare must both be non-null by then.
 */
package solrivo.picmotion;

import android.widget.Toast;

class PreviewShareErrorRunnable
  implements Runnable
{
  final PreviewScreen2 screen;

  PreviewShareErrorRunnable(PreviewScreen2 screen)
  {
    this.screen = screen;
  }

  /**
   * This shows the error toast, then closes both the share chooser and the progress dialog.
   */
  public void run()
  {
    Toast.makeText(this.screen.getActivity(), "Sharing video error !!!", Toast.LENGTH_LONG).show();
    this.screen.dialogShare.dismiss();
    this.screen.progressShare.dismiss();
  }
}
