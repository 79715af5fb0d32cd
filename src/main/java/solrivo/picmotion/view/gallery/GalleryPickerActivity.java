/*
 * Lists albums in two stages on a worker thread. First it groups every photo by bucket, newest
 * first, and posts each album. Then it loads and posts each album's thumbnail. onResume watches
 * the media store and asks for a rebuild; while either a scan or the media scanner runs, the
 * rebuild shows a wait message instead of loading. onPause stops watching and interrupts the
 * worker, which checks for interruption between thumbnails. updateItem, refresh and setThumbnail
 * change the adapter and views, so they run on the UI thread.
 */
package solrivo.picmotion.view.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import solrivo.picmotion.R;

/**
 * The gallery tab: lists the device's albums with a thumbnail and a count. An album opens
 * ImageGalleryActivity; the photos picked there go back through the tab host to its caller.
 */
public class GalleryPickerActivity extends Activity {

    /**
     * Created with the activity, so it posts to the UI thread's looper.
     */
    final Handler handler = new Handler();
    ArrayAdapter<GalleryItem> adapter;
    /**
     * The ids already picked. They start from the launching intent, which may lack the extra so
     * the value is null, and they are replaced when the grid returns with code 654.
     */
    long[] images;
    private MediaChangeObserver observer;
    private Thread worker;
    private TextView noAlbumsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);
        images = getIntent().getLongArrayExtra("images");
        noAlbumsView = (TextView) findViewById(R.id.no_albums);
        adapter = new ArrayAdapter<GalleryItem>(this, R.layout.gallery_picker_item, R.id.txtAlbumName) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                GalleryItem item = getItem(position);
                ((TextView) row.findViewById(R.id.txtAlbumName)).setText(item.name);
                ((TextView) row.findViewById(R.id.txtAlbumCount)).setText(item.count + " " + getString(R.string.photos));
                ((ImageView) row.findViewById(R.id.imgAlbumThumb)).setImageBitmap(item.thumbnail);
                return row;
            }
        };
        ListView albums = (ListView) findViewById(R.id.albums);
        albums.setAdapter(adapter);
        albums.setOnItemClickListener(new GalleryItemClickListener(this));
        observer = new MediaChangeObserver(this, handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed. true also matches changes to Uris under the images Uri.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        rebuildGallery(false, ImageManager.isMediaScannerScanning(getContentResolver()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(observer);
        stopWorker();
    }

    /**
     * Lists the albums again; while the media scanner runs the list waits for its next change.
     */
    void rebuildGallery(boolean scanning, boolean mediaScanning) {
        // Loading is enabled only when neither flag is set. For example, rebuildGallery(false,
        // true) posts with false, which shows the wait text.
        handler.post(new ReloadRunnable(this, !scanning && !mediaScanning));
    }

    void reload(boolean enabled) {
        // Any earlier worker is stopped first, so at most one loader is running when the list is
        // cleared.
        stopWorker();
        adapter.clear();
        noAlbumsView.setText(enabled ? R.string.no_albums : R.string.wait);
        noAlbumsView.setVisibility(View.VISIBLE);
        if (enabled) {
            worker = new Thread(new LoadRunnable(this), "GalleryPicker");
            // The worker is registered with BitmapManager before it starts, and cancelled through
            // it in stopWorker.
            BitmapManager.getInstance().allowDecode(worker);
            worker.start();
        }
    }

    /**
     * Runs on the worker thread: one item per bucket, then each bucket's thumbnail.
     */
    void load() {
        List<GalleryItem> items = new ArrayList<GalleryItem>();
        // LinkedHashMap keeps buckets in the order they first appear, and with DATE_TAKEN DESC
        // that puts the album with the newest photo first. For example, rows (id 9, A), (id 7, B),
        // (id 5, A) give A with count 2 and first id 9, then B with count 1 and first id 7.
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Map<String, String[]> first = new LinkedHashMap<String, String[]>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                Integer count = counts.get(bucketId);
                counts.put(bucketId, count == null ? 1 : count + 1);
                // The first row seen for a bucket is its newest photo, so it supplies the album's
                // thumbnail id and display name.
                if (!first.containsKey(bucketId))
                    first.put(bucketId, new String[] { cursor.getString(0), cursor.getString(2) });
            }
            cursor.close();
        }
        for (Map.Entry<String, String[]> e : first.entrySet()) {
            GalleryItem item = new GalleryItem(e.getKey(), e.getValue()[1], counts.get(e.getKey()),
                    Long.parseLong(e.getValue()[0]));
            items.add(item);
            // Every album is posted before any thumbnail loads, so names and counts show first.
            handler.post(new ItemUpdateRunnable(this, item));
        }
        // Posted after all albums, so refresh sees the final count when it decides whether the
        // empty text shows.
        handler.post(new RefreshRunnable(this));
        for (GalleryItem item : items) {
            // An interrupt from stopWorker ends the thumbnail loop, but albums already posted
            // still arrive.
            if (Thread.currentThread().isInterrupted())
                return;
            // The thumbnail may be null, and the row's image is then cleared.
            Bitmap thumbnail = BitmapManager.getInstance().getThumbnail(getContentResolver(),
                    item.firstImageId, MediaStore.Images.Thumbnails.MINI_KIND, null, false);
            handler.post(new SetThumbnailRunnable(this, item, thumbnail));
        }
    }

    void updateItem(GalleryItem item) {
        adapter.add(item);
    }

    void refresh() {
        noAlbumsView.setText(R.string.no_albums);
        // The empty text shows only when no albums were found.
        noAlbumsView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    void setThumbnail(GalleryItem item, Bitmap thumbnail) {
        item.thumbnail = thumbnail;
        // Rebinding the rows makes getView pick up the new bitmap.
        adapter.notifyDataSetChanged();
    }

    private void stopWorker() {
        if (worker != null) {
            BitmapManager.getInstance().cancelRequests(worker, getContentResolver());
            worker.interrupt();
            worker = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that come back without an intent are ignored, whatever their code.
        if (requestCode != 88 || data == null)
            return;
        if (resultCode == RESULT_OK) {
            // The picked photos end the tab host, whose caller receives them.
            getParent().setResult(RESULT_OK, data);
            getParent().finish();
        } else if (resultCode == 654) {
            // Back from the grid keeps its selection for the next album.
            images = data.getLongArrayExtra("images");
        }
    }
}
