/*
 * Downloads a URL into a random-access file over plain HTTP, resuming from a given byte offset
 * with a Range header and retrying on failure. The caller must call setActive(true) before
 * downloadFile, because the copy loop only runs while that flag is set. The caller can later call
 * setActive(false) from another thread to stop a running copy. Progress, success and final failure
 * are reported through the optional DownloadListener.
 */
package cn.ralnodor.footballD.service;

import cn.ralnodor.footballD.util.IoUtils;
import cn.ralnodor.footballD.util.Logger;

import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
    A normal download file action
 */
public class FileDownloader {
    /**
     * Starts false. While it is false the copy loop reads nothing, and downloadFile returns false
     * after a 200 or 206 reply.
     */
    private boolean active;

    /**
     * Makes up to tryCount attempts, treating values of zero or below as one. For example, 3 runs
     * with tryCount at 2, 1 and 0. A non-200/206 reply or an exception moves on to the next
     * attempt, and onError fires only on the last one.
     */
    public boolean downloadFile(String downloadUrl, RandomAccessFile outputFile, long downloadedBytes, int tryCount, DownloadListener listener) {
        if (tryCount <= 0) tryCount = 1;

        while (--tryCount >= 0) {
            BufferedInputStream bis = null;
            HttpURLConnection conn = null;
            try {

                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setConnectTimeout(300000);
                conn.setReadTimeout(60000);
                conn.setAllowUserInteraction(true);
                // Asks the server for everything from downloadedBytes onward. A 206 reply means
                // the server honoured the range; a 200 means it sent the whole body.
                conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");

                if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL || conn
                    .getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // A retry or a full reply starts the file again.
                    outputFile.seek(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? downloadedBytes : 0);

                    long total = 0;
                    bis = new BufferedInputStream(conn.getInputStream(), 8192);
                    byte[] dataBuffer = new byte[8192];
                    int bytesRead = 0;
                    long totalSize = conn.getContentLength();
                    total = downloadedBytes;

                    // A read returning -1 ends the copy normally. Clearing active also exits, and
                    // the method then returns false without calling onSuccess.
                    while (active && (bytesRead = bis.read(dataBuffer)) != -1) {
                        outputFile.write(dataBuffer, 0, bytesRead);
                        total += bytesRead;
                        if (listener != null) listener.onProgress(total, totalSize);
                    }

                    if (active) {
                        if (listener != null) listener.onSuccess();
                        Logger.logVerbose("download file(" + downloadUrl + ") success");
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    // No error object exists here, so the listener gets null.
                    if (tryCount == 0 && listener != null) listener.onError(null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("connect error:" + e.getMessage());
                if (tryCount == 0 && listener != null){
                    listener.onError(e);
                }
            }finally {
                IoUtils.closeQuietly(bis);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        Logger.logVerbose("download file(" + downloadUrl + ") failed");

        return false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public interface DownloadListener {
        void onSuccess();

        void onProgress(long downloadedBytes, long totalBytes);

        void onError(Exception error);
    }
}
