package cn.ralnodor.footballD.ui.webview;

import android.webkit.ConsoleMessage;

import cn.ralnodor.footballD.ui.webview.bridge.Host;

public class WebApiView extends cn.a.a.a_2
{

	private static cn.a.a.b_2 sharedCore = null;

	private static cn.a.a.b_2 getSharedCore()
	{
		if (sharedCore != null)
		{
			return sharedCore;
		}
		cn.a.a.b_2 core = new cn.a.a.b_2(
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
