/*
 * Extends WebPage so views are bound after each setContentView. During onCreate it installs its
 * own OnViewChangedNotifier and restores the previous one afterwards, and every setContentView
 * overload notifies that helper with this page. On SDK levels below 5, a first Back press is
 * routed to onBackPressed.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebAppPage_
    extends WebPage
    implements   HasViews {


    private final  OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier in place, so it can be put back once super.onCreate
        // has run.
        OnViewChangedNotifier previousNotifier =
            OnViewChangedNotifier.replaceNotifier(bindingHelper);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initFromBundle(Bundle bundle) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platforms below SDK 5 do not call onBackPressed themselves; the key event still goes on
        // to super.
        if (SdkVersionHelper.getSdkInt() < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
