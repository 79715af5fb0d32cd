/*
 * A dialog button handler that leaves PreviewScreen2 for a new MainScreen, which
 * ScreenFragment.createInstance builds with null arguments. The same thing happens whichever
 * button was pressed.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

import solrivo.picmotion.base.ScreenFragment;

/**
 * Goes to a new MainScreen instance, with screen transitions enabled before navigateTo.
 */
class BackToMainScreenClickListener implements DialogInterface.OnClickListener {
    final PreviewScreen2 screen;

    BackToMainScreenClickListener(PreviewScreen2 s) {
        screen = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.getMainActivity().setTransitionEnabled(true);
        screen.getMainActivity().navigateTo(ScreenFragment.createInstance(MainScreen.class, null));
    }
}
