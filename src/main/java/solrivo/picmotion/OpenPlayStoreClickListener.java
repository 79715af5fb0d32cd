/*
 * Captures one package name at construction, so a dialog that should point at a different package
 * needs its own instance. Neither the dialog nor the button index is read.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Hands the stored package name to owner.openPlayStore for any button.
 */
class OpenPlayStoreClickListener implements DialogInterface.OnClickListener {
	final HistoryScreen owner;
	final String packageName;

	OpenPlayStoreClickListener(final HistoryScreen owner, final String packageName) {
		this.owner = owner;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.openPlayStore(packageName);
	}
}
