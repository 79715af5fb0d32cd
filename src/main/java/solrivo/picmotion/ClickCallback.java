/*
 * Declares an empty callback interface with no methods to implement.
 */
package solrivo.picmotion;

public interface ClickCallback {
}
