/*
 * Builds the vote-creation screen on top of AddVoteTopicPage through AndroidAnnotations injection.
 * onCreate registers this listener with its own notifier, runs the superclass, then sets
 * page_add_vote, and that call triggers onViewChanged. onViewChanged binds the layout, option
 * container, add-option text and content edit, makes the add-option text clickable, checks the
 * content length after every edit and calls initVoteItems. The confirm menu item calls submitVote.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddVotePage_
    extends AddVoteTopicPage
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Set after the previous notifier is restored; viewHelper still holds the listener, so
        // onViewChanged runs from here.
        setContentView(R.layout.page_add_vote);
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
        // Below SDK 5 a first back press calls onBackPressed; on later versions the key passes
        // straight to the superclass.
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
        contentLayout = (LinearLayout) finder.findViewById(R.id.add_vote_linear);
        voteItemContainer = (LinearLayout) finder.findViewById(R.id.vote_linear);
        addCountText = (TextView) finder.findViewById(R.id.count_item_text);
        // A field is null when the layout lacks its id; the blocks below check before attaching
        // listeners.
        topicContent = (EditText) finder.findViewById(R.id.content_edit);
        {
            if (addCountText != null) {
                // The count text acts as the add-option button.
                addCountText.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onAddOptionClick();
                    }

                });
            }
        }
        {
            // Same view as topicContent, looked up again as a TextView; checkContentLength
            // receives the whole text after each change.
            TextView contentView = (TextView) finder.findViewById(R.id.content_edit);
            if (contentView != null) {
                contentView.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        checkContentLength(s);
                    }

                });
            }
        }
        // Runs after binding, so initVoteItems can fill voteItemContainer.
        initVoteItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.page_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The superclass gets the first chance; then menu_confirm submits the vote, and any other
        // item returns false.
        if (super.onOptionsItemSelected(item)) {
            ret = true;
        } else {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_confirm) {
                submitVote();
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

}
