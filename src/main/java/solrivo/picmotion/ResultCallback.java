package solrivo.picmotion;

/**
 * A callback for asynchronous operations that return a result (true/false).
 */
public interface ResultCallback {
    /**
     * Called when an operation is finished. The parameter tells whether the
     * operation was successful or not (true = success).
     */
    void onResult(boolean result);
}
