/*
 * Runnable that PreviewInstagramShareTask posts from its failure path; it asks the screen to show
 * its dialog for the given package id and display name.
 */
package solrivo.picmotion;

class PreviewInstagramInstallPrompt
  implements Runnable
{
  final PreviewInstagramShareTask outer;

  PreviewInstagramInstallPrompt(PreviewInstagramShareTask task)
  {
    this.outer = task;
  }

  /**
   * The install prompt is a dialog, so it is posted here through runOnUiThread.
   */
  public void run()
  {
    this.outer.screen.showDialogRunChPlayUpdate("com.instagram.android", "Instagram");
  }
}
