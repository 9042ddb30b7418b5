/*
 * Shows one web page inside an index tab. The WebBrowser is created on the first attach and
 * returned as the fragment's view after being detached from any earlier parent. It is padded at
 * the top once the activity exists and destroyed along with the fragment.
 */
package cn.ralnodor.footballD.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralnodor.footballD.ui.fragment2.BaseFragment;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

/**
 * Tab 1 of the index page: the web list of special columns ("special_list"); its entries open
 * SpecColumnDetailPage_ through the JS bridge.
 */
public class InjectedSpecialListFragment extends BaseFragment {

	private WebBrowser webBrowser;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created once and reused across re-attaches.
		if (webBrowser == null) {
			webBrowser = new WebBrowser(activity, "special_list", true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same WebBrowser outlives view recreation, so it must be detached from an earlier
		// container before it can be returned again.
		return detachFromParent(webBrowser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyTopPadding(getView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onAttach always runs before onDestroy, so webBrowser is set by the time it is destroyed
		// here.
		webBrowser.destroyWebView();
	}

}
