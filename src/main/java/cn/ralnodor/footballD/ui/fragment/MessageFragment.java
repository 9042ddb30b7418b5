/*
 * Hosts three message lists as tabs and keeps their unread counters in step with what the user
 * views. onCreateView builds the WebListFragment tabs once. Their listener records the checked
 * tab, clears its red dot and zeroes its counters through markRead. Once registered with
 * HomeActivity in onAttach, the fragment is called on onNewCount, onPositionChanged and
 * onTopicShared; the counters live in the AppSettings from MainApp. pages stays null until the
 * first view is created, and every callback checks it.
 */
package cn.ralnodor.footballD.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.ui.fragment2.BaseFragment;
import cn.ralnodor.footballD.ui.fragment2.BaseFragment2;
import cn.ralnodor.footballD.ui.page.HomeActivity;
import cn.ralnodor.footballD.ui.page.listener.ActionCallback;
import cn.ralnodor.footballD.ui.page.listener.PositionListener;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.ScaleRadioButton;

/**
 * Tab 3 of the index page: comments, @me and system messages (news tabs 0, 1, 2, as the
 * notifications open them), each a web list. A tab with unread messages gets a red dot; viewing
 * it marks them read.
 */
public class MessageFragment extends BaseFragment2 implements PositionListener, ActionCallback {

	/**
	 * PAGES and TITLES are matched by index. That index is also the tab number markRead and
	 * onNewCount use, so both arrays and the counter order must stay aligned.
	 */
	private static final String[] PAGES = {"news_comment", "news_at", "news_system"};
	private static final int[] TITLES = {R.string.news_tab_comment, R.string.news_tab_at, R.string.news_tab_system};

	private WebListFragment[] pages;
	/**
	 * Starts at 0, the first tab, and only the checked-change listener updates it.
	 */
	private int currentTab;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).setNewsListener(this);
			((HomeActivity) activity).setChannelListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// Tabs are added only on the first view creation; a recreated view reuses the same
		// fragments.
		if (pages == null) {
			pages = new WebListFragment[PAGES.length];
			for (int i = 0; i < PAGES.length; i++) {
				pages[i] = WebListFragment.create(PAGES[i]);
				addTab(loadString(TITLES[i]), pages[i]);
			}
			setOnTabCheckedListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A checkedId of -1 (nothing checked) finds no view, so index is -1 and
					// nothing changes.
					int index = group.indexOfChild(group.findViewById(checkedId));
					if (index >= 0) {
						currentTab = index;
						((ScaleRadioButton) group.getChildAt(index)).setRedDotStyle(0);
						markRead(index);
					}
				}
			});
			// Runs while currentTab is 0, so tab 0's counters are zeroed right away, and other
			// tabs with unread counts go through selectTab.
			onNewCount();
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyTopPadding(getView());
	}

	@Override
	public void onPositionChanged(int position) {
		selectPage(position);
	}

	@Override
	public void onNewCount() {
		// Before the first view exists, there are no tabs to update.
		if (pages == null) return;
		AppSettings settings = MainApp.getInstance().getDataManager();
		int[] counts = {settings.getNewCommentCount().get(), settings.getNewAtCount().get(), settings.getNewCustomCount().get()};
		for (int i = 0; i < counts.length; i++) {
			// The visible tab is zeroed whatever its count, since the user is already looking at
			// it. For the other tabs, only a positive count leads to selectTab.
			if (i == currentTab) {
				markRead(i);
			} else if (counts[i] > 0) {
				selectTab(i);
			}
		}
	}

	@Override
	public void onTopicShared() {
		if (pages != null) {
			// Only the visible list is reloaded, and reload does nothing if that tab has not built
			// its browser yet.
			pages[currentTab].reload();
		}
	}

	/**
	 * Viewing a tab clears its counters, as opening its notification does (NoticeReceiver).
	 */
	private void markRead(int tab) {
		// Each case zeroes both the clear count and the new count for its tab, and apply saves
		// them together. A tab outside 0 to 2 applies an editor with no changes.
		AppSettings.SettingsEditor editor = MainApp.getInstance().getDataManager().openEditor();
		switch (tab) {
			case 0:
				editor.clearCommentCountPref().put(0).newCommentCountPref().put(0);
				break;
			case 1:
				editor.clearAtCountPref().put(0).newAtCountPref().put(0);
				break;
			case 2:
				editor.clearCustomCountPref().put(0).newCustomCountPref().put(0);
				break;
		}
		editor.apply();
	}

	/**
	 * One news tab: a web list by page name (argument "uri").
	 */
	public static class WebListFragment extends BaseFragment {
		private WebBrowser browser;

		static WebListFragment create(String uri) {
			WebListFragment fragment = new WebListFragment();
			Bundle args = new Bundle();
			args.putString("uri", uri);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Built once per fragment instance and kept across view recreation, which is why
			// detachFromParent runs before it is returned.
			if (browser == null) {
				browser = new WebBrowser(getActivity(), getArguments().getString("uri"), true);
			}
			return detachFromParent(browser);
		}

		void reload() {
			if (browser != null) {
				browser.loadInitialPage();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (browser != null) {
				browser.destroyWebView();
			}
		}
	}
}
