/*
 * Extends ChannelMemberActivity with layout binding and main-thread delivery of ban results.
 * onCreate installs its own notifier while the superclass is created, so this activity registers
 * on it. It then restores the prior notifier and sets page_channel_more_people. Every
 * setContentView call then fires onViewChanged, which binds memberList and calls initPage.
 * onBanResult hands the inherited handler to the main looper instead of running it inline.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.pojo.UserBriefPojo;
import cn.ralnodor.footballD.ui.widget.pull2load.Pull2RefreshListView;

import com.android.volley.VolleyError;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelIntroduecMorePage_
    extends ChannelMemberActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Reached directly by the setContentView overrides, so it keeps notifying after the static
     * notifier has been restored.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
    /**
     * Main-looper handler used only by onBanResult to defer the superclass call.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        registerListener(savedInstanceState);
        // The superclass is created while this activity's notifier is current and already holds
        // this listener.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // The layout is set only after super.onCreate returns, so memberList is still null during
        // the superclass's onCreate.
        setContentView(R.layout.page_channel_more_people);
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
        // Below SDK level 5 a first back press is sent to onBackPressed by hand, then still passed
        // to super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // The cast throws if members_pull_list is another view type; a missing id leaves
        // memberList null before initPage runs.
        memberList = (Pull2RefreshListView)container.findViewById(R.id.members_pull_list);
        initPage();
    }

    @Override
    public void onBanResult(final int result, final UserBriefPojo people, final VolleyError error, final ImageView ban) {
        // The parameters are final because super.onBanResult runs later on the main looper.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                ChannelIntroduecMorePage_.super.onBanResult(result, people, error, ban);
            }
        });
    }

}
