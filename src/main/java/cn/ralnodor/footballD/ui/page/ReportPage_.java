/*
 * Binds the report screen to its views using the same notifier swap as the other bound pages.
 * After the layout is set, onViewChanged fills reasonGroup. The confirm item from page_confirm
 * calls sendReport unless the parent's onOptionsItemSelected already handled the item.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the reason choice of ReportPage. The confirm menu item sends the report.
 */
public final class ReportPage_
    extends ReportPage
    implements HasViews, OnViewChangedListener
{
    /**
     * Collects the listeners registered during onCreate and is fired after each content change.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made while super.onCreate runs land on viewBinder; old$ is restored once
        // it returns.
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        setContentView(R.layout.page_report);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notify comes after the layout is in place so the lookup in onViewChanged can
        // succeed.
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
        // Below SDK 5 the first back press is routed to onBackPressed; super still receives the
        // key.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // Stays null if the layout has no report_radio_group.
        reasonGroup = (RadioGroup) container.findViewById(R.id.report_radio_group);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // Confirm is checked only for items the parent does not consume; other items return false.
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.menu_confirm) {
                sendReport();
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

}
