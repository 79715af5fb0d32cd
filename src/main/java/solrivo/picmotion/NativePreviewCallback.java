/*
 * Callbacks for preview progress chunks with data and percentage, then a final result.
 */
package solrivo.picmotion;

public interface NativePreviewCallback {
    public void onNativePreviewEvent(byte[] data, int size, int percentage);
    public void onNativePreviewFinish(int result);
}
