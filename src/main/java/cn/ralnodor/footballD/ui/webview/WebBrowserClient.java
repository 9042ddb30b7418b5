package cn.ralnodor.footballD.ui.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralnodor.footballD.util.Logger;

public class WebBrowserClient extends WebViewClient
{

	/**
	 * Cleared by onReceivedError and reset at each page start, so a finish reports failure only
	 * for errors since the last start.
	 */
	private boolean pageOk = true;

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		ScrollableWebView scrollableWebView = (ScrollableWebView) webView;
		// URLs with the native scheme prefix are handed to other apps
		if (url != null && url.length() > "scheme:///".length()
				&& url.startsWith("scheme:///"))
		{
			try
			{
				Uri intentUri = Uri.parse(url.substring("scheme:///".length()));
				webView.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, intentUri));
			}
			catch (Exception e)
			{
				Logger.logError("no scheme recieve the intent:"
						+ e.getMessage());
			}
		}
		else
		{
			if (url.contains("file:///android_asset")
					|| url.contains("http://") || url.contains("https://"))
			{
				Logger.logVerbose("should override loading:" + url);
				urlOverridden = true;
				scrollableWebView.loadUrl(url);
			}
			else
			{
				// other schemes (tel:, mailto:, ...) are handed to other apps as they are
				try
				{
					webView.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (Exception e)
				{
					Logger.logError("no scheme recieve the intent:"
							+ e.getMessage());
				}
			}
		}

		// Always true, so the WebView never follows a link on its own; in-view loads go through
		// loadUrl above.
		return true;
	}

	/**
	 * Set when a link is loaded in the same view; a finish seen while set belongs to the replaced
	 * page and is not reported.
	 */
	private boolean urlOverridden;

	@Override
	public void onPageStarted(WebView view, String url,
			Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		pageOk = true;
		// only a finish before the overriding load starts belongs to the page it replaced
		urlOverridden = false;

		ScrollableWebView webView = (ScrollableWebView) view;
		webView.setIsLoading(true);
		Logger.logVerbose("page start:" + url);

		if (webView.getOnLoadChangeListener() != null)
		{
			if (url.contains("file:///android_asset"))
				webView.getOnLoadChangeListener().onLoadStarted(true);
			else
				webView.getOnLoadChangeListener().onLoadStarted(false);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		Logger.logVerbose("page finish:" + url);
		ScrollableWebView webView = (ScrollableWebView) view;
		WebSettings settings = webView.getSettings();

		// Image auto-loading is turned back on once any page finishes, if something turned it off.
		if (!settings.getLoadsImagesAutomatically())
		{
			settings.setLoadsImagesAutomatically(true);
		}

		// Cleared before the listener runs, so the listener already sees the view as idle.
		webView.setIsLoading(false);

		if (webView.getOnLoadChangeListener() != null && urlOverridden == false)
		{
			if (url.contains("file:///android_asset"))
				webView.getOnLoadChangeListener()
						.onLoadFinished(pageOk, true);
			else
				webView.getOnLoadChangeListener().onLoadFinished(pageOk, false);
		}

		// Cleared here too in case no page start followed the override.
		if (urlOverridden)
		{
			urlOverridden = false;
		}

	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		((ScrollableWebView) view).showError(errorCode, description);
		// Makes the next finish report failure.
		pageOk = false;
	}

	@Override
	public void onScaleChanged(WebView webView, float oldScale, float newScale)
	{
		if (((ScrollableWebView) webView).getSelectionSupport() != null)
		{
			((ScrollableWebView) webView).getSelectionSupport()
					.setDensity(oldScale, newScale);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error)
	{
		// Any certificate error cancels the load with no prompt.
		handler.cancel();
	}

}
