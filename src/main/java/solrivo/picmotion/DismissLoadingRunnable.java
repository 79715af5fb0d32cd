/*
 * Dismisses PreviewScreen2's loadingDialog. The dialog must exist when this runs, because nothing
 * here checks for null.
 */
package solrivo.picmotion;

/**
 * Dismisses the loading dialog. It is posted as a Runnable.
 */
class DismissLoadingRunnable implements Runnable {
    final PreviewScreen2 screen;

    DismissLoadingRunnable(PreviewScreen2 s) {
        screen = s;
    }

    @Override
    public void run() {
        screen.loadingDialog.dismiss();
    }
}
