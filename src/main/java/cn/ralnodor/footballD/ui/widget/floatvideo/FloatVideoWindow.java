/*
 * Shows one live video stream in a draggable, resizable overlay window attached through the system
 * WindowManager, kept as a single static instance. show either builds the window and adds its
 * view, or switches the stream on the existing one; it then stores the channel details in static
 * fields and sends message 0 to a background HandlerThread, where PlayerHandler applies the decode
 * mode and calls startPlayback. startPlayback waits on lock until onCompletion or onError has set
 * the state back to idle, so a channel switch stops the old stream before the new one starts.
 * Touch events move or scale the window at 16:9, rotation callbacks pull it back inside the
 * screen, and dismiss removes the view, stops the player, ends the thread and broadcasts the
 * dismiss type.
 */
package cn.ralnodor.footballD.ui.widget.floatvideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.LiveChannelDetailPage;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import com.baidu.cyberplayer.core.BVideoView;
import com.umeng.analytics.MobclickAgent;

/**
 * Serves as its own click, touch, rotation and player-callback listener, so all window and player
 * state lives in the fields below.
 */
public class FloatVideoWindow implements View.OnClickListener, View.OnTouchListener, OrientationListener.OnRotationChangeListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPreparedListener {

    /**
     * Picks the screen width for the reported orientation from the larger or smaller display side,
     * whichever way the display metrics currently report. It then shrinks the window to fit and
     * moves it back on screen.
     */
    @Override
    public void onRotationChanged(int screenOrientation) {
        boolean changed = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width;
        int height;
        // For a 1080x1920 display, landscape gives width 1920 and then height 1080, and portrait
        // gives width 1080 and height 1920.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            if (dm.widthPixels > dm.heightPixels) {
                width = dm.widthPixels;
            } else {
                width = dm.heightPixels;
            }
        } else {//竖屏
            if (dm.widthPixels > dm.heightPixels) {
                width = dm.heightPixels;
            } else {
                width = dm.widthPixels;
            }
        }
        // Height is whichever display side was not taken as the width; on a square display it is
        // the height.
        if (width == dm.widthPixels) {
            height = dm.heightPixels;
        } else {
            height = dm.widthPixels;
        }
        // A window wider than the screen is shrunk to exactly the screen width, with the height
        // derived at 16:9. For example, 1200 wide on a 1080 screen gives dx -120 and a 1080x607
        // window; resizeWindow updates the layout itself.
        if (layoutParams.width > width) {
            resizeWindow(width - layoutParams.width, 0, width);
        }
        // Only this clamping of the right and bottom edges sets changed.
        if (layoutParams.x > width - layoutParams.width) {
            layoutParams.x = width - layoutParams.width;
            changed = true;
        }
        if (layoutParams.y > height - layoutParams.height){
            layoutParams.y = height - layoutParams.height;
            changed = true;
        }
        if (changed) {
            try {
                // Marks this layout as caused by rotation, so the global layout listener does not
                // re-run adjustResumeButton.
                layoutState = LAYOUT_STATE_CHANGED_ORIENTATION;
                getWindowManager().updateViewLayout(rootView, layoutParams);
            } catch (Exception e) {
                //ignored
            }
        }
    }

    /**
     * Set to preparing by startPlayback and to prepared by onPrepared. Taps on the video switch
     * between prepared and pause, and onCompletion and onError return it to idle.
     */
    private enum PlayerState {
        PLAYER_IDLE,//空闲
        PLAYER_PREPARING,//准备中
        PLAYER_PREPARED,//准备完成
        PLAYER_PAUSE//暂停
    }

    /**
     * Width-to-height ratio used by the constructor and resizeWindow; for example, 1080 wide gives
     * 607 high.
     */
    private final float aspectRatio = 16f / 9f;
    /**
     * Set once a gesture has moved 8 px or more from its down point, so the click that ends a drag
     * can be ignored.
     */
    private boolean dragged;
    /**
     * The down point, used only for the drag threshold.
     */
    private float downRawX;
    private float downRawY;
    /**
     * The previous event position, so each move applies only the increment since the last event.
     */
    private float lastRawX;
    private float lastRawY;
    private LinearLayout pauseMask;
    private WindowManager.LayoutParams layoutParams;
    private ImageView resumeButton;
    private ImageView normalButton;
    /**
     * Tells the global layout listener why the last layout happened. Only INIT and CHANGED_SIZE
     * make it resize the resume button, and that call then resets the state to DEFAULT.
     */
    private int layoutState;
    private final static int LAYOUT_STATE_DEFAULT = 0;
    private final static int LAYOUT_STATE_INIT = 1;
    private final static int LAYOUT_STATE_CHANGED_ORIENTATION = 3;
    private final static int LAYOUT_STATE_CHANGED_SIZE = 2;
    /**
     * Its looper runs eventHandler, so the blocking wait in startPlayback happens on this thread.
     */
    private HandlerThread thread;
    /**
     * Static and replaced each time an instance is created. show sends to it right after
     * construction.
     */
    private static PlayerHandler eventHandler;
    private BVideoView videoView;
    private final View maskView;
    private final RelativeLayout videoHolder;
    private final ProgressBar progressBar;
    /**
     * Static, so the constructor's this.videoPath and show both write the one shared value.
     */
    private static String videoPath;
    /**
     * Set by show. channelId and title are read back when normal_btn reopens the detail page.
     */
    private static int channelId;
    private static String title;/*直播标题*/
    private static int decodeMode;/*解码模式*/
    /**
     * Written by runnables posted through TaskRunner, by the handler thread and by the player
     * callbacks; startPlayback waits on it under lock.
     */
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    private final String accessKey = "YOUR_BAIDU_ACCESS_KEY";
    private final String secretKey = "YOUR_BAIDU_SECRET_KEY";
    private Context context;
    /**
     * startPlayback waits on this monitor, and onCompletion and onError notify it after setting
     * the state to idle.
     */
    private final Object lock = new Object();
    private final int modeDefault = 0;
    private final int modeSmall = 1;
    private final int modeLarge = 2;
    private final int modeFull = 3;
    /**
     * The window currently shown; show creates it and dismiss clears it.
     */
    private static FloatVideoWindow instance;
    private View rootView;

    /**
     * Builds the view, window parameters and player but does not attach them; show adds the view
     * to the WindowManager.
     */
    public FloatVideoWindow(String videoPath) {
        this.context = MainApp.getInstance();
        this.videoPath = videoPath;
        rootView = LayoutInflater.from(context).inflate(R.layout.window_videoplay, null);
        videoHolder = (RelativeLayout) rootView.findViewById(R.id.view_holder);
        maskView=rootView.findViewById(R.id.mask_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        pauseMask = (LinearLayout) rootView.findViewById(R.id.pause_mask);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch modal, so key input and touches outside the window go to the
        // windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With top-left gravity, x and y are offsets from the screen corner; y starts 5 px below
        // the title bar height.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 5;
        layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.video_player_title_height) + 5;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        // Starts at the screen width divided by 1.3 with a 16:9 height; for example, a 1080 screen
        // gives 830x466.
        layoutParams.width = (int) (dm.widthPixels / 1.3f);
        layoutParams.height = (int) (layoutParams.width / aspectRatio);

        // Of these views, only videoHolder also gets a click listener, so the buttons and mask
        // reach onClick through the ACTION_UP branch of onTouch.
        rootView.setOnTouchListener(this);
        resumeButton = (ImageView) rootView.findViewById(R.id.resume_btn);
        normalButton = (ImageView) rootView.findViewById(R.id.normal_btn);
        rootView.findViewById(R.id.close_btn).setOnTouchListener(this);
        rootView.findViewById(R.id.zoom_btn).setOnTouchListener(this);
        normalButton.setOnTouchListener(this);
        pauseMask.setOnTouchListener(this);
        resumeButton.setOnTouchListener(this);
        layoutState = LAYOUT_STATE_INIT;
        // The resume button's height is known only after layout, so its sizing runs from this
        // listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutState == LAYOUT_STATE_CHANGED_SIZE || layoutState == LAYOUT_STATE_INIT) {
                    adjustResumeButton();
                }
            }
        });
        // Must follow the inflation above, because it adds the video view to videoHolder and
        // creates eventHandler, which show uses.
        initPlayer();
    }

    /**
     * Fetched lazily from the application context and cached in the static field, so every
     * instance shares it.
     */
    private static WindowManager getWindowManager() {
        if (windowManager == null){
            windowManager = (WindowManager) MainApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        }
        return  windowManager;
    }

    /**
     * For an existing window, changeVideo stops the old stream, and the message sent at the end
     * waits in startPlayback until that stop brings the state to idle. The channel fields are
     * written before the message is sent, so the handler reads the new decode mode.
     */
    public static void show(String path, int channelId, String channelName, int mode) {
        if (instance == null) {
            instance = new FloatVideoWindow(path);
            getWindowManager().addView(instance.getView(), instance.getLayoutParams());
        } else {
            instance.changeVideo(path);
        }
        instance.getView().setVisibility(View.VISIBLE);
        FloatVideoWindow.channelId = channelId;
        title = channelName;
        decodeMode = mode;
        eventHandler.sendEmptyMessage(0);
    }

    /*换台*/
    public void changeVideo(String videoPath) {
        this.videoPath = videoPath;
        // A live stream never completes by itself; its completion lets startPlayback go on.
        videoView.stopPlayback();
        pauseMask.setVisibility(View.INVISIBLE);
        // Moves the window back to its starting corner below the title bar.
        layoutParams.x = 5;
        layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.video_player_title_height) + 5;
        getWindowManager().updateViewLayout(rootView, layoutParams);
        // dy is the gap between the 16:9 height for the current width and the current height, so a
        // drifted height is corrected; when there is no gap, resizeWindow returns at once.
        scaleWindow(0, (int)(layoutParams.width / aspectRatio) - layoutParams.height);
    }

    /**
     * Does nothing when no window is shown. Otherwise it detaches the view, stops the stream, ends
     * the handler thread and broadcasts the type (1 from the close button, 3 from normal_btn). It
     * then clears instance, so the next show builds a new window.
     */
    public static void dismiss(int dismissType){
        if (instance != null) {
            getWindowManager().removeView(instance.getView());
            instance.videoView.stopPlayback();
            instance.thread.quit();
            instance.sendDismissBroadcast(dismissType);
            instance = null;
        }
    }

    public static FloatVideoWindow getInstance() {
        return instance;
    }

    /**
     * show always sets the view visible, so this is true while a window exists and its visibility
     * has not been changed elsewhere.
     */
    public static boolean isShowing(){
        return instance != null && instance.getView().getVisibility() == View.VISIBLE;
    }

    private static WindowManager windowManager;

    public View getView() {
        return rootView;
    }

    /**
     * Local broadcast carrying the dismiss type as the dismissType extra.
     */
    public void sendDismissBroadcast(int dismissType) {
        Intent intent = new Intent("local.FLOAT_VIDEO_DISMISS_ACTION");
        intent.putExtra("dismissType", dismissType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public WindowManager.LayoutParams getLayoutParams(){
        return layoutParams;
    }

    /**
     * Makes the resume button square, with a bottom margin of a third of its height; for example,
     * 90 px high gives 90 px wide and a 30 px margin. Resetting layoutState stops the listener
     * from repeating this for the relayout it requests.
     */
    private void adjustResumeButton() {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) resumeButton.getLayoutParams();
        p.width = resumeButton.getHeight();
        p.bottomMargin = resumeButton.getHeight() / 3;
        pauseMask.requestLayout();
        layoutState = LAYOUT_STATE_DEFAULT;
    }

    /**
     * Starts the thread first, because eventHandler needs its looper. The video view goes in at
     * index 0 of videoHolder, so the overlay views are drawn above it.
     */
    private void initPlayer() {
        thread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        eventHandler = new PlayerHandler(thread.getLooper());
        BVideoView.setAKSK(accessKey, secretKey);
        videoView = new BVideoView(context);
        videoHolder.addView(videoView, 0);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoHolder.setOnTouchListener(this);
        videoHolder.setOnClickListener(this);
        videoView.showCacheInfo(false);
        // Decode mode 0 is the starting value; PlayerHandler applies the mode passed to show
        // before each start.
        videoView.setDecodeMode(0);
        videoView.setVideoScalingMode(1);
    }

    @Override
    public void onClick(View v) {
        // The analytics event id depends on the application's enabled flag.
        String eventId = MainApp.getInstance().isEnabled()? "videodetail_intwplayer" : "videodetail_outwplayer";
        switch (v.getId()) {
            case R.id.view_holder:
                // A tap that ends a drag only clears dragged. Otherwise a tap starts an idle
                // player, pauses a prepared one behind the mask, or resumes a paused one.
                if (dragged) {
                    dragged = false;
                    return;
                }
                if (playerState == PlayerState.PLAYER_IDLE) {
                    eventHandler.sendEmptyMessage(0);
                } else if (playerState == PlayerState.PLAYER_PREPARED) {
                    playerState = PlayerState.PLAYER_PAUSE;
                    videoView.pause();
                    pauseMask.setVisibility(View.VISIBLE);
                } else if (playerState == PlayerState.PLAYER_PAUSE) {
                    playerState = PlayerState.PLAYER_PREPARED;
                    videoView.resume();
                    pauseMask.setVisibility(View.GONE);
                }
                break;
            // Hides the mask and broadcasts a local action; it does not restart this window's
            // player.
            case R.id.resume_btn:
                pauseMask.setVisibility(View.INVISIBLE);
                notifyPlayerResume();
                break;
            case R.id.close_btn:
                closeWindow();
                break;
            case R.id.normal_btn:
                // Closes with type 3. Unless the launch class is already the live detail page, it
                // opens that page for the stored channel and broadcasts the float-window close
                // action.
                dismiss(3);
                if (!LiveChannelDetailPage.class.equals(MainApp.getInstance().getLaunchClass())) {
                    PageNavigator.openLiveChannelDetail(context, title, channelId, 3, true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("local.FLOAT_WIN_CLOSE_ACTION"));
                }
                MobclickAgent.onEvent(context, eventId, "back");
                break;
            default:
                break;
        }
    }

    private void closeWindow() {
        // Closes with type 1, then broadcasts the close action and records the analytics event.
        dismiss(1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("local.FLOAT_WIN_CLOSE_ACTION"));
        String eventId = MainApp.getInstance().isEnabled()? "videodetail_intwplayer" : "videodetail_outwplayer";
        MobclickAgent.onEvent(context, eventId, "close");
    }

    private void notifyPlayerResume() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("local.FIRE_MEDIA_PLAYER_COMPETE "));
    }

    /**
     * Reads the parameters back from the attached view and applies each axis only if the window
     * stays fully inside the display. For example, x 900 plus dx 50 with a 200-wide window on a
     * 1080 screen is refused, because 950 + 200 > 1080. No update is made when neither axis moved.
     */
    private void moveWindow(int dx, int dy) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
        int x = layoutParams.x + dx;
        int y = layoutParams.y + dy;
        boolean changed = false;
        if (dx != 0 && x >= 0 && rootView.getWidth() + x <= dm.widthPixels) {
            layoutParams.x = x;
            changed = true;
        }
        if (dy != 0 && y >= 0 && rootView.getHeight() + y <= dm.heightPixels) {
            layoutParams.y = y;
            changed = true;
        }
        if (changed) {
            try {
                getWindowManager().updateViewLayout(rootView, layoutParams);
            } catch (Exception e) {
                //ignored
            }
        }
    }

    private void scaleWindow(int dx, int dy) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the current display width as the size limit.
        resizeWindow(dx, dy, dm.widthPixels);
    }

    /**
     * A horizontal change drives the size, with the height following at 16:9; a purely vertical
     * change drives the width from the height. Growth past maxWidth is refused, and shrinking
     * stops below maxWidth / 2.2, so a 1080 screen keeps the window at least 491 wide.
     */
    private void resizeWindow(int dx, int dy, int maxWidth) {
        if (dx == 0 && dy == 0) {
            return;
        }
        // A width of zero or below, such as a match or wrap constant, is replaced by the view's
        // measured width before deltas are added.
        if (layoutParams.width <= 0) {
            layoutParams.width = rootView.getWidth();
        }
        int w = layoutParams.width + dx;
        int h = layoutParams.height + dy;
        if (dx != 0) {
            h = (int) (w / aspectRatio);
        } else {
            w = (int) (h * aspectRatio);
        }
        if (w > maxWidth) {
            return;
        }
        if (w >= layoutParams.width
                || ((w < layoutParams.width) && w >= (maxWidth / 2.2f))) {
            layoutParams.width = w;
            layoutParams.height = h;
            try {
                // CHANGED_SIZE makes the global layout listener resize the resume button after
                // this update.
                layoutState = LAYOUT_STATE_CHANGED_SIZE;
                getWindowManager().updateViewLayout(rootView, layoutParams);
            } catch (Exception e) {
                //ignored
            }
            rootView.requestLayout();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x, y;
        int dx, dy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastRawX = downRawX;
                lastRawY = downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getRawX();
                y = event.getRawY();
                dx = (int) (x - lastRawX);
                dy = (int) (y - lastRawY);
                dragged = Math.abs(x - downRawX) >= 8 || Math.abs(y - downRawY) >= 8;
                // Dragging the zoom button resizes the window, and dragging any other view moves
                // it.
                if (v.getId() == R.id.zoom_btn) {
                    scaleWindow(dx, dy);
                } else {
                    moveWindow(dx, dy);
                }
                lastRawX = x;
                lastRawY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The buttons get their clicks here. view_holder keeps dragged set, so its own
                // onClick can consume the flag and reset it.
                if (!dragged && v.getId() != R.id.view_holder) {
                    onClick(v);
                }
                if (v.getId() != R.id.view_holder) {
                    dragged = false;
                }
                break;
        }
        return false;
    }

    /**
     * Runs on the background thread's looper; only message 0 is handled, by starting playback.
     */
    class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    videoView.setDecodeMode(decodeMode);
                    startPlayback();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCompletion() {
        // Sets the state to idle and wakes startPlayback under the lock, then posts UI work
        // through TaskRunner.
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (playerState != PlayerState.PLAYER_IDLE && playerState != PlayerState.PLAYER_PREPARING) {
                    if (!DeviceUtils.isNetworkConnected()) {
                        //网络异常
                        Toast.makeText(context, context.getText(R.string.state_network_unavailable), Toast.LENGTH_SHORT).show();
                    } else {//播放出错，请稍后再试
                        Toast.makeText(context, context.getText(R.string.state_load_video_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // The runnable reads playerState when it runs. If startPlayback has already moved
                // it to preparing, the progress bar and mask are left alone.
                if (playerState != PlayerState.PLAYER_PREPARING) {
                    progressBar.setVisibility(View.GONE);
                    pauseMask.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onError(final int what, int extra) {
        // Same idle-and-notify step as onCompletion, but the message is posted to eventHandler's
        // thread, not through TaskRunner.
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // error code -38 shows no message
                if (what != -38) {
                    if (!DeviceUtils.isNetworkConnected()) {
                        //网络异常
                        Toast.makeText(context, context.getText(R.string.state_network_unavailable), Toast.LENGTH_SHORT).show();
                    } else {//播放出错，请稍后再试
                        Toast.makeText(context, context.getText(R.string.state_load_video_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return true;
    }

    @Override
    public boolean onInfo(final int what, int extra) {
        // Any code other than 701 hides the progress bar; the method always returns false.
        switch (what) {
            case 701:// buffering started
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 702:// buffering ended
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                break;
            default:
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                break;
        }

        return false;
    }

    @Override
    public void onPrepared() {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                // The state is set inside the posted runnable, together with hiding the mask.
                playerState = PlayerState.PLAYER_PREPARED;
                maskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the handler thread. If a stream is still active, it blocks until onCompletion or
     * onError has set the state to idle, even if that came before the wait. The wait has no
     * timeout, so only that or an interrupt releases it.
     */
    private void startPlayback() {
        if (playerState != PlayerState.PLAYER_IDLE) {
            synchronized (lock) {
                try {
                    while (playerState != PlayerState.PLAYER_IDLE)
                        lock.wait();
                } catch (InterruptedException e) {
                    Logger.logError("interrupted exception:" + e.getMessage());
                }
            }
        }
        // videoPath is static and holds the path most recently given to show or changeVideo.
        videoView.setVideoPath(videoPath);
        videoView.showCacheInfo(false);
        videoView.start();
        // The state is set to preparing only after start returns.
        playerState = PlayerState.PLAYER_PREPARING;
    }
}
