package solrivo.picmotion.view.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.FileDescriptor;
import java.util.WeakHashMap;

import solrivo.picmotion.log.Logger;

/**
 * BitmapManager is responsible for manager bitmap decoding state.
 * <p>
 * <b>NOTE:</b> It's is singleton.
 * </p>
 * 
 */
public class BitmapManager {

    /**
     * Keyed weakly by Thread so state for finished threads can be collected.
     */
    private final WeakHashMap<Thread, ThreadDecodeState> threadStates = new WeakHashMap<Thread, ThreadDecodeState>();

    private static BitmapManager instance = null;

    /**
     * Get the shared instance of {@link BitmapManager}.
     * 
     * @return BitmapManager The shared {@link BitmapManager} instance.
     */
    public static synchronized BitmapManager getInstance() {
        // Lazily created under the class lock, so every caller shares one instance.
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    private BitmapManager() {
    }

    private synchronized void setThreadOptions(Thread thread,
            BitmapFactory.Options options) {
        ThreadDecodeState state = getThreadState(thread); // Get thread state
        state.options = options;
    }

    /**
     * Creates an ALLOW state on first use by any thread.
     */
    private synchronized ThreadDecodeState getThreadState(Thread thread) {
        ThreadDecodeState state = threadStates.get(thread);
        if (state == null) {
            state = new ThreadDecodeState();
            threadStates.put(thread, state);
        }
        return state;
    }

    /**
     * Get a thumbnail.
     * 
     * @see android.provider.MediaStore.Images.Thumbnails#getThumbnail(android.content.ContentResolver,
     *      long, int, Options)
     * @param cr
     *            {@link android.content.ContentResolver} a content resolver.
     * @param photoId
     *            long source id of thumbnail.
     * @param kind
     *            int type of thumbnail (<code>Thumbnails#MINI_KIND</code> or
     *            <code>Thumbnails#MICRO_KIND</code>)
     * @param options
     *            {@link android.graphics.BitmapFactory.Options}.
     * <b>NOTE:</b> See {@link BitmapFactory}.
     * @return A bitmap's thumbnail or <code>null</code>.
     */
    public Bitmap getThumbnail(ContentResolver cr, long photoId, int kind,
            BitmapFactory.Options options, boolean isVideo) {
        Bitmap bitmap = null;
        Thread thread = Thread.currentThread();
        // decoding is set under the state's lock and cleared with notifyAll in finally. This lets
        // cancelRequests stop waiting even when the thumbnail call throws.
        ThreadDecodeState state = getThreadState(thread);
        if (!canDecode(thread)) {
            Logger.logDebug("BitmapManager", "Thread " + thread
                    + " is not allowed to decode.");
            return null;
        }

        try {
            synchronized (state) {
                state.decoding = true;
            }
            if (isVideo) {
                // The current thread id is the group id, matching the id cancelRequests passes to
                // cancelThumbnailRequest.
                bitmap = android.provider.MediaStore.Video.Thumbnails
                        .getThumbnail(cr, photoId, Thread.currentThread().getId(), kind, null);
            } else {
                // Get a image thumbnail.

                bitmap = android.provider.MediaStore.Images.Thumbnails.getThumbnail(cr,
                        photoId, Thread.currentThread().getId(), kind, null);
            }
        } finally {
            synchronized (state) {
                state.decoding = false;
                state.notifyAll();
            }
        }
        return bitmap;
    }

    /**
     * Decoding file descriptor.
     * <p>
     * <b>Note:</b> See{@link android.graphics.BitmapFactory#decodeFileDescriptor(java.io.FileDescriptor, android.graphics.Rect, Options)}
     * 
     * @param descriptor
     *            {@link java.io.FileDescriptor}.
     * @param options
     *            {@link android.graphics.BitmapFactory.Options}.
     * @return Bitmap decoded or <code>null</code>.
     */
    public Bitmap decodeDescriptor(FileDescriptor descriptor,
            BitmapFactory.Options options) {
        // A request cancelled before it starts returns null at once.
        if (options.mCancel) {
            return null;
        }

        Thread thread = Thread.currentThread();
        if (!canDecode(thread)) {
            Logger.logDebug("BitmapManager", "Thread " + thread
                    + " is not allowed to decode.");
            return null;
        }

        // The options stay registered during the decode so cancelRequests can call
        // requestCancelDecode on them from another thread.
        setThreadOptions(thread, options);
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor, null,
                options);
        clearThreadOptions(thread);

        return bitmap;
    }

    synchronized void clearThreadOptions(Thread thread) {
        // Assumes setThreadOptions already created this thread's state.
        ThreadDecodeState state = threadStates.get(thread);
        state.options = null;
    }

    /**
     * Cancel bitmap manager decoding requests.
     * 
     * @param thread
     *            {@link java.lang.Thread} whose requests are cancelled.
     */
    public synchronized void cancelRequests(Thread thread, ContentResolver cr) {
        // The CANCEL mark stays until allowDecode, so every later decode on that thread returns
        // null.
        ThreadDecodeState state = getThreadState(thread);

        state.state = DecodeState.CANCEL;
        if (state.options != null) {
            state.options.requestCancelDecode();
        }

        notifyAll();

        // Wait for thread's completion
        try {
            // Reissues both MediaStore cancels and rechecks every 200 ms until getThumbnail clears
            // decoding. The manager lock is held throughout, so other manager calls wait as well.
            // An interrupt ends the wait early.
            synchronized (state) {
                while (state.decoding) {
                    android.provider.MediaStore.Images.Thumbnails
                            .cancelThumbnailRequest(cr, -1L, thread.getId());
                    android.provider.MediaStore.Video.Thumbnails
                            .cancelThumbnailRequest(cr, -1L, thread.getId());
                    state.wait(200);
                }
            }
        } catch (InterruptedException ex) {
            // thread interrupted
        }
    }

    /**
     * Get thread decode state (cancelable or not).
     * 
     * @param t
     *            Checking {@link java.lang.Thread} thread.
     * @return <code>true</code> decoding process can be take or decoding
     *         the thread wasn't marked as should no longer be decoded.
     */
    public synchronized boolean canDecode(Thread t) {
        // Threads with no recorded state may decode; only an explicit CANCEL refuses.
        ThreadDecodeState state = threadStates.get(t);
        if (state == null) {
            return true;
        }
        return state.state != DecodeState.CANCEL;
    }

    /**
     * Allow thread t decoding.
     * 
     * @param t
     *            {@link java.lang.Thread} reference to allow decoding.
     */
    public synchronized void allowDecode(Thread t) {
        // The only way to lift a CANCEL for a thread.
        ThreadDecodeState state = getThreadState(t);
        state.state = DecodeState.ALLOW;
    }
}
