/*
 * Extends HomeActivity with view binding and a search menu action. onCreate registers this
 * activity on its own notifier while the superclass is created, then restores the previous
 * notifier. It sets no layout itself, so binding waits until something calls one of the
 * setContentView overrides. onViewChanged then stores the content frame, bottom bar and tab host
 * and calls initHome.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexPage_
    extends HomeActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Fired by every setContentView override, which is the only path into onViewChanged.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        registerListener(savedInstanceState);
        // If the superclass sets its layout during this call, the override below notifies
        // viewBinder, and this activity is already registered on it.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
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
        // Below SDK level 5 a first back press is sent to onBackPressed by hand, and the key event
        // still reaches super.onKeyDown.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        contentView = (FrameLayout)container.findViewById(R.id.content_replace);
        // bottomBar is kept as a plain View, so no cast can fail for it.
        bottomBar = container.findViewById(R.id.border);
        tabHost = (FragmentTabHost)container.findViewById(R.id.footer_tab_host);
        // initHome runs after all three fields are assigned, and again on each later
        // setContentView call.
        initHome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_index, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the superclass consumes the item or when it is the search item; any
        // other id returns false.
        boolean returnValue = true;
        if (!super.onOptionsItemSelected(item)) {
            int i = item.getItemId();
            if (i == R.id.menu_search) {
                openSearch();
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

}
