/*
 * The background step reads only the first entry of imgs and casts it to Image. It decodes that
 * image's path through BitmapHelper.decodeFileRetry with 2 as the last argument. postExecute then
 * puts the bitmap into the screen's effectPreviewImageView. startPreviewAfterThat is fixed at
 * construction, so one task either always or never starts the preview after a successful decode.
 */
package solrivo.picmotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import solrivo.picmotion.cache.BitmapHelper;
import solrivo.picmotion.data.Image;

/**
 * Decodes the first image as the preview still and can start the preview once it is shown.
 */
class PreviewStillLoadTask extends ManagedAsyncTask<Void, Void, Bitmap> {
    final PreviewScreen2 screen;
    /**
     * Raw list; its first element must be an Image, or the cast in doInBackground throws
     * ClassCastException.
     */
    final ArrayList imgs;
    final boolean startPreviewAfterThat;

    PreviewStillLoadTask(PreviewScreen2 s, DownloadHost owner, ArrayList images, boolean runPreview) {
        super(owner);
        screen = s;
        imgs = images;
        startPreviewAfterThat = runPreview;
    }

    @Override
    protected Bitmap doInBackground(Void...v) {
        // imgs must be non-empty, because get(0) throws otherwise.
        Image tmp = (Image) imgs.get(0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        Bitmap prevBitmap = BitmapHelper.decodeFileRetry(tmp.getPath(), options, 2);
        return prevBitmap;
    }

    @Override
    protected void postExecute(Bitmap result) {
        // When decoding returns null, nothing is shown and the preview is not started, even if it
        // was requested.
        if (result != null) {
            screen.effectPreviewImageView.setImageBitmap(result);
            if (startPreviewAfterThat) {
                screen.startPreview();
            }
        }
    }
}
