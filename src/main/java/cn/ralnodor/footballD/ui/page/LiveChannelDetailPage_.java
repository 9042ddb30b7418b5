/*
 * Extends LiveChannelDetailPage with view binding, three click handlers and a two-item menu.
 * onCreate registers this activity on its own notifier while the superclass is created, restores
 * the previous notifier and sets page_live_channel_detail, which triggers onViewChanged. That
 * callback stores the sticky header views and sends taps on the back, small follow and sticky head
 * images to closePage, openDetail and trackLogoClick. It finishes with initViews. The join and
 * menu items call joinChannel and showChannelInfo when the superclass declines them.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveChannelDetailPage_
    extends LiveChannelDetailPage
    implements HasViews, OnViewChangedListener
{
    /**
     * Fired by the setContentView overrides, so the header views and click handlers are re-bound
     * on each content change.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        // The layout is set after super.onCreate returns, so the header fields are still null
        // while the superclass is being created.
        setContentView(R.layout.page_live_channel_detail);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 a first, non-repeated back press goes to onBackPressed, then still to
        // super.onKeyDown.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // A missing id leaves the field null, and each click listener below is attached only when
        // its view was found.
        stickyHeadImage = (ImageView)container.findViewById(R.id.sticky_head);
        headerLayout = (RelativeLayout)container.findViewById(R.id.sticky_header);
        followImageSmall = (ImageView)container.findViewById(R.id.follow_image_small);
        goBackImage = (ImageView)container.findViewById(R.id.go_back_image);
        if (goBackImage!= null) {
            goBackImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closePage();
                }
            });
        }
        if (followImageSmall!= null) {
            followImageSmall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openDetail();
                }
            });
        }
        if (stickyHeadImage!= null) {
            stickyHeadImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    trackLogoClick();
                }
            });
        }
        // initViews runs after all four image and header fields are assigned and the listeners are
        // in place.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_channel_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true if the superclass or either branch handled the item; any other id returns
        // false.
        boolean returnValue = true;
        if (!super.onOptionsItemSelected(item)) {
            int i = item.getItemId();
            if (i == R.id.menu_join) {
                joinChannel();
            } else if (i == R.id.menu_menu) {
                showChannelInfo();
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

}
