/*
 * Shows one channel's details (title, introduction, tags, openness, member count and a
 * three-member preview) and lets the user join or quit it. Owners can also edit the introduction
 * and openness and ban members from the preview. Channel data comes from the channel_info parcel
 * in the launching intent, or from GetChannelInfoApi when there is no parcel. Every network reply
 * posts a Message to handler, and handleMessage applies the result on the UI thread. channelInfo
 * is the shared local copy: the handlers change it after joins, quits and updates, then broadcast
 * it as local.CHANNEL_INFO_CHANGE_ACTION. Members are always requested after channelInfo is bound,
 * because bindMembers reads curMember and isOwner.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.GetChannelInfoApi;
import cn.ralnodor.footballD.remote.api.GetChannelMembersApi;
import cn.ralnodor.footballD.remote.api.JoinChannelApi;
import cn.ralnodor.footballD.remote.api.QuitChannelApi;
import cn.ralnodor.footballD.remote.api.SetShutUp;
import cn.ralnodor.footballD.remote.api.UpdateChannelRequest;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoSimple;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;
import cn.ralnodor.footballD.remote.pojo.UserBriefPojo;
import cn.ralnodor.footballD.ui.adapter.ChannelPeopleAdapter;
import cn.ralnodor.footballD.ui.adapter.ChipsTipAdapter;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.HorizontalListView;
import cn.ralnodor.footballD.util.DensityUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives changes from the owner's public checkbox and ban taps reported by ChannelPeopleAdapter
 * rows.
 */
public class ChannelInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ChannelPeopleAdapter.OnBanClickListener {
    TextView titleView;
    TextView introView;
    HorizontalListView tagListView;
    CheckBox publicCheckBox;
    TextView publicLabel;
    TextView memberCountView;
    ListView memberListView;
    ScrollView scrollView;
    RelativeLayout emptyLayout;
    MenuItem menuLogout;

    private ChipsTipAdapter tagAdapter;
    private ChannelPeopleAdapter peopleAdapter;
    /**
     * Copy of the latest preview page; item clicks index into it by list position.
     */
    private List<UserBriefPojo> memberList;
    private ConfirmDialog editDialog;

    private ChannelInfoSimple channelInfo;
    private MainApp app;
    private int channelId;
    /**
     * Introduction sent by the latest type-1 update; it is shown and stored only once
     * MSG_UPDATE_SUCCESS arrives.
     */
    private String pendingIntro;
    /**
     * Starts true and is replaced on each bind by channelInfo.isOwner == 1; gates editing, tag
     * changes, the public checkbox and what the adapter is told.
     */
    private boolean isOwner = true;
    /**
     * Makes bindChannelInfo set the checkbox from isOpen only on the first bind, before the
     * listener is attached, so that initial setChecked does not send an update.
     */
    private boolean publicInitialized;
    private boolean updatingPublic;

    /**
     * Codes for join, quit and info replies; they sit apart from 2 to 5 declared further down, so
     * the single handleMessage switch can tell every reply apart.
     */
    private static final int MSG_JOIN_SUCCESS = 8;
    private static final int MSG_JOIN_FAIL = 9;
    private static final int MSG_LOGOUT_SUCCESS = 10;
    private static final int MSG_LOGOUT_FAIL = 11;
    private static final int MSG_INFO_LOADED = 12;
    private static final int MSG_INFO_FAIL = 13;

