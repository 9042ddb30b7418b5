package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.StickyLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page on top of UserHomePage2 that uses the layout user_home. Its view fields are assigned in
 * onViewChanged(views).
 */
public final class UserHomePage_
  extends UserHomePage2
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Register this page as view listener on its own notifier while the superclass is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    registerInjector(savedInstanceState);
    // The notifier from replaceNotifier(binder) is put back only after super.onCreate returns.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the restore. The override calls binder.notifyViewChanged with this page once the
    // layout is set.
    setContentView(R.layout.user_home);
  }
  
  private void registerInjector(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // Super sets the content before binder.notifyViewChanged. The same holds for the other two
    // variants.
    super.setContentView(layoutResID);
    this.binder.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.binder.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.binder.notifyViewChanged(this);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // A first press of back with no repeats triggers onBackPressed while
    // SdkVersionHelper.getSdkInt() is below 5, and the key is then passed to super as well.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews views)
  {
    this.backButton = ((ImageView)views.findViewById(R.id.go_back_image));
    this.joinDayText = ((TextView)views.findViewById(R.id.day_text));
    this.followIcon = ((ImageView)views.findViewById(R.id.follow_linear_image));
    this.bottomFollowIcon = ((ImageView)views.findViewById(R.id.follow_image_small));
    this.genderIcon = ((ImageView)views.findViewById(R.id.gender_image));
    this.moodText = ((TextView)views.findViewById(R.id.intro_info));
    this.backgroundView = ((ImageView)views.findViewById(R.id.sticky_bg_true));
    this.stickyLayout = ((StickyLayout)views.findViewById(R.id.sticky_layout));
    this.avatarView = ((ImageView)views.findViewById(R.id.sticky_head));
    this.nicknameText = ((TextView)views.findViewById(R.id.name_text));
    this.bottomBar = ((LinearLayout)views.findViewById(R.id.follow_linear));
    this.contentBrowser = ((WebBrowser)views.findViewById(R.id.home_tab));
    this.headerLayout = ((RelativeLayout)views.findViewById(R.id.sticky_bg));
    this.followText = ((TextView)views.findViewById(R.id.follow_linear_text));
    // Each handler is set only on a view that was found, so a missing id leaves that tap without
    // effect.
    if (this.bottomBar != null) {
      this.bottomBar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          UserHomePage_.this.onFollowClick();
        }
      });
    }
    if (this.backButton != null) {
      this.backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          UserHomePage_.this.goBack();
        }
      });
    }
    if (this.bottomFollowIcon != null) {
      this.bottomFollowIcon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          UserHomePage_.this.onFollowButtonClick();
        }
      });
    }
    // Called once fields and listeners are assigned. Fields for missing ids are null here.
    updateViewState();
  }
}
