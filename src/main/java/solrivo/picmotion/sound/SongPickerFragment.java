/*
 * Lets the user choose a song by trying a list of external picker intents in turn and turning the
 * result into a MusicInfo. onAttach builds the intent list, and retryPick launches the next
 * intent. A result that returns at once, or a launch that fails, moves on to the following intent.
 * onActivityResult resolves the returned uri: MediaStore ids are looked up directly, while
 * document paths and file uris go through the media scanner, whose completion looks the song up
 * again or reads the file. Each song found reaches the listener through a Handler post.
 */
package solrivo.picmotion.sound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.List;

import solrivo.picmotion.base.MediaScanConnection;
import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.picker.PickerIntents;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.data.MusicInfo;
import solrivo.picmotion.log.Logger;

/**
 * Picks a song through intents of external pickers.
 */
public abstract class SongPickerFragment extends ScreenFragment {
    /**
     * Built in onAttach and read by onPickCancelled, so the fragment must be attached before a
     * pick starts.
     */
    private List<Intent> songIntents;
    private static final String SONG_PICKER_DEFAULT_SCREEN_FRAGMENT = "SongPickerDefaultScreen";

    /**
     * Time the last intent was launched; a result within one second of it is treated as a picker
     * that closed at once.
     */
    private long lastPickTime = 0;
    /**
     * Index of the intent last launched; -1 means none, so the next launch uses index 0.
     */
    private int intentIndex = -1;

    SongPickListener listener;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    // starts the next picker intent, skipping those that cannot be started
    private void onPickCancelled() {
        Log.d(SONG_PICKER_DEFAULT_SCREEN_FRAGMENT, "mLastIntentPickSongIndex=" + intentIndex + "; size="
                + songIntents.size());
        // The recursion stops at the end of the list. Once every intent is used up, nothing is
        // launched and the listener is not told; the next pick starts again from the first.
        if (intentIndex < songIntents.size() - 1) {
            intentIndex++;
            try {
                lastPickTime = System.currentTimeMillis();

                // Request code 0 is the one onActivityResult accepts.
                startActivityForResult(songIntents.get(intentIndex), 0);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // A picker that cannot be found or fails to start is skipped by moving straight to
                // the next one.
                onPickCancelled();

            } catch (Exception e) {
                Logger.logWarning(e.toString());
                onPickCancelled();
            }
        } else {
            intentIndex = -1;
        }
    }

    private void onSongPicked(MusicInfo song) {
        // A null song, such as a failed lookup, is dropped without telling the listener.
        if (listener != null && song != null) {
            // Posting defers delivery to the handler's thread instead of calling the listener
            // inside the result or scan callback.
            handler.post(new SongDeliveryTask(this, song));
        }
    }

    /**
     * Fields the file or MediaPlayer cannot supply keep their defaults, and any exception is
     * swallowed. Duration here is MediaPlayer's value in whole seconds, as read from a cursor.
     */
    private MusicInfo createSongFromFile(String filePathUri, String mediaContentUri) {
        MusicInfo newMusic = new MusicInfo();
        newMusic.filePathUri = filePathUri;
        newMusic.mediaContentUri = mediaContentUri;

        try {
            File mySong = new File(filePathUri);
            newMusic.fileName = mySong.getName();
            newMusic.fileSize = mySong.length();

            MediaPlayer mSong = new MediaPlayer();
            mSong.setDataSource(filePathUri);
            mSong.prepare();
            newMusic.duration = mSong.getDuration() / 1000;
            mSong.release();
            Logger.logInfo("tryCreateMusic = " + newMusic);
        } catch (Exception ignored) {
        }
        return newMusic;
    }

    /**
     * Takes the text after the first colon, or after the last slash if there is no colon, as a
     * MediaStore _ID and queries the external audio table for it. For example,
     * "/document/audio:42" gives 42, and "/external/audio/media/42" also gives 42. Returns null
     * when no row matches or any step throws.
     */
    public static MusicInfo getSongFromPath(Context context, String path) {
        MusicInfo newMusic = null;
        Cursor cursor = null;
        try {
            // A content uri string is reduced to its path, and any other string is taken as a path
            // already.
            String filePathUri = !path.startsWith("content:") ? path : Uri.parse(path).getPath();

            // parse song id
            String songId = null;
            int idx = filePathUri.indexOf(":");
            if (idx == -1) idx = filePathUri.lastIndexOf('/');
            if (idx != -1) {
                songId = filePathUri.substring(idx + 1);
                Logger.logInfo("pathSongUri : " + filePathUri + " -- songId = " + songId);
                // load song from content provider
                final ContentResolver contentResolver = context.getContentResolver();
                final String where = MediaStore.Audio.Media._ID + "=?";
                cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getSongProjection(), where,
                        new String[]{songId}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    newMusic = readSongFromCursor(cursor);
                    if (newMusic != null) {
                        // Here mediaContentUri holds the path used for the lookup rather than a
                        // full uri.
                        newMusic.mediaContentUri = filePathUri;
                    }
                }
            }
            // release resources
            if (cursor != null) cursor.close();
            cursor = null;

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return newMusic;
    }

