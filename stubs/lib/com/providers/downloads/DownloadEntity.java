// Stand-in for com.providers.downloads.DownloadEntity of the in-house download manager (not
// published): one download record.
package com.providers.downloads;

public class DownloadEntity {
    public String mUri;
    public String mFileName;
    /** DownloadManager.STATUS_* */
    public int mStatus;
    public long mCurrentBytes;
    public long mTotalBytes;
}
