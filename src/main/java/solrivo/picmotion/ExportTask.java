/*
 * Calls VideoBuilder.doExport on a background thread, then cancels itself and returns null.
 * doExport returns once the export thread and progress timer are running, so the export outlives
 * this task.
 */
package solrivo.picmotion;

class ExportTask extends ManagedAsyncTask<Void, Void, String> {
	final VideoBuilder owner;
	final String outputPath;

	ExportTask(VideoBuilder owner, DownloadHost taskOwner, String outputPath) {
		super(taskOwner);
		this.owner = owner;
		this.outputPath = outputPath;
	}

	protected String exportAndCancel(Void... args) {
		owner.doExport(outputPath);
		cancel(true);
		return null;
	}

	@Override
	protected String doInBackground(Void... args) {
		return exportAndCancel(args);
	}
}
