/*
 * Launch screen. startSplash shows the stored splash image if its file exists and today falls
 * inside its stored time window. After a fixed delay it may ask the server for newer splash info,
 * then opens the guide or the home page and closes. The server reply only updates AppSettings, so
 * a new image first appears on a later launch.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.persis.image.ImageLoader;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.api.UpdateSplashInfo;
import cn.ralnodor.footballD.remote.pojo.VersionPopPojo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

/**
 * Launcher. Shows the stored splash image while it is in date, asks the server for a newer one,
 * then opens the user guide on the first run and the home page otherwise.
 */
public class SplashActivity extends BaseActivity {

    /** guide bit in AppSettings.allGuideStore (see MainApp.isFlagUnset) */
    private static final int FLAG_USER_GUIDE = 1;
    /**
     * Milliseconds the splash stays before moving on.
     */
    private static final long SPLASH_TIME = 2000L;
    /** the splash info is asked for at most once a day */
    private static final long REQUEST_INTERVAL = 24 * 3600 * 1000L;

    ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHomeAsUp(false);
        super.onCreate(savedInstanceState);
        // The splash runs without an action bar.
        getSupportActionBar().hide();
    }

    void startSplash() {
        AppSettings settings = MainApp.getInstance().getDataManager();
        String path = settings.getSplashImagePath().get();
        long now = System.currentTimeMillis();
        // All checks must pass, with both window ends inclusive. A splash saved with no
        // invalidTime has expire 0, so it is never shown.
        if (splashImage != null && !TextUtils.isEmpty(path) && new File(path).exists()
                && now >= settings.getSplashStartTime().get() && now <= settings.getSplashExpireTime().get()) {
            splashImage.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        // Both steps run together after 2000 ms. The request is sent and the page moves on without
        // waiting for it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSplashInfo();
                openNextPage();
            }
        }, SPLASH_TIME);
    }

    private void openNextPage() {
        // Nothing is opened if the page is already closing.
        if (isFinishing()) {
            return;
        }
        MainApp app = MainApp.getInstance();
        // The flag is set before the guide opens, so the guide appears on the first run only.
        if (app.isFlagUnset(FLAG_USER_GUIDE)) {
            app.addFlag(FLAG_USER_GUIDE);
            startActivity(new Intent(this, UserGuidePage.class));
        } else {
            PageNavigator.openIndex(this, 0, false);
        }
        // The splash closes so back does not return to it.
        finish();
    }

    private void updateSplashInfo() {
        final AppSettings settings = MainApp.getInstance().getDataManager();
        long now = System.currentTimeMillis();
        // Example: a last request 10 hours ago is skipped, while one 25 hours ago is sent again.
        if (now - settings.getSplashLastRequestTime().get() < REQUEST_INTERVAL) {
            return;
        }

        UpdateSplashInfo api = new UpdateSplashInfo();
        // The local version is sent so the server can say whether a newer splash exists.
        api.getUpdateSplashInfoParam().setLocalVersion(settings.getSplashLocalVersion().get());
        api.send(new Response.Listener<VersionPopPojo>() {
            @Override
            public void onResponse(final VersionPopPojo info) {
                // The request time is stored on any reply, even with nothing new, so the daily
                // limit counts replies.
                settings.openEditor().splashLastRequestTimePref().put(System.currentTimeMillis()).apply();
                // The code continues only when existNew is exactly 1 and an image URL is given.
                if (info == null || info.existNew == null || info.existNew != 1 || TextUtils.isEmpty(info.imageUrl)) {
                    return;
                }
                // the new splash counts only once its image is stored
                ImageLoader.getInstance().fetchToFile(info.imageUrl, new ImageLoader.PathCallback() {
                    @Override
                    public void onPath(String path) {
                        // Missing times and version are stored as 0. The path and window are
                        // written together in one apply.
                        settings.openEditor().splashImagePathPref().put(path)
                                .splashStartTimePref().put(info.effectTime == null ? 0L : info.effectTime)
                                .splashExpireTimePref().put(info.invalidTime == null ? 0L : info.invalidTime)
                                .splashLocalVersionPref().put(info.version == null ? 0 : info.version)
                                .apply();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the stored splash stays; the next start asks again
            }
        });
    }
}
