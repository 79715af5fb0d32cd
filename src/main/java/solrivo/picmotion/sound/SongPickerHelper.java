/*
 * Launches SongPickerDefaultScreen as an activity in a new task; both branches of the availability
 * check build the same intent.
 */
package solrivo.picmotion.sound;

import android.content.Context;
import android.content.Intent;

public class SongPickerHelper {
	public static void pickSong(Context context) {
		if (SongPickerDefaultScreen.checkPickerSongDefaultAvaiable(context)) {
			Intent i = new Intent(context, SongPickerDefaultScreen.class);
			// The new-task flag lets a non-activity context start an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			Intent i = new Intent(context, SongPickerDefaultScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
