/*
 * Lists channel members as rows with avatar, name, gender icon, and either an owner label or a ban
 * toggle. The ban toggle shows only when the viewer is the owner. A tap on it passes the member
 * and the image to OnBanClickListener and changes nothing here. When a ListView is set, each data
 * change also resets that list's height from the measured rows, so it can show all of them at
 * once.
 */
package cn.ralnodor.footballD.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.pojo.UserBriefPojo;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.RoundedImgView;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.Logger;

import java.util.List;

/**
 * 团圈成员列表
 */
public class ChannelPeopleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced wholesale by setMembers; getCount and getView read it with no null check, so it
     * must not be null.
     */
    List<UserBriefPojo> members;
    /**
     * Whether the viewer owns the channel; decides if the ban icon shows and if a tap reaches
     * banListener or only shows a toast.
     */
    private boolean owner;
    private OnBanClickListener banListener;
    private ListView listView;

    public ChannelPeopleAdapter(Context context, List<UserBriefPojo> members,
                                boolean owner, OnBanClickListener listener) {
        this.context = context;
        this.members = members;
        this.owner = owner;
        this.banListener = listener;
    }

    /** The list this adapter resizes to show every row, for a list inside a scroll view. */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setMembers(List<UserBriefPojo> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        resizeListView();
    }

    /**
     * Inflates a fresh row for each position and sums their heights, then adds one divider between
     * each pair of rows. For example, 3 rows of 60 px with a 1 px divider give 60*3 + 1*2 = 182
     * px.
     */
    private void resizeListView() {
        if (listView != null) {
            View item;
            int itemHeight = 0;
            for (int i = 0; i < getCount(); i++) {
                item = getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
                item.measure(0, 0);
                itemHeight += item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = itemHeight + listView.getDividerHeight()*(getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // Rows are recycled through the holder kept in the view tag, so bindHolder must reset
        // every view state it sets.
        final PeopleViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_channel_people_list, parent, false);
            holder = new PeopleViewHolder();
            holder.headIcon = (RoundedImgView) view.findViewById(R.id.head_round);
            holder.nameText = (TextView) view.findViewById(R.id.name_text);
            holder.genderImage = (ImageView) view.findViewById(R.id.gender_image);
            holder.banImage = (ImageView) view.findViewById(R.id.ban_image);
            holder.originText = (TextView) view.findViewById(R.id.origin_text);
            view.setTag(holder);
        } else {
            holder = (PeopleViewHolder) view.getTag();
        }

        bindHolder(holder, members, pos);

        Logger.logDebug("convert now !1");
        return view;
    }

    private void bindHolder(final PeopleViewHolder holder, List<UserBriefPojo> members, final int pos) {
        final UserBriefPojo member = members.get(pos);

        ImageLoader.showAvatar(holder.headIcon, member.headIcon, R.drawable.user_default);
        // Listeners are attached again on each bind, so a recycled row acts on the member captured
        // for its current position.
        holder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.openUserHome(context, member.uid);
            }
        });

        holder.banImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logDebug("click ban image");
                if (!owner) {
                    Toast.makeText(context, R.string.not_owner, Toast.LENGTH_LONG).show();
                } else if (member != null) {
                    // 在点击禁言的监听中实现禁言功能，而不是在这里
                    banListener.onBanClick(member, holder.banImage);
                }
            }
        });

        holder.nameText.setText(member.nickName);
        // Gender 2 picks the girl icon; any other value shows the boy icon.
        holder.genderImage.setBackgroundResource(
                member.gender == 2 ? R.drawable.ic_girl : R.drawable.ic_boy);

        // The owner's row shows the origin label and never a ban icon.
        if (member.isOwner == 1) {
            holder.originText.setVisibility(View.VISIBLE);
            holder.banImage.setVisibility(View.GONE);
        } else {
            // The owner sees each member's ban state; the tag (0 free, 1 banned) is what a tap flips.
            int banned = member.isShutUp != null && member.isShutUp == 1 ? 1 : 0;
            holder.banImage.setImageResource(banned == 1 ? R.drawable.ic_ban_true : R.drawable.ic_ban_false);
            holder.banImage.setTag(banned);
            holder.banImage.setVisibility(owner ? View.VISIBLE : View.GONE);
            holder.originText.setVisibility(View.GONE);
        }
    }

    class PeopleViewHolder {
        RoundedImgView headIcon;
        TextView nameText;
        ImageView genderImage;
        ImageView banImage;
        TextView originText;
    }

    public interface OnBanClickListener {
        void onBanClick(UserBriefPojo member, ImageView banImage);
    }
}
