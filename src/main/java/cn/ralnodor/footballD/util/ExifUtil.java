package cn.ralnodor.footballD.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class ExifUtil {

    /** File path of a picked image: a file:// uri's path, or the media store's DATA column. */
    public static String getRealPath(Context context, Uri uri) {
        // A file uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The resolver returns null when no provider answers for the uri.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result has no first row and gives null; the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getPath(Context context, Uri uri) {
        return getRealPath(context, uri);
    }

    /** Clockwise rotation in degrees (0, 90, 180 or 270) that the photo's EXIF orientation asks for. */
    public static int readRotation(String path) {
        try {
            // A photo with no orientation tag counts as normal and so needs no rotation.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also fall here and give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
