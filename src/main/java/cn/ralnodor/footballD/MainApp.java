/*
 * Application singleton that builds the settings store on creation and then starts location, URL
 * routing, image loading, cache paths, the saved account, the page manager, watermark assets and
 * the map SDK in a fixed order. The shared lock guards startup, location setup and instance
 * lookup. Each location fix passes through a wrapper listener. That listener records and persists
 * the city, forwards the fix, then stops the client. The class also holds the current login user
 * and the guide flag bits kept in settings.
 */
package cn.ralnodor.footballD;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.ralnodor.footballD.config.LoginUserDao;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.remote.net.ImageLoaderHelper;
import cn.ralnodor.footballD.ui.page.moji.MojiPageManager;
import cn.ralnodor.footballD.util.AssetCopier;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.litepal.LitePalApplication;

public class MainApp extends LitePalApplication {
    public String cacheDir;
    private Class launchClass;
    private static MainApp instance;
    private static final Object lock = new Object();
    private boolean enabled = true;
    private Class targetClass;
    LoginUser loginUser;
    private LocationClient locationClient;
    private boolean ready;
    private String city = "";
    private BDLocation lastLocation;
    AppSettings dataManager;

    /**
     * The instance is assigned only after all components are initialised inside the locked block.
     * Another thread calling this during startup therefore waits on the lock. Code running inside
     * onCreate on the main thread re-enters the lock and gets null.
     */
    public static synchronized MainApp getInstance() {
        synchronized (MainApp.lock) {
            return MainApp.instance;
        }
    }

    public LoginUser getLoginUser() {
        return this.loginUser;
    }

