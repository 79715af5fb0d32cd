package solrivo.picmotion;

/**
 * Dismisses the loading dialog. It is posted as a Runnable.
 */
class PreviewScreen2$32 implements Runnable {
    final PreviewScreen2 screen;

    PreviewScreen2$32(PreviewScreen2 s) {
        screen = s;
    }

    @Override
    public void run() {
        screen.loadingDialog.dismiss();
    }
}
