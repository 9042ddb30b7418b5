/*
 * Stand-in for the Safe Java-JS WebView Bridge (cn.pedant.SafeWebViewBridge, not served by any registry):
 * a JS function held in the injected object's queue at index. apply() calls it back in the page with
 * the arguments JSON-encoded; unless made permanent it can be called back once.
 */
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsCallback {
    private final WebView webView;
    private final String injectedName;
    private final int index;
    private boolean permanent;
    private boolean used;

    public JsCallback(WebView webView, String injectedName, int index) {
        this.webView = webView;
        this.injectedName = injectedName;
        this.index = index;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public void apply(Object... args) throws JsCallbackException {
        if (used && !permanent) {
            throw new JsCallbackException("the JS function was already called back");
        }
        used = true;
        StringBuilder js = new StringBuilder("javascript:").append(injectedName).append(".callback(")
                .append(index).append(',').append(permanent);
        if (args != null) {
            for (Object arg : args) {
                js.append(',').append(toJs(arg));
            }
        }
        webView.loadUrl(js.append(");").toString());
    }

    private static String toJs(Object arg) {
        Object wrapped = arg == null ? JSONObject.NULL : JSONObject.wrap(arg);
        String json = wrapped instanceof Number || wrapped instanceof Boolean || wrapped instanceof JSONObject
                || wrapped instanceof JSONArray || wrapped == JSONObject.NULL
                ? String.valueOf(wrapped) : JSONObject.quote(String.valueOf(arg));
        // A javascript: URL is percent-decoded before it runs; '%' can only stand in a string here.
        return json.replace("%", "\\u0025");
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}
