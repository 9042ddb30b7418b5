/*
 * Registers empty Robolectric shadows for TabHost and TabSpec, so the framework's own tab code
 * runs and the home page's tab listeners get set.
 */
package cn.ralnodor.footballD;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost (and TabSpec) shadow keeps the tab indicators out of the TabWidget, so the home page's tab
 * listeners are never set. With this empty shadow in its place (robolectric.properties) the real TabHost runs,
 * as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