    /**
     * Reads channel_id (0 when absent) and an optional channel_info parcel. Without the parcel the
     * channel's info is loaded first, and the members follow it (MSG_INFO_LOADED).
     */
    void initPage() {
        tagListView.setDontTouchView(scrollView);
        app = MainApp.getInstance();
        registerAction("local.USER_STATE_CHANGE_ACTION");
        channelId = getIntArg("channel_id", 0);
        ChannelInfoSimple info = getIntent().getParcelableExtra("channel_info");
        // This broadcast carries tags_list after the tags change; onBroadcast merges it into
        // channelInfo.
        registerAction("local.CHANNEL_INFO_HAS_CHANGE");
        if (info != null) {
            bindChannelInfo(info);
        } else {
            loadChannelInfo();
        }

        // bindMembers builds memberList in the same order it hands to the adapter, so the click
        // position maps straight into it.
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserBriefPojo member = memberList.get(position);
                PageNavigator.openUserHome(ChannelInfoActivity.this, member.uid);
            }
        });
        // Loading stays visible until the first handled message, since handleMessage hides it for
        // every code.
        showLoading(true);
        if (info != null)
            loadMembers(channelId);
    }

    /**
     * Stores info as channelInfo and renders it. Called for a passed parcel and again for each
     * MSG_INFO_LOADED, so every step here must tolerate repeat calls. Owners get the editable
     * checkbox, others a read-only label: isOpen 0 shows control_no, any other value shows
     * control_yes.
     */
    private void bindChannelInfo(ChannelInfoSimple info) {
        channelInfo = info;
        MobclickAgent.onEvent(this, "channelset_one", channelInfo.channelId);
        isOwner = channelInfo.isOwner == 1;
        titleView.setText(info.title);
        introView.setText(info.introduction);
        publicLabel.setText(info.isOpen == 0 ? R.string.control_no : R.string.control_yes);
        tagAdapter = new ChipsTipAdapter(this, info.channelTags);
        tagListView.setAdapter(tagAdapter);
        if (isOwner) {
            publicLabel.setVisibility(View.GONE);
            publicCheckBox.setVisibility(View.VISIBLE);
            if (!publicInitialized) {
                publicCheckBox.setChecked(info.isOpen == 1);
                publicInitialized = true;
            }
            // Attached after the guarded setChecked; on later binds the box keeps its current
            // state rather than the fetched isOpen.
            publicCheckBox.setOnCheckedChangeListener(this);
        } else {
            publicLabel.setVisibility(View.VISIBLE);
            publicCheckBox.setVisibility(View.GONE);
        }
        // Appending "" turns the count into text; passing the bare int to setText would be read as
        // a string resource id.
        memberCountView.setText(info.curMember + "");
        tagListView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Non-owner taps do nothing.
                if (isOwner)
                    PageNavigator.openModifyChannelTags(ChannelInfoActivity.this, channelInfo);
            }
        });
    }

    /**
     * Acts only when checkLogin(this, false) returns false. It then quits if channelInfo.isJoin is
     * 1 and joins otherwise, and the outcome returns as MSG_LOGOUT_* or MSG_JOIN_*.
     */
    void toggleMembership() {
        if (!checkLogin(this, false)) {
            showLoading(false);
            if (channelInfo.isJoin == 1) {
                quitChannel();
            } else {
                joinChannel();
            }
        }
    }

    /**
     * Owners never see the logout item. Joined non-owners see it with the logout icon. Non-members
     * see it as a join item (toggleMembership joins them; MSG_JOIN_SUCCESS turns it into logout).
     */
    private void updateMenu() {
        if (channelInfo != null && channelInfo.isOwner == 1) {
            menuLogout.setVisible(false);
        } else if (menuLogout != null) {
            if (channelInfo.isJoin == 1) {
                menuLogout.setIcon(R.drawable.top_menu_logout_selector);
            } else {
                menuLogout.setIcon(null).setTitle(R.string.menu_join);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // updateMenu dereferences channelInfo on the non-owner path, so the menu is adjusted only
        // after a bind. MSG_INFO_LOADED calls invalidateOptionsMenu to come back here.
        if (channelInfo != null) {
            updateMenu();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("unchecked")
    private void quitChannel() {
        // Both callbacks only post a code; handleMessage does all local bookkeeping for the quit.
        QuitChannelApi quit = new QuitChannelApi();
        quit.getRequestParam().setChannelId(channelId);
        quit.send(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Message msg = Message.obtain();
                msg.what = MSG_LOGOUT_SUCCESS;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.what = MSG_LOGOUT_FAIL;
                handler.sendMessage(msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void joinChannel() {
        // Like quitChannel, the callbacks only post MSG_JOIN_SUCCESS or MSG_JOIN_FAIL.
        JoinChannelApi join = new JoinChannelApi();
        join.getRequestParam().setChannelId(channelId);
        join.send(new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                Message msg = Message.obtain();
                msg.what = MSG_JOIN_SUCCESS;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.what = MSG_JOIN_FAIL;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Rebuilds memberList and a new adapter on each call, so a reload after joining replaces the
     * preview rather than appending to it. The list height is fixed at 52 dp per row; for example,
     * three members give DensityUtils.dpToPx(this, 156).
     */
    private void bindMembers(List<UserBriefPojo> members) {
        memberList = new ArrayList<>();
        // Hidden when the channel has at most three members, the same count loadMembers requests.
        if (channelInfo.curMember <= 3) {
            emptyLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < members.size(); i++) {
            memberList.add(members.get(i));
        }
        if (members.size() > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) memberListView.getLayoutParams();
            layoutParams.height = DensityUtils.dpToPx(this, members.size() * 52);
            memberListView.setLayoutParams(layoutParams);
        }
        // isOwner is passed to the adapter, which reports ban taps back through onBanClick.
        peopleAdapter = new ChannelPeopleAdapter(this, memberList, isOwner, this);
        peopleAdapter.setListView(memberListView);
        memberListView.setAdapter(peopleAdapter);
        peopleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBanClick(UserBriefPojo people, ImageView ban) {
        toggleBan(people, ban);
    }

    /**
     * result 6 comes from a successful SetShutUp reply and 7 from a failed one. On success the
     * icon and its tag flip: tag 0 becomes ic_ban_true with tag 1, and tag 1 becomes ic_ban_false
     * with tag 0. The tag must hold an Integer, since the switch unboxes it.
     */
    void onBanResult(int result, UserBriefPojo people, VolleyError error, ImageView ban) {
        if (result == 6) {
            switch ((Integer) ban.getTag()) {
                case 0:
                    ban.setImageResource(R.drawable.ic_ban_true);
                    ban.setTag(1);
                    break;
                case 1:
                    ban.setImageResource(R.drawable.ic_ban_false);
                    ban.setTag(0);
                default:
                    break;
            }

        } else {
            showToastRes(R.string.channel_ban_people_fail);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadMembers(int id) {
        GetChannelMembersApi api = new GetChannelMembersApi();
        api.getRequestParam().setChannelId(id);
        api.getPage().setIndex(1);
        api.getPage().setCount(3);
        api.send(new Response.Listener<ListPagePojo<UserBriefPojo>>() {
            @Override
            public void onResponse(ListPagePojo<UserBriefPojo> page) {
                Message message = Message.obtain();
                message.what = MSG_MEMBER_SUCCESS;
                message.obj = page;
                ChannelInfoActivity.this.handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = Message.obtain();
                message.what = MSG_MEMBER_FAIL;
                message.obj = error;
                ChannelInfoActivity.this.handler.sendMessage(message);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void toggleBan(UserBriefPojo people, ImageView ban) {
        SetShutUp shutUp = new SetShutUp();
        shutUp.getSetShutUpParam().setChannelId(channelId);
        shutUp.getSetShutUpParam().setOuid(people.uid);
        // The ImageView tag holds the current state: 0 sends isShutUp 1, any other tag sends 0.
        // The == compares references; it matches a tag set from the int 0 because autoboxing goes
        // through Integer.valueOf, which caches small values.
        shutUp.getSetShutUpParam().setIsShutUp(
                ban.getTag() == Integer.valueOf(0) ? 1 : 0);
        shutUp.send(new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                onBanResult(6, people, null, ban);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onBanResult(7, people, error, ban);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs first for every code, including codes this switch ignores.
        hideLoading();
        switch (msg.what) {
            case MSG_MEMBER_SUCCESS:
                ListPagePojo<UserBriefPojo> members = (ListPagePojo<UserBriefPojo>) msg.obj;
                // An empty or missing list leaves the previous preview in place.
                if (members.list != null && members.list.size() > 0)
                    bindMembers(members.list);
                hideLoading();
                break;
            case MSG_MEMBER_FAIL:
                if (msg.obj instanceof ApiException) {
                    showToast(((ApiException) msg.obj).getMessage());
                } else {
                    showToastRes(R.string.channel_members_fail);
                }
                break;
            case MSG_JOIN_SUCCESS:
                // The local copy is updated before it is broadcast, so listeners receive isJoin 1
                // and the raised count. USER_ADD_REMOVER_CHANNEL carries type 1 for a join and 0
                // for a quit, and the preview is then reloaded.
                menuLogout.setIcon(R.drawable.top_menu_logout_selector);
                channelInfo.isJoin = 1;
                channelInfo.curMember++;
                Intent intent = new Intent("local.CHANNEL_INFO_CHANGE_ACTION");
                intent.putExtra("channel_info", channelInfo);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                intent = new Intent("local.USER_ADD_REMOVER_CHANNEL");
                intent.putExtra("type", 1);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                showToastRes(R.string.channel_join_success);
                memberCountView.setText(channelInfo.curMember + "");
                loadMembers(channelId);
                break;
            case MSG_JOIN_FAIL:
                showToastRes(R.string.channel_join_fail);
                break;
            case MSG_LOGOUT_FAIL:
                showToastRes(R.string.channel_logout_fail);
                break;
            case MSG_LOGOUT_SUCCESS:
                // A quit updates and broadcasts the same way with type 0, then closes the page.
                menuLogout.setVisible(false);
                channelInfo.isJoin = 0;
                channelInfo.curMember--;
                intent = new Intent("local.CHANNEL_INFO_CHANGE_ACTION");
                intent.putExtra("channel_info", channelInfo);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                intent = new Intent("local.USER_ADD_REMOVER_CHANNEL");
                intent.putExtra("type", 0);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                showToastRes(R.string.channel_logout_success);
                finish();
                break;
            case MSG_UPDATE_SUCCESS:
                // requestType holds the type of the latest sendUpdate call, which decides the
                // branch here. For type 3 the open flag is taken from the checkbox's current
                // state, not from the value that was sent.
                switch (requestType) {
                    case 1:
                        showToastRes(R.string.channel_update_introduce_success);
                        introView.setText(pendingIntro);
                        channelInfo.introduction = pendingIntro;
                        break;
                    case 2:
                        showToastRes(R.string.channel_update_tags_success);
                        break;
                    case 3:
                        channelInfo.isOpen = publicCheckBox.isChecked() ? 1 : 0;
                        showToastRes(R.string.channel_update_public_success);
                        break;
                }
                // Every successful update rebroadcasts channelInfo, including type 2, which
                // changes nothing locally here.
                intent = new Intent("local.CHANNEL_INFO_CHANGE_ACTION");
                intent.putExtra("channel_info", channelInfo);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case MSG_UPDATE_FAIL:
                // A failed openness change always shows the public-toggle error; other types
                // prefer the ApiException message when there is one.
                if (requestType == 3) {
                    updatingPublic = false;
                    showToastRes(R.string.channel_update_public_error);
                    updatingPublic = true;
                } else if (msg.obj instanceof ApiException) {
                    showToast(((ApiException) msg.obj).getMessage());
                } else {
                    showToastRes(R.string.channel_update_fail);
                }
                break;
            case MSG_INFO_LOADED:
                ChannelInfoPojo info = (ChannelInfoPojo) msg.obj;
                // Bound like a passed parcel; the members follow, as their ban icons depend on
                // ownership.
                channelInfo = new ChannelInfoSimple(
                        info.channelId, info.isJoin, info.curMember, info.introduction, info.title,
                        info.channelTags, info.isOpen, info.isOwner
                );
                bindChannelInfo(channelInfo);
                loadMembers(channelId);
                invalidateOptionsMenu();
                hideLoading();
                break;
            case MSG_INFO_FAIL:
                // Only hides loading: nothing is bound and no members are requested, so
                // channelInfo stays null.
                hideLoading();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only owners send anything: a type-3 update with isOpen 1 when checked and 0 when not.
        // channelInfo.isOpen follows only after a success.
        if (isOwner) {
            MobclickAgent.onEvent(this, "channelset_forbid", channelInfo.channelId);
            sendUpdate(3, null, null, isChecked ? 1 : 0);
        }
    }

    /**
     * Codes for update and member replies, distinct from 8 to 13 above. requestType is -1 until
     * the first sendUpdate.
     */
    private static final int MSG_UPDATE_SUCCESS = 2;
    private static final int MSG_UPDATE_FAIL = 3;
    private static final int MSG_MEMBER_SUCCESS = 4;
    private static final int MSG_MEMBER_FAIL = 5;
    private int requestType = -1;

    @SuppressWarnings("unchecked")
    private void sendUpdate(int type, String intro, List<String> tags, int isOpen) {
        requestType = type;
        UpdateChannelRequest request = new UpdateChannelRequest();
        request.getRequestParam().setType(requestType);
        request.getRequestParam().setChannelId(channelId);
        switch (type) {
            case 1: // intro
                request.getRequestParam().setIntroduction(intro);
                pendingIntro = intro;
                break;
            case 2: // tag
                request.getRequestParam().setChannelTags(tags);
                break;
            case 3: // is_open
                request.getRequestParam().setIsOpen(isOpen);
                break;
        }
        request.send(new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                Message message = Message.obtain();
                message.what = MSG_UPDATE_SUCCESS;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = Message.obtain();
                message.what = MSG_UPDATE_FAIL;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }

    void openMemberList() {
        PageNavigator.openChannelIntroduceMore(this, channelId, isOwner);
    }

    void onEditClicked() {
        // Non-owner clicks do nothing.
        if (isOwner)
            showEditDialog();
    }

    private void showEditDialog() {
        // The same LayoutParams object is dimmed to 0.5 before each show and reset to 1 by the
        // dismiss listener that captures it.
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (null == editDialog) {
            // Built once and reused, so its default text is the introduction at the first opening.
            editDialog = new ConfirmDialog(this, true);
            editDialog.setTitleText(getString(R.string.control_modify));
            // intro 默认显示
            editDialog.setDefaultText(channelInfo.introduction);
            editDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 点击确定发送updateChannelRequest
                    String intro = ((ConfirmDialog) dialog).getInputText();
                    // Empty input only shows a toast and sends no request.
                    if (TextUtils.isEmpty(intro)) {
                        showToast(getString(R.string.channel_desc_not_null));
                    } else {
                        sendUpdate(1, intro, null, 0);
                    }
                }
            });
            editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    layoutParams.alpha = 1f;
                    // 当推出dialog时，恢复原样
                    getWindow().setAttributes(layoutParams);
                }
            });
        }
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);// 弹出dialog时，设置背景变暗
        editDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (editDialog != null)
            editDialog.dismiss();
    }

    /**
     * Posts MSG_INFO_LOADED with the ChannelInfoPojo, or MSG_INFO_FAIL without the error.
     */
    private void loadChannelInfo() {
        GetChannelInfoApi api = new GetChannelInfoApi();
        api.getRequestParam().setChannelId(channelId);
        api.send(new Response.Listener<ChannelInfoPojo>() {
            @Override
            public void onResponse(ChannelInfoPojo info) {
                Message msg = Message.obtain();
                msg.what = MSG_INFO_LOADED;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.what = MSG_INFO_FAIL;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        // Needs a bound channelInfo and tagAdapter. The new tag list is applied to both and then
        // rebroadcast as a full channel change.
        if (intent.getAction().equals("local.CHANNEL_INFO_HAS_CHANGE")
                && !isFinishing()) {
            tagAdapter.setItems(intent.getStringArrayListExtra("tags_list"));
            channelInfo.channelTags = intent.getStringArrayListExtra("tags_list");
            Intent changeIntent = new Intent("local.CHANNEL_INFO_CHANGE_ACTION");
            changeIntent.putExtra("channel_info", channelInfo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(changeIntent);
        }
        // After a login the channel is fetched again; MSG_INFO_LOADED then rebinds it, reloads the
        // preview and refreshes the menu.
        if ("local.USER_STATE_CHANGE_ACTION".equals(intent.getAction())
                && MainApp.getInstance().isLoggedIn()) {
            showLoading(false);
            loadChannelInfo();
        }
        super.onBroadcast(context, intent);
    }

}
