/*
 * Lets the user pick a song through a list of picker intents built on attach, trying each in turn,
 * and turns the returned Uri into a Music record for the SongPickerListener. A content: Uri is
 * resolved at once through MediaStore queries. A file: Uri goes first to a media scanner
 * connection whose payload carries the path and the start offset, and onMediaScannerConnected and
 * onScanCompleted finish the lookup, falling back to probing the file itself. Results reach the
 * listener through a Handler post, and the intent index resets after each handled result.
 */
package solrivo.picmotion.sound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.List;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.base.MediaScanConnection;
import solrivo.picmotion.base.Screen;
import solrivo.picmotion.data.Music;
import solrivo.picmotion.pickmusic.IntentPickMusicHelper;

public abstract class SongPickerDefaultScreen extends Screen {
	private SongPickerListener mSongPickerListener;

	public void setSongPickerListener(SongPickerListener mSongPickerListener) {
		this.mSongPickerListener = mSongPickerListener;
	}

	static final int PICK_SONG_REQUEST = 0;
	private List<Intent> mListIntentPickSong;

	/**
	 * Launch time of the current picker, compared with the arrival time of its result in
	 * onActivityResult.
	 */
	private long mTimeStartPick = 0;

	/**
	 * Always false here, so SongPickerHelper's check never takes its first branch.
	 */
	public static boolean checkPickerSongDefaultAvaiable(Context mParent) {
		return false;
	}

	private int mLastIntentPickSongIndex = -1;

	/**
	 * Index -1 means no intent has been tried yet. A launch that throws moves on to the next
	 * intent. After the last one, nothing happens and the next call starts from the first.
	 */
	private void nextIntentPickSong() {
		Logger.logDebug("SongPickerDefaultScreen", "mLastIntentPickSongIndex=" + mLastIntentPickSongIndex
				+ "; size=" + mListIntentPickSong.size());
		// Example with three intents: successive calls move the index from -1 to 0, 1 and 2; at 2
		// the test fails and the index goes back to -1 without a launch.
		if (mLastIntentPickSongIndex < mListIntentPickSong.size() - 1) {
			mLastIntentPickSongIndex++;
			try {
				mTimeStartPick = System.currentTimeMillis();
				Intent i = mListIntentPickSong.get(mLastIntentPickSongIndex);
				startActivityForResult(i, PICK_SONG_REQUEST);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				nextIntentPickSong();
			} catch (Exception e) {
				solrivo.picmotion.log.Logger.logError(e.toString());
				nextIntentPickSong();
			}
		} else {
			mLastIntentPickSongIndex = -1;
		}
	}