    public void setLoginUser(final LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    public boolean isLoggedIn() {
        return this.loginUser != null;
    }

    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            // This must be created before initComponents, because the location listener,
            // copyWatermark and ensureAccount's neighbours read or write settings through it.
            dataManager =  new AppSettings(this);
            this.initComponents();
            instance = this;
            MobclickAgent.setDebugMode(true);
            Logger.logVerbose("main app init complete");
        }
    }

    /**
     * Order matters here. The location client must exist before startLocation uses it, and
     * initCachePath sets FileUtil.rootDir before the watermark task builds its path from it.
     */
    private void initComponents() {
        this.initLocationClient();
        this.startLocation();
        this.initRemote();
        ImageLoaderHelper.init(this);
        this.initCachePath();
        this.ensureAccount();
        MojiPageManager.getInstance().init(this);
        initImageLoader(this);
        copyWatermark(this);
        SDKInitializer.initialize(this);
    }

    private void initLocationClient() {
        locationClient = new LocationClient(getApplicationContext());
    }

    private void startLocation() {
        // Passing null selects the default options. The wrapper listener has already set city from
        // location.getCity(), which may be null, so this listener only normalises null to an empty
        // string.
        this.setupLocation(null, new BDLocationListener() {
            public void onReceiveLocation(final BDLocation location) {
                MainApp.this.city = ((MainApp.this.city == null) ? "" : MainApp.this.city);
            }
        });
        this.locationClient.start();
        this.locationClient.requestLocation();
    }

    /**
     * Each call registers a further wrapper listener on the shared client. The wrapper stores the
     * city and the fix, saves a non-empty city, calls the given listener, then stops the client,
     * so one start yields one delivered fix. The listener must be non-null because it is called
     * unconditionally.
     */
    public LocationClient setupLocation(final LocationClientOption option, final BDLocationListener listener) {
        synchronized (MainApp.lock) {
            if (option == null) {
                final LocationClientOption o = new LocationClientOption();
                o.setOpenGps(true);
                o.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                o.setCoorType("bd09ll");
                o.setIsNeedAddress(true);
                // Scan span is in milliseconds, so the client would repeat every 500 ms if the
                // wrapper did not stop it after the first fix.
                o.setScanSpan(500);
                this.locationClient.setLocOption(o);
            } else {
                this.locationClient.setLocOption(option);
            }
            this.locationClient.registerLocationListener(new BDLocationListener() {
                public void onReceiveLocation(final BDLocation location) {
                    MainApp.this.city = location.getCity();
                    MainApp.this.lastLocation = location;
                    if (MainApp.this.city != null && !TextUtils.isEmpty(MainApp.this.city)) {
                        // Only a non-empty city is persisted, so getCity's fallback keeps the last
                        // known city when a fix has none.
                        MainApp.this.dataManager.openEditor().lbsCityPref().put(MainApp.this.city).apply();
                    }
                    listener.onReceiveLocation(location);
                    MainApp.this.locationClient.stop();
                }
            });
            return this.locationClient;
        }
    }

    /**
     * Prefers the in-memory city from the latest fix and falls back to the persisted preference,
     * for example after a fix without an address.
     */
    public String getCity() {
        String s;
        if (this.city != null && !TextUtils.isEmpty(this.city)) {
            s = this.city;
        }
        else {
            s = this.dataManager.getLbsCity().get();
        }
        return s;
    }

    protected void onInitFinished() {
    }

    public void initCachePath() {
        // For a files dir such as /data/data/pkg/files, the parent is /data/data/pkg, and the
        // suffix is appended after a separator.
        this.cacheDir = this.getFilesDir().getParent() + File.separator + FileUtil.dirSuffix;
        boolean extDevAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // With external storage mounted, the default root is used and the internal cache dir is
        // deleted. Otherwise the internal path becomes the root.
        if (extDevAvailable) {
            FileUtil.rootDir = FileUtil.defaultRoot;
            FileUtil.deleteFileAt(this.cacheDir);
        }
        else {
            FileUtil.rootDir = FileUtil.initRootDir(this.cacheDir);
        }
    }

    private void initRemote() {
        // At once, not on a worker: every api call builds its url through UriRouter.
        UriRouter.init(this);
        this.onInitFinished();
    }

    /**
     * Newest requests load first (LIFO), disk cache file names are MD5 hashes of the URI, and
     * memory keeps only one size per image URI.
     */
    public static void  initImageLoader(Context context){
        ImageLoaderConfiguration.Builder builder =  new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(10 * 1024 * 1024); // 10 MiB
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(builder.build());
    }

    // Copies the bundled watermark assets once, on first start
    private void copyWatermark(final Context context){
        if(!MainApp.this.dataManager.isEverInitWater().get()) {
            // The flag is written before the background copy starts, so later starts skip copying
            // whatever the copy's outcome was.
            MainApp.this.dataManager.openEditor().everInitWaterPref().put(true).apply();

            Runnable task = new Runnable() {
                public void run() {
                    String dirPath = FileUtil.rootDir + "watermark";
                    try {
                        AssetCopier.copyAssetDir("watermark", dirPath, context);
                    } catch (Exception e) {
                        Logger.logError("copy file fail !!!");
                        e.printStackTrace();
                    }
                }
            };
            TaskRunner.execute(task);
        }
    }

    public AppSettings getDataManager() {
        return dataManager;
    }

    /**
     * Restores the most recent online user from the database when none is held in memory. The
     * result may remain null.
     */
    private void ensureAccount() {
        if (!this.isLoggedIn()) {
            this.setLoginUser(LoginUserDao.findOnlineUser());
        }
    }

    /**
     * Requires a logged-in user, since loginUser is dereferenced directly. Session fields are
     * cleared and saved by uid, the user is dropped from memory, then a local broadcast tells
     * listeners the login state changed.
     */
    public void logout() {
        this.loginUser.setIsOnline(9);
        this.loginUser.setIsUsing(9);
        this.loginUser.setSid("");
        this.loginUser.setNickName("");
        LoginUserDao.updateUser(this.loginUser);
        this.loginUser = null;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.USER_STATE_CHANGE_ACTION"));
    }

    /**
     * Guide flags are bits in one stored int. With a store of 0b0101 and a flag of 0b0010, the AND
     * is 0, so the flag is unset. addFlag then stores 0b0111.
     */
    public boolean isFlagUnset(final int flag) {
        return (this.dataManager.getAllGuideStore().get() & flag) == 0x0;
    }

    public void addFlag(final int flag) {
        // Read, OR and write are separate steps, so concurrent callers can overwrite each other's
        // bits.
        final int store = this.dataManager.getAllGuideStore().get();
        this.dataManager.openEditor().allGuideStorePref().put(store | flag).apply();
    }

    public Class getLaunchClass() {
        return this.launchClass;
    }

    public void setLaunchClass(final Class launchClass) {
        this.launchClass = launchClass;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setTargetClass(final Class targetClass) {
        this.targetClass = targetClass;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }
}
