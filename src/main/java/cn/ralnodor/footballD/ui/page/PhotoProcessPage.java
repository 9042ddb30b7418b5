/*
 * Photo editing screen: it loads the image named by the launching Intent and lets the user choose
 * a filter, apply edit actions, place watermark and text stickers and set a location text. Filter
 * and edit work runs in AsyncTasks held in static fields, so a recreated page can reattach to them
 * in onResume. While one runs, busy blocks new edits and the last filter tap waits in
 * pendingFilter. Each processed result is also written to a cache JPEG, which restores the view
 * after recreation. Saving re-decodes the original, replays the filter and recorded edit actions,
 * composes the stickers and writes a numbered JPEG.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.image.WaterMarkSync;
import cn.ralnodor.footballD.persis.model.WaterMarkCategory;
import cn.ralnodor.footballD.persis.model.WaterMarkItem;
import cn.ralnodor.footballD.data.ServiceHolder;
import cn.ralnodor.footballD.ui.adapter.PhotoFilterAdapter;
import cn.ralnodor.footballD.ui.adapter.WatermarkAdapter;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.dialog.ConfirmEditDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.HorizontalListView;
import cn.ralnodor.footballD.ui.widget.NotifyCheckBox;
import cn.ralnodor.footballD.ui.widget.ScaleRadioButton;
import cn.ralnodor.footballD.ui.widget.TabBarView;
import cn.ralnodor.footballD.ui.widget.sticker.ImageSticker;
import cn.ralnodor.footballD.ui.widget.sticker.StickerSeriesView;
import cn.ralnodor.footballD.ui.widget.sticker.TextSticker;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.ExifUtil;
import cn.ralnodor.footballD.util.FileUtils;
import cn.ralnodor.footballD.util.IoUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.MediaUtil;

import com.baidu.location.LocationClient;
import com.lightbox.android.photoprocessing.PhotoProcessing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The page is its own click listener for the two tab labels and the text button, and its own
 * checked-change listener for the location checkbox.
 */
