/*
 * Dialog with a seek bar for choosing a video length in steps of 3 seconds, position p meaning p*3
 * seconds, up to 300 s at position 100. setVideoLength may run before onCreate builds the views;
 * the position is then kept in tempSv and applied in onCreate, which otherwise starts from the
 * maximum video length stored in Prefs. getSelectedVideoLength turns the current position back
 * into milliseconds.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import solrivo.picmotion.R;
import solrivo.picmotion.data.Prefs;

public class VideoLengthSliderDialog extends Dialog {

    SeekBar progress;
    TextView progressText;
    private final static int STEP = 3;
    private final static int MIN_VIDEO_LENGTH = 3;
    private final static int MAX_VIDEO_LENGTH = 300;
    /**
     * Pending slider position from a setVideoLength call made before the views existed; -1 means
     * none.
     */
    private int tempSv = -1;

    public VideoLengthSliderDialog(Context context) {
        super(context);
        setTitle(R.string.set_custom_video_len);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_length_slider_dialog);
        progressText = (TextView) findViewById(R.id.progressText);
        progress = (SeekBar) findViewById(R.id.seekbar);
        progress.setMax(100);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag to position 0 is bumped to 3000 ms, that is position 1, so zero
                // seconds cannot be picked by hand; programmatic changes to 0 keep 0.
                if (progress < 1 && fromUser) {
                    setVideoLength(3000);
                } else {
                    setVideoLength(progress * STEP * 1000);
                }
            }
        });
        if (tempSv > 0) {
            // tempSv holds a slider position, convert it back to milliseconds
            setVideoLength((long) tempSv * STEP * 1000);
        } else {
            setVideoLength(new Prefs(getContext()).getMaxVideoLength());
        }
    }

    /**
     * Milliseconds are truncated to whole seconds, then to whole steps. 10000 ms gives position 3,
     * shown as the 9s that getSelectedVideoLength returns.
     */
    public void setVideoLength(long milis) {
        int sec = (int) (milis / 1000);
        int sv = sec / STEP;
        if (progress != null) {
            // This fires onProgressChanged with fromUser false, which calls setVideoLength again
            // with the same position's milliseconds and so yields the same position.
            progress.setProgress(sv);
            tempSv = -1;
        } else {
            tempSv = sv;
        }
        if (progressText != null) {
            progressText.setText(sv * STEP + "s");
        }
    }

    public long getSelectedVideoLength() {
        // Needs onCreate to have run, since progress is null before then.
        int val = progress.getProgress();
        // Position 10 gives 30000 ms.
        long ret = val * STEP * 1000;
        return ret;
    }
}
