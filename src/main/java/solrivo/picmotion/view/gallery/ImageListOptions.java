package solrivo.picmotion.view.gallery;

/**
 * Options of an image list; the defaults are all there is.
 */
public class ImageListOptions {
}
