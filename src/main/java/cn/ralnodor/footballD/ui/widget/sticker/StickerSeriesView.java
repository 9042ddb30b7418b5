/*
 * Keeps an ordered list of stickers drawn first to last, so the last one is on top, plus at most
 * one selected sticker that gets a frame and handles. A down event picks the mode (delete, scale
 * or drag), and each move applies it to the selected sticker's matrix. Matrices are in view
 * coordinates; photoRect gives where the fit-centred photo lies, which sizes new stickers and lets
 * composeBitmap map the view onto the full-size photo.
 */
package cn.ralnodor.footballD.ui.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the photo holding watermark and text stickers and a location label. A
 * sticker is dragged to move it, its bottom-right handle scales and turns it, its top-left handle
 * deletes it. composeBitmap draws everything onto the full-size photo.
 */
public class StickerSeriesView extends View {

    /**
     * Called after an image sticker has been removed with its delete handle.
     */
    public interface OnStickDelListener {
        /** position is the sticker's position in the watermark list, the key the list selects by. */
        void onStickDel(int categoryId, int position);
    }

    /**
     * Called after a sticker that is not an ImageSticker has been deleted with its handle; no
     * details are passed.
     */
    public interface OnStickTextDelListener {
        void onStickTextDel();
    }

    /**
     * Touch modes chosen on ACTION_DOWN and kept until up or cancel.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2;

    /**
     * Drawing order; touching a sticker moves it to the end, so it draws on top and is hit first
     * next time.
     */
    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private Sticker selected;
    private int mode = NONE;
    private float lastX, lastY;
    /**
     * Used by photoRect in place of the view's own size when positive, for example before the
     * first layout.
     */
    private int viewWidth, viewHeight;
    private Bitmap bgBitmap;
    private String locationText;
    private OnStickDelListener stickDelListener;
    private OnStickTextDelListener textDelListener;
    /**
     * 10 dp; touches count within 1.5 times this, which is 45 px at density 3. It is also the
     * inset of the location text.
     */
    private final float handleRadius;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerSeriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 10 * density;
        handlePaint.setStrokeWidth(2 * density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        locationPaint.setColor(Color.WHITE);
        // Sized with scaledDensity, so the text follows the user's font-size setting.
        locationPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        locationPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    public void setOnStickDelListener(OnStickDelListener listener) {
        stickDelListener = listener;
    }

    public void setOnStickTextDelListener(OnStickTextDelListener listener) {
        textDelListener = listener;
    }

    /**
     * Takes effect the next time photoRect runs; no redraw is requested.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgBitmap = bitmap;
        invalidate();
    }

    public void setLocationText(String location) {
        locationText = location;
        invalidate();
    }

    public boolean hasLocation() {
        return !TextUtils.isEmpty(locationText);
    }

    public boolean isTextEnabled() {
        return isEnabled();
    }

    public boolean isStickEnabled() {
        return isEnabled();
    }

    /** Adds a sticker at the centre of the photo, at most a third of its width. */
    public void setStick(Sticker sticker) {
        RectF photo = photoRect();
        // Never enlarged, and shrunk to at most a third of the photo's width; a 600 px bitmap on a
        // 900 px photo gets min(1, 300 / 600) = 0.5.
        float scale = Math.min(1f, photo.width() / 3 / sticker.bitmap.getWidth());
        sticker.matrix.setScale(scale, scale);
        // Centres the scaled bitmap on the photo's centre.
        sticker.matrix.postTranslate(photo.centerX() - sticker.bitmap.getWidth() * scale / 2,
                photo.centerY() - sticker.bitmap.getHeight() * scale / 2);
        stickers.add(sticker);
        // The new sticker becomes selected, so its handles show at once.
        selected = sticker;
        invalidate();
    }

    public void removeStick(int categoryId, int position) {
        // Walks backwards so removing entries does not skip any, and removes every match rather
        // than only the first.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker s = stickers.get(i);
            if (s instanceof ImageSticker && ((ImageSticker) s).categoryId == categoryId
                    && ((ImageSticker) s).position == position) {
                stickers.remove(i);
                if (selected == s) {
                    selected = null;
                }
            }
        }
        // Redraws even when nothing matched.
        invalidate();
    }

    public void clear() {
        stickers.clear();
        selected = null;
        // Also clears the location text; the background bitmap is kept.
        locationText = null;
        invalidate();
    }

    public int getStickCount() {
        return count(ImageSticker.class);
    }

    public int getTextCount() {
        return count(TextSticker.class);
    }

    private int count(Class<? extends Sticker> kind) {
        int n = 0;
        for (Sticker s : stickers) {
            if (kind.isInstance(s)) {
                n++;
            }
        }
        return n;
    }

