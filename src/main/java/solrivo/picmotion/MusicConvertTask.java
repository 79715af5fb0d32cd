/*
 * Converts a picked song that the waveform cannot read into a WAV file using the bundled ffmpeg
 * binary, then loads the result into SelectMusicScreen's waveform. preExecute shows a loading
 * dialog and postExecute dismisses it. On success, the picked music's path is switched to the WAV,
 * so saving the draft uses the converted file. Otherwise the original path goes to the waveform.
 * All three steps depend on getActivity(), and with no activity the background step returns null.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;

import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.StoragePaths;
import solrivo.picmotion.data.MusicInfo;

class MusicConvertTask extends ManagedAsyncTask<Void, Integer, String> {

    final SelectMusicScreen screen;
    final MusicInfo music;

    private ProgressDialog progressDialog;

    MusicConvertTask(SelectMusicScreen musicScreen, DownloadHost host, MusicInfo music) {
        super(host);
        this.screen = musicScreen;
        this.music = music;
    }

    @Override
    public String doInBackground(Void... voids) {

        Activity activity = getActivity();
        if (activity != null) {

            // Every conversion writes to the same conv.wav, and "-y" overwrites it, so each call's
            // output replaces the previous one.
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ait/tmpaudioconvert");
            root.mkdirs();

            File binRoot = StoragePaths.getBinDir(activity);
            DeviceUtils.installBinaryIfNeeded(activity);

            String output = root.getAbsolutePath() + "/conv.wav";
            // The app's private "lib" directory is passed to ShellExecutor as the library path for
            // the binary.
            String ldpath = activity.getDir("lib", 0).getAbsolutePath();

            // A failed conversion hands back no file: the original song is then tried, and refused.
            if (!new ShellExecutor(null, ldpath).execute(new String[]{binRoot.getAbsolutePath() + "/ffmpeg", "-i",
                    music.getFilePathUri(),
                    output, "-y", "-loglevel", "error", "-stats"}))
                return null;

            return output;
        }

        return null;
    }

    @Override
    protected void postExecute(String s) {

        if (progressDialog != null)
            progressDialog.dismiss();

        // A non-null result is the WAV path; null covers both a missing activity and a failed
        // conversion.
        if (s != null) {
            screen.pickedMusic.setFilePathUri(s);
            screen.waveform.setSoundFile(s);
        } else {
            screen.waveform.setSoundFile(music.getFilePathUri());
        }
    }

    @Override
    protected void preExecute() {
        Activity activity = getActivity();
        if (activity != null)
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.msg_loading_music));
    }
}
