/*
 * Replaces ProgressDialog's layout with a custom one and forwards message and progress updates to
 * its own views. setMessage and setProgress post runnables to a handler made on the constructing
 * thread, so they can be called from any thread. setMax applies immediately and is applied to the
 * bar again in onCreate.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog that displays a progress bar with percent progress on the screen
 */
public class ProgressBarDialog extends ProgressDialog {

	/**
	 * Bound to the looper of the thread that constructs the dialog.
	 */
	Handler handler = new Handler();
	ProgressBar progressBar;
	TextView progressTextView;
	TextView messageView;

	public ProgressBarDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setProgressStyle(STYLE_HORIZONTAL);
		
		setContentView(R.layout.progress_bar_dialog);

		messageView = (TextView) findViewById(R.id.message);
		progressTextView = (TextView) findViewById(R.id.progressText);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setMax(getMax());
		
	}
	
	@Override
	public void setMax(int max){
		super.setMax(max);
		if (progressBar != null){
			progressBar.setMax(max);
		}
	}

	@Override
	public void setMessage(final CharSequence message) {
		handler.post(new MessageUpdateRunnable(this, message));
	}

	@Override
	public void setProgress(final int progress) {
		handler.post(new ProgressUpdateRunnable(this, progress));		
	}

	void superSetMessage(CharSequence message) {
		super.setMessage(message);
	}
}
