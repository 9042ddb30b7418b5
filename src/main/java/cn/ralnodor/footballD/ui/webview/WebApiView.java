package cn.ralnodor.footballD.ui.webview;

import android.webkit.ConsoleMessage;

import cn.ralnodor.footballD.ui.webview.bridge.Host;

public class WebApiView extends cn.pedant.SafeWebViewBridge.InjectedChromeClient
{

	private static cn.pedant.SafeWebViewBridge.JsCallJava sharedCore = null;

	private static cn.pedant.SafeWebViewBridge.JsCallJava getSharedCore()
	{
		if (sharedCore != null)
		{
			return sharedCore;
		}
		cn.pedant.SafeWebViewBridge.JsCallJava core = new cn.pedant.SafeWebViewBridge.JsCallJava(
				"WebApiCore", Host.class);
		sharedCore = core;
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
