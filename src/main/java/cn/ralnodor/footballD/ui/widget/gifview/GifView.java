/*
 * Decodes a GIF with android.graphics.Movie and draws the current frame, centred and scaled to
 * fit, on each onDraw. While playing, each draw schedules the next one, and the frame time comes
 * from the uptime clock measured from movieStart; when not playing, frame time 0 is shown. The
 * movie and the playing flag are volatile so the setters can run on other threads. onMeasure and
 * onDraw copy movie into a local once, so a concurrent release cannot null it in the middle of
 * use.
 */
package cn.ralnodor.footballD.ui.widget.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF file, scaled to fit the view. setGifImage, play and release may be called off the UI
 * thread.
 */
@SuppressWarnings("deprecation")
public class GifView extends View {
    private volatile Movie movie;
    private volatile boolean playing;
    /**
     * Uptime of the first draw after a new image; 0 means that draw has not happened yet.
     */
    private long movieStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(String filePath) {
        // Movie.decodeFile returns null for a file it cannot read, which leaves the view blank.
        movie = Movie.decodeFile(filePath);
        movieStart = 0;
        // The measured size depends on the new movie, and requestLayout must run on the UI thread,
        // so it is posted; postInvalidate already works from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        postInvalidate();
    }

    public void play() {
        playing = true;
        postInvalidate();
    }

    public void release() {
        playing = false;
        // With no movie, onDraw returns at once and no further frames are scheduled.
        movie = null;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Movie m = movie;
        if (m == null || m.width() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Width is the GIF's own width limited by the spec, and height keeps the aspect ratio; a
        // 200x100 GIF with AT_MOST 150 gives w = 150 and asks for h = 100 * 150 / 200 = 75.
        int w = resolveSize(m.width(), widthMeasureSpec);
        int h = resolveSize(m.height() * w / m.width(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A duration of 0 or less would break the modulo below, so 1000 ms is used instead.
        int duration = m.duration() > 0 ? m.duration() : 1000;
        // Elapsed time wraps at the duration: 2500 ms into a 1000 ms GIF shows the frame at 500
        // ms.
        m.setTime(playing ? (int) ((now - movieStart) % duration) : 0);
        // Fit-centre scale: a 200x100 GIF in a 300x300 view gets min(1.5, 3) = 1.5, is drawn
        // 300x150 and is shifted 75 px down.
        float scale = Math.min((float) getWidth() / m.width(), (float) getHeight() / m.height());
        canvas.save();
        canvas.translate((getWidth() - m.width() * scale) / 2, (getHeight() - m.height() * scale) / 2);
        canvas.scale(scale, scale);
        m.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            // Requests a draw at the next frame, so the animation keeps going until playing is
            // false or the movie is released.
            postInvalidateOnAnimation();
        }
    }
}
