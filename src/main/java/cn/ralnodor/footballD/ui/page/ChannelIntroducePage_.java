/*
 * Extends ChannelInfoActivity with view binding, click wiring, a menu and main-thread delivery of
 * ban results. onCreate installs this activity's own OnViewChangedNotifier as the current one
 * while the superclass is created, so registerListener attaches this activity to it. It then
 * restores the previous notifier and sets page_channel_introduce. After that, each setContentView
 * override fires the notifier, and onViewChanged looks up the views into inherited fields,
 * attaches two click listeners and calls initPage. The logout menu item calls toggleMembership
 * only when the superclass does not claim it first.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.pojo.UserBriefPojo;
import cn.ralnodor.footballD.ui.widget.HorizontalListView;

import com.android.volley.VolleyError;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelIntroducePage_
    extends ChannelInfoActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Holds this activity's view-change listener for the activity's lifetime, so every later
     * setContentView call can notify it directly.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a posted runnable runs on the UI thread whatever thread calls
     * onBanResult.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier before registering makes registerListener attach to this
        // activity's notifier; the previous notifier is returned so it can be put back.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView, which is fine because the overrides notify through the
        // viewBinder field, not through the static current notifier.
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // Setting the layout after super.onCreate means onViewChanged, and initPage with it, runs
        // only once the superclass has finished its own creation.
        setContentView(R.layout.page_channel_introduce);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after the layout is attached lets onViewChanged find the new views; the two
        // overloads below follow the same order.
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
        // Below SDK level 5 the platform does not route the back key to onBackPressed, so a first,
        // non-repeated press is sent there by hand, and the event still goes on to
        // super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // A lookup returns null if the layout lacks the id, and a view of another type makes the
        // cast throw; only the two views that get listeners are null-checked.
        tagListView = (HorizontalListView)container.findViewById(R.id.channel_label_list);
        publicCheckBox = (CheckBox)container.findViewById(R.id.all_check);
        memberListView = (ListView)container.findViewById(R.id.members_list);
        publicLabel = (TextView)container.findViewById(R.id.all_text);
        titleView = (TextView)container.findViewById(R.id.title_text);
        introView = (TextView)container.findViewById(R.id.desc_text);
        scrollView = (ScrollView)container.findViewById(R.id.root_scroll);
        emptyLayout = (RelativeLayout)container.findViewById(R.id.more_relative);
        memberCountView = (TextView)container.findViewById(R.id.join_num_text);
        if (emptyLayout!= null) {
            emptyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openMemberList();
                }
            });
        }
        if (introView!= null) {
            introView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onEditClicked();
                }
            });
        }
        // initPage runs last, after every field above is assigned, and it runs again on each later
        // setContentView call.
        initPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_channel_introduce, menu);
        // Stores the logout item in the inherited menuLogout field, which stays null until the
        // options menu has been created.
        menuLogout = menu.findItem(R.id.menu_logout_topic);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the superclass consumes the item or when it is the logout item; any
        // other id returns false so normal menu processing continues.
        boolean returnValue = true;
        if (!super.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_logout_topic) {
                toggleMembership();
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

    @Override
    public void onBanResult(final int result, final UserBriefPojo people, final VolleyError error, final ImageView ban) {
        // super.onBanResult runs later on the main looper, not inside this call.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                ChannelIntroducePage_.super.onBanResult(result, people, error, ban);
            }
        });
    }

}
