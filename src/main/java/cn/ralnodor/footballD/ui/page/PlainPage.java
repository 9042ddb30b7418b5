/*
 * BaseActivity subclass that declares no members; all behaviour is inherited.
 */
package cn.ralnodor.footballD.ui.page;

import cn.ralnodor.footballD.ui.page.base.BaseActivity;

public class PlainPage extends BaseActivity {
}
