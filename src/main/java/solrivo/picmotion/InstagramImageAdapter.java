/*
 * Feeds the activity's items list to the image grid. Each cell's selection look is bound from the
 * item's flag, and its thumbnail URL is loaded through Picasso with placeholder and error
 * drawables. Cells are recycled through the GridItemHolder stored as the view tag. Each bind
 * installs a fresh ImageItemClickListener for the current position, so a reused cell never toggles
 * the item it showed before. The constructor also replaces activity.bitmapCache with a new
 * LruCache sized from the heap limit.
 */
package solrivo.picmotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import solrivo.picmotion.log.Logger;

class InstagramImageAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    final SelectImageInstagramActivity activity;

    public InstagramImageAdapter(SelectImageInstagramActivity activity, Context context) {
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = memClass / 4;
        // maxMemory is in bytes, so memClass is the heap limit in kilobytes. For example, a 256 MB
        // limit gives 262144, and cacheSize becomes 65536.
        activity.bitmapCache = new LruCache<>(cacheSize);
        Logger.logDebug("SelectImageActivity", "--------------- IMAGE ADAPTER --------------");
        Logger.logDebug(" size of image :", "size :" + activity.items.size());
        Logger.logDebug("SelectImageActivity", "--------------- IMAGE ADAPTER --------------");
    }

    @Override
    public int getCount() {
        // The count and the items come straight from activity.items, which InstagramMediaLoadTask
        // fills before it creates this adapter.
        return activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View view = v;
        GridItemHolder holder = null;
        Logger.logDebug("SelectImageActivity", "position :::::-----" + position);
        // Only a freshly inflated view gets a new holder; a recycled view reuses the holder in its
        // tag.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_view_item_instagram, parent, false);
            holder = new GridItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (GridItemHolder) view.getTag();
        }

        Bitmap thumb = null;
        if (thumb == null) {
            thumb = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(thumb);
            c.drawRGB(220, 220, 220);
        }

        // Both branches set the checkbox, background and alpha, so a recycled cell drops the
        // previous item's look.
        if (activity.items.get(position).getSelected()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.container.setBackgroundResource(R.drawable.image_gallery_selected);
            activity.setViewAlpha(holder.image, 350);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.container.setBackgroundColor(0);
            activity.setViewAlpha(holder.image, 1000);
        }

        // Picasso ties the request to the ImageView, so a recycled cell's earlier load is replaced
        // by this one.
        Picasso.with(activity).load(activity.items.get(position).getUrlThumbnail()).placeholder(R.drawable.empty_photo)
                .error(R.drawable.error_image).into(holder.image);

        // The listener captures this bind's holder and position, which is why it is replaced on
        // every bind.
        holder.image.setOnClickListener(new ImageItemClickListener(this, holder, position));
        return view;
    }
}
