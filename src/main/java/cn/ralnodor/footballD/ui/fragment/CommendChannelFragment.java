/*
 * Hosts a single WebBrowser page showing the "commend_channel" content, built when the fragment
 * attaches to a HomeActivity. Before building it, onAttach() stores the app's city on the
 * activity's intent, URL-encoded as UTF-8. onCreateView() detaches that browser from any previous
 * parent before returning it, and onDestroy() destroys its web view.
 */
package cn.ralnodor.footballD.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.ui.fragment2.BaseFragment;
import cn.ralnodor.footballD.ui.page.HomeActivity;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommendChannelFragment extends BaseFragment {

	private WebBrowser webBrowser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Relies on onAttach() having created webBrowser; attaching to anything other than a
		// HomeActivity leaves it null here.
		return detachFromParent(webBrowser);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HomeActivity) {
			try {
				// The city is stored URL-encoded as UTF-8 under "city"; if encoding fails only an
				// error is logged and no extra is set.
				getActivity().getIntent().putExtra("city",URLEncoder.encode(MainApp.getInstance().getCity(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				Logger.logError("mLbsCity("
						+ MainApp.getInstance().getCity() + ") encode error!");
			}
			// Created once and kept across later attaches to the same fragment instance.
			if (webBrowser == null) {
				webBrowser = new WebBrowser(getActivity(), "commend_channel", true);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyTopPadding(getView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webBrowser.destroyWebView();
	}

}
