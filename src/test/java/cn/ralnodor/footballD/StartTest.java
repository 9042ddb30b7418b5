package cn.ralnodor.footballD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import cn.ralnodor.footballD.ui.page.IndexPage_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheHomePageAndItsFiveTabs() throws Exception {
        ByteArrayOutputStream screens = new ByteArrayOutputStream();
        Activity home = AppStart.walk(new PrintStream(screens, true, "UTF-8"));

        assertTrue(home instanceof IndexPage_);
        TabHost tabs = home.findViewById(R.id.footer_tab_host);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(4, tabs.getCurrentTab());
        String printed = screens.toString("UTF-8");
        int splash = printed.indexOf("== SplashPage_");
        assertTrue(printed, splash >= 0 && printed.indexOf("== IndexPage_ [tab 4]") > splash);
    }
}
