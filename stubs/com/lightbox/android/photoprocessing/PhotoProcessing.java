/*
 * Stand-in for the photo filter library com.lightbox.android.photoprocessing.PhotoProcessing (native code,
 * not served by any registry), keeping the member names the app calls. Filters are colour matrices
 * applied pixel by pixel; edits and rotations move pixels. Every call returns a new bitmap or, when
 * nothing changes, the one it was given.
 */
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import cn.ralnodor.footballD.R;

public class PhotoProcessing {
    /** Filter names, by filter number; 0 is the photo as it is. */
    public static int[] FILTERS = { R.string.filter_name_0, R.string.filter_name_1, R.string.filter_name_2,
            R.string.filter_name_3, R.string.filter_name_4, R.string.filter_name_5, R.string.filter_name_6,
            R.string.filter_name_7 };
    /** Filter thumbnails, by filter number. */
    public static int[] b = { R.drawable.filter_thumb_0, R.drawable.filter_thumb_1, R.drawable.filter_thumb_2,
            R.drawable.filter_thumb_3, R.drawable.filter_thumb_4, R.drawable.filter_thumb_5,
            R.drawable.filter_thumb_6, R.drawable.filter_thumb_7 };

    /** Edit action: mirror left to right. */
    private static final int EDIT_FLIP = 1;

    /** A mutable copy. */
    public static Bitmap makeBitmapMutable(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Applies filter number filter (see FILTERS). */
    public static Bitmap filterPhoto(Bitmap bitmap, int filter) {
        ColorMatrix matrix = new ColorMatrix();
        switch (filter) {
            case 1: // 黑白
                matrix.setSaturation(0f);
                break;
            case 2: // 怀旧: grey toned brown
                matrix.setSaturation(0f);
                ColorMatrix tone = new ColorMatrix();
                tone.setScale(1.07f, 0.74f, 0.43f, 1f);
                matrix.postConcat(tone);
                break;
            case 3: // 鲜艳
                matrix.setSaturation(1.6f);
                break;
            case 4: // 强对比: stretch around mid-grey
                float c = 1.5f;
                float t = 128f * (1f - c);
                matrix.set(new float[] { c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0 });
                break;
            case 5: // 暖色
                matrix.setScale(1.12f, 1.02f, 0.85f, 1f);
                break;
            case 6: // 冷色
                matrix.setScale(0.88f, 1f, 1.15f, 1f);
                break;
            case 7: // 负片
                matrix.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
                break;
            default:
                return bitmap;
        }
        return applyColorMatrix(bitmap, matrix.getArray());
    }

    /** Applies an edit action; 1 flips the photo horizontally. */
    public static Bitmap applyEditAction(Bitmap bitmap, int action) {
        if (action != EDIT_FLIP) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = pixels(bitmap);
        int[] dst = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst[y * w + (w - 1 - x)] = src[y * w + x];
            }
        }
        return create(dst, w, h);
    }

    /** Rotates clockwise by degrees, a multiple of 90. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        int turn = ((degrees % 360) + 360) % 360;
        if (turn != 90 && turn != 180 && turn != 270) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = pixels(bitmap);
        int[] dst = new int[src.length];
        int dw = turn == 180 ? w : h;
        int dh = turn == 180 ? h : w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx;
                int dy;
                if (turn == 90) {
                    dx = h - 1 - y;
                    dy = x;
                } else if (turn == 180) {
                    dx = w - 1 - x;
                    dy = h - 1 - y;
                } else {
                    dx = y;
                    dy = w - 1 - x;
                }
                dst[dy * dw + dx] = src[y * w + x];
            }
        }
        return create(dst, dw, dh);
    }

    private static Bitmap applyColorMatrix(Bitmap bitmap, float[] m) {
        int[] px = pixels(bitmap);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int a = p >>> 24;
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            px[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        return create(px, bitmap.getWidth(), bitmap.getHeight());
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
    }

    private static int[] pixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static Bitmap create(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
