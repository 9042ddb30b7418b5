package cn.ralnodor.footballD.ui.page;

import cn.ralnodor.footballD.ui.page.base.BaseActivity;

/**
 * Base of the account pages (login); EmailAutoCompleteTextView reports its focus analytics only
 * on a BasePage.
 */
public class BasePage extends BaseActivity {
}
