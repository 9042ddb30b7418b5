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

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page that uses the layout page_topic_detail and fills the view fields declared in
 * TopicDetailPage. Each setContentView variant passes the page to binder.notifyViewChanged afterwards.
 */
public final class TopicDetailPage_
  extends TopicDetailPage
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Register this page as view listener on its own notifier while the superclass is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
    registerInjector(savedInstanceState);
    // The notifier saved from replaceNotifier(binder) is put back only after super.onCreate returns,
    // so registerInjector and the superclass setup both run before that.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This runs after the restore, and the override below then calls binder.notifyViewChanged with
    // this page.
    setContentView(R.layout.page_topic_detail);
  }
  
  private void registerInjector(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // Super runs first so the new content is in place when binder.notifyViewChanged is called. The
    // other two variants keep the same order.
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
    // Only a first press of back, with repeat count 0, triggers onBackPressed, and only while
    // SdkVersionHelper.getSdkInt() is below 5. The event still goes to super afterwards.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews views)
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
        public void onClick(View view)
        {
          TopicDetailPage_.this.openTopicComments();
        }
      });
    }
    if (this.stickyHead != null) {
      this.stickyHead.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopicDetailPage_.this.openChannelPage();
        }
      });
    }
    // refresh_btn and go_back_image are not kept in fields. They are looked up only to attach
    // listeners.
    View v = views.findViewById(R.id.refresh_btn);
    if (v != null) {
      v.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopicDetailPage_.this.retryLoad();
        }
      });
    }
    if (this.followImageSmall != null) {
      this.followImageSmall.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopicDetailPage_.this.openChannelIntro();
        }
      });
    }
    v = views.findViewById(R.id.go_back_image);
    if (v != null) {
      v.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          TopicDetailPage_.this.goBack();
        }
      });
    }
    // Runs last, after all fields are assigned and listeners attached. Fields whose views were not
    // found are still null here.
    loadChannel();
  }
}
