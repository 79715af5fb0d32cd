/*
 * Sorts OrderedItem values by their order field in ascending order, for
 * SortableAdapter.notifyDataSetChanged.
 */
package solrivo.picmotion.view;

import java.util.Comparator;

class OrderComparator implements Comparator {
    final SortableAdapter adapter;

    OrderComparator(SortableAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareOrder(OrderedItem i1, OrderedItem i2) {
        if (i1.order == i2.order)
            return 0;

        // Compares instead of subtracting, so extreme keys cannot overflow. For example, orders 5
        // and 2 give 1.
        return (i1.order > i2.order) ? 1 : -1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Any argument that is not an OrderedItem throws ClassCastException.
        return compareOrder((OrderedItem) lhs, (OrderedItem) rhs);
    }
}
