/*
 * Keeps local watermark images and their stored records in step with the server. syncWaterMarks
 * sends an update request that carries the last stored modify time, and its reply goes to
 * saveWaterMarks. saveWaterMarks creates category folders and submits each missing image as its
 * own TaskRunner download. Only after every download reports success does it save the records,
 * apply removals and store the new modify time. The singleton's listener hears progress,
 * completion or errors, and the static syncing flag stays true from the request until completion
 * or an error clears it. Status 1 marks an entry to keep and status 2 marks one to remove.
 */
package cn.ralnodor.footballD.persis.image;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.data.ServiceHolder;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.model.WaterMarkCategory;
import cn.ralnodor.footballD.persis.model.WaterMarkItem;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.api.UpdateWatermarkApi;
import cn.ralnodor.footballD.remote.pojo.WatermarkListPojo;
import cn.ralnodor.footballD.remote.transfer.FileTransfer;
import cn.ralnodor.footballD.util.FileUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WaterMarkSync {

    /**
     * Created on first getInstance call and shared by every caller afterwards.
     */
    static WaterMarkSync instance;
    /**
     * saveWaterMarks holds this lock, in addition to the instance monitor, while it scans the
     * reply and schedules downloads.
     */
    private final Object lock = new Object();
    private SyncListener listener;
    /**
     * Counts successful downloads in the current batch. It is atomic because each download is a
     * separate task, and those tasks may finish at the same time.
     */
    private final AtomicInteger downloadedCount = new AtomicInteger();
    /**
     * Built once per instance from the application context; it supplies the category and item
     * stores used in the commit and removal steps.
     */
    private ServiceHolder dbManager = new ServiceHolder(MainApp.getContext());
    /**
     * Public and static, so callers can check for a running sync without holding the instance; the
     * commit and both error paths set it back to false.
     */
    public static boolean syncing = false;

    private WaterMarkSync() {
    }

    public static WaterMarkSync getInstance() {
        if (instance == null) {
            instance = new WaterMarkSync();
        }
        return instance;
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Asks only for changes newer than the stored modify time, then hands the result to
     * saveWaterMarks. An error ends the sync and goes to the listener.
     */
    public synchronized void syncWaterMarks() {
        // Set before the request is sent so a check made while the reply is pending already sees a
        // sync in progress.
        syncing = true;
        final AppSettings settings = MainApp.getInstance().getDataManager();
        UpdateWatermarkApi request = new UpdateWatermarkApi();
        // This stored time is rewritten only by a full commit, so a sync that stops early sends
        // the same modify time again on the next call.
        request.getRequestParam().setModifyTime(settings.getLastUpdateWaterTime().get());
        request.send(new Response.Listener<WatermarkListPojo<WaterMarkCategory, WaterMarkItem>>() {
            @Override
            public void onResponse(final WatermarkListPojo<WaterMarkCategory, WaterMarkItem> pojo) {
                // Null lists in the reply become empty lists here, because the commit loops
                // further down iterate both lists without a null check.
                saveWaterMarks(pojo.watermarkCategoryList != null ? pojo.watermarkCategoryList : new ArrayList<WaterMarkCategory>(),
                        pojo.watermarkList != null ? pojo.watermarkList : new ArrayList<WaterMarkItem>(), settings, pojo.modifyTime);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("error when get GetWaterMarkModifyApi");
                syncing = false;
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Files live at watermark/<categoryId>/<imageId> under FileUtil.rootDir. Example: a reply with
     * categories {cid 5, status 1} and items {category 5, image 9, status 1} and {category 5,
     * image 4, status 2}, where 5/9 is absent, creates folder 5, downloads 5/9, then saves both
     * status-1 records, deletes file 5/4 and its row, and stores modifyTime.
     */
    public synchronized void saveWaterMarks(final List<WaterMarkCategory> categories,
                                            final List<WaterMarkItem> items, final AppSettings settings, final long modifyTime) {

        synchronized (lock) {
            final Map<File, String> map = new HashMap<File, String>();
            // The watermark root is created up front so the category folders and download targets
            // below have a parent.
            File root = new File(FileUtil.rootDir, "watermark");
            if (!root.exists()) {
                root.mkdirs();
            }
            if (categories != null) {
                for (WaterMarkCategory category : categories) {
                    File sub = new File(root, "" + category.getCid());
                    // Only categories with status 1 get a folder, and an existing folder is left
                    // as it is.
                    if (category.getStatus() == 1 && !sub.exists()) {
                        sub.mkdirs();
                    }
                }
            }
            if (items != null) {
                for (WaterMarkItem item : items) {
                    File sub = new File(root, "" + item.getCategoryId());
                    final String name = "" + item.getImageId();
                    File file = new File(sub, name);
                    // Keyed by target file, so two items with the same category and image id
                    // download once, and the later URL replaces the earlier one. An item whose
                    // file already exists is skipped here but is still saved at commit time.
                    if (item.getStatus() == 1 && !file.exists()) {
                        map.put(file, item.getUrl());
                    }
                }
            }
            // An empty map means nothing needs downloading, so the else branch commits at once.
            if (map.size() > 0) {
                // Reset for each batch because the commit test compares this count against this
                // batch's map size.
                downloadedCount.set(0);
                for (Map.Entry<File, String> entry : map.entrySet()) {
                    final String url = entry.getValue();
                    final File target = entry.getKey();
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The returned flag decides whether this file counts toward the batch.
                            boolean downloaded = FileTransfer.download(url, target, 3,
                                    new FileTransfer.TransferListener() {
                                        @Override
                                        public void onProgress(long count, long total) {
                                        }

                                        @Override
                                        public void onFinish() {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // The partial target is removed so the exists check in
                                            // the scan does not treat it as downloaded and will
                                            // queue it again on the next sync.
                                            if (target.exists()) {
                                                FileUtils.deleteFileOrDirectory(target);
                                            }
                                            syncing = false;
                                            if (listener != null) {
                                                listener.onError(e);
                                            }
                                        }
                                    });
                            // The commit runs only when the count reaches the batch size. With
                            // three files, the third finished download triggers it; the first two report
                            // progress.
                            if (downloaded && downloadedCount.incrementAndGet() == map.size()) {
                                // Status-1 categories are saved first, then status-1 items,
                                // including items whose files were already on disk and so never
                                // downloaded.
                                for (WaterMarkCategory category : categories) {
                                    if (category.getStatus() == 1) {
                                        dbManager.getCategoryStore().saveCategory(category);
                                    }
                                }
                                for (WaterMarkItem item : items) {
                                    if (item.getStatus() == 1) {
                                        dbManager.getItemStore().saveItem(item);
                                    }
                                }
                                // Removals run after saving, so a category with status 2 also
                                // drops any item rows saved under it in this same batch.
                                removeCategories(categories, root);
                                removeItems(items, root);
                                // The modify time is written last, so it advances only after the
                                // stores and folders reflect this reply.
                                settings.openEditor().lastUpdateWaterTimePref().put(modifyTime).apply();
                                syncing = false;
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            } else if (downloaded && listener != null) {
                                listener.onProgress(downloadedCount.get(), map.size());
                            }
                        }
                    });
                }
            } else {
                // Same commit as the download path. It runs right away when every status-1 item
                // already has its file, or when no item has status 1.
                for (WaterMarkCategory category : categories) {
                    if (category.getStatus() == 1) {
                        dbManager.getCategoryStore().saveCategory(category);
                    }
                }
                for (WaterMarkItem item : items) {
                    if (item.getStatus() == 1) {
                        dbManager.getItemStore().saveItem(item);
                    }
                }
                removeCategories(categories, root);
                removeItems(items, root);
                settings.openEditor().lastUpdateWaterTimePref().put(modifyTime).apply();
                syncing = false;
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }
    }

    /**
     * Only items with status 2 are handled: the file at category/image is deleted if present, and
     * the store row is deleted by wid. Other statuses are ignored.
     */
    private void removeItems(List<WaterMarkItem> items, File root) {
        for (WaterMarkItem item : items) {
            File sub = new File(root, "" + item.getCategoryId());
            final String name = "" + item.getImageId();
            File file = new File(sub, name);
            if (item.getStatus() == 2) {
                if (file.exists()) {
                    FileUtils.deleteFileOrDirectory(file);
                }
                dbManager.getItemStore().deleteItem(item.getWid());
            }
        }
    }

    /**
     * For a status-2 category, the whole folder is deleted, then the category row, then every item
     * row of that category.
     */
    private void removeCategories(List<WaterMarkCategory> categories, File root) {
        for (WaterMarkCategory category : categories) {
            File sub = new File(root, "" + category.getCid());
            if (category.getStatus() == 2) {
                if (sub.exists()) {
                    FileUtils.deleteDirectory(sub.getAbsolutePath());
                }
                dbManager.getCategoryStore().deleteCategory(category.getCid());
                dbManager.getItemStore().deleteItemsOfCategory(category.getCid());
            }
        }
    }

    /**
     * onProgress receives the successful-download count and the batch size after each success
     * except the one that completes the batch. onComplete follows a commit. onError gets the
     * request failure or each failed download, so it can fire more than once per batch.
     */
    public interface SyncListener {
        void onProgress(int downloadedCount, int totalCount);

        void onComplete();

        void onError(Exception e);
    }

}
