/*
 * Extends CommentEditPage with view binding and a confirm action. onCreate registers this activity
 * on its own notifier while the superclass is created, restores the previous notifier and sets
 * page_comment, which fires onViewChanged. That callback stores the face panel, resize layout,
 * bottom container and input field. It wires the at_image and mood_choose_image views to
 * followClicked and facePanelClicked and calls initViews. The confirm menu item calls
 * submitClicked unless the superclass consumes the item first.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.moji.FaceRelativeLayout;
import cn.ralnodor.footballD.ui.widget.ResizeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentPage_
    extends CommentEditPage
    implements HasViews, OnViewChangedListener
{
    /**
     * Holds this activity as its listener; the setContentView overrides fire it directly.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        // Set after super.onCreate returns, so the four view fields are still null while the
        // superclass is being created.
        setContentView(R.layout.page_comment);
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
        // Below SDK level 5 a first back press goes to onBackPressed by hand, and the event is
        // still passed to super.onKeyDown.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // A cast throws if an id maps to another view type, and a missing id leaves the field
        // null.
        facePanel = (FaceRelativeLayout)container.findViewById(R.id.faceRelativeLayout);
        resizeLayout = (ResizeLayout)container.findViewById(R.id.main_layout);
        faceContainer = (RelativeLayout)container.findViewById(R.id.bottom_layout);
        commentInput = (EditText)container.findViewById(R.id.content_edit);
        // The two clickable views are not kept in fields; one local is reused for both lookups,
        // and a missing id leaves that click unwired.
        View v;
        v = container.findViewById(R.id.at_image);
        if (v!= null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    followClicked();
                }
            });
        }
        v = container.findViewById(R.id.mood_choose_image);
        if (v!= null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    facePanelClicked();
                }
            });
        }
        // initViews runs after all four fields are set, and again on every later setContentView
        // call.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the superclass consumes the item or when it is the confirm item; any
        // other id returns false.
        boolean returnValue = true;
        if (!super.onOptionsItemSelected(item)) {
            int i = item.getItemId();
            if (i == R.id.menu_confirm) {
                submitClicked();
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

}
