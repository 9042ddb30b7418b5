/*
 * Plays one video, online or local, in a BVideoView with a custom controller, and switches between
 * a portrait strip and landscape fullscreen. The UI starts playback by sending message 0 to
 * PlaybackHandler on a background HandlerThread, which waits under lock until playerState is IDLE,
 * then sets the path and starts the player. Player callbacks move playerState and post UI work to
 * the activity handler. A Timer task ticks once a second to advance the seek bar and time labels.
 * It is stopped while buffering, pausing, seeking or leaving, and a full wake lock is held while
 * playback runs.
 */
package cn.ralnodor.footballD.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;

import java.util.Timer;
import java.util.TimerTask;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.widget.floatvideo.FloatVideoWindow;
import cn.ralnodor.footballD.ui.widget.floatvideo.MediaControllerView;
import cn.ralnodor.footballD.util.DeviceUtils;

/**
 * 视频播放界面，响应界面事件以及横竖屏切换。在线和本地视频都使用这一个Activity来播放。
 */
public class VideoPlayingActivity extends BaseActivity
        implements View.OnClickListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
        BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPreparedListener {

    /**
     * playerState goes IDLE → PREPARING (set by PlaybackHandler after start) → PREPARED
     * (onPrepared). It switches with PAUSE through the pause and center buttons, and returns to
     * IDLE in onError or onCompletion.
     */
    private enum PlayerState {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_PAUSE
    };

    private final String TAG = "VideoPlayingActivity";

    private final String accessKey = "YOUR_BAIDU_ACCESS_KEY";
    private final String secretKey = "YOUR_BAIDU_SECRET_KEY";

    /**
     * These are codes for the activity handler; they must differ so handleMessage can tell hiding
     * the controller apart from refreshing the time labels.
     */
    private final int hideControllerWhat = 8;
    private final int progressWhat = 1;
    private String videoUrl = null;

    private BVideoView videoView = null;
    private MediaControllerView controller = null;

    private RelativeLayout viewHolder = null;
    private LinearLayout controllerHolder = null;
    private HandlerThread eventThread;
    /**
     * Runs on eventThread, so waiting for a previous playback to end does not block the thread
     * that handles clicks.
     */
    private PlaybackHandler eventHandler;
    private boolean useHardwareDecode = false;
    /**
     * Guards the handoff of playerState to IDLE between the player callbacks and a PlaybackHandler
     * waiting to start.
     */
    private final Object lock = new Object();

    private final int retryCount = 0;

    /**
     * Only enterFullscreen and exitFullscreen set this; toggleFullscreen reads it to pick the
     * direction.
     */
    private boolean isFullscreen;

    private ImageView pauseButton;
    private ImageView centerPlayButton;
    private ImageView coverImage;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * Height of the video area in portrait, computed once in initPlayer and reused by
     * exitFullscreen.
     */
    private int portraitHeight;
    private PowerManager.WakeLock wakeLock = null;

    // 进度条进度，不断轮询获取视频播放进度
    private Timer progressTimer = null;
    private TimerTask progressTask = null;
    /**
     * Keeps startProgressTimer from scheduling the same TimerTask twice, which Timer rejects with
     * an exception.
     */
    private boolean progressRunning = false;
    /**
     * True while the player reports any cache percent other than 100; startProgressTimer does
     * nothing until it clears.
     */
    private boolean buffering = false;
    /**
     * Position in seconds, counted up by the timer task rather than read from the player, and
     * replaced by the seek bar value after a drag.
     */
    private int currentPosition = 0;
    private int duration = 0;
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    /**
     * PlaybackHandler uses this once, before start, and then resets it to 0.
     */
    private int pendingSeekPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHomeAsUp(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_playing);
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_b);
        getWindow().setWindowAnimations(android.R.anim.fade_in);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness while held, and ON_AFTER_RELEASE
        // keeps it lit a little longer after release.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        useHardwareDecode = getIntent().getBooleanExtra("isHW", false);
        Uri uri = getIntent().getData();
        // A URI with a scheme, such as http, is passed whole; one without a scheme is a bare file
        // path, so only its path is kept.
        if (uri != null) {
            if (uri.getScheme() != null) {
                videoUrl = uri.toString();
            } else {
                videoUrl = uri.getPath();
            }
        }

        initPlayer();
        // The thread must exist before onResume, which sends the first start message to
        // eventHandler.
        eventThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        eventThread.start();
        eventHandler = new PlaybackHandler(eventThread.getLooper());

    }

    private void initPlayer() {
        viewHolder = (RelativeLayout) findViewById(R.id.view_holder);
        controllerHolder = (LinearLayout) findViewById(R.id.controller_holder);
        BVideoView.setAKSK(accessKey, secretKey);

        // Example: a 1920 px screen with a 75 px status bar and a 168 px action bar leaves 1677.
        // Then 1677 * 4 / 11 in int math gives 609 px for the portrait video area.
        int height = DeviceUtils.getScreenSize()[1] -
                DeviceUtils.getStatusBarHeight(this) -
                DeviceUtils.getActionBarHeight(this);
        portraitHeight = height * 4 / 11;

        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) viewHolder
                .getLayoutParams();
        parms.height = portraitHeight;
        viewHolder.setLayoutParams(parms);

        videoView = new BVideoView(this);
        controller = new MediaControllerView(this);
        
        // Index 0 puts the video surface beneath any children already in the holder.
        viewHolder.addView(videoView, 0);
        controllerHolder.addView(controller);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPlayingBufferCacheListener(this);
        videoView.setOnErrorListener(this);
        viewHolder.setOnClickListener(this);

        videoView.setDecodeMode(1);
        videoView.setVideoScalingMode(1);

        //initialize all viewss
        pauseButton = (ImageView) controller.findViewById(R.id.pause);
        centerPlayButton = (ImageView) controller.findViewById(R.id.center_play);
        coverImage = (ImageView) controller.findViewById(R.id.cover_image);
        currentTimeView = (TextView) controller.findViewById(R.id.curr_play_time);
        totalTimeView = (TextView) controller.findViewById(R.id.video_total_time);
        seekBar = (SeekBar) controller.findViewById(R.id.playback_seeker);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        
        pauseButton.setOnClickListener(this);
        centerPlayButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        // A tap on the root outside the video area closes the activity (see onClick).
        findViewById(R.id.root).setOnClickListener(this);

    }

    /**
     * When showControllerFor is true, this also starts the progress timer. onResume passes false
     * because the player is not prepared yet, and onPrepared starts the timer later. A hide is
     * queued 3 s out, and the wake lock is taken if not already held.
     */
    private void onPlaybackStarted(boolean showControllerFor) {
        pauseButton.setImageResource(R.drawable.ic_pause_selector);
        centerPlayButton.setVisibility(View.GONE);
        if (playerState != PlayerState.PLAYER_PAUSE) {
            //playing
            controller.setBackgroundResource(android.R.color.transparent);
        }
        if (showControllerFor) {
            startProgressTimer();
        }
        scheduleHideController();
        // The isHeld checks keep acquire and release paired, since a reference-counted wake lock
        // needs one release per acquire.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }
    
    /**
     * The timer stops first, so the labels freeze at the paused position; the wake lock is
     * released so the screen may turn off while paused.
     */
    private void onPlaybackPaused() {
        stopProgressTimer();
        pauseButton.setImageResource(R.drawable.ic_play_selector);
        if (playerState != PlayerState.PLAYER_PAUSE) {
            //paused
            controller.setBackgroundResource(R.color.media_controller_bg_color);
        }
        centerPlayButton.setVisibility(View.VISIBLE);
        controller.setVisibility(View.VISIBLE);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    
    private void showController(int showFor) {
        controller.setVisibility(View.VISIBLE);
        // The message is obtained before removeMessages, which drops only messages already queued.
        // Earlier hides are therefore cancelled and this one restarts the countdown, so repeated
        // taps keep extending it.
        final Message message = handler.obtainMessage(hideControllerWhat);
        handler.removeMessages(hideControllerWhat);
        handler.sendMessageDelayed(message, showFor);
    }
    
    private void scheduleHideController() {
        // Unlike showController, this does not remove earlier hide messages, so the soonest queued
        // one takes effect.
        final Message message = handler.obtainMessage(hideControllerWhat);
        handler.sendMessageDelayed(message, 3000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Tapping the video shows the controller for 3 s while playing; when not playing it is
        // shown with no new hide queued.
        case R.id.view_holder:
            if (videoView.isPlaying()) {
                showController(3000);
            } else {
                controller.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.root:
            stopProgressTimer();
            finish();
            break;
        case R.id.center_play:
            // From IDLE, playback is started on the event thread; in PREPARING and PREPARED this
            // button does nothing.
            if (playerState == PlayerState.PLAYER_IDLE) {
                eventHandler.sendEmptyMessage(0);
                onPlaybackStarted(true);
            } else if (playerState == PlayerState.PLAYER_PAUSE) {
                playerState = PlayerState.PLAYER_PREPARED;
                videoView.resume();
                onPlaybackStarted(true);
            }
            break;
        case R.id.pause:
            // The pause button cycles IDLE → start, PREPARED → PAUSE and PAUSE → PREPARED;
            // PREPARING is ignored.
            if (playerState == PlayerState.PLAYER_IDLE) {
                // 没有开始，发起一个异步事件开始视频播放
                eventHandler.sendEmptyMessage(0);
                onPlaybackStarted(true);
            } else if (playerState == PlayerState.PLAYER_PREPARED) {
                // 暂停播放
                playerState = PlayerState.PLAYER_PAUSE;
                videoView.pause();
                onPlaybackPaused();
            } else if (playerState == PlayerState.PLAYER_PAUSE) {
                // 继续播放
                playerState = PlayerState.PLAYER_PREPARED;
                videoView.resume();
                onPlaybackStarted(true);
            }
            break;
        case R.id.cover_image:
            toggleFullscreen();
            break;
        }

    }

    /**
     * 点击全屏按钮时执行的操作 
     */
    public void toggleFullscreen() {
        if (isFullscreen) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    //进入全屏显示
    private void enterFullscreen() {
        // also entered by turning the phone, so the flag is kept here
        isFullscreen = true;
        coverImage.setImageResource(R.drawable.ic_none_cover_selector);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Weight 0 with FILL_PARENT in both directions makes the video holder take the whole
        // window.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        viewHolder.setLayoutParams(params);
        setActionBarVisible(false);
        //强制横屏            
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // A floating video window that is showing is told about the new orientation as well.
        if (FloatVideoWindow.isShowing()) {
            FloatVideoWindow floatVideoWindow = FloatVideoWindow.getInstance();
            floatVideoWindow.onRotationChanged(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    //全屏状态下退出全屏
    private void exitFullscreen() {
        isFullscreen = false;
        coverImage.setImageResource(R.drawable.ic_cover_selector);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                portraitHeight);
        viewHolder.setLayoutParams(params);
        //恢复竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setActionBarVisible(true);
        if (FloatVideoWindow.isShowing()) {
            FloatVideoWindow floatVideoWindow = FloatVideoWindow.getInstance();
            floatVideoWindow.onRotationChanged(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    private void setActionBarVisible(boolean visible) {
        final ActionBar bar = getSupportActionBar();
        // The support action bar may be absent, so a null bar is skipped.
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    /** Shows the message; true brings the action bar back with it. */
    private boolean showErrorMessageIfAny(int resId) {
        showToastRes(resId);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopPlayback runs only once the player is past preparing. playerState is not changed
        // here, so the next start message waits until a callback sets it to IDLE.
        if(playerState == PlayerState.PLAYER_PREPARED 
                || playerState == PlayerState.PLAYER_PAUSE) {
            videoView.stopPlayback();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        stopProgressTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // 异步启动视频播放
        eventHandler.sendEmptyMessage(0);

        // Every resume, including the first, asks the event thread to start playback from
        // videoUrl; the controller starts hidden.
        controller.setVisibility(View.GONE);
        // Passing false means the timer waits for onPrepared, which starts it after resetting the
        // position.
        onPlaybackStarted(false);
        Configuration config = getResources().getConfiguration();
        // Opening or returning while the device is already landscape goes straight to fullscreen.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        }        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a turn to landscape is acted on here; fullscreen is left only through the cover
        // button.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopProgressTimer();       
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        getWindow().setWindowAnimations(android.R.anim.fade_out);
        super.onDestroy();
        // quit stops the event looper, and any start message still queued on it is dropped.
        eventThread.quit();
        stopProgressTimer();
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Returns false for every info code.
        switch (what) {
        default:
            return false;
        }
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        // At 100 the cache is full, so the timer resumes if prepared; otherwise the labels are
        // refreshed once. Any other percent marks buffering and stops the timer, so the counted
        // position does not run ahead of the video.
        if (percent == 100) {
            buffering = false;
            if (playerState == PlayerState.PLAYER_PREPARED) {

                //恢复正常播放
                startProgressTimer();
            } else {
                Message message = Message.obtain();
                message.what = progressWhat;
                handler.sendMessage(message);
            }
        } else {
            //缓冲时的处理，暂停进度更新
            buffering = true;
            stopProgressTimer();
        }        
    }

    @Override
    public boolean onError(final int errorCode, int extra) {
        // Setting IDLE and notifying under lock wakes a PlaybackHandler waiting to start the next
        // playback.
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }
        // Toasts and finish are posted to the activity handler rather than run inside the player
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                // For -38 no message is shown, but the timer is still stopped and the activity
                // still finishes below.
                case -38:       
                    //-38错误码不报错处理
                    break;
                default:
                    onPlaybackPaused();
                    //如果是播放在线视频时出错，有可能是网络异常引起，提示用户检查网络是否可用
                    if (!DeviceUtils.isNetworkConnected()) {
                        setActionBarVisible(showErrorMessageIfAny(R.string.state_network_unavailable));
                      
                    //如果是播放本地视频不存在等原因出错
                    } else {
                        setActionBarVisible(showErrorMessageIfAny(R.string.state_video_error));
                    }
                    break;
                }
                stopProgressTimer();
                finish();
            }
        });
        stopProgressTimer();
        // Returning true tells the player the error was handled.
        return true;
    }

    @Override
    public void onCompletion() {
        synchronized (lock) {
            playerState = PlayerState.PLAYER_IDLE;
            lock.notify();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                //网络异常引起播放完成，提示用户检查网络是否可用
                if (!DeviceUtils.isNetworkConnected()) {
                    setActionBarVisible(showErrorMessageIfAny(R.string.state_network_unavailable));
                }
                stopProgressTimer();
                finish();
            }
        });
        stopProgressTimer();
    }

    @Override
    public void onPrepared() {
        // This is set without the lock; only the moves to IDLE notify waiters.
        playerState = PlayerState.PLAYER_PREPARED;
        onVideoPrepared();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case hideControllerWhat:{
            controller.setVisibility(View.GONE);
        }break;
        case progressWhat:{
            currentTimeView.setText(formatTime(currentPosition));
            totalTimeView.setText(formatTime(duration));
        }break;
        default:
        }
        // Runs for every message, hiding any loading indicator.
        hideLoading();
        return super.handleMessage(msg);
    }

    /**
     * Resets the counted position to 0 so the labels start from the beginning, then starts the
     * timer.
     */
    private void onVideoPrepared() {
        
        //准备就绪，可以开始播放
        currentPosition = 0;
        onPlaybackReady();
    }
    
    private void onPlaybackReady() {
        startProgressTimer();
    }
    
    // 把秒转换成显示的时间
    public String formatTime(int time) {
        StringBuffer sb = new StringBuffer();

        // Non-positive times show as 00:00. For example, 59 gives "00:59"; 125 is 2 min 5 s and
        // gives "02:05"; 3725 is 1 h with 125 s left and gives "01:02:05".
        if (time <= 0) {
            return "00:00";
        } else {
            if (time < 60) {
                sb.append("00:");
                sb.append(padTwoDigits(time));
            } else if (time < 3600) {
                int minute = time / 60;
                int second = time % 60;
                sb.append(padTwoDigits(minute));
                sb.append(":");
                sb.append(padTwoDigits(second));
            } else {
                int hour = time / 3600;
                int left = time % 3600;
                int minute = left / 60;
                int second = left % 60;
                sb.append(padTwoDigits(hour));
                sb.append(":");
                sb.append(padTwoDigits(minute));
                sb.append(":");
                sb.append(padTwoDigits(second));
            }

            return sb.toString();
        }
    }

    // 在时间数字小于10的时候加上前导0
    private String padTwoDigits(int t) {
        // Negative values become "00" and 0–9 get a leading zero, so 7 gives "07". Larger values
        // print as is, so 100 hours shows as "100".
        if (t < 0) {
            return "00";
        } else if (t < 10) {
            return "0" + String.valueOf(t);
        }
        return String.valueOf(t);
    }

    // 进度条事件响应
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The timer stops while dragging, so ticks do not move the thumb under the finger.
            stopProgressTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The released thumb value becomes the position and the labels refresh at once;
            // counting resumes only in PREPARED.
            currentPosition = seekBar.getProgress();
            VideoPlayingActivity.this.seekBar.setProgress(currentPosition);
            videoView.seekTo(currentPosition);
            Message message = Message.obtain();
            message.what = progressWhat;
            handler.sendMessage(message);

            if (playerState == PlayerState.PLAYER_PREPARED) {
                startProgressTimer();
            }
        }
    };

    // 进度条进度更新
    private void startProgressTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, which is why stopProgressTimer
        // nulls both and they are rebuilt here.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // Each 1 s tick adds one second and clamps it to the player's duration; the
                    // seek bar max is set only once the duration is positive.
                    ++currentPosition;
                    duration = videoView.getDuration();
                    if(currentPosition > duration){
                        currentPosition = duration;
                    }
                    seekBar.setProgress(currentPosition);
                    if(duration > 0) {
                        seekBar.setMax(duration);
                    }
                    Message message = Message.obtain();
                    message.what = progressWhat;
                    // The time labels are refreshed through handleMessage.
                    handler.sendMessage(message);
                }
            };
        }

        // Skipped while already scheduled or buffering; a delay of 0 gives an immediate first
        // tick.
        if (progressTimer != null && progressTask != null
                && !progressRunning && !buffering) {
            progressTimer.schedule(progressTask, 0, 1000);
            progressRunning = true;
        }
    }

    // 停止进度条更新
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        // Clearing the flag lets the next startProgressTimer schedule again.
        progressRunning = false;
    }

    class PlaybackHandler extends Handler {
        public PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                // An earlier playback may not have reached IDLE yet. The loop checks again after
                // each notify; an interrupt ends the wait and playback starts anyway.
                if (playerState != PlayerState.PLAYER_IDLE) {
                    // 表示上一次播放虽然已经退出activity，但是播放任务没有完全结束。等待上一次播放彻底结束。
                    synchronized (lock) {
                        try {
                            // 等待上一次播放彻底结束。
                            while (playerState != PlayerState.PLAYER_IDLE) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The path is set and any pending seek is applied before start.
                videoView.setVideoPath(videoUrl);
                if (pendingSeekPosition > 0) {
                    videoView.seekTo(pendingSeekPosition);
                    pendingSeekPosition = 0;
                }

                videoView.showCacheInfo(true);
                videoView.start();

                playerState = PlayerState.PLAYER_PREPARING;
                scheduleHideController();
            }
                break;
            default:
            }

        }
    }

}
