/*
 * Converts raw sensor angles into portrait or landscape switch events for one registered listener,
 * as a lazily created singleton. The first known angle reports the current configuration
 * orientation. After that, fixed angle thresholds, checked against the previous angle, flip the
 * tracked state and report the new orientation.
 */
package cn.ralnodor.footballD.ui.widget.floatvideo;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * 手机方向监听器
 */
public class OrientationListener extends OrientationEventListener{

    private OnRotationChangeListener listener;
    private int lastAngle;
    private int orientationState;
    private Context context;
    /**
     * The singleton keeps the context from the first getInstance call; later contexts are ignored.
     */
    private static OrientationListener instance;

    private OrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.context = context;
    }

    public static OrientationListener getInstance(Context context){
        if (instance == null){
            instance = new OrientationListener(context);
        }
        return instance;
    }

    @Override
    public void onOrientationChanged(int angle) {
        if (angle == ORIENTATION_UNKNOWN) {// 手机平放时，检测不到有效的角度
            return;
        }
        // Zero is the undefined configuration orientation, so the first known angle initialises
        // the state from the configuration and reports it.
        if (orientationState == 0) {
            orientationState = context.getResources().getConfiguration().orientation;
            if (listener != null) {
                listener.onRotationChanged(orientationState);
            }
        }

        //只检测是否有四个角度的改变
        if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            // From landscape, moving from 15 to 5 degrees or from 300 to 355 degrees reports
            // portrait.
            if ((lastAngle > 10 && angle <= 10)//左右两侧竖屏
                    || (lastAngle < 350 && lastAngle > 270 && angle >= 350)) {//反向竖屏
                if (listener != null) {
                    listener.onRotationChanged(Configuration.ORIENTATION_PORTRAIT);
                }
                orientationState = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        // From portrait, moving from 80 to 95 degrees or from 290 to 275 degrees reports
        // landscape.
        if (orientationState == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if ((lastAngle < 90 && angle >= 90 && angle < 270)//90度横屏
                    || (lastAngle > 280 && angle <= 280 && angle > 180)) {//270度横屏
                if (listener != null) {
                    listener.onRotationChanged(Configuration.ORIENTATION_LANDSCAPE);
                }
                orientationState = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        // Stored for every known angle, so each threshold test compares against the previous
        // reading.
        lastAngle = angle;
    }

    public void setListener(OnRotationChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRotationChangeListener {
        void onRotationChanged(int toOrientation);
    }
}
