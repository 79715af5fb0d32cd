/*
 * Declares a single callback method that takes no arguments and returns nothing.
 */
package solrivo.picmotion.view;

public interface CompletionCallback {
    public void onComplete();
}
