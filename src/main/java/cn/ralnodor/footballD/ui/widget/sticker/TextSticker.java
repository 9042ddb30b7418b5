/*
 * Keeps a bitmap, which goes to Sticker, together with the string it was drawn from.
 */
package cn.ralnodor.footballD.ui.widget.sticker;

import android.graphics.Bitmap;

/**
 * A text rendered to a bitmap, keeping the text itself.
 */
public class TextSticker extends Sticker {
    final String text;

    public TextSticker(Bitmap bitmap, String text) {
        super(bitmap);
        this.text = text;
    }
}
