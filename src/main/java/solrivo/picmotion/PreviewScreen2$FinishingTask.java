package solrivo.picmotion;

/**
 * Posted after an export; the listener sets videoFile before posting it.
 */
abstract class PreviewScreen2$FinishingTask implements Runnable {
    public String videoFile;

    final PreviewScreen2 screen;

    public PreviewScreen2$FinishingTask(PreviewScreen2 s) {
        screen = s;
    }
}
