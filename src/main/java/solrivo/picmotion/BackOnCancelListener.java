/*
 * Dialog cancel handler that sends the owning YoutubeShareTask's screen back through goBackScreen
 * when the dialog is cancelled.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class BackOnCancelListener implements DialogInterface.OnCancelListener {

	final YoutubeShareTask owner;

	BackOnCancelListener(final YoutubeShareTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		this.owner.screen.goBackScreen();
	}

}
