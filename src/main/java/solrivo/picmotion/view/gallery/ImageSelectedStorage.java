/*
 * Defines a single public string constant whose value names selected image ids.
 */
package solrivo.picmotion.view.gallery;

public class ImageSelectedStorage {
	public static final String IMAGE_IDS_SELECTED = "image_ids_selected";
}