    /**
     * In drawing order, the same order as getStickIds, so the two lists line up by index.
     */
    public ArrayList<Integer> getStickCategoryIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Sticker s : stickers) {
            if (s instanceof ImageSticker) {
                ids.add(((ImageSticker) s).categoryId);
            }
        }
        return ids;
    }

    public ArrayList<Integer> getStickIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Sticker s : stickers) {
            if (s instanceof ImageSticker) {
                ids.add(((ImageSticker) s).wid);
            }
        }
        return ids;
    }

    public ArrayList<String> getTextContents() {
        ArrayList<String> texts = new ArrayList<String>();
        for (Sticker s : stickers) {
            if (s instanceof TextSticker) {
                texts.add(((TextSticker) s).text);
            }
        }
        return texts;
    }

    /** Where the background photo shows in this view (fit centre). */
    private RectF photoRect() {
        // Falls back to the laid-out size when setViewSize has no positive value.
        int w = viewWidth > 0 ? viewWidth : getWidth();
        int h = viewHeight > 0 ? viewHeight : getHeight();
        // Without a usable background the whole view counts as the photo.
        if (bgBitmap == null || bgBitmap.getWidth() == 0 || bgBitmap.getHeight() == 0) {
            return new RectF(0, 0, w, h);
        }
        // A 2000x1000 photo in a 1000x1000 view gets scale 0.5 and a 1000x500 rect from y 250 to
        // 750.
        float scale = Math.min((float) w / bgBitmap.getWidth(), (float) h / bgBitmap.getHeight());
        float pw = bgBitmap.getWidth() * scale, ph = bgBitmap.getHeight() * scale;
        return new RectF((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
    }

    /** A mutable copy of photo with the stickers and the location drawn at the photo's scale. */
    public Bitmap composeBitmap(Bitmap photo) {
        // copy gives a new mutable bitmap, so the photo passed in is left unchanged.
        Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        RectF rect = photoRect();
        // Ratio of full-size to on-screen width, 2000 / 1000 = 2 in the example above; the
        // translate is applied to points first, so view point (rect.left, rect.top) lands on
        // output (0, 0). Height uses the same factor, which fits only while photo has bgBitmap's
        // aspect ratio.
        float scale = out.getWidth() / rect.width();
        canvas.scale(scale, scale);
        canvas.translate(-rect.left, -rect.top);
        // Frames and handles are not drawn here, so the composed image holds only the stickers and
        // the location.
        drawContent(canvas, rect);
        return out;
    }

    private void drawContent(Canvas canvas, RectF photo) {
        for (Sticker s : stickers) {
            s.draw(canvas);
        }
        if (hasLocation()) {
            float pad = handleRadius;
            // Placed at the photo's bottom-left, inset by the handle radius; the descent is
            // subtracted so descenders stay inside the photo.
            canvas.drawText(locationText, photo.left + pad, photo.bottom - pad - locationPaint.descent(), locationPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas, photoRect());
        if (selected != null) {
            // The handles need corner points in view coordinates, while the frame is drawn in
            // bitmap space through the matrix, so the frame turns with the sticker.
            float[] p = selected.points();
            canvas.save();
            canvas.concat(selected.matrix);
            canvas.drawRect(0, 0, selected.bitmap.getWidth(), selected.bitmap.getHeight(), framePaint);
            canvas.restore();
            handlePaint.setColor(Color.RED);
            // Delete handle: a red filled circle with a white cross at the top-left corner.
            canvas.drawCircle(p[0], p[1], handleRadius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            float d = handleRadius / 2;
            canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, handlePaint);
            canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, handlePaint);
            // Scale and rotate handle: a plain white circle at the bottom-right corner.
            canvas.drawCircle(p[2], p[3], handleRadius, handlePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        // The touch target is 1.5 times the radius of the drawn circle.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                if (selected != null) {
                    float[] p = selected.points();
                    // The selected sticker's handles are tested before any sticker body, delete
                    // before scale, so a handle wins over a sticker underneath it.
                    if (near(x, y, p[0], p[1])) {
                        delete(selected);
                        // Returns without updating lastX/lastY; mode stays NONE, so the rest of
                        // this gesture does nothing.
                        return true;
                    }
                    if (near(x, y, p[2], p[3])) {
                        mode = SCALE;
                    }
                }
                if (mode == NONE) {
                    // A touch on empty space clears the selection.
                    selected = null;
                    // Searched from the end of the list, so the sticker drawn on top is the one
                    // hit.
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        if (stickers.get(i).contains(x, y)) {
                            // Moved to the end so it draws on top from now on.
                            selected = stickers.remove(i);
                            stickers.add(selected);
                            mode = DRAG;
                            break;
                        }
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves the sticker by the finger's movement since the last event, in view
                    // coordinates.
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    float[] p = selected.points();
                    // The sticker's current centre on screen, the fixed point for both scaling and
                    // rotation.
                    float cx = p[4], cy = p[5];
                    // The distance ratio gives the scale and the angle change gives the rotation;
                    // a finger moving from 50 px to 100 px right of the centre doubles the size,
                    // and one moving from right of the centre to straight below it turns the
                    // sticker 90 degrees clockwise on screen.
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    // A previous point exactly on the centre would divide by zero, so that step is
                    // skipped.
                    if (before > 0) {
                        float factor = (float) (Math.hypot(x - cx, y - cy) / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                        selected.matrix.postScale(factor, factor, cx, cy);
                        selected.matrix.postRotate(degrees, cx, cy);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as a second finger going down, are left to View's handling.
        return super.onTouchEvent(event);
    }

    private void delete(Sticker sticker) {
        // The listener runs after the sticker has been removed, so counts and id lists read from
        // inside it no longer include the sticker.
        stickers.remove(sticker);
        selected = null;
        invalidate();
        if (sticker instanceof ImageSticker) {
            if (stickDelListener != null) {
                stickDelListener.onStickDel(((ImageSticker) sticker).categoryId, ((ImageSticker) sticker).position);
            }
        } else if (textDelListener != null) {
            textDelListener.onStickTextDel();
        }
    }
}
