/*
 * Extends FeedbackPage with view binding and a confirm action. onCreate registers this activity on
 * its own notifier during superclass creation, restores the previous notifier and then sets
 * page_feedback. As a result, onViewChanged assigns the phone, suggestion, email and qq inputs
 * only after the superclass onCreate has returned. No initialisation method is called after
 * binding and no click listener is attached; the page acts through the confirm menu item, which
 * calls submit.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.widget.EmailAutoCompleteTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackPage_
    extends FeedbackPage
    implements HasViews, OnViewChangedListener
{
    /**
     * Fired by each setContentView override, so the input fields are re-bound whenever the content
     * changes.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        // Binding happens only through this call, so any superclass onCreate code that reads the
        // input fields sees null.
        setContentView(R.layout.page_feedback);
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
        // Below SDK level 5 a first back press is routed to onBackPressed, then still given to
        // super.onKeyDown.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // A cast throws if an id maps to a different view type, and a missing id leaves that field
        // null.
        phoneInput = (EditText)container.findViewById(R.id.connect_mobile_edit);
        suggestionInput = (EditText)container.findViewById(R.id.content_edit);
        emailInput = (EmailAutoCompleteTextView)container.findViewById(R.id.connect_email_edit);
        qqInput = (EditText)container.findViewById(R.id.connect_qq_edit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true unless the item is claimed neither by the superclass nor as the confirm item.
        boolean returnValue = true;
        // The superclass sees the item first; submit runs only when it declines.
        if (!super.onOptionsItemSelected(item)) {
            int i = item.getItemId();
            if (i == R.id.menu_confirm) {
                submit();
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

}
