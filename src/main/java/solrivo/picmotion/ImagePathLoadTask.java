/*
 * Resolves the screen's selectedIds to ImagePath objects through MediaImageManager, working off
 * the UI thread. Back on the UI thread it copies them into screen.imagePaths and dismisses the
 * progress dialog. If the screen is visible, it also binds a new GalleryAdapter.
 * loadSelectedImages starts this task and cancels any earlier run. The list object held in
 * imagePaths is kept across loads, and only its content is replaced.
 */
package solrivo.picmotion;

import java.util.ArrayList;
import java.util.List;

import solrivo.picmotion.log.Logger;
import solrivo.picmotion.cache.MediaImageManager;
import solrivo.picmotion.data.ImagePath;

class ImagePathLoadTask extends
        ManagedAsyncTask<Void, Void, List<ImagePath>> {

    final SelectedImageScreen screen;

    ImagePathLoadTask(SelectedImageScreen screen, DownloadHost host) {
        super(host);
        this.screen = screen;

    }

    protected List<ImagePath> loadImagePaths(Void... params) {
        List<ImagePath> paths = null;
        try {
            // imagePaths is created if missing; the screen reads it on the UI thread, so it is
            // emptied and refilled there, in onImagePathsLoaded.
            if (screen.imagePaths == null) {
                screen.imagePaths = new ArrayList<ImagePath>();
            }

            for (int i = 0; i < screen.selectedIds.length; i++) {
                Logger.logWarning("mImageIdsSelected i :", " id :  "
                        + screen.selectedIds[i]);
            }

            // Any exception in this block, including one from a null selectedIds, is caught and
            // logged, and paths stays null.
            MediaImageManager imageManager = new MediaImageManager(screen.getMainActivity());

            paths = imageManager.getImagePaths(screen.selectedIds);

            if (paths == null) {
                Logger.logWarning("SelectedImageScreen",
                        "------------- a null ------------------");
            } else {
                Logger.logWarning("SelectedImageScreen",
                        "------------- a ##################### null ------------------");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logWarning(ex.toString());
            Logger.logWarning("EEEEEEEEERRORRRRRRRRRRRR", ex.toString());
        }
        // A null return is still delivered to onImagePathsLoaded and empties the screen's list.
        return paths;
    }

    protected void onImagePathsLoaded(List<ImagePath> result) {
        Logger.logWarning("mTaskHandleImage", "------------ on post execute -------------");
        // When the result is null the list stays empty and the gallery shows nothing.
        screen.imagePaths.clear();
        if (result != null) {
            Logger.logWarning("mTaskHandleImage", "result size :" + result.size());
            // Appends to the list just cleared.
            screen.imagePaths.addAll(result);
        }

        if (screen.progressDialog != null && screen.progressDialog.isShowing()) {
            screen.progressDialog.dismiss();
        }

        if (screen.isVisibleToUser()) {
            // The adapter wraps the same list instance the screen keeps.
            screen.galleryAdapter = new GalleryAdapter(getActivity(), screen.imagePaths);
            screen.gallery.setAdapter(screen.galleryAdapter);

            if (screen.progressDialog != null && screen.progressDialog.isShowing()) {
                screen.progressDialog.dismiss();
            }
        }
    }

    @Override
    protected List<ImagePath> doInBackground(Void... params) {
        return loadImagePaths(params);
    }

    @Override
    protected void postExecute(List<ImagePath> result) {
        onImagePathsLoaded(result);
    }
}
