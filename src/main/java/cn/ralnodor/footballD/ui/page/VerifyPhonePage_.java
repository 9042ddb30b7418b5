package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page on top of BindPhonePage that uses the layout page_phone_verify. The page_step_next menu
 * triggers onSubmitClick.
 */
public final class VerifyPhonePage_ extends BindPhonePage implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register this page as view listener on its own notifier while the superclass is created
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
        registerInjector(savedInstanceState);
        // The saved result of replaceNotifier(binder) is put back only after super.onCreate has run.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Happens after the restore. The override calls binder.notifyViewChanged with this page.
        setContentView(R.layout.page_phone_verify);
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // binder.notifyViewChanged follows super in all three setContentView variants, so the
        // content exists first.
        super.setContentView(layoutResID);
        this.binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.binder.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first press of back only, and only while SdkVersionHelper.getSdkInt() is below 5,
        // onBackPressed is called. Super still gets the event.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews views) {
        this.confirmPasswordEdit = ((EditText) views.findViewById(R.id.confirm_pwd_edit));
        this.verifyCodeLayout = ((LinearLayout) views.findViewById(R.id.verify_relative));
        this.phoneEdit = ((EditText) views.findViewById(R.id.new_phone_number_edit));
        this.codeEdit = ((EditText) views.findViewById(R.id.verify_edit));
        this.nicknameLayout = ((LinearLayout) views.findViewById(R.id.bind_name_linear));
        this.nicknameEdit = ((EditText) views.findViewById(R.id.name_edit));
        this.passwordEdit = ((EditText) views.findViewById(R.id.pwd_edit));
        this.getCodeButton = ((TextView) views.findViewById(R.id.verify_click_text));
        // The listener is set only if verify_click_text exists.
        if (this.getCodeButton != null) {
            this.getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VerifyPhonePage_.this.onGetCodeClick();
                }
            });
        }
        // Runs after all fields are assigned. Any whose ids were missing are null.
        initForType();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_step_next, menu);
        // findItem returns null if page_step_next has no menu_step_next item, so confirmMenuItem can
        // be null.
        this.confirmMenuItem = menu.findItem(R.id.menu_step_next);
        // Super's return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Super handles the item first. menu_step_next is handled here only when super returns
        // false. Other items return false.
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.menu_step_next) {
                onSubmitClick();
            } else
                handled = false;
        }
        return handled;
    }
}
