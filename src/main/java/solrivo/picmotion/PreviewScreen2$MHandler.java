package solrivo.picmotion;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import solrivo.picmotion.log.Logger;

/**
 * Holds the screen weakly, so a queued message does not keep it alive; messages are dropped once
 * it is collected.
 */
class PreviewScreen2$MHandler extends Handler {
    private ImageView img;
    private WeakReference<PreviewScreen2> ref;

    public static final int MSG_FRAME_DATA = 0;

    public static final int MSG_PREVIEW_STARTED = 1;

    public static final int MSG_PREVIEW_STOPPED = 2;

    public PreviewScreen2$MHandler(PreviewScreen2 scr) {
        ref = new WeakReference<PreviewScreen2>(scr);
        img = (ImageView)scr.findViewById(R.id.effectPreviewImg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        PreviewScreen2 s = ref.get();
        if(s != null)
            switch(msg.what) {
                // The case values equal MSG_FRAME_DATA, MSG_PREVIEW_STARTED and
                // MSG_PREVIEW_STOPPED.
                case 0:
                    // This is the preview thread's single reused frame bitmap, so it may be
                    // overwritten while shown.
                    Bitmap frameData = (Bitmap) msg.obj;
                    int percentage = msg.arg1;
                    img.setImageBitmap(frameData);
                    s.progressBar.setProgress(percentage);
                    break;

                case 1:
                    Logger.logDebug("PreviewNative", "hasNextStartId: Start native process now.");
                    s.hideLoadingPreviewDialog();
                    s.mPlayState = PreviewScreen2$PLAY_STATE.PLAYING;
                    s.progressBar.setMax(100);
                    s.actionButton.setVisibility(View.INVISIBLE);
                    s.playOrResumeSound();
                    break;

                case 2:
                    s.stopSound();
                    // The state change and notifyAll under the screen's lock wake a preview thread
                    // held in onNativePreviewEvent.
                    synchronized(s) {
                        s.mPlayState = PreviewScreen2$PLAY_STATE.STOPPED;
                        s.notifyAll();
                    }
                    s.actionButton.setVisibility(View.VISIBLE);
                    s.progressBar.setProgress(0);
                    break;
            }
    }
}
