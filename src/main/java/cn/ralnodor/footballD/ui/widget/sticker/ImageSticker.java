/*
 * Adds to Sticker the ids that StickerSeriesView lists, matches on when removing, and reports when
 * the sticker is deleted.
 */
package cn.ralnodor.footballD.ui.widget.sticker;

import android.graphics.Bitmap;

/**
 * A watermark picture; position is its index in the watermark list.
 */
public class ImageSticker extends Sticker {
    final int categoryId;
    final int wid;
    final int position;

    public ImageSticker(Bitmap bitmap, int categoryId, int wid, int position) {
        super(bitmap);
        this.categoryId = categoryId;
        this.wid = wid;
        this.position = position;
    }
}
