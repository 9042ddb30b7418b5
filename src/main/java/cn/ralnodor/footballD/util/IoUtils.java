/*
 * Stream helpers for reading a file into memory, copying between streams and closing or consuming
 * resources while ignoring errors. copyStream does the work for readFile and FileUtils.copyFile,
 * and closeQuietly is what their finally blocks use.
 */
package cn.ralnodor.footballD.util;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * A missing or unreadable file gives an empty stream, never null; decoding it then yields no
     * bitmap.
     */
    public static ByteArrayOutputStream readFile(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            copyStream(in, out);
        } catch (IOException e) {
            // Drops any bytes read before the failure, so the caller gets a whole file or nothing.
            out.reset();
        } finally {
            closeQuietly(in);
        }
        return out;
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Read returns -1 at end of stream; only the n bytes actually read are written, since the
        // buffer can be partly filled.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static void consumeQuietly(HttpEntity entity) {
        if (entity != null) {
            try {
                // Reads the rest of the entity's content so that the underlying connection can be
                // released.
                entity.consumeContent();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
