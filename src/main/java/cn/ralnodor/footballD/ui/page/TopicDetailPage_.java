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
import cn.ralnodor.footballD.ui.widget.CenterRadioButton;
import cn.ralnodor.footballD.ui.widget.StickyLayout2;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page that uses the layout page_topic_detail and fills the view fields declared in
 * TopicDetailPage. Each setContentView variant passes the page to binder.a afterwards.
 */
public final class TopicDetailPage_
  extends TopicDetailPage
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // Register this page as view listener on its own notifier while the superclass is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    registerInjector(paramBundle);
    // The value saved from c.a(binder) is passed back to c.a only after super.onCreate returns, so
    // registerInjector and the superclass setup both run before that.
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This runs after the restore, and the override below then calls binder.a with this page.
    setContentView(R.layout.page_topic_detail);
  }
  
  private void registerInjector(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
  }
  
  @Override
  public void setContentView(int paramInt)
  {
    // Super runs first so the new content is in place when binder.a is called. The other two
    // variants keep the same order.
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
    // Key code 4 is KEYCODE_BACK. Only a first press, with repeat count 0, triggers onBackPressed,
    // and only while org.a.a.a_2.a() is below 5. The event still goes to super afterwards.
    if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
  
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews views)
  {
    this.errorLayout = ((RelativeLayout)views.findViewById(R.id.error_layout));
    this.followImageSmall = ((ImageView)views.findViewById(R.id.follow_image_small));
    this.channelIntro = ((TextView)views.findViewById(R.id.channel_intro));
    this.stickyLayout = ((StickyLayout2)views.findViewById(R.id.sticky_layout));
    this.commentText = ((TextView)views.findViewById(R.id.comment_text));
    this.browser = ((WebBrowser)views.findViewById(R.id.browser));
    this.bottomLayout = ((LinearLayout)views.findViewById(R.id.bottom_layout));
    this.channelTitle = ((TextView)views.findViewById(R.id.channel_title));
    this.stickyBgTrue = ((ImageView)views.findViewById(R.id.sticky_bg_true));
    this.errorButton = ((TextView)views.findViewById(R.id.error_btn));
    this.refreshButton = ((CenterRadioButton)views.findViewById(R.id.refresh_button));
    this.separatorLine = views.findViewById(R.id.seperator_line);
    this.stickyHead = ((ImageView)views.findViewById(R.id.sticky_head));
    // Listeners are attached only to views that were found, so a missing id leaves that control
    // without a click handler.
    if (this.commentText != null) {
      this.commentText.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          TopicDetailPage_.this.openTopicList();
        }
      });
    }
    if (this.stickyHead != null) {
      this.stickyHead.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          TopicDetailPage_.this.openChannelPage();
        }
      });
    }
    // refresh_btn and go_back_image are not kept in fields. They are looked up only to attach
    // listeners.
    Object localObject = views.findViewById(R.id.refresh_btn);
    if (localObject != null) {
      ((View)localObject).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          TopicDetailPage_.this.retryLoad();
        }
      });
    }
    if (this.followImageSmall != null) {
      this.followImageSmall.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          TopicDetailPage_.this.ensureReceiver();
        }
      });
    }
    localObject = views.findViewById(R.id.go_back_image);
    if (localObject != null) {
      ((View)localObject).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          TopicDetailPage_.this.initShare();
        }
      });
    }
    // Runs last, after all fields are assigned and listeners attached. Fields whose views were not
    // found are still null here.
    loadChannel();
  }
}
