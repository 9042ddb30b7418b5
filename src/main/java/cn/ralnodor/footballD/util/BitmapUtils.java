/*
 * Helpers for decoding, resizing, rotating and drawing Android bitmaps. Decoding a file runs in
 * two passes: decodeBounds reads only the image size, calculateInSampleSize picks a power-of-two
 * sample size, and decodeSampled or decodeSampledRetained then decode the bytes and resize through
 * rotateBitmap, limitWidth and scaleToWidth. Several resizing methods take a clean flag that
 * recycles the input once a new bitmap exists, so a caller passing true must stop using the input.
 * Other methods turn the screen, a text string or a circle crop into a bitmap.
 */
package cn.ralnodor.footballD.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import cn.ralnodor.footballD.persis.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils {


    /**
     * Example: a 4000x3000 image with limits 1000x1000 has halves 2000 and 1500; both exceed 1000
     * at size 1, so it doubles to 2, and 2000/2 = 1000 no longer exceeds, giving 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubling needs both halved sides above their limits, so the decoded image stays at
            // least as large as the limits on both sides rather than falling below them.
            while (halfHeight / inSampleSize > maxHeight && halfWidth / inSampleSize > maxWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Horizontal mode scales to the rect width and keeps the aspect ratio, then crops the height
     * around the center; example: rect 400x300 with an 800x800 bitmap gives 400x400, cropped from
     * y = 50 to 400x300. Vertical mode scales to the rect height without cropping.
     */
    public static Bitmap fitBitmapToRect(Rect rect, Bitmap bmp, boolean isHorizontal, boolean clean) {
        Bitmap bitmap = bmp;

        int maxWidth = rect.width();
        int maxHeight = rect.height();

        if (isHorizontal) {
            if (maxWidth != bitmap.getWidth()) {
                final int nh = (int) ((float) maxWidth / (float) bitmap.getWidth() * (float) bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, nh, true);
                // The input is recycled only with clean true; otherwise it remains with the caller
                // alongside the new bitmap.
                if (clean && !bitmap.isRecycled()) bitmap.recycle();
                bitmap = scaledBitmap;
            }

            if (bitmap.getHeight() > maxHeight) {
                int mHeight = (bitmap.getHeight() - maxHeight) / 2;
                // The crop width is maxWidth, which the bitmap has after the scaling step above.
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, mHeight, maxWidth, maxHeight);
                if (clean && !bitmap.isRecycled()) bitmap.recycle();
                bitmap = b2;
            }
        } else {
            if (maxHeight != bitmap.getHeight()) {
                final int nw = (int) ((float) maxHeight / (float) bitmap.getHeight() * (float) bitmap.getWidth());
                // Falls back to fitting the width when height-fitting would be too wide; example:
                // rect 400x300 with a 1000x500 bitmap gives nw = 600 > 400, so wr = 0.4 and the
                // result is 400x200.
                if (nw > maxWidth) {
                    final float wr = maxWidth / (float) bitmap.getWidth();
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, (int) (wr * bitmap.getHeight()), true);
                    // With wr equal to 1 the bitmap is scaled to its own size and may come back as
                    // the same object, so it is not recycled then.
                    if (clean && wr != 1 && !bitmap.isRecycled()) bitmap.recycle();
                    bitmap = scaledBitmap;
                } else {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, nw, maxHeight, true);
                    if (clean && !bitmap.isRecycled()) bitmap.recycle();
                    bitmap = scaledBitmap;
                }

            }
        }
        return bitmap;
    }


    /**
     * Takes the window's decor view through its drawing cache, drops the rows above the visible
     * frame, writes the result as a PNG temp file and returns that file, or null when any
     * exception occurs.
     */
    public static File captureScreenshot(Activity activity) {

        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        Bitmap bitmap = cv.getDrawingCache();

        // cut off the status bar
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int hTop = rect.top;
        // Rows 0 to rect.top - 1 are dropped; example: a 1080x1920 cache with top 63 becomes
        // 1080x1857.
        bitmap = Bitmap.createBitmap(bitmap, 0, hTop, bitmap.getWidth(), bitmap.getHeight() - hTop, null, true);
        // The drawing cache is turned off only after createBitmap has made a separate copy of the
        // cropped area.
        cv.setDrawingCacheEnabled(false);
        File file = null;
        try {
            File shotFile = FileUtil.createTempFile("screenShot", ".png");
            FileOutputStream fos = new FileOutputStream(shotFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            bitmap.recycle();
            file = shotFile;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.getMessage());
        }

        return file;
    }

    /**
     * Only shrinks: 2000x1000 with maxWidth 800 gives rp = 0.4 and 800x400; a bitmap no wider than
     * maxWidth is returned as is and never recycled.
     */
    public static Bitmap limitWidth(Bitmap bmp, int maxWidth, boolean clean) {
        Bitmap bitmap = bmp;
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        if (maxWidth < w) {
            final float rp = (float) maxWidth / (float) w;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, (int) (rp * (float) h), true);
            if (clean && !bitmap.isRecycled()) bitmap.recycle();
            bitmap = scaledBitmap;
        }
        return bitmap;
    }

    /**
     * Unlike limitWidth this scales up as well as down to exactly maxWidth, with the height scaled
     * in proportion and truncated.
     */
    public static Bitmap scaleToWidth(Bitmap bmp, int maxWidth, boolean clean) throws OutOfMemoryError {
        Bitmap bitmap = bmp;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
                (int) ((float) maxWidth / (float) bitmap.getWidth() * (float) bitmap.getHeight()), true);
        if (clean && !bitmap.isRecycled()) bitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Rotates about the origin with filtering; createBitmap fits the rotated bounds, so 90 or 270
     * degrees swap width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int degrees, boolean clean) throws OutOfMemoryError {
        Bitmap bitmap = bmp;
        Matrix m = new Matrix();
        m.setRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (clean && !bitmap.isRecycled()) bitmap.recycle();
        return rotatedBitmap;
    }

    /**
     * Reads the whole file into memory, decodes with a sample size from its bounds and applies no
     * rotation. clean picks the path: decodeSampledRetained always scales to exactly maxWidth,
     * while decodeSampled only shrinks to it.
     */
    public static Bitmap decodeSampledFile(File file, int maxWidth, int maxHeight, boolean clean) {

        ByteArrayOutputStream ba = IoUtils.readFile(file);

        Bitmap bitmap = null;
        BitmapFactory.Options options = decodeBounds(ba);
        if (options == null) return null;

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // A fresh Options carries only the sample size, so nothing else from the bounds pass is
        // reused in the real decode.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = options.inSampleSize;

        if (clean) {
            bitmap = BitmapUtils.decodeSampledRetained(ba, decodeOptions, 0, maxWidth);
        } else {
            bitmap = BitmapUtils.decodeSampled(ba, decodeOptions, 0, maxWidth);
        }

        return bitmap;
    }

    /**
     * Closes ba in its finally block, so the buffer is consumed by this call. Returns null when
     * decoding yields nothing, throws an Exception or runs out of memory.
     */
    public static Bitmap decodeSampled(ByteArrayOutputStream ba, BitmapFactory.Options options, int rotate, int width) {

        Bitmap bitmap = null;

        ByteArrayInputStream bais = null;
        try {
            Bitmap decoded;
            try {

                bais = new ByteArrayInputStream(ba.toByteArray());
                options.inJustDecodeBounds = false;
                decoded = BitmapFactory.decodeStream(bais, null, options);

            } finally {
                IoUtils.closeQuietly(ba);
                IoUtils.closeQuietly(bais);
            }
            if (decoded != null) {

                if (rotate != 0) {
                    // Rotation runs only for a non-zero angle, and it recycles the decoded bitmap
                    // since clean is true.
                    decoded = rotateBitmap(decoded, rotate, true);
                }

                // only a fully processed bitmap is returned
                bitmap = limitWidth(decoded, width, true);
            }
        } catch (Exception e) {
            // decoding failed, null is returned
        } catch (OutOfMemoryError e) {
            Logger.logError("out of memory while image rendering");
        }

        return bitmap;
    }

    /**
     * Rotates and scales without recycling along the way, then recycles the decoded bitmap unless
     * it is the one returned; the result is always exactly width pixels wide.
     */
    public static Bitmap decodeSampledRetained(ByteArrayOutputStream ba, BitmapFactory.Options options, int rotate, int width) {

        Bitmap bitmap = null;

        try {
            ByteArrayInputStream bais = null;
            try {
                bais = new ByteArrayInputStream(ba.toByteArray());
                options.inJustDecodeBounds = false;

                Bitmap decoded = BitmapFactory.decodeStream(bais, null, options);
                if (decoded != null) {
                    Bitmap b2 = rotateBitmap(decoded, rotate, false);
                    bitmap = scaleToWidth(b2, width, false);
                }
                // When decoding yields null, bitmap is null too, so the comparison is false and
                // isRecycled is never called on null.
                if (bitmap != decoded && !decoded.isRecycled()) {
                    decoded.recycle();
                }
            } finally {
                IoUtils.closeQuietly(ba);
                IoUtils.closeQuietly(bais);
            }
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            Logger.logError("out of memory while image rendering");
            return null;
        }

        return bitmap;
    }

    /**
     * With inJustDecodeBounds set, only the size fields of the options are filled and no pixels
     * are allocated; the options object is returned in every case.
     */
    public static BitmapFactory.Options decodeBounds(ByteArrayOutputStream ba) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(ba.toByteArray());
        BitmapFactory.decodeStream(bais, null, options);
        IoUtils.closeQuietly(bais);
        return options;
    }

    /**
     * Compresses the whole image as JPEG at quality 80 into memory; a null bitmap gives a null
     * stream.
     */
    public static InputStream toJpegStream(Bitmap bitmap) {

        if (bitmap == null) return null;
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ba);

        return new ByteArrayInputStream(ba.toByteArray());
    }

    public static Bitmap toCircleBitmap(Context context, Bitmap bitmap) {

        return toCircleBitmapWithBorder(context, bitmap, "#FFFFFF");
    }

    /**
     * Returns a square as wide as the input, painted with a disc in the border color and then the
     * image as a shader in a disc 2dp smaller, leaving a 2dp ring. Example: a 200x100 input gets
     * caleH = 2, is scaled to 400x200, and the 200x200 result shows its left part.
     */
    public static Bitmap toCircleBitmapWithBorder(Context context, Bitmap bitmap, String bdColor) {

        // Works on a mutable ARGB_8888 copy, so the caller's bitmap is not changed.
        Bitmap back = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = back.getWidth();
        float xw = (float) back.getWidth();
        float xh = (float) back.getHeight();

        float caleW = width / xw;
        float caleH = width / xh;
        float scale = caleW;
        if (caleW < caleH)
            scale = caleH;
        back = Bitmap.createScaledBitmap(back,
                (int) (xw * scale), (int) (xh * scale), false);

        int radius = width / 2;

        Bitmap bmpRet = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpRet);
        canvas.drawARGB(0, 0, 0, 0);

        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor(bdColor));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(5);
        canvas.drawCircle(radius, radius, radius, borderPaint);
        // the same paint then fills the inner circle with the image
        BitmapShader mShader = new BitmapShader(back,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // CLAMP tiling repeats edge pixels wherever the scaled image does not cover the circle.
        borderPaint.setShader(mShader);
        canvas.drawCircle(radius, radius,
                radius - DensityUtils.dpToPx(context, 2),
                borderPaint);
        return bmpRet;
    }

    /**
     * Sample size follows the shorter side, rounded to nearest; example: 3000x2000 with limits
     * 1000x1000 gives floor(2000/1000 + 0.5) = 2. BitmapFactory uses the nearest lower power of
     * two for other values.
     */
    public static Bitmap decodeFileScaled(String pathName, int maxWidth, int maxHeight) {

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathName, options);

        int height = options.outHeight;
        int width = options.outWidth;

        if (height > maxHeight || width > maxWidth) {

            // the sample size follows the shorter side
            if (width > height) {
                options.inSampleSize = (int) Math.floor((float) height / (float) maxHeight + 0.5f);
            } else {
                options.inSampleSize = (int) Math.floor((float) width / (float) maxWidth + 0.5f);
            }
        } else {
            options.inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }

    /**
     * 将文字转化为bitmap图片
     *
     * @param context   the Context
     * @param textStr   the Text
     * @param textColor the Text Color
     * @return 转换后的 Bitmap
     */
    public static Bitmap textToBitmap(Context context, String textStr, int textColor) {

        // Height is two 10dp margins plus one text-bounds height per line and 0.2 of that height
        // between lines; example: density 2, three lines, h = 30 gives 40 + 90 + 12 = 142 pixels.
        float scale = DensityUtils.getDensity(context);

        Paint pt = new Paint();
        pt.measureText(textStr);
        pt.setTextSize(14.0f * scale);
        pt.setFakeBoldText(true);
        pt.setColor(textColor);
        pt.setAntiAlias(true);
        pt.setTextSkewX(0);

        Rect rect = new Rect();
        pt.getTextBounds(textStr, 0, textStr.length(), rect);
        String[] s = textStr.split("\n");

        float h = rect.height();
        float spa = h * 0.2f;
        float mh = 10 * scale;
        int height = (int) (2 * mh + s.length * h + (s.length - 1) * spa);
        int max = 0;
        // The widest line is chosen by character count, not by measured width.
        for (int i = 0; i < s.length - 1; i++) {
            if (s[i + 1].length() > s[max].length())
                max = i + 1;
        }

        // scale is truncated to an int before multiplying, so a density of 1.5 adds 50 pixels of
        // padding, while the text offset below uses the untruncated 25 * scale.
        int width = (int) pt.measureText(s[max]) + (int) scale * 50;

        Bitmap myBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);

        for (int i = 0; i < s.length; i++) {
            // we do a for loop, if more lines then we put the y pos lower

            /* set text style's align */
            pt.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetricsInt fontMetrics = pt.getFontMetricsInt();
            int startY = (int) (i * h + mh + i * spa);
            int endY = (int) ((i + 1) * h + mh + i * spa);
            // 获取字符需要的高度
            int top = (endY - startY - fontMetrics.bottom + fontMetrics.top)
                    / 2 - fontMetrics.top;
            int baseline = startY + top;
            myCanvas.drawText(s[i], 50 * scale / 2, baseline, pt);
        }

        myCanvas.save(Canvas.ALL_SAVE_FLAG);
        myCanvas.restore();

        return myBitmap;
    }

    /**
     * Scales the bitmap to the given size and recycles the source bitmap, unless the source comes
     * back as the result (an immutable bitmap at its own size).
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, boolean isRecycled) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
        // The last argument is createBitmap's filter flag, so it chooses bilinear filtering;
        // example: 200x100 to 100x100 scales by 0.5 and 1.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, isRecycled);
        if (createBitmap != bitmap) bitmap.recycle();
        return createBitmap;
    }

    /**
     * Scales the bitmap to the given size with filtering; the source bitmap is recycled as in
     * scaleBitmap.
     */
    public static Bitmap scaleBitmapKeepRecycle(Bitmap bitmap, int w, int h) {
        return scaleBitmap(bitmap, w, h, true);
    }
}
