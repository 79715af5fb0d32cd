/*
 * Builds the cells of the sortable image gallery. Each cell is a gray square LinearLayout holding
 * one center-cropped ImageView and is reused through convertView. Picasso loads the thumbnail, or
 * the original image when there is no thumbnail, rotated by its EXIF angle and resized to the cell
 * size.
 */
package solrivo.picmotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.view.SortableAdapter;

public class GalleryAdapter extends SortableAdapter {
    int imageSize = 0;
    /**
     * Views and Picasso receive this application context rather than the context passed in.
     */
    private Context appContext;

    @SuppressWarnings("deprecation")
    public GalleryAdapter(Context context, ArrayList<ImagePath> data) {
        super(context, data);
        appContext = context.getApplicationContext();
        // Square cell edge in pixels, used for both the layout size and the decode size.
        imageSize = appContext.getResources().getDimensionPixelSize(R.dimen.gallery_image_size);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        Context context = appContext;
        // A reused convertView must be a LinearLayout from an earlier call whose first child is
        // the ImageView.
        LinearLayout img = (LinearLayout) convertView;
        ImageView view;

        // With no context, convertView is returned unchanged, which may be null.
        if (context != null) {
            if (convertView == null) {
                img = new LinearLayout(context);
                img.setLayoutParams(new Gallery.LayoutParams(imageSize, imageSize));
                img.setBackgroundColor(0xCC888C8E);

                view = new ImageView(context);
                view.setLayoutParams(new Gallery.LayoutParams(imageSize, imageSize));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.addView(view);

            } else {
                view = (ImageView) img.getChildAt(0);
            }

            ImagePath path = (ImagePath) getItem(position);
            if (path != null) {
                // The thumbnail is preferred, and the full image path is the fallback.
                String imgPath = path.getThumbnailPath() == null ? path.getPath() : path.getThumbnailPath();
                // Failures such as a null path, where new File(null) throws, are logged, and the
                // cell is returned without a new image.
                try {
                	Picasso.with(context).load(new File(imgPath)).rotate((float) path.getExifRotation()).resize(imageSize, imageSize).centerCrop().into(view);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logWarning("error", e.toString());
                }
            }
        }
        return img;
    }
}
