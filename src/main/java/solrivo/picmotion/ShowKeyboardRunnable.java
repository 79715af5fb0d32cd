/*
 * Runnable that shows the soft keyboard for one EditText, using the input method manager looked up
 * through the screen's activity; the screen must still be attached when it runs.
 */
package solrivo.picmotion;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardRunnable implements Runnable {
	final EditText editText;
	final HistoryScreen screen;
	
	ShowKeyboardRunnable(HistoryScreen screen, EditText editText) {
		this.screen = screen;
		this.editText = editText;
	}	
	

	public void run() {
		InputMethodManager inputManager = (InputMethodManager) screen.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		
	}
}
