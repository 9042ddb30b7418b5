/*
 * Copies a tree of bundled Android assets into a directory on the file system. copyAssetDir lists
 * one asset directory and copies each entry whose own listing is empty as a file through
 * copyAssetFile. It recurses into every other entry and makes sure each destination directory
 * exists first through ensureDirectory. Files already present at the destination are left alone,
 * so repeated runs only fill in what is missing. copyAsset is a separate single-file copy that
 * takes an AssetManager directly.
 */
package cn.ralnodor.footballD.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    /**
     * Returns dstDir as passed. Example: srcDir "data" holding "a.txt" and "maps" copies
     * data/a.txt to dstDir/a.txt and recurses with data/maps into dstDir/maps.
     */
    public static String copyAssetDir(String srcDir,
                                      String dstDir, Context context) throws IOException {
        File sd = new File(dstDir);
        // The destination must be a directory before anything is written into it; an IOException
        // is thrown when a plain file occupies the path.
        ensureDirectory(sd);

        AssetManager assetManager = context.getAssets();
        String[] files = assetManager.list(srcDir);

        for (int i = 0; i < files.length; i++) {
            String srcPath = addTrailingSlash(srcDir) + files[i];
            String[] subFiles = assetManager.list(srcPath);

            String dstPath;
            // AssetManager.list gives an empty array for a file path, and that is how files are
            // told apart from directories here.
            if (subFiles.length == 0) {
                dstPath = addTrailingSlash(dstDir) + files[i];
                File file = new File(dstPath);
                // An existing destination file is skipped without comparing contents, so changed
                // assets do not overwrite earlier copies.
                if (!file.exists()) {
                    copyAssetFile(srcPath, dstPath, context);
                }
            } else {
                dstPath = addTrailingSlash(dstDir) + files[i];
                copyAssetDir(srcPath, dstPath, context);
            }
        }

        return dstDir;
    }

    public static void copyAssetFile(String srcFile, String dstFile,
                                     Context context) throws IOException {


        AssetManager assetManager = context.getAssets();
        InputStream in = assetManager.open(srcFile);
        OutputStream out = new FileOutputStream(dstFile);

        byte[] buffer = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until read reports no more bytes.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Appends '/' only when it is missing, so "a" and "a/" both become "a/"; the path must be
     * non-empty, since charAt(-1) throws on an empty string.
     */
    public static String addTrailingSlash(String path) {
        if (path.charAt(path.length() - 1) != '/') {
            path += "/";
        }
        return path;
    }

    public static void ensureDirectory(File dir) throws IOException {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return;
            }
            else {
                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {
            // The result of mkdirs is not used; isDirectory decides success, so a directory that
            // exists by the time of the check counts as created.
            dir.mkdirs();
            if (dir.isDirectory()) {
                return;
            }
            else {
                throw new IOException("Unable to create directory");
            }
        }
    }

    /**
     * copies the asset at the specified source path to the specified destination.
     */
    public static boolean copyAsset(AssetManager assetManager, String srcPath, String dstPath) throws IOException {
        // Returns true only after the whole asset is written and flushed; failures surface as
        // IOException, and the finally block closes both streams either way.
        InputStream in = new BufferedInputStream(assetManager.open(srcPath));
        OutputStream out = new FileOutputStream(dstPath);

        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } finally {
            out.close();
            in.close();
        }
    }
}
