package solrivo.picmotion.view;

import java.util.List;

/**
 * An item listener that listens for changes in the order of items in a list.
 */
public interface OrderChangeListener {
    /**
     * Called whenever the order of items is changed.
     */
    void onOrderChanged(List<?> orderedItems);
}
