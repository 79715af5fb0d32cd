/*
 * File filter for directory listings that judges regular files by name suffix alone, without
 * opening them.
 */
package solrivo.picmotion;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the saved videos: the mp4 files of the history directory.
 */
class VideoFileFilter implements FileFilter {
	final HistoryScreen owner;

	VideoFileFilter(HistoryScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File file) {
		// Case-insensitive, so "A.MP4" passes, while a folder named "x.mp4" fails.
		return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
	}
}
