/*
 * Finds the header views in the layout HomeFragment creates and stores them in HomeFragment's
 * fields. It makes this fragment their click listener, then calls refreshUserInfo. All four
 * clickable views go through onClick, which tells them apart by identity.
 */
package cn.ralnodor.footballD.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.widget.StickyLayout;

/**
 * Tab 4 of the index page: HomeFragment with its header views bound and its buttons wired.
 */
public class ProfileFragment extends HomeFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		avatarImage = (ImageView) root.findViewById(R.id.sticky_head);
		nicknameText = (TextView) root.findViewById(R.id.name_text);
		genderImage = (ImageView) root.findViewById(R.id.gender_image);
		joinDaysText = (TextView) root.findViewById(R.id.day_text);
		moodText = (TextView) root.findViewById(R.id.intro_info);
		headerLayout = (RelativeLayout) root.findViewById(R.id.sticky_bg);
		backgroundImage = (ImageView) root.findViewById(R.id.sticky_bg_true);
		stickyLayout = (StickyLayout) root.findViewById(R.id.sticky_layout);
		moreButton = (ImageView) root.findViewById(R.id.more_image);
		starButton = (ImageView) root.findViewById(R.id.star_image);
		avatarImage.setOnClickListener(this);
		headerLayout.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		starButton.setOnClickListener(this);
		// Called last, once every field it may use has been bound.
		refreshUserInfo();
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v == moreButton) {
			openMore();
		} else if (v == starButton) {
			openStar();
		} else {
			// Both the avatar and the header background end up here, and so would any other view
			// given this listener.
			openUserInfo();
		}
	}
}
