/*
 * Positive-button handler of the start-over confirmation. If the main activity is still attached,
 * it re-enables screen transitions and returns to the previous screen; otherwise the click does
 * nothing.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

import solrivo.picmotion.base.MainActivity;

class ConfirmStartOverListener implements DialogInterface.OnClickListener {
	final StartOverClickListener listener;

	ConfirmStartOverListener(StartOverClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity main = listener.owner.getMainActivity();
		if (main != null) {
			main.setTransitionEnabled(true);
			listener.owner.goBackScreen();
		}
	}
}
