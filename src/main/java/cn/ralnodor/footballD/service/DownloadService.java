/*
 * Queues file downloads and mirrors their progress in notifications. Callers build a DownloadInfo
 * through startDownload, and it reaches onStartCommand as a parcel. The service then assigns a
 * task id, builds a notification holder and queues a DownloadTask; at most three run at once
 * through TaskRunner. Downloader callbacks and a one-second refresh Timer send messages to the
 * main-thread handler, which redraws notifications and sends local UI broadcasts. A
 * permission-guarded ControlReceiver cancels, pauses and resumes tasks. Status values used: 20
 * downloading, 21 paused, 22 done, 23 cancelled or failed.
 */
package cn.ralnodor.footballD.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileInfo;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.image.ImageLoader;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.IoUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件下载Service
 * 
 */
public class DownloadService extends Service implements Handler.Callback {
	/** default notification flag */
	private final int defaultFlag = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	/** 当前版本最大并行数 */
	private final int maxActiveTasks = 3;
	/** task id序号，新建下载任务递增 */
	private int nextTaskId = 18;
	/** 下载信息，key=taskId,value=DownloadInfo */
	private SparseArray<DownloadInfo> downloadInfos;
	/** 等待队列 */
	private Queue<DownloadTask> pendingTasks;
	/** 当前正在下载的任务id */
	private ArrayList<Integer> activeTaskIds;

	/**
	 * 保存下载文件的id和任务id之间的对应关系
	 */
	private SparseIntArray taskIdByDownloadId;

	/** 通知栏图标大小 */
	private final int iconSizePx = DensityUtils.dpToPx(MainApp.getInstance(), 60);

	/**
	 * Set in onCreate so the static getTaskIdForDownload can reach the id map; it stays null until
	 * the service has been created.
	 */
	private static DownloadService instance = null;

	/**
	 * NotificationHolder保存当前任务的通知栏信息，通知栏和task id一一对应
	 * 
	 */
	private class NotificationHolder {
		/**
		 * Built once per task in showNotification and reused by every later update, so changes to
		 * the views only show after the next notify with this object.
		 */
		private Notification notification;
		private RemoteViews remoteViews;

		private Notification getNotification() {
			return notification;
		}

		private void setNotification(Notification notification) {
			this.notification = notification;
		}

		private RemoteViews getRemoteViews() {
			return remoteViews;
		}

		private void setRemoteViews(RemoteViews remoteViews) {
			this.remoteViews = remoteViews;
		}
	}

	/** key=taskId,value=NotificationHolder */
	private SparseArray<NotificationHolder> notificationHolders;
	private NotificationManager notificationManager;
	/**
	 * Created in onCreate without a Looper argument, so it is bound to the main looper and
	 * handleMessage runs there even for messages sent from timer or downloader threads.
	 */
	private Handler handler;

	/** 用于刷新前台通知栏的Timer */
	private Timer refreshTimer;
	/**
	 * Paired with refreshTimer: both are null or both are set, which startRefreshTimer tests
	 * before creating a new pair.
	 */
	private TimerTask refreshTask;

	/**
	 * 下载对象信息
	 * 
	 */
	public static class DownloadInfo implements Parcelable {
		/** 下载状态 */
		int status;
		/** 已下载字节数 */
		long downloadedBytes;
		/** 总共字节数 */
		long totalBytes;
		/** 记录唯一文件对应的id */
		int id;
		/** 文件的信息 */
		FileInfo fileInfo;
		/** 下载器 */
		FileDownloader downloader;
		/** 标题 */
		String title;
		/** 保存的文件名（不含.apk） */
		String fileName;
		/** 下载路径 */
		String downloadUrl;
		/** 图标 */
		String iconUrl;
		/** 是否支持取消 */
		boolean cancellable;
		/** 是否下载完成后打开 */
		boolean openWhenDone = true;
		/** 是否还在运行线程 */
		boolean running;

