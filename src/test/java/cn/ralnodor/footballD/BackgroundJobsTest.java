package cn.ralnodor.footballD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import backend.Backend;
import backend.Server;
import cn.ralnodor.footballD.data.ServiceHolder;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.image.WaterMarkSync;
import cn.ralnodor.footballD.persis.model.WaterMarkItem;
import cn.ralnodor.footballD.remote.api.UpgradePkg;
import cn.ralnodor.footballD.remote.param.CommonParams;
import cn.ralnodor.footballD.remote.pojo.UpgradePojo;
import cn.ralnodor.footballD.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's background jobs, started the way the app starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Upgrade: the offered package downloads, the page hears progress and completion, the installer opens. */
    @Test
    public void upgradePackageDownloadsAndOpensInstaller() throws Throwable {
        byte[] apk = {'P', 'K', 3, 4, 7};
        Backend.get().store.publishUpgrade(CommonParams.getIns().vc + 1, "9.0", apk, false, "");
        UpgradePojo upgrade = Backend.call(new UpgradePkg());
        final List<Integer> flags = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("id", 0) == DownloadService.getTaskIdForDownload(0)) {
                    flags.add(intent.getIntExtra("flag", 0));
                }
            }
        }, new IntentFilter("com.muji.guidemaster.action.UPDATE_UI_ACTION"));

        DownloadService.startDownload(app, 0, "升级", app.getPackageName(), upgrade.downUrl, null);
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Backend.idleUntil(() -> flags.contains(11));

        assertArrayEquals(apk, Files.readAllBytes(new File(FileUtil.getApkInfo(app.getPackageName()).path).toPath()));
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    /** Watermark sync: a failed download ends the sync unsaved; the next sync stores what the photo page reads. */
    @Test
    public void watermarkSyncStoresWhatThePhotoPageReads() throws Throwable {
        Backend.get();
        long before = MainApp.getInstance().getDataManager().getLastUpdateWaterTime().get();
        final List<Exception> errors = new ArrayList<>();
        final boolean[] complete = {false};
        WaterMarkSync sync = WaterMarkSync.getInstance();
        sync.setListener(new WaterMarkSync.SyncListener() {
            public void onProgress(int downloadedCount, int totalCount) {
            }

            public void onComplete() {
                complete[0] = true;
            }

            public void onError(Exception e) {
                errors.add(e);
            }
        });
        // A file where category 1's folder goes: its images can't be written.
        File category = new File(FileUtil.rootDir, "watermark/1");
        category.getParentFile().mkdirs();
        assertTrue(category.createNewFile());
        sync.syncWaterMarks();
        Backend.idleUntil(() -> !errors.isEmpty() && !WaterMarkSync.syncing);
        assertEquals(before, (long) MainApp.getInstance().getDataManager().getLastUpdateWaterTime().get());

        category.delete();
        sync.syncWaterMarks();
        Backend.idleUntil(() -> complete[0]);
        ServiceHolder db = new ServiceHolder(app);
        assertEquals("球迷", db.getProxyService().findAll().get(0).getName());
        assertTrue(new File(db.getCacheService().findByCategory(1).get(0).getSavePath()).length() > 0);
        assertFalse(WaterMarkSync.syncing);
    }

    /** Location: a start stores the located city; a later start without one falls back to it. */
    @Test
    public void cityIsStoredAndFallsBack() {
        MainApp main = (MainApp) app;
        System.setProperty("location.city", "成都");
        try {
            main.onCreate();
        } finally {
            System.clearProperty("location.city");
        }
        assertEquals("成都", main.getCity());
        main.onCreate();
        assertEquals("成都", main.getCity());
    }
}
