/*
 * Opens a draft Image's file directly from image.getPath() as a FileInputStream, which the caller
 * must close. A missing file surfaces as FileNotFoundException, a subclass of IOException.
 */
package solrivo.picmotion;

import android.content.ContentResolver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import solrivo.picmotion.data.Image;

/**
 * Opens the files of a draft's images.
 */
class IOUtils {

	/** A draft image keeps no separate thumbnail, so there is none to open. */
	static InputStream getThumb(ContentResolver resolver, Image image) {
		return null;
	}

	static InputStream getInputStream(ContentResolver resolver, Image image) throws IOException {
		return new FileInputStream(image.getPath());
	}
}
