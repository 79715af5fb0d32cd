package solrivo.picmotion;

import android.content.DialogInterface;

import solrivo.picmotion.base.ScreenFragment;

/**
 * Goes to a new MainScreen instance, with screen transitions enabled before navigateTo.
 */
class PreviewScreen2$7 implements DialogInterface.OnClickListener {
    final PreviewScreen2 screen;

    PreviewScreen2$7(PreviewScreen2 s) {
        screen = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.getMainActivity().setTransitionEnabled(true);
        screen.getMainActivity().navigateTo(ScreenFragment.createInstance(MainScreen.class, null));
    }
}