	public void showPickSong() {
		nextIntentPickSong();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mListIntentPickSong = IntentPickMusicHelper.createIntentPicker(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		solrivo.picmotion.log.Logger.logDebug("onActivityResult " + requestCode + " " + resultCode);
		// a result arriving almost at once means the picker could not be used; try the next one
		if (System.currentTimeMillis() - mTimeStartPick < 1000) {
			// Once every intent has been tried, this launches nothing and resets the index, so no
			// picker appears.
			nextIntentPickSong();
			return;
		}
		final Activity act = getActivity();
		// A result with no data or Uri, or with no attached activity, does nothing but reset the
		// index; the cancel callback is reached only when the data carries a Uri.
		if (requestCode == PICK_SONG_REQUEST && act != null && data != null && data.getData() != null) {
			if (resultCode == Activity.RESULT_OK) {
				solrivo.picmotion.log.Logger.logDebug("PickSongActivity.onActivityResult: " + data.getData().toString());
				Uri songUri = data.getData();

				String songUriString = songUri.toString();
				// Other schemes are ignored and no callback fires.
				if (songUriString.startsWith("content:")) {
					Music music = SongPickerDefaultScreen.getMusicFromContentResolve(act, songUri);
					onLoadMusicFinish(music);
				} else if (songUriString.startsWith("file:")) {
					getMusicFromMusicPath(songUri);
				}

			} else {
				if (mSongPickerListener != null)
					mSongPickerListener.onCancelPickSong();
			}
		}
		mLastIntentPickSongIndex = -1;
	}

	/**
	 * Created when the screen is constructed, so posted work runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	private void onLoadMusicFinish(final Music music) {
		// A null music is dropped without any callback.
		if (mSongPickerListener != null && music != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mSongPickerListener.onPickSong(music);
				}
			});
		}
	}

	private Music tryCreateMusic(String filePath, String contentUri) {
		// The path and content uri are set before probing, so the record comes back with them even
		// when the file cannot be read or played.
		Music music = new Music();
		music.filePathUri = filePath;
		music.mediaContentUri = contentUri;

		try {
			File f = new File(filePath);
			music.fileName = f.getName();
			music.fileSize = f.length();

			MediaPlayer m = new MediaPlayer();
			m.setDataSource(filePath);
			m.prepare();
			// MediaPlayer reports milliseconds; seconds are kept, as from the media store.
			music.duration = m.getDuration() / 1000;
			m.release();
			m = null;

			solrivo.picmotion.log.Logger.logInfo("tryCreateMusic = " + music);
		} catch (Exception e) {
		}

		return music;
	}

	public void getMusicFromMusicPath(Uri songUri) {
		getMusicFromMusicPath(songUri, 0);
	}

	public void getMusicFromMusicPath(Uri songUri, long startOffset) {
		String filePathThis = songUri.getPath();
		solrivo.picmotion.log.Logger.logInfo("SongPickerDefaultScreen", "filePathThis = " + filePathThis);
		// Both scanner callbacks read this payload back: index 0 is the path, and index 1 is the
		// offset, parsed again from its text.
		Object[] tag = new Object[] { filePathThis, startOffset };
		startMediaScannerConnection(tag);
	}

	@Override
	public void onMediaScannerConnected(MediaScanConnection conn) {
		try {
			String filePathThis = ((Object[]) conn.getPayload())[0].toString();
			conn.scanFile(filePathThis, null);
		} catch (Exception e) {

		}
	}

	@Override
	public void onScanCompleted(MediaScanConnection conn, String path, Uri uri) {
		Object[] tagObj = (Object[]) conn.getPayload();
		String filePathThis = tagObj[0].toString();
		long startOffset = Long.parseLong(tagObj[1].toString());

		solrivo.picmotion.log.Logger.logInfo("SongPickerDefaultScreen", "uri pick song " + uri);
		// A null uri makes both lookups return null, so the file is probed directly below.
		Music music = SongPickerDefaultScreen.getMusicFromContentResolve(getActivity(), uri);
		if (music == null) {
			music = tryCreateMusic(filePathThis, uri == null ? null : uri.toString());
		}
		music.startOffset = startOffset;
		solrivo.picmotion.log.Logger.logInfo("startOffset " + startOffset);
		onLoadMusicFinish(music);
		this.stopMediaScannerConnection();
	}

	// ----------------------------------- STATIC HELPER
	// ---------------------------------------

	private static String[] getProjectionQueyry() {
		// cursorToMusic reads columns by name, so their order here does not matter.
		return new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA, };
	}

	public static Music getMusicFromContentResolve(Context c, Uri songUri) {
		solrivo.picmotion.log.Logger.logDebug("getMusicFromContentResolve ... " + songUri);
		Music music = null;
		Cursor musiccursor = null;
		try {
			ContentResolver musicResolver = c.getContentResolver();

			musiccursor = musicResolver.query(songUri, getProjectionQueyry(), null, null, null);
			// Only the first row is used.
			if (musiccursor != null && musiccursor.moveToFirst()) {
				music = cursorToMusic(musiccursor);
				if (music != null)
					music.mediaContentUri = songUri.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (musiccursor != null) {
			musiccursor.close();
		}

		// No row, a failed query or an empty DATA path sends the lookup on to the id search.
		if (music == null || music.filePathUri == null || music.filePathUri.isEmpty()) {
			music = tryGetMusicFromSongUri(c, songUri);
		}
		return music;
	}

	public static Music tryGetMusicFromSongUri(Context c, String pathSongUri) {
		Music music = null;
		Cursor musiccursor = null;
		try {
			// Examples: the path /external/audio/media/42 has no colon, so the text after the last
			// slash gives id 42; /document/audio:42 is cut after its first colon, which also gives
			// 42. The id is matched against _ID in external audio, and any exception yields null.
			if (pathSongUri.startsWith("content:")) {
				Uri songUri = Uri.parse(pathSongUri);
				pathSongUri = songUri.getPath();
			}
			int indexPartLast = pathSongUri.indexOf(":");
			if (indexPartLast == -1) {
				indexPartLast = pathSongUri.lastIndexOf('/');
			}
			if (indexPartLast != -1) {
				String songId = pathSongUri.substring(indexPartLast + 1);
				solrivo.picmotion.log.Logger.logInfo("pathSongUri : " + pathSongUri + " -- songId = " + songId);
				ContentResolver musicResolver = c.getContentResolver();
				String selection = android.provider.BaseColumns._ID + "=?";
				musiccursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getProjectionQueyry(),
						selection, new String[] { songId }, null);
				if (musiccursor != null && musiccursor.moveToFirst()) {
					music = cursorToMusic(musiccursor);
					if (music != null)
						music.mediaContentUri = pathSongUri;
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (musiccursor != null) {
				musiccursor.close();
			}
		}

		return music;
	}

	public static Music tryGetMusicFromSongUri(Context c, Uri songUri) {
		Music music = null;
		if (songUri == null)
			return music;
		String pathSongUri = songUri.getPath();
		music = tryGetMusicFromSongUri(c, pathSongUri);
		return music;
	}

	private static Music cursorToMusic(Cursor cursor) {
		if (cursor == null)
			return null;
		Music music = null;
		try {
			music = new Music();
			music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			music.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			// Integer division runs before the round, so 183999 ms gives 183 seconds.
			music.duration = Math.round(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000L);
			music.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

			music.filePathUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			// A null DATA value makes the File constructor throw, and the catch turns that into a
			// null result.
			File f = new File(music.filePathUri);
			if (f != null) {
				music.fileName = f.getName();
			}
		} catch (Exception e) {
			music = null;
		}
		return music;
	}
}
