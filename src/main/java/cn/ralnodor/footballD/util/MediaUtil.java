/*
 * Saves bitmaps to files and makes saved files visible to the media scanner. saveBitmap creates
 * missing parent folders and picks the encoder from the file extension; scanFile hands one path to
 * MediaScannerConnection.
 */
package cn.ralnodor.footballD.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaUtil {

    /** Lets the gallery see a saved picture. A null path (nothing saved) is ignored. */
    public static void scanFile(Context context, String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /** Saves as PNG when the path ends with .png, else as JPEG. */
    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save at " + path);
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // The check ignores case, so a path ending in .PNG also selects PNG. Quality 100 only
            // affects JPEG, because PNG is lossless.
            boolean png = path.toLowerCase().endsWith(".png");
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("could not encode " + path);
            }
        } finally {
            // The stream is closed even when encoding fails, but the partly written file is left
            // on disk.
            out.close();
        }
    }
}
