/*
 * Chrome client that exposes Host to page scripts as WebApiCore and hides their console messages.
 */
package cn.ralnodor.footballD.ui.webview;

import android.webkit.ConsoleMessage;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;
import cn.pedant.SafeWebViewBridge.JsCallJava;
import cn.ralnodor.footballD.ui.webview.bridge.Host;

public class WebApiView extends InjectedChromeClient
{

	private static JsCallJava sharedCore = null;

	/**
	 * Builds the bridge on first use and hands every later instance the same one.
	 */
	private static JsCallJava getSharedCore()
	{
		if (sharedCore != null)
		{
			return sharedCore;
		}
		sharedCore = new JsCallJava(
				"WebApiCore", Host.class);
		return sharedCore;
	}

	public WebApiView()
	{
		super(getSharedCore());
	}


	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		return true;
	}

}
