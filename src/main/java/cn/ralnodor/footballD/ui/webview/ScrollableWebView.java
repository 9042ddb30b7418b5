/*
 * Extends WebView into the app's page host with JavaScript on. It loads pages through UriRouter
 * using an ArgProvider. Its scroll callback feeds two listeners and a one-shot-per-arrival bottom
 * callback. An error overlay is laid over the page by showErrorPage and stays until
 * setIsLoading(true) takes it away. The host is expected to drive setIsLoading around loads, since
 * this class only stores the flag.
 */
package cn.ralnodor.footballD.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.ArgProvider;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.ui.page.listener.SizeChangeListener;
import cn.ralnodor.footballD.ui.webview.selection.SelectionHandles;
import cn.ralnodor.footballD.util.DeviceUtils;

/**
 * The app's WebView: JavaScript on, the page bridge (WebApiView) and WebBrowserClient installed,
 * pages loaded by their UriRouter name, and scroll, load and error state reported to the host.
 */
@SuppressWarnings("deprecation")
public class ScrollableWebView extends WebView {

    public interface OnLoadChangeListener {
        void onLoadStarted(boolean isLocal);

        void onLoadFinished(boolean ok, boolean isLocal);
    }

    public static interface OnVerticalScrollListener {
        void onVerticalScrolled(ScrollableWebView view, int scrollY, int oldScrollY);
    }

    private ArgProvider argProvider;
    private OnLoadChangeListener loadChangeListener;
    private OnVerticalScrollListener verticalScrollListener;
    private SizeChangeListener scrolledListener;
    private boolean loading;
    private SelectionHandles selectionSupport;
    private JsCallback scrollBottomCallback;
    private int scrollAcceptTop;
    private boolean atBottom;
    private TextView errorView;

    @SuppressLint("SetJavaScriptEnabled")
    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A hosting context that implements ArgProvider supplies page arguments by default;
        // setWebArgsProvider can replace it later.
        if (context instanceof ArgProvider) {
            argProvider = (ArgProvider) context;
        }
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebBrowserClient());
        setWebChromeClient(new WebApiView());
    }

    public void setWebArgsProvider(ArgProvider provider) {
        argProvider = provider;
    }

    /** Loads the page registered under this name in the uri table, with its arguments filled in. */
    public void loadUri(String uri) {
        // argProvider may still be null here if neither the context nor setWebArgsProvider
        // supplied one.
        loadUrl(UriRouter.getPageUrl(argProvider, uri));
    }

    public void setOnLoadChangeListener(OnLoadChangeListener listener) {
        loadChangeListener = listener;
    }

    public OnLoadChangeListener getOnLoadChangeListener() {
        return loadChangeListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** A new load also takes away the error shown for the last one. */
    public void setIsLoading(boolean loading) {
        this.loading = loading;
        // Starting a load clears any error overlay still attached.
        if (loading && errorView != null && errorView.getParent() != null) {
            removeView(errorView);
        }
    }

    public void setOnWebViewVerticalScrolledListener(OnVerticalScrollListener listener) {
        verticalScrollListener = listener;
    }

    public void setOnVerticalScrolledListener(SizeChangeListener listener) {
        scrolledListener = listener;
    }

    /** The callback runs each time the bottom of the content comes within scrollAcceptTop pixels. */
    public void setOnScrollBottomListener(int scrollAcceptTop, JsCallback callback) {
        this.scrollAcceptTop = scrollAcceptTop;
        scrollBottomCallback = callback;
        // Cleared so that, after the new listener is set, the first scroll that lands in the
        // bottom zone fires it.
        atBottom = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal-only scrolls do not notify any listener.
        if (t == oldt) {
            return;
        }
        if (verticalScrollListener != null) {
            verticalScrollListener.onVerticalScrolled(this, t, oldt);
        }
        if (scrolledListener != null) {
            scrolledListener.onScrollChanged(t, oldt);
        }
        if (scrollBottomCallback != null) {
            // Content height is scaled to screen pixels before being compared; for example,
            // content 1000 at scale 2 gives 2000, and with t 1500 and a height of 400 the gap is
            // 100, which counts as bottom when scrollAcceptTop is 120.
            boolean bottom = getContentHeight() * getScale() - (t + getHeight()) <= scrollAcceptTop;
            // Fires only on entering the bottom zone, not on every scroll while inside it; leaving
            // the zone re-arms it through atBottom.
            if (bottom && !atBottom) {
                try {
                    scrollBottomCallback.apply();
                } catch (JsCallback.JsCallbackException e) {
                    // A failing callback is dropped, so it is never called again.
                    scrollBottomCallback = null;
                }
            }
            atBottom = bottom;
        }
    }

    public boolean hasVerticalScrollbar() {
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    /** Touches the host activity took over and hands on to this view. */
    public void forwardTouchEvent(MotionEvent event) {
        onTouchEvent(event);
    }

    public SelectionHandles getSelectionSupport() {
        return selectionSupport;
    }

    public void enableLongPressSelection(JsCallback onTouch, JsCallback onLongClick, JsCallback onSelectionCancel,
                                         JsCallback onSelectChanged, JsCallback onCreateActionMode) {
        selectionSupport = new SelectionHandles(this, onLongClick, onSelectChanged, onSelectChanged, onTouch,
                onSelectionCancel);
    }

    public void showError(int errorCode, String description) {
        // Both arguments are ignored; the text shown depends only on network state.
        showErrorPage(errorCode);
    }

    /** Covers the page with a message until the next load starts. */
    public void showErrorPage(int webviewErrorId) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setGravity(Gravity.CENTER);
            errorView.setBackgroundColor(Color.WHITE);
        }
        // The message chosen depends on whether the device is connected, checked each time this is
        // called.
        errorView.setText(DeviceUtils.isNetworkConnected() ? R.string.state_server_sir_sleep
                : R.string.webview_network_not_available);
        // The overlay is attached only once, though its text is refreshed on every call.
        if (errorView.getParent() == null) {
            // Placed at the current scroll offset so the overlay covers the visible area rather
            // than the top of the content.
            addView(errorView, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, getScrollY()));
        }
    }
}
