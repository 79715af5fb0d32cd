/*
 * Receives the checked count and the selected count after each toggle.
 */
package solrivo.picmotion.view.gallery;

public interface SelectionListener {

    void onSelectionChanged(int checkedState, int selectedCount);
}
