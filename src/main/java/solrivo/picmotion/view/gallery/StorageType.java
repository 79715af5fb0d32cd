/*
 * Volume codes that ImageManager compares against; the private constructor blocks instances.
 */
package solrivo.picmotion.view.gallery;

/**
 * Which media store volume an image list reads.
 */
public final class StorageType {
    public static final int INTERNAL = 0;
    public static final int EXTERNAL = 1;

    private StorageType() {
    }
}
