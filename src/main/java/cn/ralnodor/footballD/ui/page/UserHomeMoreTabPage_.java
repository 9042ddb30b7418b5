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

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page on top of UserHomePage that uses the layout user_home and fills its view fields in
 * onViewChanged(views).
 */
public final class UserHomeMoreTabPage_
  extends UserHomePage
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Register this page as view listener on its own notifier while the superclass is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    registerInjector(savedInstanceState);
    // What replaceNotifier(binder) returned is restored only after super.onCreate completes.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after that restore. The override then calls binder.notifyViewChanged with this page.
    setContentView(R.layout.user_home);
  }
  
  private void registerInjector(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // binder.notifyViewChanged is called after super has set the content, in every setContentView
    // variant.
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
    // Only a non-repeated press of back calls onBackPressed, and only when
    // SdkVersionHelper.getSdkInt() is below 5. Super handles the key afterwards either way.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews views)
  {
    this.headerLayout = ((RelativeLayout)views.findViewById(R.id.sticky_bg));
    this.followIcon = ((ImageView)views.findViewById(R.id.follow_linear_image));
    this.genderIcon = ((ImageView)views.findViewById(R.id.gender_image));
    this.backgroundImage = ((ImageView)views.findViewById(R.id.sticky_bg_true));
    this.nicknameText = ((TextView)views.findViewById(R.id.name_text));
    this.moodText = ((TextView)views.findViewById(R.id.intro_info));
    this.tabSelection = ((MultiTabSelection)views.findViewById(R.id.home_tab));
    this.followText = ((TextView)views.findViewById(R.id.follow_linear_text));
    this.backButton = ((ImageView)views.findViewById(R.id.go_back_image));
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
        public void onClick(View view)
        {
          UserHomeMoreTabPage_.this.onFollowTap();
        }
      });
    }
    if (this.actionBar != null) {
      this.actionBar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          UserHomeMoreTabPage_.this.onFollowClick();
        }
      });
    }
    if (this.backButton != null) {
      this.backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          UserHomeMoreTabPage_.this.goBack();
        }
      });
    }
    // Runs after all fields and listeners are in place. Any field whose id was missing is still
    // null.
    updateViewState();
  }
}
