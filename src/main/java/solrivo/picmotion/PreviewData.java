/*
 * A value holder set by its constructor. size is stored beside data, so readers should take size
 * bytes rather than data.length.
 */
package solrivo.picmotion;

/**
 * One preview frame buffer with its byte count, error code and progress.
 */
class PreviewData {
    byte[] data;
    int errCode;
    int percentage;
    int size;

    public PreviewData(byte[] data, int size, int errCode, int percentage) {
        this.data = data;
        this.size = size;
        this.errCode = errCode;
        this.percentage = percentage;
    }
}
