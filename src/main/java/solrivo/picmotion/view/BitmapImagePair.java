/*
 * Declares a package-private type whose constructor takes a bitmap and an image.
 */
package solrivo.picmotion.view;

import android.graphics.Bitmap;

import solrivo.picmotion.data.Image;

class BitmapImagePair {
    public BitmapImagePair(Bitmap bitmap, Image image){

    }
}
