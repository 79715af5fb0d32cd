/*
 * Plain holder filled by DownloadHelper.getDownloadStatus; path is set only for a successful
 * download whose file still exists.
 */
package solrivo.picmotion;

/**
 * A class that contains download status info for a download request.
 *
 */
class DownloadStatus {
    String path;
    String localFilename;
    int status;
    long totalSize;
    long bytesSoFar;
}
