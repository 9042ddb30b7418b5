/*
 * Builds the add-channel screen on top of CreateChannelActivity through AndroidAnnotations view
 * injection. onCreate registers this object with its own notifier, runs the superclass and then
 * sets page_add_channel. Each setContentView overload fires the notifier, which calls
 * onViewChanged to bind the edit fields, tag view, checkbox and resize layout, attach two text
 * watchers and call setupResize. The options menu adds confirm and share actions, routed to
 * onSubmitClick and onEmptyAction once the superclass declines the item.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.widget.MultiChipsAutoCompleteTextView;
import cn.ralnodor.footballD.ui.widget.ResizeScrollLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddChannelPage_
    extends CreateChannelActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds the listeners to call whenever a content view is set.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is made current only while injectState and super.onCreate run, so the
        // listener registered in injectState lands on this instance's notifier; the previous one
        // is restored before the layout is set.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Set after the notifier is restored, but viewHelper still holds this listener, so
        // onViewChanged runs from this call.
        setContentView(R.layout.page_add_channel);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the view tree exists, so findViewById inside onViewChanged can resolve the
        // views.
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
        // Switches on the real key code only below SDK 5, where a first back press (repeat count
        // 0) calls onBackPressed. On later versions KEYCODE_UNKNOWN matches no case, and in both
        // cases the event still goes on to the superclass.
        switch (SdkVersionHelper.getSdkInt() < 5 ? keyCode : KeyEvent.KEYCODE_UNKNOWN) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        introduceEdit = (EditText) finder.findViewById(R.id.desc_edit);
        channelNameEdit = (EditText) finder.findViewById(R.id.title_edit);
        tagsView = (MultiChipsAutoCompleteTextView) finder.findViewById(R.id.labels_multi);
        openCheckBox = (CheckBox) finder.findViewById(R.id.all_check);
        // A field is null when its id is missing from the layout; the listener blocks below check
        // for null before attaching.
        resizeLayout = (ResizeScrollLayout) finder.findViewById(R.id.resize_linear);
        {
            // This is the same view as channelNameEdit, looked up again as a TextView.
            TextView titleView = (TextView) finder.findViewById(R.id.title_edit);
            if (titleView != null) {
                titleView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Gets the whole current name text after every edit, not only the changed
                        // range.
                        onNameChanged(s);
                    }

                });
            }
        }
        {
            // Same view as introduceEdit, looked up again as a TextView.
            TextView descView = (TextView) finder.findViewById(R.id.desc_edit);
            if (descView != null) {
                descView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Gets the whole current description text after every edit.
                        onIntroduceChanged(s);
                    }

                });
            }
        }
        // Runs after every field is bound and every watcher attached, so setupResize can use them.
        setupResize();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.page_confirm, menu);
        // The superclass result is returned, so it decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The superclass gets the first chance. Then menu_confirm submits the channel and
        // menu_share calls onEmptyAction, and any other item returns false.
        if (super.onOptionsItemSelected(item)) {
            ret = true;
        } else {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_confirm) {
                onSubmitClick();
                ret = true;
            } else {
                if (itemId == R.id.menu_share) {
                    onEmptyAction();
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

}
