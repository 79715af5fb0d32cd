/*
 * The music block is repeated in ShareFinishingTask; both write the screen's fileName,
 * contentCopyPopup and contentCopy and send an analytics value of the same shape. A change to one
 * path needs the same change in the other. videoFile comes from the FinishingTask base. After the
 * audio step it calls AppRater.checkRatingPrompt and then the screen's trackUsingEffectTransition.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.app.AlertDialog;

import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.view.AppRater;

/**
 * Runs after a local save. It shows the success dialog with a Play button, sets the share texts
 * from the background audio and logs audio analytics. It does nothing when the fragment has no
 * activity.
 */
class SaveFinishingTask extends PreviewScreen2.FinishingTask {
    final PreviewScreen2 screen;

    SaveFinishingTask(PreviewScreen2 s) {
        super(s);
        screen = s;
    }

    @Override
    public void run() {
        // Read once; when the fragment is detached this is null and the whole task is skipped.
        Activity act = screen.getActivity();
        if (act != null) {
            AlertDialog.Builder eb = new AlertDialog.Builder(act);
            eb.setTitle(R.string.app_name);
            // videoFile must already be set by the export listener.
            eb.setMessage(String.format(act.getString(R.string.PREVIEW_SCREEN_SAVE_SCUCCESS_HEADER), videoFile));
            // A null listener means OK only closes the dialog.
            eb.setPositiveButton(R.string.ok, null);
            // Play sits in the negative slot, and its listener receives this task rather than the
            // screen.
            eb.setNegativeButton(R.string.play, new PlaySavedVideoClickListener(this));
            eb.create().show();
            // getVideoDraft() must be non-null here.
            BgMusic bgMusic = screen.getVideoDraft().getMusic();
            if (bgMusic != null) {
                // 1 for music, 0 for a recording; this becomes the first field of the analytics
                // value.
                String isSetMusic = bgMusic.isMusic() ? "1" : "0";
                int bitRate = bgMusic.getBitrate();
                String pathMusic = bgMusic.getMusicPath();
                String fileExtension = ".mp3";
                // Integer division drops the remainder, so 95400 gives 95.
                long duration = bgMusic.getDuration() / 1000L;
                if (bgMusic.isMusic()) {
                    // This is the file name without folder or extension, e.g. "/m/song.mp3" gives
                    // "song", and "/m/song" gives "song".
                    int nameStart = pathMusic.lastIndexOf("/") + 1, nameEnd = pathMusic.lastIndexOf(".");
                    // pathMusic must be non-null when isMusic is true. If the only dot is in a
                    // folder, e.g. "/m.d/song", nameEnd is before nameStart and the name runs to
                    // the end: "song".
                    screen.fileName = pathMusic.substring(nameStart, nameEnd >= nameStart ? nameEnd : pathMusic.length());
                    // fileName fills the string's first format slot; a string with no slot is used
                    // unchanged, since String.format ignores extra arguments.
                    screen.contentCopyPopup = String.format(act.getString(R.string.share_dialog_content_popup_copy),
                            screen.fileName);
                    screen.contentCopy = String.format(act.getString(R.string.share_dialog_content_copy),
                            screen.fileName);
                } else {
                    // A recording has no name to insert, so fixed texts are used and fileName is
                    // cleared.
                    screen.fileName = "";
                    screen.contentCopyPopup = act.getString(R.string.share_dialog_content_popup_copy_record);
                    screen.contentCopy = act.getString(R.string.share_dialog_content_copy_record);
                }

                // This gives the extension without the dot, e.g. "/m/a.m4a" gives "m4a". A path
                // with no "." yields the whole path, and a null path keeps ".mp3".
                try {
                    fileExtension = pathMusic.substring(pathMusic.lastIndexOf(".") + 1, pathMusic.length());
                } catch (Exception ex) {
                }
                // Example: "1;path:/m/a.m4a;extension:m4a;bitrate:128000;duration(s):95".
                String value =
                        isSetMusic + ";path:" + pathMusic + ";extension:" + fileExtension + ";bitrate:" + bitRate + ";duration(s):" +
                                duration;
                // Both music and recordings are logged under category AudioType and action
                // audioType.
                Analytics.trackEvent(screen.getActivity(), "AudioType", "audioType", value);
            } else {
                // With no music, the record-style share texts are used and fileName is empty.
                screen.fileName = "";
                screen.contentCopyPopup = screen.getString(R.string.share_dialog_content_popup_copy_record);
                screen.contentCopy = screen.getString(R.string.share_dialog_content_copy_record);
            }
            // These run after every save that has an activity, whether or not music was set.
            AppRater.checkRatingPrompt(screen.getActivity());
            screen.trackUsingEffectTransition();
        }
    }
}
