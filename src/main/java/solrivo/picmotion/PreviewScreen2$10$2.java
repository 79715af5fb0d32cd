package solrivo.picmotion;

class PreviewScreen2$10$2
  implements Runnable
{
  final PreviewScreen2$10 outer;

  PreviewScreen2$10$2(PreviewScreen2$10 param10)
  {
    this.outer = param10;
  }

  /**
   * The install prompt is a dialog, so it is posted here through runOnUiThread.
   */
  public void run()
  {
    this.outer.screen.showDialogRunChPlayUpdate("com.instagram.android", "Instagram");
  }
}