    /**
     * Reads the current row using the columns of getSongProjection, so the cursor must come from a
     * query with that projection; a failure while reading returns null.
     */
    private static MusicInfo readSongFromCursor(Cursor cursor) {
        MusicInfo song = null;
        if (cursor != null) {
            try {
                song = new MusicInfo();
                song.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                song.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                long dura = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                // dura / 1000 is integer division, so 2999 ms gives 2 seconds.
                song.duration = Math.round(dura / 1000);
                song.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
                song.filePathUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));

                File file = new File(song.filePathUri);
                if (file != null) song.fileName = file.getName();

            } catch (Exception ignored) {
                song = null;
            }
        }
        return song;
    }

    /**
     * Passes the uri's path, not the whole uri, so the song is found by the id parsed from that
     * path.
     */
    public static MusicInfo getSongFromUriOrPath(Context context, Uri songUri) {
        if (songUri == null) return null;

        final String filePathUri = songUri.getPath();
        MusicInfo song = getSongFromPath(context, filePathUri);
        return song;
    }

    @SuppressLint("NewApi")
    public static MusicInfo getSongFromUri(Context context, Uri songUri) {
        MusicInfo newMusic = null;
        Cursor cursor = null;
        Logger.logDebug("getMusicFromContentResolve ... " + songUri);
        try {
            final ContentResolver contentResolver = context.getContentResolver();

            cursor = contentResolver.query(songUri, getSongProjection(), null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                newMusic = readSongFromCursor(cursor);
                if (newMusic != null) {
                    newMusic.mediaContentUri = songUri.toString();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Closed here whether or not the query or the row read threw.
        if (cursor != null) cursor.close();

        if (newMusic == null || newMusic.filePathUri == null || newMusic.filePathUri.isEmpty()) {
            newMusic = getSongFromUriOrPath(context, songUri);
        }
        return newMusic;
    }

    private static String[] getSongProjection() {
        return new String[]{MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DATA
        };
    }

    /**
     * The scan is recorded with a start offset of 0.
     */
    public void scanUri(Uri uri) {
       scanFile(uri, 0);
    }

    public void scanFile(Uri uri, long startOffset) {
        String filePathThis = uri.getPath();
        Logger.logInfo(SONG_PICKER_DEFAULT_SCREEN_FRAGMENT, "filePathThis = " + filePathThis);

        // The array holds the path and then the offset, the order in which both scanner callbacks
        // read their payload.
        startMediaScannerConnection(new Object[] {filePathThis, startOffset});
    }

    public void setListener(SongPickListener listener) {
        this.listener = listener;
    }

    /**
     * Launches the intent after the one last tried; when none are left it resets the index and
     * launches nothing.
     */
    public void retryPick() {
        onPickCancelled();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.logDebug("onActivityResult " + requestCode + " " + resultCode);
        // A result arriving under a second after launch is treated like a picker that could not
        // run, so the next intent is launched and the result is ignored.
        if (System.currentTimeMillis() - lastPickTime < 1000) {
            onPickCancelled();
            return;
        }

        final Activity activity = getActivity();
        // A cancelled pick comes back with no intent, and reaches the listener below.
        if (requestCode == 0 && activity != null
                && (resultCode != Activity.RESULT_OK || intent != null && intent.getData() != null)) {
            // An OK result reaching here always carries data, because the condition above lets no
            // OK result without data through; such a result only resets the index at the end.
            if (resultCode == Activity.RESULT_OK) {
                Logger.logDebug("PickSongActivity.onActivityResult: " + intent.getData().toString());
                Uri songUri = intent.getData();

                if (songUri.toString().startsWith("content:")) {
                    String dataContentUri = songUri.toString();
                    // Storage-access-framework document uris carry an id such as "audio:42" or a
                    // volume name followed by a relative path; DocumentsContract is available from
                    // API 19.
                    if (dataContentUri.contains("/document/") && DeviceUtils.isApiLevelAtLeast(19)) {
                        String docId = DocumentsContract.getDocumentId(songUri);
                        if (docId.indexOf(':') >= 0) {
                            // Part 0 names the volume and part 1 the id or the relative path;
                            // anything after a second colon is dropped.
                            String[] docParts = docId.split(":");
                            docId = docParts[1];
                            String storageName = docParts[0];
                            // numeric ids refer to MediaStore audio entries
                            if (DeviceUtils.isNumeric(docId)) {
                                songUri = Uri.parse("content://media/external/audio/media/" + docId);
                            } else {

                            // %3A is the URL-encoded colon, so this matches a document on the
                            // primary volume, whose path is relative to external storage.
                            if (dataContentUri.contains("/primary%3A")) {
                                scanUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), docId)));
                                // The scan takes over and delivers the song from onScanCompleted,
                                // so the index is reset and the method returns early.
                                intentIndex = -1;
                                return;
                            }
                            else {
                                // For other volumes the base is SECONDARY_STORAGE if set,
                                // otherwise the first existing of /extSdCard, /storage/<volume>
                                // and /mnt/<volume>.
                                String extStorageSd = System.getenv("SECONDARY_STORAGE");
                                File baseFile;
                                if (extStorageSd != null) {
                                    baseFile = new File(extStorageSd);
                                }
                                else {
                                    baseFile = new File("/extSdCard");
                                    if (!baseFile.exists()) baseFile = new File("/storage/" + storageName);
                                    if (!baseFile.exists()) baseFile = new File("/mnt/" + storageName);
                                }
                                if (baseFile.exists()) {
                                    scanUri(Uri.fromFile(new File(baseFile, docId)));
                                    intentIndex = -1;
                                    return;
                                }
                                else {
                                    // As a last resort, each sibling of the external storage
                                    // directory is searched for the relative path, and the first
                                    // match is scanned.
                                    baseFile = Environment.getExternalStorageDirectory().getParentFile();
                                    if (baseFile != null) {
                                        File[] subFiles = baseFile.listFiles();
                                        if (subFiles != null) {
                                            for (File subFile : subFiles) {
                                                File theFile = new File(subFile, docId);
                                                if (theFile.exists()) {
                                                    scanUri(Uri.fromFile(theFile));
                                                    intentIndex = -1;
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            }
                            // "0C00-18EE:Alarms/Andromeda.ogg"
                        }
                    }

                    // Reached for MediaStore ids, for documents with no matching file, and for
                    // other content uris, which are looked up directly.
                    MusicInfo newMusic = getSongFromUri(activity, songUri);
                    onSongPicked(newMusic);

                } else if (songUri.toString().startsWith("file:")){
                    // File uris are scanned so the file is indexed and delivered on completion;
                    // uris of any other scheme are neither reported nor treated as cancelled.
                    scanUri(songUri);
                }

            } else if (listener != null) {
                // A result that is not OK reports a cancellation instead of trying the next
                // intent.
                listener.onPickCancelled();
            }
        }
        // Any accepted result ends the chain, so the next retryPick starts again from the first
        // intent.
        intentIndex = -1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The list is rebuilt from the activity on each attach.
        songIntents = PickerIntents.createSongPickIntents(activity);
    }

    @Override
    public void onMediaScannerConnected(MediaScanConnection instance) {
        try {
            Object[] payload = (Object[]) instance.getPayload();
            // Only the path is scanned, and the offset stays in the payload for onScanCompleted;
            // any failure here is swallowed.
            instance.scanFile(payload[0].toString(), null);
        }
        catch (Exception ex) {}
    }

    @Override
    public void onScanCompleted(MediaScanConnection instance, String path, Uri uri) {
        Object[] payload = (Object[]) instance.getPayload();
        String filePathThis = payload[0].toString();
        // The offset was stored as a Long and is read back through its string form.
        long startOffset = Long.parseLong(payload[1].toString());
        Logger.logInfo(SONG_PICKER_DEFAULT_SCREEN_FRAGMENT, "uri pick song " + uri);

        // With a null uri this lookup comes back null, and the file is then read directly.
        MusicInfo newMusic = getSongFromUri(getActivity(), uri);

        // The scanner hands back no uri for a file it cannot index.
        if (newMusic == null) newMusic = createSongFromFile(filePathThis, uri == null ? null : uri.toString());
        // Attaches the offset stored by scanFile, which is 0 for every pick that went through
        // scanUri.
        newMusic.startOffset = startOffset;
        Logger.logInfo("startOffset " + startOffset);
        onSongPicked(newMusic);
        // The scanner connection is stopped once the song has been handed on.
        stopMediaScannerConnection();
    }
}
