// Stand-in for the listener type of the in-house download manager com.providers.downloads (not
// published); its methods are called on the main thread.
package com.providers.downloads;

public interface DownloadListener {
    void onProgress(long downloaded, long total, long speed);

    void onFailed();

    void onSuccessful();
}
