/*
 * Stand-in for the Safe Java-JS WebView Bridge (cn.pedant.SafeWebViewBridge, not served by any registry):
 * a chrome client that injects the JsCallJava interface into each page once it is past 25 % loaded and
 * answers the interface's prompt() calls with the Java method's result.
 */
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class InjectedChromeClient extends WebChromeClient {
    private final JsCallJava jsCallJava;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this(new JsCallJava(injectedName, injectedCls));
    }

    public InjectedChromeClient(JsCallJava jsCallJava) {
        this.jsCallJava = jsCallJava;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A new page starts below 25 %, so each page gets the interface once.
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl(jsCallJava.getPreloadInterfaceJS());
            injected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The interface tags its prompts with its own name; the page's other prompts are left alone.
        if (!jsCallJava.getInjectedName().equals(defaultValue)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(jsCallJava.call(view, message));
        return true;
    }
}
