package solrivo.picmotion;

/**
 * Restarts the preview on the UI thread after native returns -3.
 */
class PreviewScreen2$PreviewThread$1 implements Runnable {
    final PreviewScreen2$PreviewThread this$0;
    final PreviewScreen2 s;
    
    PreviewScreen2$PreviewThread$1(PreviewScreen2$PreviewThread thread, PreviewScreen2 screen) {
        this$0 = thread;
        s = screen;
    }

    @Override
    public void run() {
        s.startPreview();
    }
}
