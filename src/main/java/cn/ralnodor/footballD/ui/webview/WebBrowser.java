/*
 * Pull-to-refresh wrapper around a ScrollableWebView that ties the refresh header to page loads.
 * When a load begins, the web view's load callbacks start the header animation. A successful load
 * closes the header, while a failure disables pulling. The success time is stored in app
 * preferences so the header can say how long ago the page was refreshed. A pull-down gesture
 * reloads the page. The start page comes from a constructor, the setters, or the initUrl, initUri
 * and autoLoad XML attributes, and loadInitialPage loads it later.
 */
package cn.ralnodor.footballD.ui.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.ArgProvider;
import cn.ralnodor.footballD.ui.page.listener.SizeChangeListener;
import cn.ralnodor.footballD.ui.widget.pull2load.PullToRefreshBase;

public class WebBrowser extends PullToRefreshBase<ScrollableWebView>
{
	/**
	 * Start page as a plain URL, loaded with loadUrl, while initUri goes through the web view's
	 * loadUri instead.
	 */
	private String initUrl;
	private String initUri;

	/**
	 * Time of the last successful load in milliseconds, read from preferences when a load starts;
	 * zero shows as just now.
	 */
	private long lastUpdateTime;

	@Override
	protected ScrollableWebView createContentView(Context context, AttributeSet attrs)
	{
		return createWebView(context, attrs);
	}

	public WebBrowser(Context context)
	{
		super(context, null);
	}

	public WebBrowser(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WebBrowser(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Context-first constructors treat the string as a URI; the string-first ones below treat it
	 * as a URL.
	 */
	public WebBrowser(Context context, String uri)
	{
		super(context, null);
		initUri = uri;
		refreshableView.loadUri(uri);
	}

	/**
	 * With isAutoload false the URI is only kept, for a later loadInitialPage.
	 */
	public WebBrowser(Context context, String uri, boolean isAutoload)
	{
		super(context, null);
		initUri = uri;

		if (isAutoload)
		{
			refreshableView.loadUri(uri);
		}

	}

	public WebBrowser(String url, Context context)
	{
		super(context, null);
		initUrl = url;
		refreshableView.loadUrl(url);
	}

	public WebBrowser(String url, Context context, boolean isAutoload)
	{
		super(context, null);
		initUrl = url;
		if (isAutoload != false)
		{
			refreshableView.loadUrl(url);
		}

	}

	public void setInitUrl(String url)
	{
		this.initUrl = url;
	}

	public String getInitUrl()
	{
		return this.initUrl;
	}

	public void setInitUri(String uri)
	{
		this.initUri = uri;

	}

	public String getInitUri()
	{
		return this.initUri;
	}

	/**
	 * Prefers initUri when both are set and does nothing when neither is.
	 */
	public void loadInitialPage()
	{
		if (initUri != null)
		{
			refreshableView.loadUri(initUri);
		}
		else if (initUrl != null)
		{
			refreshableView.loadUrl(initUrl);
		}
	}

	/**
	 * A null URI is ignored; any other replaces initUri so loadInitialPage returns to it.
	 */
	public void loadUri(String uri)
	{
		if (uri != null)
		{
			initUri = uri;
			refreshableView.loadUri(uri);
		}
	}

	protected ScrollableWebView createWebView(Context context,
			AttributeSet attrs)
	{
		ScrollableWebView webView;
		webView = new ScrollableWebView(context, attrs);

		webView.setOnLoadChangeListener(new ScrollableWebView.OnLoadChangeListener()
		{

			@Override
			public void onLoadStarted(boolean isLocal)
			{
				// An asset load keeps the header open until an asset page finishes successfully,
				// even if another load finishes first.
				if (isLocal)
					loadPending = true;
				
				// Pulling is turned off after a failed load, so a new load turns it back on.
				if (!isPullRefreshEnabled())
					setPullRefreshEnabled(true);
				
				// Only the first start of a refresh runs the header animation and reads the stored
				// time; the label is updated only for remote pages.
				if (isRefreshing() == false)
				{
					doPullRefreshing(true, 0L);
					lastUpdateTime = MainApp.getInstance().getDataManager()
							.getLastUpdateWebTime().get();
					if (!isLocal)
						updateLastUpdatedLabel();
				}

			}

			@Override
			public void onLoadFinished(boolean ok, boolean isLocal)
			{
				
				setIsStartLoad(false);
				// Finishes that arrive while the header is not refreshing change nothing beyond
				// clearing the start flag.
				if (!isRefreshing())
					return;

				if (isLocal && ok)
				{
					loadPending = false;
				}

				if (ok)
				{
					hasLoaded = true;
				}

				if (ok)
				{

					// The header closes only when no asset load is pending, but the success time
					// is stored either way: a remote page finishing while an asset load is pending
					// saves its time yet leaves the header open.
					if (loadPending == false)
					{
						onPullDownRefreshComplete();
						updateLastUpdatedLabel();
					}
					lastUpdateTime = System.currentTimeMillis();
					MainApp.getInstance().getDataManager().openEditor().lastUpdateWebTimePref()
							.put(lastUpdateTime).apply();
				}
				else
				{
					// A failed load locks pulling until the next load starts.
					setPullRefreshEnabled(false);
				}

			}

		});

		setOnRefreshListener(new OnRefreshListener<ScrollableWebView>()
		{
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollableWebView> refreshView)
			{
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollableWebView> refreshView)
			{
				// Pull-down reloads only after at least one successful load and never on top of a
				// load in progress.
				if (hasLoaded && !refreshableView.isLoading())
				{
					refreshableView.reload();
				}
			}
		});

		if (attrs != null)
		{
			// If we have any attributes, lets pass them to the webview if
			// needed
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.WebBrowser);

			// Get data for WebView from XML
			String initUrl = a.getString(R.styleable.WebBrowser_initUrl);
			String initUri = a.getString(R.styleable.WebBrowser_initUri);
			boolean autoLoad = a.getBoolean(R.styleable.WebBrowser_autoLoad, true);

			// If we have a URL or a URI set it
			if (!TextUtils.isEmpty(initUrl))
			{
				this.initUrl = initUrl;

				if (autoLoad)
				{
					webView.loadUrl(initUrl);
				}

			}
			else if (!TextUtils.isEmpty(initUri))
			{
				this.initUri = initUri;

				if (autoLoad)
				{
					webView.loadUri(initUri);
				}

			}

			// The styled attribute array must be recycled once read.
			a.recycle();
		}

		return webView;
	}

