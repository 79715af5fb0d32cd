/*
 * Builds the song-picker intents a caller tries in turn; each call returns a fresh mutable list of
 * two intents.
 */
package solrivo.picmotion.picker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The song pickers to try, in order: the media store's audio list, then any app that hands out
 * audio content. Both answer with a content: or file: Uri.
 */
public class PickerIntents {

	public static List<Intent> createSongPickIntents(Activity activity) {
		List<Intent> intents = new ArrayList<Intent>();
		intents.add(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
		Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
		getContent.setType("audio/*");
		// CATEGORY_OPENABLE restricts GET_CONTENT answers to content that can be opened as a
		// stream, so the returned Uri can be read.
		getContent.addCategory(Intent.CATEGORY_OPENABLE);
		intents.add(getContent);
		return intents;
	}
}
