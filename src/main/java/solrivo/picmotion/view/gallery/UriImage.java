/*
 * CountedImages backed by a single uri. Its decode calls open a read-only descriptor and hand it
 * to BitmapDecoder, which closes it when done. Thumbnail and full image use the same limits: a 320
 * minimum side and 196608 pixels, so a 4000x3000 image gets sample size 16. Size is always
 * reported as -1 and date taken as 0.
 */
package solrivo.picmotion.view.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import solrivo.picmotion.log.Logger;

class UriImage implements CountedImages {
    private final ImageList parent;
    private final ContentResolver resolver;
    private final Uri uri;

    UriImage(ImageList imageProvider, ContentResolver resolver, Uri uri) {
        this.parent = imageProvider;
        this.resolver = resolver;
        this.uri = uri;
    }

    private ParcelFileDescriptor openDescriptor() {
        try {
            // file: uris are opened directly from their path, and any other scheme goes through
            // the content resolver. A missing file gives null.
            if (uri.getScheme().equals("file")) {
                String path = uri.getPath();
                File f = new File(path);
                return ParcelFileDescriptor.open(f,
                        ParcelFileDescriptor.MODE_READ_ONLY);
            }
            return resolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException ex) {
            return null;
        }
    }

    @Override
    public long getSize() {
        return -1;
    }

    public Bitmap decodeBitmap(int targetSize, int maxPixels,
            boolean useNative) {
        return decodeBitmap(targetSize, maxPixels, useNative, false);
    }

    public Bitmap decodeBitmap(int targetSize, int maxPixels,
            boolean useNative, boolean rotateAccordingToOrientation) {
        Bitmap b = null;

        try {
            // rotateAccordingToOrientation is passed as enableRotate, which only picks the options
            // object.
            b = BitmapDecoder.decodeBitmap(targetSize, maxPixels,
                    openDescriptor(), rotateAccordingToOrientation);
        } catch (Exception e) {
            // Any exception while decoding is logged and yields null.
            Logger.logWarning("UriImage", "got exception decoding bitmap " + e);
        }

        return b;
    }

    public Bitmap decodeThumbnail(boolean useNative) {
        return decodeBitmap(320, 196608, useNative);
    }

    @Override
    public String getPath() {
        return uri.getPath();
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public long getDateTaken() {
        return 0;
    }

    @Override
    public Bitmap getThumbnail() {
        return decodeThumbnail(true);
    }

    @Override
    public Bitmap getFullImage() {
        // Returns the same downscaled decode as getThumbnail, not a full-resolution bitmap.
        return decodeThumbnail(true);
    }
}
