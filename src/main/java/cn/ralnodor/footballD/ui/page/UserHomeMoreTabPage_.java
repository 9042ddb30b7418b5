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
import cn.ralnodor.footballD.ui.widget.MultiTabSelection;
import cn.ralnodor.footballD.ui.widget.StickyLayout;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page on top of UserHomePage that uses the layout user_home and fills its view fields in
 * a(views).
 */
public final class UserHomeMoreTabPage_
  extends UserHomePage
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // Register this page as view listener on its own notifier while the superclass is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    registerInjector(paramBundle);
    // What c.a(binder) returned is restored through c.a only after super.onCreate completes.
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after that restore. The override then calls binder.a with this page.
    setContentView(R.layout.user_home);
  }
  
  private void registerInjector(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
  }
  
  @Override
  public void setContentView(int paramInt)
  {
    // binder.a is called after super has set the content, in every setContentView variant.
    super.setContentView(paramInt);
    this.binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    this.binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    this.binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is KEYCODE_BACK. Only a non-repeated press calls onBackPressed, and only when
    // org.a.a.a_2.a() is below 5. Super handles the key afterwards either way.
    if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
  
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews views)
  {
    this.headerLayout = ((RelativeLayout)views.findViewById(R.id.sticky_bg));
    this.followIcon = ((ImageView)views.findViewById(R.id.follow_linear_image));
    this.genderIcon = ((ImageView)views.findViewById(R.id.gender_image));
    this.backgroundImage = ((ImageView)views.findViewById(R.id.sticky_bg_true));
    this.nicknameText = ((TextView)views.findViewById(R.id.name_text));
    this.moodText = ((TextView)views.findViewById(R.id.intro_info));
    this.tabSelection = ((MultiTabSelection)views.findViewById(R.id.home_tab));
    this.followText = ((TextView)views.findViewById(R.id.follow_linear_text));
    this.sendMessageIcon = ((ImageView)views.findViewById(R.id.go_back_image));
    this.stickyLayout = ((StickyLayout)views.findViewById(R.id.sticky_layout));
    this.headIcon = ((ImageView)views.findViewById(R.id.sticky_head));
    this.followIconBottom = ((ImageView)views.findViewById(R.id.follow_image_small));
    this.joinDayText = ((TextView)views.findViewById(R.id.day_text));
    this.actionBar = ((LinearLayout)views.findViewById(R.id.follow_linear));
    // A listener is attached only when its view exists.
    if (this.followIconBottom != null) {
      this.followIconBottom.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          UserHomeMoreTabPage_.this.onFollowTap();
        }
      });
    }
    if (this.actionBar != null) {
      this.actionBar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          UserHomeMoreTabPage_.this.onFollowClick();
        }
      });
    }
    if (this.sendMessageIcon != null) {
      this.sendMessageIcon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          UserHomeMoreTabPage_.this.ensureReceiver();
        }
      });
    }
    // Runs after all fields and listeners are in place. Any field whose id was missing is still
    // null.
    initShare();
  }
}