		public boolean isCancellable() {
			return cancellable;
		}

		public void setCancellable(boolean cancellable) {
			this.cancellable = cancellable;
		}

		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getId() {
			return id;
		}

		public void setOpenWhenDone(boolean openWhenDone) {
			this.openWhenDone = openWhenDone;
		}

		public void setId(int id) {
			this.id = id;
		}

		public FileInfo getFileInfo() {
			return fileInfo;
		}

		public void setFileInfo(FileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}

		public long getDownloadedBytes() {
			return downloadedBytes;
		}

		public void setDownloadedBytes(long downloadedBytes) {
			this.downloadedBytes = downloadedBytes;
		}

		public long getTotalBytes() {
			return totalBytes;
		}

		public void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}

		public FileDownloader getDownloader() {
			return downloader;
		}

		public void setDownloader(FileDownloader downloader) {
			this.downloader = downloader;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes fields in exactly the order decodeInfo reads them, with booleans as 1 or 0;
		 * fileInfo and downloader are not written, so the service sets them again after
		 * unparcelling.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(status);
			dest.writeLong(downloadedBytes);
			dest.writeLong(totalBytes);
			dest.writeInt(id);
			dest.writeInt(running ? 1 : 0);
			dest.writeInt(cancellable ? 1 : 0);
			dest.writeInt(openWhenDone ? 1 : 0);
			dest.writeString(title);
			dest.writeString(fileName);
			dest.writeString(downloadUrl);
			dest.writeString(iconUrl);
		}

