/*
 * Declares an empty package-private class with no fields or methods.
 */
package solrivo.picmotion.view.gallery;

class UnusedPlaceholder {
}
