/*
 * Picasso transformation that rescales a bitmap to a fixed width and height, but only when the
 * source is larger in both dimensions; otherwise the source is returned unchanged.
 */
package solrivo.picmotion.view;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import solrivo.picmotion.log.Logger;

public class CropTransformation implements Transformation {

    private int mWitdth = 0;
    private int mHeight = 0;

    public CropTransformation (int witdth, int height) {
        this.mWitdth = witdth;
        this.mHeight = height;
    }

    public CropTransformation () {

    }

    /**
     * The key encodes the target size, so 300x200 gives "crop300x200" and Picasso caches each size
     * separately.
     */
    @Override
    public String key() {return "crop" + mWitdth + "x" + mHeight;}

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = null ;
        int witdth = source.getWidth();
        int height = source.getHeight();

        if (mWitdth < witdth && mHeight < height) {
            // Aspect ratio is not kept: a 1000x500 source with a 300x300 target becomes 300x300.
            result = Bitmap.createScaledBitmap(source, mWitdth, mHeight, true);
            Logger.logInfo("CropTransformation ... BEFORE : " + source.getWidth() + "," + source.getHeight() + " -- "
                         + "AFTER : " + result.getWidth() + "," + result.getHeight());
            // Recycled only when a new bitmap replaced it, as Picasso's Transformation contract
            // requires when a different bitmap is returned.
            source.recycle();
        } else {
            result = source;
        }
        return result;
    }
}
