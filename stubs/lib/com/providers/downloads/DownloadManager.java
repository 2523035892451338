// Stand-in for com.providers.downloads.DownloadManager, the in-house download manager (not
// published). Keeps one record per URL in memory and downloads with HttpURLConnection on a
// background thread into the requested file, reporting to the listener on the main thread.
package com.providers.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    private final Map<String, DownloadEntity> records = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Records left pending or running (nothing runs at start) count as paused. */
    public synchronized void initDownloadStatus() {
        for (DownloadEntity entity : records.values()) {
            if (entity.mStatus == STATUS_PENDING || entity.mStatus == STATUS_RUNNING) {
                entity.mStatus = STATUS_PAUSED;
            }
        }
    }

    public synchronized List<DownloadEntity> query(Query query) {
        List<DownloadEntity> list = new ArrayList<>();
        for (DownloadEntity entity : records.values()) {
            if (query == null || query.uri == null || query.uri.equals(entity.mUri)) {
                list.add(entity);
            }
        }
        return list;
    }

    /** Downloads a known URL again into the file of its record. */
    public void resumeDownload(String url, DownloadListener listener) {
        DownloadEntity entity;
        synchronized (this) {
            entity = records.get(url);
        }
        if (entity == null) {
            post(listener, STATUS_FAILED, 0, 0);
            return;
        }
        start(entity, listener);
    }

    /** Downloads the URL into the request's file, whatever a record of it says. */
    public void forceDownload(Request request, DownloadListener listener) {
        String path = request.destination == null ? null : request.destination.getPath();
        if (request.url == null || path == null || path.isEmpty()) {
            post(listener, STATUS_FAILED, 0, 0);
            return;
        }
        DownloadEntity entity = new DownloadEntity();
        entity.mUri = request.url;
        entity.mFileName = path;
        synchronized (this) {
            records.put(request.url, entity);
        }
        start(entity, listener);
    }

    private void start(final DownloadEntity entity, final DownloadListener listener) {
        entity.mStatus = STATUS_PENDING;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(entity, listener);
            }
        });
    }

    private void download(DownloadEntity entity, DownloadListener listener) {
        entity.mStatus = STATUS_RUNNING;
        File target = new File(entity.mFileName);
        File temp = new File(entity.mFileName + ".download");
        HttpURLConnection connection = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(entity.mUri).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            entity.mTotalBytes = connection.getContentLengthLong();
            entity.mCurrentBytes = 0;
            long start = System.currentTimeMillis();
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    entity.mCurrentBytes += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        post(listener, STATUS_RUNNING, entity.mCurrentBytes, entity.mTotalBytes,
                                entity.mCurrentBytes * 1000 / Math.max(1, now - start));
                    }
                }
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("rename failed: " + target);
            }
            entity.mStatus = STATUS_SUCCESSFUL;
            post(listener, STATUS_SUCCESSFUL, entity.mCurrentBytes, entity.mTotalBytes);
        } catch (Exception e) {
            if (debug) {
                Log.w(TAG, "download failed: " + entity.mUri, e);
            }
            temp.delete();
            entity.mStatus = STATUS_FAILED;
            post(listener, STATUS_FAILED, entity.mCurrentBytes, entity.mTotalBytes);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(DownloadListener listener, int status, long downloaded, long total) {
        post(listener, status, downloaded, total, 0);
    }

    private void post(final DownloadListener listener, final int status, final long downloaded,
                      final long total, final long speed) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case STATUS_RUNNING:
                        listener.onProgress(downloaded, total, speed);
                        break;
                    case STATUS_SUCCESSFUL:
                        listener.onSuccessful();
                        break;
                    default:
                        listener.onFailed();
                        break;
                }
            }
        });
    }

    public static class Query {
        String uri;

        public Query setFilterByUri(String uri) {
            this.uri = uri;
            return this;
        }
    }

    public static class Request {
        final String url;
        Uri destination;

        public Request(String url) {
            this.url = url;
        }

        public Request setDestinationUri(Uri destination) {
            this.destination = destination;
            return this;
        }
    }
}
