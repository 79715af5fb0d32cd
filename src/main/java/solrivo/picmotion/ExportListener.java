/*
 * Export callbacks; onCompleted receives the output path, or null after a failed export.
 */
package solrivo.picmotion;

public abstract class ExportListener {
	void onStart() {}
	void onProgress(String msg, int progress) {}
	abstract void onCompleted(String resultPath);
}