		public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {

			@Override
			public DownloadInfo[] newArray(int size) {
				return new DownloadInfo[size];
			}

			@Override
			public DownloadInfo createFromParcel(Parcel source) {
				return decodeInfo(source);
			}

			// Reads back in writeToParcel's order, and any int above 0 counts as true; a change to
			// the field order must be made on both sides.
			private DownloadInfo decodeInfo(Parcel source) {
				DownloadInfo info = new DownloadInfo();
				info.setStatus(source.readInt());
				info.setDownloadedBytes(source.readLong());
				info.setTotalBytes(source.readLong());
				info.setId(source.readInt());
				info.setRunning(source.readInt() > 0);
				info.setCancellable(source.readInt() > 0);
				info.setOpenWhenDone(source.readInt() > 0);
				info.setTitle(source.readString());
				info.setFileName(source.readString());
				info.setDownloadUrl(source.readString());
				info.setIconUrl(source.readString());
				return info;
			}
		};
	}

	/**
	 * 任务对象 实现了runnable接口，直接放在队列中等待执行
	 * 
	 */
	private class DownloadTask implements Runnable {
		/**
		 * The same task id keys downloadInfos, notificationHolders and the posted notification.
		 */
		int taskId;
		DownloadInfo info;

		/**
		 * The info is looked up once here, so it must already be in downloadInfos when the task is
		 * built; onStartCommand stores it first.
		 */
		public DownloadTask(int taskId) {
			this.taskId = taskId;
			info = downloadInfos.get(taskId);
		}

		/**
		 * Executed through TaskRunner.executeLarge from startNextTask.
		 */
		@Override
		public void run() {
			// 下载中
			info.setStatus(20);
			info.getDownloader().setActive(true);
			// 创建并配置随机访问文件对象
			RandomAccessFile raf = null;
			try {
				// Mode "rwd" writes file content synchronously to the device; if the file can't be
				// opened the error is only logged and raf stays null.
				raf = new RandomAccessFile(new File(info.getFileInfo().path), "rwd");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.logError("create randomaccessfile error:" + e.getMessage());
			}
			// Passes the byte count already recorded, which a pause keeps and a cancel, failure or
			// completion resets to 0.
			info.getDownloader().downloadFile(info.getDownloadUrl(), raf, info.getDownloadedBytes(), 3,
					new FileDownloader.DownloadListener() {
						@Override
						public void onProgress(long downloadedBytes, long totalBytes) {
							// 刷新dowloadinfo
							info.setDownloadedBytes(downloadedBytes);
							// totalBytes is only taken while running is true; ControlReceiver
							// clears running on the first pause or resume, so later runs keep the
							// total recorded before.
							if (info.isRunning()) {
								info.setTotalBytes(totalBytes);
							}
							// Starts the one-second refresh Timer if none is scheduled; later
							// calls do nothing.
							startRefreshTimer();
						}

						@Override
						public void onSuccess() {
							// Callbacks only post messages; the main-thread handler does the
							// notification and queue work, here as arg1 8 with the task id in
							// arg2.
							Message msg = new Message();
							msg.what = 1;
							// 下载成功
							msg.arg1 = 8;
							msg.arg2 = taskId;
							handler.sendMessage(msg);
						}

						@Override
						public void onError(Exception ex) {
							// arg1 9 makes handleMessage show a toast, drop the notification and
							// free the slot.
							Message msg = new Message();
							msg.what = 1;
							// 下载失败
							msg.arg1 = 9;
							msg.arg2 = taskId;
							handler.sendMessage(msg);

							if (ex != null) {
								Logger.logError("download file fail:" + ex.getMessage());
							} else {
								Logger.logError("download file fail, can not connect ot the server");
							}
						}
					});
			// The file is closed once downloadFile returns.
			IoUtils.closeQuietly(raf);
		}
	}

	/**
	 * DownloadService的控制器 用于处理取消和暂停/恢复下载
	 * 
	 */
	class ControlReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread. Extra flag 12 cancels and 13 toggles pause; unknown ids and
		 * tasks without a holder are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", 0);
			int taskId = intent.getIntExtra("id", 0);
			DownloadInfo info = downloadInfos.get(taskId);
			NotificationHolder holder = notificationHolders.get(taskId);
			if (info == null || holder == null) return;
			RemoteViews remoteViews = holder.getRemoteViews();
			Notification notification = holder.getNotification();
			Logger.logVerbose("inner broad cast flag:" + flag);
			switch (flag) {
			case 12:
				// cancel this task
				info.setStatus(23);
				// Cancel sets status 23, resets the bytes, deactivates the downloader and removes
				// the notification. It then blocks the main thread 200 ms before freeing the slot,
				// so the next pending task can start.
				info.setDownloadedBytes(0);
				info.getDownloader().setActive(false);
				notificationManager.cancel(taskId);

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				removeActiveTask(taskId);
				break;
			case 13:
				// suspend or resume this task
				info.setRunning(false);
				// running was just cleared, which freezes totalBytes for later progress callbacks;
				// status 21 means paused, so this branch resumes.
				if (info.getStatus() == 21) {
					// resume
					info.setStatus(20);
					info.getDownloader().setActive(true);
					postNotification(notification, remoteViews, info, taskId);

					// Resuming goes back through onStartCommand with resume_task, which finds the
					// existing info, rebuilds its notification and queues a new DownloadTask under
					// the same id.
					Intent serviceIntent = new Intent(DownloadService.this, DownloadService.class);
					serviceIntent.putExtra("resume_task", taskId);
					startService(serviceIntent);
				} else {
					// suspend
					info.setStatus(21);
					info.getDownloader().setActive(false);
					postNotification(notification, remoteViews, info, taskId);

					// Pausing frees the slot like a cancel, so a pending task may start; the info
					// stays in downloadInfos for a later resume.
					removeActiveTask(taskId);
				}
				// After either branch, sends the UI broadcast with flag 13 and the current
				// percentage.
				updateNotification(taskId, info, 13);
				break;
			}
		}
	}

	private ControlReceiver controlReceiver;

	/**
	 * 刷新任务，每次刷新定时器触发时run一次这个函数
	 */
	private class RefreshActiveTask implements Runnable {
		/**
		 * Called on the main thread from handleMessage case 7 each second. For every active task
		 * it re-marks status 20 and the downloader active, then redraws the notification and
		 * broadcasts flag 10 with the percentage.
		 */
		@Override
		public void run() {
			Iterator<Integer> iterator = activeTaskIds.iterator();
			Integer taskId;
			DownloadInfo info;
			while (iterator.hasNext()) {
				taskId = iterator.next();
				info = downloadInfos.get(taskId.intValue());
				info.setStatus(20);
				info.getDownloader().setActive(true);
				updateNotification(taskId, info, 10);
			}
		}

	}

	/**
	 * 更新Notification
	 * 
	 * @param taskId
	 * @param info
	 */
	private void updateNotification(Integer taskId, DownloadInfo info, int updateFlag) {
		// Tasks without a holder are skipped entirely, including the broadcast.
		NotificationHolder holder = notificationHolders.get(taskId.intValue());
		if (holder != null) {
			RemoteViews remoteViews = holder.getRemoteViews();
			Notification notification = holder.getNotification();
			// normal progress
			int progress = (int) ((info.getDownloadedBytes() / (float) info.getTotalBytes()) * 100);
			// The percentage comes from float division then truncation: 512 of 2048 bytes gives
			// 0.25 × 100 = 25; with both counts 0 the quotient is NaN, which casts to 0.
			remoteViews.setProgressBar(R.id.download_progressBar, 100, progress, false);
			remoteViews.setTextViewText(R.id.progress_text, progress + "%");
			postNotification(notification, remoteViews, info, taskId.intValue());
			sendUpdateBroadcast(taskId.intValue(), updateFlag, progress);
		}
	}

	/**
	 * 从正在下载的任务中移除，并启动下一个任务
	 * 
	 * @param taskId
	 */
	private void removeActiveTask(Integer taskId) {
		// The argument is an Integer, so the remove(Object) overload drops the matching id rather
		// than an index; an id not in the list leaves the list unchanged.
		activeTaskIds.remove(taskId);
		startNextTask();

		// Checked after startNextTask, so the timer only stops when no pending task took the freed
		// slot.
		if (activeTaskIds.size() == 0) {
			stopRefreshTimer();
		}
	}

	/**
	 * 开始下一个任务，相当于pendingTask出列
	 */
	private void startNextTask() {
		// Starts at most one task per call and only while fewer than three are active. With three
		// running, a new request stays queued until removeActiveTask frees a slot. A new task's
		// notification is first posted here, so a queued new task shows none.
		if (activeTaskIds.size() < maxActiveTasks && !pendingTasks.isEmpty()) {
			DownloadTask task = pendingTasks.poll();
			TaskRunner.executeLarge(task);
			int runTaskId = task.taskId;
			activeTaskIds.add(runTaskId);
			notificationManager.notify(runTaskId, notificationHolders.get(runTaskId).getNotification());
		}
	}

	/**
	 * 开始刷新定时器
	 */
	private void startRefreshTimer() {
		// Creates the pair only when none is scheduled, so repeated progress callbacks share one
		// Timer; its task fires after 1 s and then every 1 s, sending message 7 to the handler.
		if (refreshTimer == null || refreshTask == null) {
			refreshTimer = new Timer();
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					// 定时刷新
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			};
			refreshTimer.schedule(refreshTask, 1000, 1000);
		}
	}

	/**
	 * 结束刷新定时器
	 */
	private void stopRefreshTimer() {
		// Cancels and nulls both so the next startRefreshTimer builds a fresh pair, since a
		// cancelled Timer can't be scheduled again.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	/**
	 * DownloadService不支持绑定
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		pendingTasks = new LinkedList<DownloadTask>();
		handler = new Handler(this);
		downloadInfos = new SparseArray<DownloadInfo>();
		activeTaskIds = new ArrayList<Integer>();

		taskIdByDownloadId = new SparseIntArray();
		notificationHolders = new SparseArray<NotificationHolder>();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// register control receiver to manage notification behaviour
		IntentFilter filter = new IntentFilter("cn.ralnodor.footballID.action.CONTROL_DOWNLOAD");
		controlReceiver = new ControlReceiver();
		// Only broadcasts from holders of the named permission reach ControlReceiver.
		registerReceiver(controlReceiver, filter, "cn.ralnodor.footballD.permission.CONTROL_DOWNLOAD", null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service; the service then
		// stops instead of restoring any task.
		if (intent == null) {
			stopSelf();
		} else {
			/**
			 * 这里传递的是intent的参数，可以是resume_task
			 */
			int resumeTaskId = intent.getIntExtra("resume_task", 0);
			// resume_task defaults to 0 and task ids start at 18, so 0 never matches a task and
			// the request is treated as new.
			int taskId;
			DownloadInfo info;
			// if resume
			if (resumeTaskId > 0 && downloadInfos.get(resumeTaskId) != null) {
				taskId = resumeTaskId;
				info = downloadInfos.get(taskId);
			} else {
				// if not
				// taskId总是自增的
				taskId = nextTaskId++;
				// The parcel from enqueueDownload holds no FileInfo or downloader; both are set
				// below.
				info = intent.getParcelableExtra("download_info");
				FileInfo fileInfo = FileUtil.getApkInfo(info.getFileName());
				// remove apk file with the same name
				if (fileInfo.exists) {
					File oldFile = new File(fileInfo.path);
					oldFile.delete();
				}
				info.setFileInfo(fileInfo);
				info.setDownloader(new FileDownloader());
				// running true lets progress callbacks set totalBytes until the first pause or
				// resume.
				info.setRunning(true);
				// 存入downloadInfos和taskIdByDownloadId
				downloadInfos.put(taskId, info);
				// Maps the caller's id to this task id; a repeated caller id is pointed at the
				// newest task.
				taskIdByDownloadId.put(info.getId(), taskId);
			}
			// show and update notification
			showNotification(taskId, info);
			// 构造下载队列，启动下一个任务
			DownloadTask task = new DownloadTask(taskId);
			// Each start or resume queues a new DownloadTask; startNextTask runs it at once only
			// if fewer than three are active.
			pendingTasks.offer(task);
			startNextTask();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 创建并保存任务的通知栏
	 * 
	 * @param taskId
	 * @param info
	 */
	private void showNotification(int taskId, final DownloadInfo info) {
		// create notification
		int progress = (int) ((info.getDownloadedBytes() / (float) info.getTotalBytes()) * 100);
		// New views and a new holder are built on every call, so a resume replaces the task's
		// earlier holder; a new task has both counts 0, which shows as 0%.
		final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_download);
		if (info.id <= 0) { // id小于等于0时使用默认图标
			remoteViews.setImageViewResource(R.id.icon_imageView, R.drawable.ic_launcher);
		} else {
			// 加载图标
			if (TextUtils.isEmpty(info.getIconUrl())) {
				remoteViews.setImageViewResource(R.id.icon_imageView, R.drawable.ic_launcher);
			} else {
				// The bitmap arrives through a callback and is set on these RemoteViews; it
				// appears on the next notify of this holder, and a null bitmap keeps the layout's
				// default image.
				ImageLoader.getInstance().loadBitmap(info.getIconUrl(), iconSizePx, iconSizePx, new ImageLoader.BitmapCallback() {

					@Override
					public void onBitmap(Bitmap bitmap) {
						if (bitmap != null) {
							remoteViews.setImageViewBitmap(R.id.icon_imageView, bitmap);
						}
					}
				});
			}
		}
		remoteViews.setTextViewText(R.id.name_textView, info.getTitle());
		remoteViews.setProgressBar(R.id.download_progressBar, 100, progress, false);
		remoteViews.setTextViewText(R.id.progress_text, progress + "%");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		/**
		 * 点击取消的intent
		 */
		Intent controlIntent = new Intent("cn.ralnodor.footballID.action.CONTROL_DOWNLOAD");
		controlIntent.putExtra("flag", 12);
		controlIntent.putExtra("id", taskId);
		// Request code taskId gives each task its own PendingIntent, and FLAG_CANCEL_CURRENT
		// replaces one left from an earlier notification of the same task.
		PendingIntent pendingControlIntent = PendingIntent.getBroadcast(this, taskId, controlIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Above API 10 the cancel button shows only for cancellable infos, and startDownload
		// always passes false.
		if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
			remoteViews.setViewVisibility(R.id.layout, View.VISIBLE);
			if (info.isCancellable()) {
				remoteViews.setViewVisibility(R.id.cancel_button, View.VISIBLE);
				remoteViews.setOnClickPendingIntent(R.id.cancel_button, pendingControlIntent);
			}
		} else {
			// api11+和低版本设置layout的方式不同
			builder.setContentIntent(pendingControlIntent);
		}

		builder.setSmallIcon(R.drawable.ic_launcher).setTicker(getText(R.string.download_state_downloading))
				.setWhen(System.currentTimeMillis()).setContent(remoteViews);
		Notification notification = builder.build();

		// Adds no-clear and ongoing so the progress notification can't be swiped away; the success
		// branch of handleMessage replaces these flags.
		notification.flags |= defaultFlag;

		final NotificationHolder notificationHolder = new NotificationHolder();
		notificationHolder.setNotification(notification);
		notificationHolder.setRemoteViews(remoteViews);
		// Stored but not posted here; startNextTask or postNotification shows it.
		notificationHolders.put(taskId, notificationHolder);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread. Only what 1 is handled: arg1 7 refreshes, 8 is success and 9 is
		// failure, with arg2 carrying the task id.
		switch (msg.what) {
		// 处理来自其他线程发过来的信息和action标记
		case 1:
			switch (msg.arg1) {
			// 定时刷新状态栏
			case 7:
				new RefreshActiveTask().run();
				break;
			// 下载成功
			case 8:
				int taskId = msg.arg2;
				DownloadInfo info = downloadInfos.get(taskId);
				NotificationHolder notificationHolder = notificationHolders.get(taskId);
				RemoteViews remoteViews = notificationHolder.getRemoteViews();
				Notification notification = notificationHolder.getNotification();
				// set complete
				remoteViews.setProgressBar(R.id.download_progressBar, 100, 100, false);
				remoteViews.setTextViewText(R.id.progress_text, "100%");
				remoteViews.setViewVisibility(R.id.layout, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.cancel_button, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.complete_textView, View.VISIBLE);
				notification.contentView = remoteViews;
				// Replacing all flags with FLAG_AUTO_CANCEL drops ongoing and no-clear, so the
				// finished notification can be dismissed and clears on tap.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(taskId, notification);
				// open this apk
				if (info.openWhenDone) {
					// The saved file is opened with a VIEW intent typed as an Android package; the
					// intent is started from the service context, which requires
					// FLAG_ACTIVITY_NEW_TASK.
					Uri uri = Uri.fromFile(new File(info.getFileInfo().path));
					Intent openIntent = new Intent();
					openIntent.setAction(Intent.ACTION_VIEW);
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					notification.contentIntent = PendingIntent.getActivity(this, 0, openIntent,
							Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(openIntent);
				}
				// Bytes reset and status 22 are set before the slot is freed; the UI broadcast
				// then carries flag 11 without a progress extra.
				info.setDownloadedBytes(0);
				// 下载完成
				info.setStatus(22);
				info.getDownloader().setActive(false);
				removeActiveTask(taskId);

				sendUpdateBroadcast(taskId, 11, -1);
				break;

			// 下载失败
			case 9:
				// Failure removes the notification and frees the slot like a cancel, keeps the
				// info with status 23, and tells the UI with flag 14 and no progress.
				taskId = msg.arg2;
				info = downloadInfos.get(taskId);
				// 显示提示消息
				Toast.makeText(this, getText(R.string.download_fail), Toast.LENGTH_SHORT).show();
				// 取消通知
				notificationManager.cancel(taskId);
				info.setDownloadedBytes(0);
				info.setStatus(23);
				info.getDownloader().setActive(false);
				sendUpdateBroadcast(taskId, 14, -1);
				removeActiveTask(taskId);
				sendUpdateBroadcast(taskId, 14, -1);

				break;
			}
			break;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the receiver and the refresh Timer are released here; queued tasks and downloader
		// states are not touched.
		unregisterReceiver(controlReceiver);
		stopRefreshTimer();
	}

	/**
	 * 发送广播
	 * 
	 * @param taskId
	 * @param flag
	 * @param progress
	 */
	private void sendUpdateBroadcast(int taskId, int flag, int progress) {
		// Local, in-process broadcast with the flag and task id; a progress of -1 leaves the extra
		// out, as completion and failure do.
		Intent intent = new Intent("com.muji.guidemaster.action.UPDATE_UI_ACTION");
		intent.putExtra("flag", flag);
		intent.putExtra("id", taskId);
		if (progress != -1) {
			intent.putExtra("progress", progress);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 向通知栏发送信息
	 * 
	 * @param notification
	 * @param remoteViews
	 * @param info
	 * @param taskId
	 */
	private void postNotification(Notification notification, RemoteViews remoteViews, DownloadInfo info, int taskId) {
		Intent controlIntent = new Intent("cn.ralnodor.footballID.action.CONTROL_DOWNLOAD");
		controlIntent.putExtra("flag", 12);
		controlIntent.putExtra("id", taskId);

		notification.contentView = remoteViews;

		// Re-posts the same Notification under taskId, replacing whatever is shown for that id.
		notificationManager.notify(taskId, notification);
	}

	/**
	 * 启动下载Service
	 * 
	 * @param context
	 * @param title
	 * @param fileName
	 * @param iconUrl
	 */
	public static void startDownload(Context context, int id, String title, String fileName, String downloadUrl,
			String iconUrl) {
		// Always non-cancellable, and the file is opened when done.
		enqueueDownload(context, id, title, fileName, downloadUrl, iconUrl, false, true);
	}

	/**
	 * 下载请求处理
	 * 
	 * @param context
	 * @param id
	 * @param title
	 * @param fileName
	 * @param downloadUrl
	 * @param iconUrl
	 * @param cancellable
	 * @param openWhenDone
	 */
	private static void enqueueDownload(Context context, int id, String title, String fileName, String downloadUrl,
			String iconUrl, boolean cancellable, boolean openWhenDone) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		DownloadInfo info = new DownloadInfo();
		info.setId(id);
		info.setTitle(title);
		// With a null fileName the title doubles as the saved file name.
		if (fileName == null) {
			// if no file name given, treat title as file name
			fileName = title;
		}
		info.setCancellable(cancellable);
		info.setFileName(fileName);
		info.setDownloadUrl(downloadUrl);
		info.setIconUrl(iconUrl);
		info.setOpenWhenDone(openWhenDone);
		serviceIntent.putExtra("download_info", info);
		// The info travels as a parcel under download_info; if the service isn't running, onCreate
		// runs before onStartCommand reads it.
		context.startService(serviceIntent);
	}

	/**
	 * Returns 0 when the service hasn't been created or the id is unknown; SparseIntArray.get
	 * yields 0 for missing keys, and task ids start at 18, so 0 never names a real task.
	 */
	public static int getTaskIdForDownload(int downloadId) {
		return (instance != null && instance.taskIdByDownloadId != null && instance.taskIdByDownloadId
				.get(downloadId) != 0) ? instance.taskIdByDownloadId.get(downloadId) : 0;
	}
}
