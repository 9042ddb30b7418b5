/*
 * Builds the add-topic screen on top of AddTopicPage through AndroidAnnotations injection. Unlike
 * the channel and vote pages, onCreate sets no layout here, so onViewChanged runs only when a
 * setContentView overload is called, from the superclass or elsewhere. It then binds the link,
 * photo, location, share-check and content views, wires their click actions and a text watcher
 * that keeps the character count current, and finally calls initInputs. The confirm menu item
 * calls submitTopic.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.moji.FaceRelativeLayout;
import cn.ralnodor.footballD.ui.widget.NotifyCheckBox;
import cn.ralnodor.footballD.ui.widget.ResizeLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddTopicPage_
    extends AddTopicPage
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectState(savedInstanceState);
        // The listener registered in injectState sits on viewHelper, so a setContentView call made
        // in super.onCreate already triggers onViewChanged.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    private void injectState(Bundle savedInstanceState) {
        // Registers on whichever notifier is current; onCreate makes that viewHelper just before
        // this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is in place, so the lookups in onViewChanged find their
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
        // Below SDK 5 a first back press calls onBackPressed; on later versions no case matches
        // and only the superclass handles the key.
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
        linkLayout = (RelativeLayout) finder.findViewById(R.id.add_link_relative);
        linkIcon = (ImageView) finder.findViewById(R.id.url_image);
        emojiPanel = (FaceRelativeLayout) finder.findViewById(R.id.faceRelativeLayout);
        locationDivider = finder.findViewById(R.id.loc_border_line);
        pictureRemoveIcon = (ImageView) finder.findViewById(R.id.clear_image);
        headPreview = (ImageView) finder.findViewById(R.id.add_photo_image);
        topicCountView = (TextView) finder.findViewById(R.id.count_text);
        linkText = (TextView) finder.findViewById(R.id.url_text);
        locationText = (TextView) finder.findViewById(R.id.address_text);
        locationClearIcon = (ImageView) finder.findViewById(R.id.del_address_image);
        bottomLeftLayout = (LinearLayout) finder.findViewById(R.id.add_link_linear);
        sinaCheck = (NotifyCheckBox) finder.findViewById(R.id.share_sina_check);
        weixinCheck = (NotifyCheckBox) finder.findViewById(R.id.share_friends_check);
        topicCountHint = (TextView) finder.findViewById(R.id.count_text_bottom);
        contentLayout = (LinearLayout) finder.findViewById(R.id.bottom_layout);
        locationIcon = (ImageView) finder.findViewById(R.id.loc_sign);
        bottomRightLayout = (LinearLayout) finder.findViewById(R.id.add_photo_linear);
        contentEdit = (EditText) finder.findViewById(R.id.content_edit);
        resizeLayout = (ResizeLayout) finder.findViewById(R.id.main_layout);
        // A lookup yields null when the layout lacks that id; the click wiring below skips null
        // views.
        headPictureLayout = (RelativeLayout) finder.findViewById(R.id.add_photo_relative);
        {
            // Tapping the link delete control calls removeLink.
            View linkDeleteView = finder.findViewById(R.id.link_del_image);
            if (linkDeleteView != null) {
                linkDeleteView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        removeLink();
                    }

                });
            }
        }
        {
            // Tapping add_link_image opens the link dialog.
            View addLinkView = finder.findViewById(R.id.add_link_image);
            if (addLinkView != null) {
                addLinkView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openLinkDialog();
                    }

                });
            }
        }
        {
            // Uses the bound field instead of a new lookup; tapping the photo area calls
            // showPhotoSource.
            if (bottomRightLayout != null) {
                bottomRightLayout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showPhotoSource();
                    }

                });
            }
        }
        {
            // Tapping at_image opens the follow list.
            View atView = finder.findViewById(R.id.at_image);
            if (atView != null) {
                atView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openFollowList();
                    }

                });
            }
        }
        {
            // add_image calls pickPhotoOrLogin, a different path from the photo area, which calls
            // showPhotoSource.
            View addImageView = finder.findViewById(R.id.add_image);
            if (addImageView != null) {
                addImageView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        pickPhotoOrLogin();
                    }

                });
            }
        }
        {
            // Tapping mood_choose_image shows the emoji panel.
            View moodView = finder.findViewById(R.id.mood_choose_image);
            if (moodView != null) {
                moodView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showEmojiPanel();
                    }

                });
            }
        }
        {
            // Tapping the picture's remove icon clears the chosen picture.
            if (pictureRemoveIcon != null) {
                pictureRemoveIcon.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clearPicture();
                    }

                });
            }
        }
        {
            // The delete icon next to the address clears the location.
            if (locationClearIcon != null) {
                locationClearIcon.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clearLocation();
                    }

                });
            }
        }
        {
            // Tapping the location icon starts locating.
            if (locationIcon != null) {
                locationIcon.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        startLocating();
                    }

                });
            }
        }
        {
            // Same view as contentEdit, looked up again as a TextView; updateCountText gets the
            // whole text after each change.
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
                        updateCountText(s);
                    }

                });
            }
        }
        // Runs last, so initInputs sees every field bound and every listener attached.
        initInputs();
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
        // The superclass gets the first chance; then menu_confirm submits the topic, and any other
        // item returns false.
        if (super.onOptionsItemSelected(item)) {
            ret = true;
        } else {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_confirm) {
                submitTopic();
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

}
