/*
 * A callback that receives a download's outcome; FileSyncClient is one implementation.
 */
package unnamed;

public interface DownloadListener {

    void onDownloadComplete(DownloadResult result);
}
