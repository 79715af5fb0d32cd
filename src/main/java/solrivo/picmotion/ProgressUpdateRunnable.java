/*
 * Shows progress on the dialog's bar and as an integer percent; for example, progress 30 with max
 * 120 gives 30*100/120 = 25%.
 */
package solrivo.picmotion;

class ProgressUpdateRunnable implements Runnable {
	final ProgressBarDialog dialog;
	final int progress;
	
	ProgressUpdateRunnable(ProgressBarDialog dialog, int progress) {
		this.dialog = dialog;
		this.progress = progress;
	}
	
	@Override
	public void run() {
		dialog.progressBar.setProgress(progress);
		dialog.progressTextView.setText(progress * 100 / dialog.getMax() + "%");

	}
}
