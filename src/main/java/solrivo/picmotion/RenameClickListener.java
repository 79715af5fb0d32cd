/*
 * Checks the name typed into the rename dialog. An invalid name puts an error in messageView; a
 * valid one starts a RenameFileTask. The trimmed text is kept in owner.pendingName, which
 * RenameFileTask later reads and extends with ".mp4".
 */
package solrivo.picmotion;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class RenameClickListener implements View.OnClickListener {

	final HistoryScreen owner;
	final EditText nameInput;
	final TextView messageView;
	final AlertDialog dialog;

	RenameClickListener(final HistoryScreen owner,
			final EditText nameInput, final TextView messageView,
			final AlertDialog dialog) {
		this.owner = owner;
		this.nameInput = nameInput;
		this.messageView = messageView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		owner.pendingName = nameInput.getText().toString();
		owner.pendingName = owner.pendingName.trim();
		// A name that is blank after trimming, for example "   ", gets the missing-name message.
		if (owner.pendingName.length() <= 0
				|| owner.pendingName == "") {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(R.string.HISTORY_SCREEN_RENAME_NAME_NULL);
		} else if (owner.pendingName.length() > 20) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(R.string.HISTORY_SCREEN_RENAME_DIALOG_MAX_LENTH);
		} else if (owner.isValidFileName(owner.pendingName)) {
			boolean available = true;
			for (int i = 0; i < owner.videoFileNames.length; i++) {

				// The selected file is skipped, so a case-only rename of the same file is allowed.
				// Other names are compared without case after ".mp4" is removed, so "Trip.mp4"
				// blocks "trip".
				if (i != owner.selectedIndex) {

					String ItemName = owner.videoFileNames[i].replace(".mp4",
							"");
					if (ItemName.equalsIgnoreCase(owner.pendingName))
						available = false;
				}
			}

			if (available) {

				RenameFileTask task = new RenameFileTask(this, owner);
				task.execute(new Void[0]);
				
			} else {
				String message = String.format(
						owner.getString(R.string.HISTORY_SCREEN_RENAME_AVAILABLE),
						owner.pendingName);
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
			}
		} else {

			messageView.setText(R.string.HISTORY_SCREEN_RENAME_DIALOG_NAME_WRONG);
			messageView.setVisibility(View.VISIBLE);
		}
	}
}
