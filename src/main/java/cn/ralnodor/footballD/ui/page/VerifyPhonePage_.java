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

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Page on top of BindPhonePage that uses the layout page_phone_verify. The page_step_next menu
 * triggers onSubmitClick.
 */
public final class VerifyPhonePage_ extends BindPhonePage implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle paramBundle) {
        // Register this page as view listener on its own notifier while the superclass is created
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
        registerInjector(paramBundle);
        // The saved result of c.a(binder) is returned to c.a only after super.onCreate has run.
        super.onCreate(paramBundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Happens after the restore. The override calls binder.a with this page.
        setContentView(R.layout.page_phone_verify);
    }

    private void registerInjector(Bundle paramBundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int paramInt) {
        // binder.a follows super in all three setContentView variants, so the content exists
        // first.
        super.setContentView(paramInt);
        this.binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        super.setContentView(paramView, paramLayoutParams);
        this.binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View paramView) {
        super.setContentView(paramView);
        this.binder.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 is KEYCODE_BACK. On the first press only, and only while org.a.a.a_2.a() is
        // below 5, onBackPressed is called. Super still gets the event.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews views) {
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
                public void onClick(View paramAnonymousView) {
                    VerifyPhonePage_.this.onGetCodeClick();
                }
            });
        }
        // Runs after all fields are assigned. Any whose ids were missing are null.
        initForType();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.page_step_next, paramMenu);
        // findItem returns null if page_step_next has no menu_step_next item, so confirmMenuItem can
        // be null.
        this.confirmMenuItem = paramMenu.findItem(R.id.menu_step_next);
        // Super's return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        boolean bool = true;
        // Super handles the item first. menu_step_next is handled here only when super returns
        // false. Other items return false.
        if (!super.onOptionsItemSelected(paramMenuItem)) {
            if (paramMenuItem.getItemId() == R.id.menu_step_next) {
                onSubmitClick();
            } else
                bool = false;
        }
        return bool;
    }
}
