/*
 * Stand-in for Baidu's video player view (com.baidu.cyberplayer.core.BVideoView, not served by any
 * registry; a player device). Nothing is decoded: the view keeps the path, the play state and the
 * position, and reports to its listeners from the main thread's queue, as the player thread would.
 * start() buffers (info 701, cache 100 %, info 702) and then is prepared and playing, or reports an
 * error when there is nothing to play; stopPlayback() ends a started playback with a completion.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.io.File;

public class BVideoView extends SurfaceView {
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    private static String accessKey;
    private static String secretKey;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnPlayingBufferCacheListener onPlayingBufferCacheListener;
    private int decodeMode;
    private int scalingMode;
    private boolean showCacheInfo;
    private String path;
    private int position;
    private boolean started;
    private boolean prepared;
    private boolean playing;
    private Runnable preparing;

    public BVideoView(Context context) {
        super(context);
    }

    public static void setAKSK(String ak, String sk) {
        accessKey = ak;
        secretKey = sk;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener listener) {
        onPlayingBufferCacheListener = listener;
    }

    /** 1 decodes in software, 0 in hardware. */
    public void setDecodeMode(int mode) {
        // Stored only in this stub, as are the scaling mode and cache-info flag, whereas the real
        // player applies them to decoding and display.
        decodeMode = mode;
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
    }

    public void showCacheInfo(boolean show) {
        showCacheInfo = show;
    }

    public void setVideoPath(String path) {
        this.path = path;
        position = 0;
    }

    public synchronized void seekTo(int position) {
        this.position = position;
    }

    /** Unknown: no media is read. */
    public int getDuration() {
        // A fixed 0 in this stub, whereas the real player reports the opened media's length.
        return 0;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void start() {
        handler.removeCallbacks(preparing);
        started = true;
        // A URL is taken as playable; a local file must exist.
        final boolean playable = !TextUtils.isEmpty(path) && (path.contains("://") || new File(path).exists());
        preparing = new Runnable() {
            public void run() {
                if (!playable) {
                    synchronized (BVideoView.this) {
                        started = false;
                    }
                    if (onErrorListener != null) {
                        onErrorListener.onError(MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(MEDIA_INFO_BUFFERING_START, 0);
                }
                if (onPlayingBufferCacheListener != null) {
                    onPlayingBufferCacheListener.onPlayingBufferCache(100);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(MEDIA_INFO_BUFFERING_END, 0);
                }
                synchronized (BVideoView.this) {
                    prepared = true;
                    playing = true;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        };
        handler.post(preparing);
    }

    public synchronized void pause() {
        if (prepared) {
            playing = false;
        }
    }

    public synchronized void resume() {
        if (prepared) {
            playing = true;
        }
    }

    public synchronized void stopPlayback() {
        if (!started) {
            return;
        }
        handler.removeCallbacks(preparing);
        started = false;
        prepared = false;
        playing = false;
        position = 0;
        handler.post(new Runnable() {
            public void run() {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
    }
}