	/**
	 * True from an asset load's start until an asset page finishes successfully.
	 */
	private boolean loadPending = false;
	/**
	 * Set by the first successful load and checked before a pull-down reload.
	 */
	private boolean hasLoaded;

	private void updateLastUpdatedLabel()
	{
		long outTime = System.currentTimeMillis() - lastUpdateTime;
		String subTitle;
		if (lastUpdateTime == 0)
		{
			subTitle = getResources().getString(
					R.string.p2l_header_hint_just_now);
		}
		else
		{
			// Integer division picks the largest whole unit: 5,400,000 ms elapsed gives 0 days,
			// then 1 hour, so the hours string is used with 1; anything under a minute falls back
			// to just now.
			if (outTime / (24 * 3600 * 1000) > 0)
			{

				subTitle = getResources().getString(
						R.string.p2l_header_hint_x_days_ago,
						(int) (outTime / (24 * 3600 * 1000)));
			}
			else if (outTime / (3600 * 1000) > 0)
			{
				subTitle = getResources().getString(
						R.string.p2l_header_hint_x_hours_ago,
						(int) (outTime / (3600 * 1000)));
			}
			else if (outTime / (60 * 1000) > 0)
			{
				subTitle = getResources().getString(
						R.string.p2l_header_hint_x_minutes_ago,
						(int) (outTime / (60 * 1000)));
			}
			else
			{
				subTitle = getResources().getString(
						R.string.p2l_header_hint_just_now);
			}

		}

		getHeaderLoadingLayout().setLastUpdatedLabel(subTitle);
	}

	@Override
	protected boolean isAtTop()
	{
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isAtBottom()
	{
		// Content height is in CSS pixels, so it is scaled to screen pixels first: 1000 at scale
		// 1.5 is 1500, and with an 800 px view the bottom is reached at scrollY 700.
		float exactContentHeight = (float) refreshableView
				.getContentHeight()
				* refreshableView.getScale();
		float exactContentHeightFlr = (float) Math.floor(exactContentHeight);
		return refreshableView.getScrollY() >= (exactContentHeightFlr - refreshableView
				.getHeight());
	}

	public void destroyWebView()
	{
		refreshableView.destroy();
	}

	public void setWebArgsProvider(ArgProvider provider)
	{
		getRefreshableView()
				.setWebArgsProvider(provider);
	}
	
	public void setWebViewOnVerticalScrolledListener(ScrollableWebView.OnVerticalScrollListener listener)
	{
		refreshableView.setOnWebViewVerticalScrolledListener(listener);
	}
	
	public void setOnVerticalScrolledListener(SizeChangeListener listener)
	{
		refreshableView.setOnVerticalScrolledListener(listener);
	}
}