public class PhotoProcessPage extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	// Saved instance state keys
	private final static String STATE_ORIGINAL_PHOTO_PATH = "cn.ralnodor.footballD.PhotoProcessing.mOriginalPhotoPath";
	private final static String STATE_CURRENT_FILTER = "cn.ralnodor.footballD.PhotoProcessing.mCurrentFilter";
	private final static String STATE_EDIT_ACTIONS = "cn.ralnodor.footballD.PhotoProcessing.mEditActions";
	/**
	 * onSaveInstanceState writes this key with the same originalPhotoPath value. On restore, a
	 * non-null value here overrides the one read under STATE_ORIGINAL_PHOTO_PATH.
	 */
	private final static String STATE_CAMERA_FILE_PATH = "cn.ralnodor.footballD.PhotoProcessing.mCurrentCameraFilePath";

	/**
	 * Path of the source file. FilterApplyTask and SaveTask decode from it again each time, so
	 * filters are always applied to the original and never stacked.
	 */
	private String originalPhotoPath = null;
	/**
	 * Working bitmap shown in photoView and used as the sticker background. It is replaced by each
	 * task result and recycled before every re-decode.
	 */
	private Bitmap photoBitmap = null;
	private ImageView photoView = null;
	private PhotoFilterAdapter filterAdapter;
	/**
	 * 当前选中的滤镜
	 */
	private int currentFilter = 0;
	/**
	 * 最后一次剪辑类型
	 */
	private int lastEditAction = 0;
	/**
	 * 记录每次剪辑操作，用于保存时依次执行
	 */
	private ArrayList<Integer> editActions = new ArrayList<Integer>();

	/*
	 * 底部滤镜列表和水印分类
	 */
	private TabBarView markTabBar = null;
	private HorizontalListView filterList = null;
	private HorizontalListView watermarkList = null;
	private WatermarkAdapter watermarkAdapter;

	private ConfirmDialog confirmDialog;

	private StickerSeriesView stickerView;// 水印
	private ConfirmEditDialog textInputDialog;

	private ImageView filterTipUp, waterTipUp;

	private ImageView textButton;

	/**
	 * True while a filter or edit task runs. Filter taps made while busy go to pendingFilter, and
	 * onFlipClick does nothing.
	 */
	private boolean busy;

	private NotifyCheckBox localCheck;

	/**
	 * Taken from the "need_result" extra. It decides whether SaveTask hands the saved path back
	 * with setResult or opens the add-topic page.
	 */
	private boolean needResult;

	/**
	 * The three task fields are static, so they outlive a destroyed instance and the next instance
	 * can find them in onResume and call attach.
	 */
	private static EditActionTask editTask;

	private static FilterApplyTask filterTask;

	private static SaveTask saveTask;

	/**
	 * -1 means no filter is queued. A new tap while busy overwrites it, so only the latest queued
	 * filter runs. Only FilterApplyTask.onPostExecute consumes it.
	 */
	private int pendingFilter = -1;

	/**
	 * Index of the checked watermark tab. The tab listener reads it to store the scroll offset of
	 * the tab being left.
	 */
	private int selectedCategory;

	private TextView watermarkRadio;
	private TextView filterRadio;

	/**
	 * Start of the current timing span for the debug logs in SaveTask. Each log line resets it, so
	 * each log shows the duration of one stage.
	 */
	private long startTime;

	private LocationClient locationClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. bindViews must come first, because readIntentExtras loads the photo
		// into photoView and initWatermarkData fills markTabBar and watermarkList.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_process);
		// 设置标题
		setupActionBar();
		bindViews();
		setupExitDialog();
		readIntentExtras();
		initWatermarkData();
	}

	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1c211c")));
		bar.setDisplayShowTitleEnabled(false);
	}

	/**
	 * Built once. Confirming it finishes the page and drops all edits; saving happens only through
	 * the confirm menu item.
	 */
	private void setupExitDialog() {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this, false);
			confirmDialog.setTitleText(getString(R.string.add_topic_exit_edit));
			confirmDialog.setContentText(getString(R.string.add_topic_exit_lose));
			confirmDialog.setConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The icons are set again each time the menu is prepared, so they replace the defaults
		// from the page_confirm menu and the theme.
		menu.findItem(R.id.menu_confirm).setIcon(R.drawable.ic_top_next);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_process_top_go_back);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When no sync is running, the tabs are built at once from the local store. Otherwise a
	 * loading view shows until the sync reports back. On completion and also on error, the tabs
	 * are built from whatever the store then holds, posted through handler.
	 */
	private void initWatermarkData() {
		if (!WaterMarkSync.syncing) {
			buildWatermarkTabs();
		} else {
			showLoading(false);
			WaterMarkSync sync = WaterMarkSync.getInstance();
			sync.setListener(new WaterMarkSync.SyncListener() {

				@Override
				public void onProgress(int total, int count) {

				}

				@Override
				public void onComplete() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							buildWatermarkTabs();
							hideLoading();
						}
					});
				}

				@Override
				public void onError(Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							buildWatermarkTabs();
							hideLoading();
						}
					});
				}
			});
		}
	}

	/**
	 * Looks up all views and wires their listeners. The photo itself is loaded later by
	 * readIntentExtras.
	 */
	private void bindViews() {
		/*
		 * 照片显示
		 */
		localCheck = (NotifyCheckBox) findViewById(R.id.local_check);
		photoView = (ImageView) this.findViewById(R.id.imageViewPhoto);
		/*
		 * 底部水印和滤镜
		 */
		filterList = (HorizontalListView) this.findViewById(R.id.filter_list);

		stickerView = (StickerSeriesView) findViewById(R.id.process_sticker);
		markTabBar = (TabBarView) findViewById(R.id.process_mark_tab);
		filterTipUp = (ImageView) findViewById(R.id.process_filter_tip_up);
		waterTipUp = (ImageView) findViewById(R.id.process_water_tip_up);
		watermarkRadio = (TextView) findViewById(R.id.watermark_radio);
		filterRadio = (TextView) findViewById(R.id.filter_radio);
		textButton = (ImageView) findViewById(R.id.text_image);
		watermarkRadio.setOnClickListener(this);
		filterRadio.setOnClickListener(this);

		filterAdapter = new PhotoFilterAdapter(this);
		filterList.setAdapter(filterAdapter);

		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> par, View view, int pos, long id) {
				// Tapping the filter that is already selected does nothing. While a task runs, the
				// tap is only queued, so the list selection changes when the queued filter
				// actually starts.
				if (filterAdapter.getSelected() != pos) {
					if (!busy) {
						filterAdapter.setSelected(pos);
						applyFilter(pos);
					} else {
						pendingFilter = pos;
					}
				}
			}
		});

		watermarkList = (HorizontalListView) findViewById(R.id.watermark_list);

		localCheck.setOnCheckedChangeListener(this);
		textButton.setOnClickListener(this);

		stickerView.setOnStickDelListener(new StickerSeriesView.OnStickDelListener() {

			@Override
			public void onStickDel(int cid, int wid) {
				// Keeps the watermark list's selection in step when a sticker is deleted on the
				// canvas itself.
				watermarkAdapter.deselect(cid, wid);

			}
		});
		stickerView.setOnStickTextDelListener(new StickerSeriesView.OnStickTextDelListener() {

			@Override
			public void onStickTextDel() {

			}
		});
		// This listener is never removed, so on every layout pass it sends the measured size and
		// the current photoBitmap to stickerView again.
		stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				stickerView.setViewSize(stickerView.getMeasuredWidth(), stickerView.getMeasuredHeight());
				stickerView.setBgBitmap(photoBitmap);
			}
		});
	}

	/**
	 * The visibility of waterTipUp is the only state here. onClick always calls this together with
	 * toggleListVisibility, so the tip arrows, label colours and visible list switch as one.
	 */
	private void toggleTabs() {
		if (waterTipUp.getVisibility() == View.VISIBLE) {
			waterTipUp.setVisibility(View.GONE);
			filterTipUp.setVisibility(View.VISIBLE);
			filterRadio.setTextColor(getResources().getColor(R.color.process_filter_check_text_color));
			watermarkRadio.setTextColor(getResources().getColor(R.color.process_filter_non_check_text_color));
		} else {
			waterTipUp.setVisibility(View.VISIBLE);
			filterTipUp.setVisibility(View.GONE);
			filterRadio.setTextColor(getResources().getColor(R.color.process_filter_non_check_text_color));
			watermarkRadio.setTextColor(getResources().getColor(R.color.process_filter_check_text_color));
		}
	}

	/**
	 * Loads every watermark category with its items and adds one tab per category, each with a
	 * saved scroll offset that starts at 0. Six or fewer tabs fill the screen width. With no
	 * categories, one tab titled with the app name is added; the watermark adapter and item click
	 * listener are then never set up.
	 */
	private void buildWatermarkTabs() {
		markTabBar.setTabPadding(0, 0, 0, 0);
		markTabBar.setScreenWidth(DeviceUtils.getScreenSize()[0]);
		markTabBar.setTabHeight(R.dimen.process_bottom_height);
		markTabBar.clearTabs();

		final ServiceHolder serviceHolder = new ServiceHolder(this);
		final List<WaterMarkCategory> categories = serviceHolder.getCategoryStore().findAll();
		if (categories.size() > 0) {
			final List<Integer> selections = new ArrayList<Integer>();
			for (WaterMarkCategory category : categories) {
				category.setWaterMarkItems(serviceHolder.getItemStore().findByCategory(category.getCid()));
				markTabBar.addTabView(createTabButton(category.getName()));
				selections.add(0);
			}
			if (categories.size() <= 6) {
				markTabBar.setFillScreen(true);
			}
			watermarkAdapter = new WatermarkAdapter(this, null);
			watermarkList.setAdapter(watermarkAdapter);
			markTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// This saves the offset of the tab being left before switching. For example,
					// with tab 0 scrolled to x=240, tapping tab 2 stores 240 at index 0 and loads
					// category 2's items. After 150 ms it scrolls to the offset stored for tab 2,
					// which is 0 on a first visit.
					selections.set(selectedCategory, watermarkList.getNextX());
					View checkedRadioButton = group.findViewById(checkedId);
					final int indexOfChild = group.indexOfChild(checkedRadioButton);
					selectedCategory = indexOfChild;
					WaterMarkCategory selectedCat = categories.get(indexOfChild);
					watermarkAdapter.setItems(selectedCat.waterMarkItems);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							watermarkList.scrollToX(selections.get(indexOfChild));
						}
					}, 150);

				}
			});
			// The listener is registered before this call, so checking the first tab goes through
			// the same path as a user tap.
			markTabBar.setCheckAt(0);

			watermarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					WaterMarkItem item = (WaterMarkItem) watermarkAdapter.getItem(position);
					// An item counts as selected by its category id and list position. A tap on an
					// unselected item adds a sticker; a tap on a selected item deselects it and
					// removes the sticker stored under the same category and position.
					if (watermarkAdapter.indexOfSelection(item.getCategoryId(), position) < 0) {
						addSticker(position, item);
					} else {
						watermarkAdapter.deselect(item.getCategoryId(), position);
						stickerView.removeStick(item.getCategoryId(), position);
					}
				}
			});
		} else {
			markTabBar.addTabView(createTabButton(getString(R.string.app_name)));
		}
	}

	/**
	 * The dialog is created once and reused. Showing it dims the window to alpha 0.5, and its
	 * dismiss listener sets the same attributes object back to 1.0.
	 */
	private void showTextDialog() {
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		if (textInputDialog == null) {
			textInputDialog = new ConfirmEditDialog(this, true);
			textInputDialog.setTitle(getString(R.string.process_add_text));
			textInputDialog.setConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ConfirmEditDialog customDialog = (ConfirmEditDialog) dialog;
					String inputMsg = customDialog.getInputText();
					// The input is cleared before it is checked, so the next opening starts empty
					// even after an empty entry. A non-empty text becomes a black text bitmap
					// added as a TextSticker.
					customDialog.clearInput();
					if (TextUtils.isEmpty(inputMsg)) {
						showToast(getString(R.string.process_text_not_null));
					} else {
						Bitmap textBitmap = BitmapUtils.textToBitmap(PhotoProcessPage.this, inputMsg, Color.BLACK);
						TextSticker textSticker = new TextSticker(textBitmap, inputMsg);
						stickerView.setStick(textSticker);
					}
				}
			});
			textInputDialog.setCancelListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			textInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					params.alpha = 1.0f;
					getWindow().setAttributes(params);
				}
			});
		}
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		textInputDialog.showWithKeyboard(true);
	}

	/**
	 * At 15 placed stickers, only a toast appears. Otherwise the item is marked selected, and its
	 * saved image is decoded sampled to a box of 800 dp converted to pixels. The list position
	 * goes into the ImageSticker so the sticker can later be removed by category and position.
	 */
	private void addSticker(int position, WaterMarkItem item) {
		if (stickerView.getStickCount() >= 15) {
			// toast
			showToast(getString(R.string.process_stick_max));
		} else {
			watermarkAdapter.select(item.getCategoryId(), position);

			int widthDp = DensityUtils.dpToPx(this, 800.0f);
			Bitmap smallBitmap = BitmapUtils.decodeSampledFile(new File(item.getSavePath()), widthDp, widthDp, false);
			if (smallBitmap == null) {
				showToastRes(R.string.sticker_bitmap_fail);

			} else {
				ImageSticker imageSticker = new ImageSticker(smallBitmap, item.getCategoryId(), item.getWid(), position);
				stickerView.setStick(imageSticker);
			}
		}
	}

	private RadioButton createTabButton(String name) {
		ScaleRadioButton ibtm = new ScaleRadioButton(this);
		ColorStateList csl = getResources().getColorStateList(R.color.process_bottom_tab_text_colors);
		ibtm.setTextColor(csl);
		ibtm.setBackgroundResource(R.drawable.process_bottom_selector);
		Resources r = getResources();
		// getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
		// avoid a second density scaling.
		float px = r.getDimension(R.dimen.process_title_text_size);
		ibtm.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		ibtm.setSingleLine();
		ibtm.setMaxEms(8);
		ibtm.setText(name);
		return ibtm;
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		needResult = intent.getBooleanExtra("need_result", false);
		String filePath = intent.getStringExtra("process_path");
		// Without a "process_path" extra, no photo is loaded and photoBitmap stays null.
		if (filePath != null) {
			loadPhoto(filePath);
		}
	}

	@Override
	protected void onPause() {
		hideLoading();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// This only replaces the stored Intent. Extras are read only in onCreate, so a new path is
		// not loaded here.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each running task is re-pointed at this instance, so its results reach the views of a
		// recreated page.
		if (filterTask != null) {
			filterTask.attach(this);
		}
		if (editTask != null) {
			editTask.attach(this);
		}
		if (saveTask != null) {
			saveTask.attach(this);
		}

		// 没有地点时取消勾选
		if (localCheck != null && stickerView != null && localCheck.isChecked() && !stickerView.hasLocation()) {
			localCheck.setCheckedSilently(false, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		// The working bitmap is recycled here. The static task fields are not cleared, so onResume
		// of a later instance can still reattach to them.
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.page_confirm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (item.getItemId() == R.id.menu_confirm) {
			saveAndFinish();
			consumed = true;
		} else if (item.getItemId() == android.R.id.home && hasUnsavedEdits()) {
			confirmDialog.show();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasUnsavedEdits()) {
				confirmDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean hasUnsavedEdits() {
		// A filter index above 0, any recorded edit action, any text or image sticker on an
		// enabled layer, or a location text counts as unsaved work.
		return this.currentFilter > 0 || this.editActions.size() > 0 || this.lastEditAction > 0
				|| (stickerView.isTextEnabled() && stickerView.getTextCount() > 0)
				|| (stickerView.isStickEnabled() && stickerView.getStickCount() > 0) || stickerView.hasLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(STATE_ORIGINAL_PHOTO_PATH, this.originalPhotoPath);
		outState.putInt(STATE_CURRENT_FILTER, this.currentFilter);

		// Only the path, filter and edit list are saved. Stickers and location text are not
		// written to the bundle.
		outState.putIntegerArrayList(STATE_EDIT_ACTIONS, this.editActions);
		outState.putString(STATE_CAMERA_FILE_PATH, this.originalPhotoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.originalPhotoPath = savedInstanceState.getString(STATE_ORIGINAL_PHOTO_PATH);
		this.currentFilter = savedInstanceState.getInt(STATE_CURRENT_FILTER);
		// The image is restored from the cache file written after each filter or edit, so it
		// already shows their effect. The restored filter and action list let a later save replay
		// them on the original.
		this.editActions = savedInstanceState.getIntegerArrayList(STATE_EDIT_ACTIONS);

		if (this.editActions == null) {
			this.editActions = new ArrayList<Integer>();
		}

		String cameraProcessPath = savedInstanceState.getString(STATE_CAMERA_FILE_PATH);
		if (cameraProcessPath != null) {
			this.originalPhotoPath = cameraProcessPath;
		}

		if (this.originalPhotoPath != null) {
			// 被系统回收时，需要从缓存中恢复图片
			reloadFromCache();
			this.photoView.setImageBitmap(this.photoBitmap);
		}
	}

	/**
	 * The view is emptied first, because decodePhotoFile recycles the old bitmap that photoView
	 * may still be drawing.
	 */
	private void loadPhoto(String filePath) {
		photoView.setImageBitmap(null);
		this.originalPhotoPath = filePath;
		decodePhotoFile(this.originalPhotoPath);
		this.photoView.setImageBitmap(this.photoBitmap);
	}

	/*
	 * 开始剪辑图片
	 */
	private void applyEditAction(int action) {
		// The action is recorded before the task runs. EditActionTask applies it only to the
		// current bitmap, and FilterApplyTask and SaveTask later replay the whole list in order on
		// the original.
		editTask = new EditActionTask(this);
		this.lastEditAction = action;
		this.editActions.add(action);
		editTask.execute(action);
	}

	/*
	 * 开始滤镜图片
	 */
	private void applyFilter(int filter) {
		// currentFilter changes at once, before the task finishes. hasUnsavedEdits and SaveTask
		// therefore already see the new filter.
		filterTask = new FilterApplyTask(this);
		this.currentFilter = filter;
		filterTask.execute(filter);
	}

	/**
	 * There is no busy check here. SaveTask builds its output from the original file and recorded
	 * state, not from photoBitmap.
	 */
	public void saveAndFinish() {
		startTime = System.currentTimeMillis();
		saveTask = new SaveTask(this);
		saveTask.execute();
	}

	/*
	 * 具体处理图片的一些操作
	 */
	public void onFlipClick(View v) {
		// The action code 1 is passed as is to PhotoProcessing.applyEditAction.
		if (!busy) {
			applyEditAction(1);
		}
	}

	/*
	 * 图片、剪辑图片缓存处理
	 */
	private void saveToCache(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		File cacheFile = new File(getCacheDir(), "cached.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cacheFile);
		} catch (FileNotFoundException e) {
		} finally {
			if (out != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}

	}

	private String saveBitmapToGallery(Bitmap bitmap) {
		File originalPhoto = new File(originalPhotoPath);
		// If something that is not a directory sits at this path, it is removed first so mkdirs
		// can create the folder.
		String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FootballD/Filter/";
		File folder = new File(base);
		if (!folder.exists()) {
			folder.mkdirs();
		} else if (!folder.isDirectory()) {
			FileUtils.removeDirectory(folder);
			folder.mkdirs();
		}

		// The name is the original base name plus "_" and the first unused three-digit number. For
		// "match.jpg" this gives "match_001.jpg", or "match_002.jpg" if that exists. A name
		// without a dot makes substring throw, and SaveTask's catch leaves savedPath null.
		String title = originalPhoto.getName().substring(0, originalPhoto.getName().lastIndexOf('.')) + "_";
		int wildcardLen = 3;
		String wildcard = String.format("%%0%dd", wildcardLen);
		int sequenceNum = 0;
		File destFile;
		do {
			sequenceNum++;
			destFile = new File(folder, title + String.format(wildcard, sequenceNum) + ".jpg");
		} while (destFile.exists());

		FileOutputStream out = null;
		final String imageFilePath = destFile.getAbsolutePath();
		try {
			out = new FileOutputStream(destFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			Log.w("FTD", e);
			// A null path signals failure: the media scan skips it and SaveTask reports it.
			return null;
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return imageFilePath;
	}

	/**
	 * Can run on a background thread from FilterApplyTask, so the failure toast is posted through
	 * handler. The result is rotated by the angle ExifUtil reads from the same file.
	 */
	private void decodePhotoFile(String path) {
		if (photoBitmap != null) {
			photoBitmap.recycle();
		}
		photoBitmap = decodeFile(new File(path));

		// Only an immutable decode is passed through PhotoProcessing.makeBitmapMutable.
		if (photoBitmap != null && !photoBitmap.isMutable()) {
			photoBitmap = PhotoProcessing.makeBitmapMutable(photoBitmap);
		}
		int degree = ExifUtil.readRotation(path);
		if (photoBitmap == null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					showToastRes(R.string.img_load_fail);
				}
			});

		} else {
			photoBitmap = PhotoProcessing.rotate(photoBitmap, degree);
		}
	}

	private void showPreview() {
		if (photoBitmap != null) {
			// While a task runs, a quarter-size copy is shown, for example 270x360 for a 1080x1440
			// photo. photoBitmap itself stays full size.
			Bitmap bmpPreImg = Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth() / 4,
					photoBitmap.getHeight() / 4, true);
			photoView.setImageBitmap(bmpPreImg);
		}
	}

	private void reloadFromCache() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (photoBitmap != null) {
			photoBitmap.recycle();
		}
		// Decodes the cache file scaled to the screen's pixel size. The previous bitmap is
		// recycled first.
		photoBitmap = BitmapUtils.decodeFileScaled(new File(getCacheDir(), "cached.jpg").getAbsolutePath(),
				dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Rebuilds the image from the original file on every filter change. It decodes and rotates the
	 * original, applies the filter, then replays every recorded edit action in order. The result
	 * is cached so the view can be restored after recreation.
	 */
	private class FilterApplyTask extends AsyncTask<Integer, Integer, Bitmap> {

		/**
		 * Holds the page weakly, so a destroyed page can be collected. Each step checks getPage
		 * for null and skips its work if the page is gone.
		 */
		WeakReference<PhotoProcessPage> pageRef;

		public FilterApplyTask(PhotoProcessPage activity) {
			pageRef = new WeakReference<PhotoProcessPage>(activity);
		}

		public void attach(PhotoProcessPage ctx) {
			pageRef = new WeakReference<PhotoProcessPage>(ctx);
			// attach only marks the page busy while the task still runs. A finished task reports
			// its result through onPostExecute, not through attach.
			if (getStatus().equals(Status.RUNNING)) {
				busy = true;
			}
		}

		private PhotoProcessPage getPage() {
			return pageRef == null ? null : pageRef.get();
		}

		@Override
		protected void onPreExecute() {
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				busy = true;
				ctx.showPreview();
			}
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap = null;
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				ctx.decodePhotoFile(ctx.originalPhotoPath);
				int filter = params[0];
				bitmap = PhotoProcessing.filterPhoto(ctx.photoBitmap, filter);
				for (Integer action : ctx.editActions) {
					bitmap = PhotoProcessing.applyEditAction(bitmap, action);
				}
				ctx.saveToCache(bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap resultBitmap) {
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				ctx.photoBitmap = resultBitmap;
				ctx.photoView.setImageBitmap(resultBitmap);
				busy = false;
				// onPreExecute runs synchronously inside execute, so busy is true again before
				// pendingFilter is reset. This runs one queued filter per completed task.
				if (pendingFilter != -1) {
					applyFilter(pendingFilter);
					filterAdapter.setSelected(pendingFilter);
					pendingFilter = -1;
				}
			}
		}
	}

	/**
	 * Applies a single action to the current bitmap, which already carries the filter and earlier
	 * actions. Unlike the filter path, it also refreshes the sticker background.
	 */
	private class EditActionTask extends AsyncTask<Integer, Integer, Bitmap> {

		WeakReference<PhotoProcessPage> pageRef;

		public EditActionTask(PhotoProcessPage activity) {
			pageRef = new WeakReference<PhotoProcessPage>(activity);
		}

		public void attach(PhotoProcessPage ctx) {
			pageRef = new WeakReference<PhotoProcessPage>(ctx);
			if (getStatus().equals(Status.RUNNING)) {
				busy = true;
			}
		}

		private PhotoProcessPage getPage() {
			return pageRef == null ? null : pageRef.get();
		}

		@Override
		protected void onPreExecute() {
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				busy = true;
				ctx.showPreview();
			}
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap = null;
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				int action = params[0];
				bitmap = PhotoProcessing.applyEditAction(ctx.photoBitmap, action);
				ctx.saveToCache(bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap resultBitmap) {
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				ctx.photoBitmap = resultBitmap;
				ctx.photoView.setImageBitmap(resultBitmap);
				busy = false;
				stickerView.setBgBitmap(resultBitmap);
			}
		}
	}

	/**
	 * Produces the final image. It decodes the original, applies currentFilter, rotates by EXIF,
	 * replays the edit actions, composes the stickers, writes the JPEG and registers it with the
	 * media scanner. Any exception or OutOfMemoryError is logged and leaves savedPath null.
	 */
	private class SaveTask extends AsyncTask<Void, Integer, Void> {
		WeakReference<PhotoProcessPage> pageRef;

		private String savedPath;

		public SaveTask(PhotoProcessPage activity) {
			pageRef = new WeakReference<PhotoProcessPage>(activity);
		}

		public void attach(PhotoProcessPage ctx) {
			pageRef = new WeakReference<PhotoProcessPage>(ctx);
			if (getStatus().equals(Status.RUNNING)) {
				// A page that reattaches while the save still runs shows the loading view again,
				// because onPause hid it.
				ctx.showLoading(true);
			}
		}

		private PhotoProcessPage getPage() {
			return pageRef == null ? null : pageRef.get();
		}

		@Override
		protected void onPreExecute() {
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				ctx.showLoading(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			PhotoProcessPage ctx = getPage();
			try {
				if (ctx != null) {
					Bitmap origin = decodeFile(new File(originalPhotoPath));
					Bitmap filterBitmap = PhotoProcessing.filterPhoto(origin, ctx.currentFilter);
					Bitmap fixBitmap = PhotoProcessing.rotate(filterBitmap, ExifUtil.readRotation(ctx.originalPhotoPath));
					for (Integer action : ctx.editActions) {
						fixBitmap = PhotoProcessing.applyEditAction(fixBitmap, action);
					}
					Logger.logDebug("bitmap edit and filter time ---" + (System.currentTimeMillis() - startTime));
					startTime = System.currentTimeMillis();
					Bitmap favourBitmap = null;
					try {
						favourBitmap = stickerView.composeBitmap(fixBitmap);
					} catch (OutOfMemoryError e) {
						// The loop repeats only while composeBitmap returns null. A second
						// OutOfMemoryError thrown inside it leaves the loop and reaches the outer
						// catch.
						while (favourBitmap == null) {
							System.gc();
							System.runFinalization();
							favourBitmap = stickerView.composeBitmap(fixBitmap);
						}
					}
					Logger.logDebug("bitmap create favourite time ---" + (System.currentTimeMillis() - startTime));
					startTime = System.currentTimeMillis();

					savedPath = ctx.saveBitmapToGallery(favourBitmap);
					MediaUtil.scanFile(MainApp.getContext(), savedPath);
					if (favourBitmap != null && !favourBitmap.isRecycled()) {
						favourBitmap.recycle();
					}
					System.gc();
					Logger.logDebug("bitmap save path time ---" + (System.currentTimeMillis() - startTime));
				}
			} catch (Exception | OutOfMemoryError e) {
				Log.w("FTD", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			PhotoProcessPage ctx = getPage();
			if (ctx != null) {
				ctx.hideLoading();
				// A failed save leaves savedPath null: the page says so and stays open.
				if (savedPath == null) {
					ctx.showToastRes(R.string.img_save_fail);
					return;
				}
				// With need_result, the path, sticker category ids, sticker ids and text contents
				// go back to the caller under result code 1111. Otherwise the same data opens the
				// add-topic page. In both cases the stickers are cleared and the page finishes.
				if (needResult) {
					Intent intent = new Intent();
					intent.putExtra("add_picture", savedPath);
					intent.putExtra("watermarkCategoryIds", stickerView.getStickCategoryIds());
					intent.putExtra("watermarkIds", stickerView.getStickIds());
					intent.putExtra("contents", stickerView.getTextContents());
					ctx.setResult(1111, intent);
				} else {
					PageNavigator.openAddTopicWithWatermark(ctx, savedPath, stickerView.getStickCategoryIds(),
							stickerView.getStickIds(), stickerView.getTextContents());
				}
				stickerView.clear();
				ctx.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watermark_radio:
			// Tapping the tab that is already active does nothing, so the lists and tip arrows
			// cannot get out of step.
			if (waterTipUp.getVisibility() != View.VISIBLE) {
				toggleListVisibility();
				toggleTabs();
			}
			break;
		case R.id.filter_radio:
			if (filterTipUp.getVisibility() != View.VISIBLE) {
				toggleListVisibility();
				toggleTabs();
			}
			break;
		case R.id.text_image:
			// Text stickers are capped at 15, the same limit addSticker uses for image stickers.
			if (stickerView.getTextCount() >= 15) {
				showToast(getString(R.string.process_text_max));
			} else {
				showTextDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.local_check:
			// Checking opens the POI search for request 1112. Unchecking sets the location text to
			// an empty string, so hasLocation reports no location.
			if (isChecked) {
				Intent addPoiIntent = new Intent(PhotoProcessPage.this, PoiSearchPage.class);
				startActivityForResult(addPoiIntent, 1112);
			} else {
				stickerView.setLocationText("");
			}
			break;

		default:
			break;
		}
	}

	private void setLocation(String location) {
		// A null or empty address shows a failure toast. The checkbox stays checked until
		// onResume, which runs after onActivityResult and unchecks it because there is no
		// location.
		if (!TextUtils.isEmpty(location)) {
			stickerView.setLocationText(location);
		} else {
			showToast(getResString(R.string.state_get_poi_fail));
		}
	}

	private void toggleListVisibility() {
		// The visibility of filterList is the state. The watermark list and category tab bar are
		// always shown or hidden together, opposite to it.
		if (filterList.getVisibility() == View.GONE) {
			filterList.setVisibility(View.VISIBLE);
			watermarkList.setVisibility(View.GONE);
			markTabBar.setVisibility(View.GONE);
		} else {
			filterList.setVisibility(View.GONE);
			watermarkList.setVisibility(View.VISIBLE);
			markTabBar.setVisibility(View.VISIBLE);
		}
	}

	private Bitmap decodeFile(File photo) {
		// Reads the whole file into memory once. Bounds are read from that buffer, inSampleSize is
		// computed against 1080 pixels, and the same buffer is decoded sampled.
		ByteArrayOutputStream out = IoUtils.readFile(photo);
		int pixels = 1080;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = BitmapUtils.decodeBounds(out);
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, pixels, 1);
		return BitmapUtils.decodeSampled(out, options, 0, pixels);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		switch (reqCode) {
		case 1112:
			// Only result code 1113 carries an address. Any other result, such as leaving the
			// search, leaves the location empty, and onResume then unchecks the box.
			if (resCode == 1113) {
				String address = data.getStringExtra("add_poi_address");
				setLocation(address);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(reqCode, resCode, data);
	}
}
