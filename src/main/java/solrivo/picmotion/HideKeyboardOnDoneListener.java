/*
 * Hides the soft keyboard when the title field reports the Go editor action. The screen is held
 * through a weak reference, so this listener does not keep it alive.
 */
package solrivo.picmotion;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class HideKeyboardOnDoneListener implements TextView.OnEditorActionListener {
	WeakReference<RecordTimingScreen> screenRef;

	public HideKeyboardOnDoneListener(RecordTimingScreen screen) {
		screenRef = new WeakReference<RecordTimingScreen>(screen);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		RecordTimingScreen screen = screenRef.get();
		// Returning false leaves the event to default handling when the screen has been collected
		// or is hidden.
		if (screen == null || !screen.isVisibleToUser()) {
			return false;
		}
		// Only IME_ACTION_GO is consumed here; any other action returns false below.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			InputMethodManager imm = (InputMethodManager) screen.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(screen.titleEdit.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		return false;
	}
}
