/*
 * Holds one process-wide instance that stores an application Context once init is called.
 */
package cn.ralnodor.footballD.ui.page.moji;

import android.content.Context;

/**
 * Shared state of the emoji panels; MainApp sets it up once at start.
 */
public class MojiPageManager {
    private static final MojiPageManager instance = new MojiPageManager();
    private Context context;

    public static MojiPageManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // Activity.
        this.context = context.getApplicationContext();
    }
}
