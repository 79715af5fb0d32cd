/*
 * The share dialog opens first, and then the screen's share texts are filled from the background
 * audio. The audio block matches SaveFinishingTask step for step, except that strings come from
 * screen.getString rather than from the activity. Afterwards the names of the filter and
 * transition selected in mEffectViewPager are logged under ShareVideo, before
 * trackUsingEffectTransition runs.
 */
package solrivo.picmotion;

import solrivo.picmotion.data.BgMusic;

/**
 * Runs after an export for sharing. It opens the share dialog for videoFile, sets the share texts
 * from the background audio and logs the same audio value as the save task. It does nothing when
 * the fragment has no activity.
 */
class ShareFinishingTask extends PreviewScreen2.FinishingTask {
    final PreviewScreen2 screen;

    ShareFinishingTask(PreviewScreen2 s) {
        super(s);
        screen = s;
    }

    @Override
    public void run() {
        // Checked once; the later getActivity calls in run rely on the fragment staying attached.
        if (screen.getActivity() == null)
            return;
        // videoFile comes from the FinishingTask base and must be set before run.
        screen.showDialogShare(videoFile);
        // getVideoDraft must be non-null here.
        BgMusic bgMusic = screen.getVideoDraft().getMusic();
        if (bgMusic != null) {
            String isSetMusic = bgMusic.isMusic() ? "1" : "0";
            int bitRate = bgMusic.getBitrate();
            String pathMusic = bgMusic.getMusicPath();
            String fileExtension = ".mp3";
            // Integer division drops the remainder, so 59999 gives 59.
            long duration = bgMusic.getDuration() / 1000L;
            if (bgMusic.isMusic()) {
                // This is the name between the last "/" and the last "." after it, or the end.
                int nameStart = pathMusic.lastIndexOf("/") + 1, nameEnd = pathMusic.lastIndexOf(".");
                // pathMusic must be non-null here. Example: "/m/song.mp3" gives "song", and
                // "/m.d/song" has its only dot before the name, so the name runs to the end:
                // "song".
                screen.fileName = pathMusic.substring(nameStart, nameEnd >= nameStart ? nameEnd : pathMusic.length());
                screen.contentCopyPopup = String.format(screen.getString(R.string.share_dialog_content_popup_copy), screen.fileName);
                screen.contentCopy = String.format(screen.getString(R.string.share_dialog_content_copy), screen.fileName);
            } else {
                // A recording has no name to insert, so fixed texts are used and fileName is
                // cleared.
                screen.fileName = "";
                screen.contentCopyPopup = screen.getString(R.string.share_dialog_content_popup_copy_record);
                screen.contentCopy = screen.getString(R.string.share_dialog_content_copy_record);
            }
            // A path with no "." yields the whole path; a null path keeps ".mp3".
            try {
                fileExtension = pathMusic.substring(pathMusic.lastIndexOf(".") + 1, pathMusic.length());
            } catch (Exception ex) {
            }
            // Example: a recording at "/r/a.m4a" with bitrate 128000 and 95 s gives
            // "0;path:/r/a.m4a;extension:m4a;bitrate:128000;duration(s):95".
            String value = isSetMusic + ";path:" + pathMusic + ";extension:" + fileExtension + ";bitrate:" + bitRate + ";duration(s):" +
                    duration;
            Analytics.trackEvent(screen.getActivity(), "AudioType", "audioType", value);
        } else {
            screen.fileName = "";
            screen.contentCopyPopup = screen.getString(R.string.share_dialog_content_popup_copy_record);
            screen.contentCopy = screen.getString(R.string.share_dialog_content_copy_record);
        }
        // Any selected filter or transition is logged, including ids 0 and -2, which the save path
        // skips.
        if (screen.mEffectViewPager.getSelectedFilter() != null) {
            Analytics.trackEvent(screen.getActivity(), "ShareVideo", "typeFilter", screen.mEffectViewPager.getSelectedFilter().name);
        }
        if (screen.mEffectViewPager.getSelectedTransition() != null) {
            Analytics.trackEvent(screen.getActivity(), "ShareVideo", "typeTransition", screen.mEffectViewPager.getSelectedTransition().name);
        }
        screen.trackUsingEffectTransition();
    }
}
