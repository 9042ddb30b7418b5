/*
 * File and folder deletion, cache size and cache clearing, file names and file copying. Cache work
 * goes through cacheDirs, which gives both getCacheSize and clearCache the same four folders: two
 * under FileUtil.rootDir and the app's internal and external cache folders. Deletion recurses
 * through deleteFileOrDirectory, and copying uses the stream helpers in IoUtils.
 */
package cn.ralnodor.footballD.util;

import android.content.Context;

import cn.ralnodor.footballD.persis.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * General file operations; FileUtil holds the app's own folder layout.
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        return FileUtil.deleteIfExists(path);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFileOrDirectory(File file) {
        // listFiles is null for a plain file, which is then just deleted; for a folder the
        // children go first, since File.delete removes only empty folders. The result is only that
        // of the last delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDirectory(String path) {
        return deleteFileOrDirectory(new File(path));
    }

    public static void removeDirectory(File file) {
        deleteFileOrDirectory(file);
    }

    /** The folders "clear cache" empties: downloaded images, temp files and the system caches. */
    private static File[] cacheDirs(Context context) {
        // getExternalCacheDir can be null when external storage is not there; both users of this
        // array skip a null entry.
        return new File[]{new File(FileUtil.rootDir + "img_caches/"), new File(FileUtil.rootDir + "transit/"),
                context.getCacheDir(), context.getExternalCacheDir()};
    }

    /** Size of the cache in MB, with two decimals ("0.00" when empty). */
    public static String getCacheSize(Context context) {
        long bytes = 0;
        for (File dir : cacheDirs(context)) {
            bytes += sizeOf(dir);
        }
        // Bytes are divided twice by 1024: 1572864 bytes gives "1.50". Locale.US keeps the decimal
        // point a dot in every locale.
        return String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // A plain file gives its length; a path that does not exist gives 0, because its
            // length is 0.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Deletes what the cache folders hold; the folders stay for the caches that write into them. */
    public static void clearCache(Context context) {
        for (File dir : cacheDirs(context)) {
            // Only the contents are deleted, so every folder stays in place for the code that
            // writes into it.
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrDirectory(child);
                }
            }
        }
    }

    /** The part after the last '/' of a path or URL. */
    public static String getFileName(String path) {
        // With no '/' lastIndexOf gives -1, so the whole string comes back; a trailing '/' gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void copyFile(String src, String dst) throws IOException {
        // Opened before the try: if this fails there is nothing to close yet, and if the output
        // fails to open the input is still closed in finally.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            IoUtils.copyStream(in, out);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
