/*
 * Builds the channel detail screen on top of ChannelDetailActivity through AndroidAnnotations
 * injection. onCreate registers this listener with its own notifier, runs the superclass and sets
 * page_channel_detail, which fires onViewChanged. onViewChanged binds the sticky header views,
 * wires taps on the back, head and follow images, and calls initViews once they are bound. The
 * page_channel_detail menu offers the more-menu and join actions.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.widget.StickyLayout2;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelDetailPage_
    extends ChannelDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Set after the previous notifier is restored; viewHelper still holds this listener, so
        // the binding in onViewChanged happens during this call.
        setContentView(R.layout.page_channel_detail);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 a first back press calls onBackPressed; the default case only breaks, so
        // every path still reaches super.onKeyDown.
        switch (SdkVersionHelper.getSdkInt() < 5 ? keyCode : KeyEvent.KEYCODE_UNKNOWN) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        headerLayout = (RelativeLayout) finder.findViewById(R.id.sticky_content);
        // Tapping go_back_image closes the page.
        backImage = (ImageView) finder.findViewById(R.id.go_back_image);
        titleText = (TextView) finder.findViewById(R.id.channel_title);
        introText = (TextView) finder.findViewById(R.id.channel_intro);
        headImage = (ImageView) finder.findViewById(R.id.sticky_head);
        stickyBgImage = (ImageView) finder.findViewById(R.id.sticky_bg_true);
        stickyContainer = (RelativeLayout) finder.findViewById(R.id.sticky_bg);
        // Each lookup returns null when the layout lacks that id, and the click wiring below
        // checks for null first.
        stickyLayout = (StickyLayout2) finder.findViewById(R.id.sticky_layout);
        // Tapping follow_image_small calls onIntroduceClick.
        followImage = (ImageView) finder.findViewById(R.id.follow_image_small);
        {
            if (backImage != null) {
                backImage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        closePage();
                    }

                });
            }
        }
        {
            // Tapping the head image only calls logLogoClick.
            if (headImage != null) {
                headImage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        logLogoClick();
                    }

                });
            }
        }
        {
            if (followImage != null) {
                followImage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onIntroduceClick();
                    }

                });
            }
        }
        // Called last, so initViews sees every header view bound and the taps wired.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates this page's own menu rather than page_confirm, which the add pages use.
        inflater.inflate(R.menu.page_channel_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The superclass gets the first chance. Then menu_menu opens the more-menu and
        // menu_join joins the channel, and anything else returns false.
        if (super.onOptionsItemSelected(item)) {
            ret = true;
        } else {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_menu) {
                openMoreMenu();
                ret = true;
            } else {
                if (itemId == R.id.menu_join) {
                    joinChannel();
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

}
