/*
 * Compares files by lastModified time using Long.compare, so no subtraction can overflow. Equal
 * times compare as 0, and a missing file's time reads as 0, so it sorts first.
 */
package solrivo.picmotion;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the videos by the time they were saved, oldest first; listVideoFiles reads the sorted
 * files from the end, so the history shows the newest first.
 */
class LastModifiedComparator implements Comparator<File> {
	final HistoryScreen owner;

	LastModifiedComparator(HistoryScreen owner) {
		this.owner = owner;
	}

	@Override
	public int compare(File a, File b) {
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
