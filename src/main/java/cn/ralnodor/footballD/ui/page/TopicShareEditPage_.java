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

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page on top of ShareComposePage that uses the layout page_share_edit. View fields are filled in
 * a(views), and the menu page_confirm supplies the confirm action.
 */
public final class TopicShareEditPage_
		extends ShareComposePage
		implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
	private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle paramBundle) {
		// Register this page as view listener on its own notifier while the superclass is created
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);
		registerInjector(paramBundle);
		// The value returned by c.a(binder) is handed back to c.a only once super.onCreate has
		// returned.
		super.onCreate(paramBundle);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Set after the restore, so binder.a is called from the override below with this page.
		setContentView(R.layout.page_share_edit);
	}

	private void registerInjector(Bundle paramBundle) {
		OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
	}

	@Override
	public void setContentView(int paramInt) {
		// Content is set by super before binder.a runs. All three setContentView variants follow
		// this order.
		super.setContentView(paramInt);
		binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
	}

	@Override
	public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
		super.setContentView(paramView, paramLayoutParams);
		binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
	}

	@Override
	public void setContentView(View paramView) {
		super.setContentView(paramView);
		binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// Key code 4 is KEYCODE_BACK. A first press, with repeat count 0, calls onBackPressed only
		// while org.a.a.a_2.a() is below 5, and super still receives the key.
		if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews views) {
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
		Object localObject = views.findViewById(R.id.at_image);
		if (localObject != null) {
			((View) localObject).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					TopicShareEditPage_.this.openFollowList();
				}
			});
		}
		// Each listener is set only when its view exists, so a missing id silently leaves that
		// action unreachable.
		if (locationClearIcon != null) {
			locationClearIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					TopicShareEditPage_.this.refreshLocation();
				}
			});
		}
		localObject = views.findViewById(R.id.mood_choose_image);
		if (localObject != null) {
			((View) localObject).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					TopicShareEditPage_.this.updateFaceLayout();
				}
			});
		}
		if (locationIcon != null) {
			locationIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					TopicShareEditPage_.this.startLocating();
				}
			});
		}
		// Called after every field and listener is set up. Fields whose ids were missing are still
		// null at this point.
		ensureReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		// Items are inflated before super is asked. The menu is shown only if super returns true.
		getMenuInflater().inflate(cn.ralnodor.footballD.R.menu.page_confirm, paramMenu);
		return super.onCreateOptionsMenu(paramMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		boolean bool = true;
		// Super gets the first chance at the item. menu_confirm is handled here only when super
		// returns false. The result is true when either one handled it, and false for any other
		// item.
		if (!super.onOptionsItemSelected(paramMenuItem)) {
			if (paramMenuItem.getItemId() == R.id.menu_confirm) {
				submit();
			} else {
				bool = false;
			}
		}
		return bool;
	}
}
