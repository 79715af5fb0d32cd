/*
 * Wraps an adapter item with the changeable sort key that SortableAdapter orders by.
 */
package solrivo.picmotion.view;

class OrderedItem {
    Object item;

    int order;

    public OrderedItem(Object item, int order) {
        this.item = item;
        this.order = order;
    }
}
