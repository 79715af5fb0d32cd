/*
 * Base adapter that wraps each item in an OrderedItem whose sort key starts as its list index. It
 * keeps the list sorted by that key whenever its own notifyDataSetChanged runs. Subclasses supply
 * getItemView. getView wraps that view in a LinearLayout holder, reuses the holder through
 * convertView, and reports each view to an optional ViewPositionListener.
 */
package solrivo.picmotion.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SortableAdapter extends BaseAdapter implements SpinnerAdapter {
    Context context;

    List<OrderedItem> items;

    ViewPositionListener listener;

    public SortableAdapter(Context context, List<?> items) {
        super();
        this.context = context;
        this.items = new ArrayList<OrderedItem>();
        int position = 0;
        // Copies the items into a new list, so later changes to the caller's list are not seen.
        // For example, [a, b, c] gets keys 0, 1 and 2.
        for (Object item : items) {
            this.items.add(new OrderedItem(item, position++));
        }
    }

    public void clearItems(){
        if(items!=null) items.clear();
        // Calls the superclass directly, which skips sorting.
        super.notifyDataSetChanged();
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * itemPosition indexes the current sorted list. Without notify, the list stays unsorted until
     * the next notifyDataSetChanged.
     */
    public void setItemOrder(int itemPosition, int orderPosition, boolean notify) {
        items.get(itemPosition).order = orderPosition;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position, boolean notify) {
        // The remaining keys are left unchanged, and the super call below refreshes without
        // sorting.
        if(items!=null) items.remove(position);
        if (notify)
            super.notifyDataSetChanged();
    }

    void setItemViewListener(ViewPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (items == null) ? null : items.get(position).item;
    }

    @Override
    public final long getItemId(int position) {
        Object item = getItem(position);
        // Items that are equal by hashCode share an id, and a null item gets 0.
        return (item != null) ? item.hashCode() : 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView must be a holder built here, or this cast fails.
        LinearLayout holder = (LinearLayout) convertView;
        if (holder == null) {
            holder = new LinearLayout(context);
            holder.setClipChildren(false);
            View v = getItemView(position, null, holder);
            holder.addView(v, v.getLayoutParams());
        } else {
            // Passes the holder's existing child for the subclass to update in place. The returned
            // view is ignored.
            getItemView(position, holder.getChildAt(0), holder);
        }

        if (listener != null) {
            listener.onItemViewUpdated(position, holder);
        }
        return holder;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Collections.sort is stable, so items with equal keys keep their current relative order.
        Collections.sort(items, new OrderComparator(this));
        super.notifyDataSetChanged();
    }
}
