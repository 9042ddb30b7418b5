package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.moji.FaceRelativeLayout;
import cn.ralnodor.footballD.ui.widget.ResizeLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page on top of ShareComposePage that uses the layout page_share_edit. View fields are filled in
 * onViewChanged(views), and the menu page_confirm supplies the confirm action.
 */
public final class TopicShareEditPage_
		extends ShareComposePage
		implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Register this page as view listener on its own notifier while the superclass is created
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);
		registerInjector(savedInstanceState);
		// The value returned by replaceNotifier(binder) is handed back only once super.onCreate has
		// returned.
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Set after the restore, so binder.notifyViewChanged is called from the override below with
		// this page.
		setContentView(R.layout.page_share_edit);
	}

	private void registerInjector(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Content is set by super before binder.notifyViewChanged runs. All three setContentView
		// variants follow this order.
		super.setContentView(layoutResID);
		binder.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		binder.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		binder.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of back, with repeat count 0, calls onBackPressed only while
		// SdkVersionHelper.getSdkInt() is below 5, and super still receives the key.
		if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews views) {
		this.userLayout = ((LinearLayout) views.findViewById(R.id.at_linear));
		this.locationIcon = ((ImageView) views.findViewById(R.id.loc_sign));
		this.thumbnail = ((ImageView) views.findViewById(R.id.img_show_img));
		this.contentText = ((TextView) views.findViewById(R.id.content_show_text));
		this.locationClearIcon = ((ImageView) views.findViewById(R.id.del_address_image));
		this.linkLayout = ((RelativeLayout) views.findViewById(R.id.in_content_linear));
		this.voteLayout = ((LinearLayout) views.findViewById(R.id.content_frame));
		this.voteIcon = ((ImageView) views.findViewById(R.id.type_show_image));
		this.bottomLayout = ((RelativeLayout) views.findViewById(R.id.bottom_layout));
		this.linkText = ((TextView) views.findViewById(R.id.in_content_show_text));
		this.coverImage = ((ImageView) views.findViewById(R.id.in_type_show_image));
		this.contentEdit = ((EditText) views.findViewById(R.id.content_edit));
		this.faceLayout = ((FaceRelativeLayout) views.findViewById(R.id.faceRelativeLayout));
		this.resizeLayout = ((ResizeLayout) views.findViewById(R.id.main_layout));
		this.locationText = ((TextView) views.findViewById(R.id.address_text));
		this.accountText = ((TextView) views.findViewById(R.id.at_display_text));
		// at_image and mood_choose_image are looked up only to attach listeners and are not
		// stored.
		View v = views.findViewById(R.id.at_image);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TopicShareEditPage_.this.openFollowList();
				}
			});
		}
		// Each listener is set only when its view exists, so a missing id silently leaves that
		// action unreachable.
		if (locationClearIcon != null) {
			locationClearIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TopicShareEditPage_.this.clearLocation();
				}
			});
		}
		v = views.findViewById(R.id.mood_choose_image);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TopicShareEditPage_.this.updateFaceLayout();
				}
			});
		}
		if (locationIcon != null) {
			locationIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TopicShareEditPage_.this.startLocating();
				}
			});
		}
		// Called after every field and listener is set up. Fields whose ids were missing are still
		// null at this point.
		initContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are inflated before super is asked. The menu is shown only if super returns true.
		getMenuInflater().inflate(R.menu.page_confirm, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Super gets the first chance at the item. menu_confirm is handled here only when super
		// returns false. The result is true when either one handled it, and false for any other
		// item.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == R.id.menu_confirm) {
				submit();
			} else {
				handled = false;
			}
		}
		return handled;
	}
}
