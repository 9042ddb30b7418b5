/*
 * Lists a channel's members in pages of 15 inside a pull-to-refresh list, and lets the user open a
 * member's home or toggle a member's ban. Pulling down, or tapping the refresh button, clears the
 * members list and requests page 1; pulling up requests the next page. Each reply is posted to
 * handler. handleMessage then appends the page, shows a no-data or error layout, and turns off
 * pull-up loading once all members are fetched. members is handed to the adapter at construction
 * and again through setMembers after each page.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.GetChannelMembersApi;
import cn.ralnodor.footballD.remote.api.SetShutUp;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;
import cn.ralnodor.footballD.remote.pojo.UserBriefPojo;
import cn.ralnodor.footballD.ui.adapter.ChannelPeopleAdapter;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.CenterRadioButton;
import cn.ralnodor.footballD.ui.widget.ScaleRadioButton;
import cn.ralnodor.footballD.ui.widget.pull2load.Pull2RefreshListView;
import cn.ralnodor.footballD.ui.widget.pull2load.PullToRefreshBase;
import cn.ralnodor.footballD.util.DeviceUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class ChannelMemberActivity extends BaseActivity
        implements View.OnClickListener, ChannelPeopleAdapter.OnBanClickListener{

    Pull2RefreshListView memberList;

    /**
     * The 1-based page last requested: reset to 1 on each refresh and incremented before each
     * pull-up request.
     */
    private int pageIndex;
    private int channelId;
    /**
     * Read from is_can_modify, false when absent; it fills the adapter argument that
     * ChannelInfoActivity fills with isOwner.
     */
    private boolean canModify;
    private ListView listView;
    private ChannelPeopleAdapter memberAdapter;
    private List<UserBriefPojo> members;
    private RelativeLayout errorLayout;
    private ScaleRadioButton errorButton;
    private CenterRadioButton refreshButton;

    void initPage() {
        // Falls back to -1 when channel_id is missing.
        channelId = getIntArg("channel_id", -1);
        canModify = getIntent().getBooleanExtra("is_can_modify", false);

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorButton = (ScaleRadioButton) findViewById(R.id.error_btn);
        refreshButton = (CenterRadioButton) findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(this);
        initMemberList();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_MEMBER_SUCCESS:
                ListPagePojo<UserBriefPojo> users = (ListPagePojo<UserBriefPojo>) msg.obj;
                // The server's count of all members, compared below with the accumulated list.
                int totalCount = users.page.totalCount;
                // Appends the page, so a refresh must clear members first, as both refresh paths
                // do.
                members.addAll(users.list);
                memberList.onPullDownRefreshComplete();
                // 如果请求的数据为空 显示无数据页面
                if (members.size() == 0) {
                    memberList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_no_data)
                            , null, null);
                    errorButton.setText(getResString(R.string.webview_no_data));
                } else {
                    // 如果数据不为空 先将错误页面隐藏 在更新列表
                    if (errorLayout.getVisibility() == View.VISIBLE)
                        errorLayout.setVisibility(View.GONE);
                    memberList.setVisibility(View.VISIBLE);
                    memberAdapter.setMembers(members);
                    memberList.onPullUpRefreshComplete();
                    // For example, with totalCount 40, pages of 15, 15 and 10 reach 40 after the
                    // third request, and pull-up loading is switched off.
                    if (members.size() >= totalCount) {
                        memberList.setPullLoadEnabled(false);
                    }
                }

                break;
            case MSG_MEMBER_FAIL:
                if (msg.obj instanceof ApiException) {
                    showToast(((ApiException) msg.obj).getMessage());
                } else {
                    showToastRes(R.string.channel_members_fail);
                }
                // A failed page hides the whole list even if earlier pages loaded. The icon and
                // text tell no network apart from a server error using
                // DeviceUtils.isNetworkConnected.
                memberList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (!DeviceUtils.isNetworkConnected()) {
                    errorButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_connect_wrong)
                            , null, null);
                    errorButton.setText(getResString(R.string.webview_network_not_available));
                } else {
                    errorButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_server_wrong)
                            , null, null);
                    errorButton.setText(getResString(R.string.state_server_sir_sleep));
                }
                // Pull-down stays enabled so the user can retry.
                memberList.setPullRefreshEnabled(true);
                break;

        }
        return super.handleMessage(msg);
    }

    /**
     * doPullRefreshing runs onPullDownToRefresh, which requests page 1.
     */
    private void initMemberList() {
        memberList.setPullRefreshEnabled(true);
        memberList.setPullLoadEnabled(true);
        // With scroll loading off, further pages load only on an explicit pull up.
        memberList.setScrollLoadEnabled(false);
        members = new ArrayList<>();
        memberAdapter = new ChannelPeopleAdapter(this, members, canModify, this);

        listView = memberList.getRefreshableView();
        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserBriefPojo member = members.get(position);
                PageNavigator.openUserHome(ChannelMemberActivity.this, member.uid);
            }
        });
        memberList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the list and re-enabling pull-up undoes the end-of-list state set by
                // handleMessage.
                members.clear();
                memberList.setPullLoadEnabled(true);
                pageIndex = 1;
                loadMembers(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increments, so after page 1 the next pull up asks for page 2.
                loadMembers(++pageIndex);
            }
        });
        memberList.onPullDownRefreshComplete();
        memberList.doPullRefreshing(true, 0);
    }

    /**
     * Result 6 flips the icon and its Integer tag between 0 and 1; any other result shows the
     * failure toast.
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

    private static final int MSG_MEMBER_SUCCESS = 4;
    private static final int MSG_MEMBER_FAIL = 5;

    @SuppressWarnings("unchecked")
    private void loadMembers(int index) {
        GetChannelMembersApi api = new GetChannelMembersApi();
        api.getRequestParam().setChannelId(channelId);
        api.getPage().setIndex(index);
        api.getPage().setCount(15);
        api.send(new Response.Listener<ListPagePojo<UserBriefPojo>>() {
            @Override
            public void onResponse(ListPagePojo<UserBriefPojo> page) {
                Message message = Message.obtain();
                message.what = MSG_MEMBER_SUCCESS;
                message.obj = page;
                ChannelMemberActivity.this.handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = Message.obtain();
                message.what = MSG_MEMBER_FAIL;
                message.obj = error;
                ChannelMemberActivity.this.handler.sendMessage(message);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void toggleBan(UserBriefPojo people, ImageView ban) {
        SetShutUp shutUp = new SetShutUp();
        shutUp.getSetShutUpParam().setChannelId(channelId);
        shutUp.getSetShutUpParam().setOuid(people.uid);
        // A tag of 0 requests a ban (isShutUp 1); any other tag lifts it.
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
    public void onBanClick(UserBriefPojo people, ImageView view) {
        toggleBan(people, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_btn:
                // Runs the same steps as onPullDownToRefresh, triggered directly by the refresh
                // button.
                members.clear();
                memberList.setPullLoadEnabled(true);
                pageIndex = 1;
                loadMembers(pageIndex);
                break;
        }
    }
}
