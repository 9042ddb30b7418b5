package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.widget.RoundedImgView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the header and the rows of UserCenterPage ("my" page) and wires each row to its page.
 */
public final class MyHomePage_
    extends UserCenterPage
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        setContentView(R.layout.page_my_home);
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
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        nicknameView = (TextView) container.findViewById(R.id.name_text);
        avatarView = (RoundedImgView) container.findViewById(R.id.head_round);
        infoText = (TextView) container.findViewById(R.id.info_text);
        genderIcon = (ImageView) container.findViewById(R.id.gender_image);
        newGuideBadge = (ImageView) container.findViewById(R.id.new_guide_badge);
        badgeView = (ImageView) container.findViewById(R.id.badge_image);
        int[] ids = {R.id.head_round, R.id.my_dynamic_relative, R.id.my_collect_relative, R.id.my_follow_relative,
                R.id.my_fans_relative, R.id.my_comment_relative, R.id.my_search_relative, R.id.my_setting_relative,
                R.id.my_share_relative};
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.head_round) {
                    openMyInfo();
                } else if (id == R.id.my_dynamic_relative) {
                    openMyDynamic();
                } else if (id == R.id.my_collect_relative) {
                    openMyCollect();
                } else if (id == R.id.my_follow_relative) {
                    openFollow();
                } else if (id == R.id.my_fans_relative) {
                    openFans();
                } else if (id == R.id.my_comment_relative) {
                    openComments();
                } else if (id == R.id.my_search_relative) {
                    openSearch();
                } else if (id == R.id.my_setting_relative) {
                    openSetting();
                } else if (id == R.id.my_share_relative) {
                    shareApp();
                }
            }
        };
        for (int id : ids) {
            View view = container.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
        initUserCenter();
    }

}
