/*
 * Shows the notification settings screen and keeps each switch in step with a stored preference in
 * AppSettings. initNotifySettings must run first, because it fetches the settings store and sets
 * the master push switch. After that, the switch callback saves each change. For the master
 * switch, it also enables or disables and greys out the six dependent switches. listenersEnabled
 * is the shared guard that lets code change the dependent switches without writing those changes
 * back. Their stored values therefore survive while push is off and come back when push is turned
 * on again.
 */
package cn.ralnodor.footballD.ui.page;

import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.widget.ScaleCheckButton;
import cn.ralnodor.footballD.util.Logger;

public class NotifySettingPage extends BaseActivity {


    ScaleCheckButton pushSwitch;

    ScaleCheckButton soundSwitch;

    ScaleCheckButton shakeSwitch;

    ScaleCheckButton commentSwitch;

    ScaleCheckButton atMeSwitch;

    ScaleCheckButton systemSwitch;

    TextView pushLabel;

    TextView soundLabel;

    TextView shakeLabel;

    TextView commentLabel;

    TextView atMeLabel;

    TextView systemLabel;

    TextView gprsLabel;

    TextView extraLabel;

    TextView extraHint;

    ScaleCheckButton gprsSwitch;

    // false while the switches are reset in code, so the reset is not saved
    private boolean listenersEnabled;

    AppSettings settingStore;

    void initNotifySettings() {

        settingStore = MainApp.getInstance().getDataManager();
        pushSwitch.setChecked(settingStore.getNotifyInBar().get());

        // When push starts off, setItemsEnabled(false) unchecks and greys the dependent switches
        // under the guard and sets listenersEnabled true at its end. Both branches therefore
        // finish with saving enabled.
        if (pushSwitch.isChecked()) {
            listenersEnabled = true;
        } else {
            setItemsEnabled(false);
        }
    }

    /**
     * Runs for every switch. It first updates the switch's right-hand text to open or close, then
     * saves the new state to the matching preference. The master push switch is saved
     * unconditionally; the others are saved only while listenersEnabled is true.
     */
    void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        ScaleCheckButton tempView = (ScaleCheckButton) buttonView;

        if (isChecked) {
            tempView.setRightText(getResString(R.string.control_open));
        } else {
            tempView.setRightText(getResString(R.string.control_close));
        }

        switch (buttonView.getId()) {
            case R.id.notify_open_check:
                Logger.logDebug("set enable is done");
                // setItemsEnabled runs before the save. Turning push on first reloads the
                // dependent switches from their stored values; turning it off unchecks them
                // without touching what is stored.
                setItemsEnabled(isChecked);
                settingStore.openEditor().notifyInBarPref().put(isChecked).apply();
                break;
            case R.id.notify_sound_check:
                if (listenersEnabled) {
                    settingStore.openEditor().notifySoundPref().put(isChecked).apply();
                }
                break;
            case R.id.notify_shake_check:
                if (listenersEnabled) {
                    settingStore.openEditor().notifyShakePref().put(isChecked).apply();
                }
                break;
            case R.id.notify_comment_check:
                if (listenersEnabled) {
                    settingStore.openEditor().notifyCommentTypePref().put(isChecked).apply();
                }
                break;
            case R.id.at_me_check:
                if (listenersEnabled) {
                    settingStore.openEditor().notifyAtMeTypePref().put(isChecked).apply();
                }
                break;
            case R.id.system_check:
                if (listenersEnabled) {
                    settingStore.openEditor().notifySystemTypePref().put(isChecked).apply();
                }
                break;
            case R.id.notify_gprs_check:
                if (listenersEnabled) {
                    settingStore.openEditor().notifyGprsTypePref().put(isChecked).apply();
                }
                break;
        }
    }

    /**
     * Reads each dependent switch's checked state back from the store. It is called only when the
     * group is enabled, so values stored before push was switched off reappear.
     */
    private void restoreItemStates() {
        soundSwitch.setChecked(settingStore.getNotifySound().get());
        shakeSwitch.setChecked(settingStore.getNotifyShake().get());
        commentSwitch.setChecked(settingStore.getNotifyCommentType().get());
        atMeSwitch.setChecked(settingStore.getNotifyAtMeType().get());
        systemSwitch.setChecked(settingStore.getNotifySystemType().get());
        gprsSwitch.setChecked(settingStore.getNotifyGprsType().get());
    }

    /**
     * The parameter is the enabled state of the dependent group. True enables the six switches,
     * turns the eight labels black and restores stored states. False disables them, fades the
     * labels and unchecks every switch, the push switch included, while listenersEnabled is off.
     * Example: with sound stored as true, turning push off unchecks the sound switch here without
     * saving, so its preference stays true and restoreItemStates checks it again when push
     * returns.
     */
    public void setItemsEnabled(boolean isChecked) {
        gprsSwitch.setEnabled(isChecked);
        soundSwitch.setEnabled(isChecked);
        shakeSwitch.setEnabled(isChecked);
        commentSwitch.setEnabled(isChecked);
        atMeSwitch.setEnabled(isChecked);
        systemSwitch.setEnabled(isChecked);

        if (isChecked) {
            soundLabel.setTextColor(getResources().getColor(R.color.black));
            shakeLabel.setTextColor(getResources().getColor(R.color.black));
            commentLabel.setTextColor(getResources().getColor(R.color.black));
            systemLabel.setTextColor(getResources().getColor(R.color.black));
            atMeLabel.setTextColor(getResources().getColor(R.color.black));
            gprsLabel.setTextColor(getResources().getColor(R.color.black));
            extraLabel.setTextColor(getResources().getColor(R.color.black));
            extraHint.setTextColor(getResources().getColor(R.color.black));
            restoreItemStates();
        } else {
            soundLabel.setTextColor(getResources().getColor(R.color.common_fade_text_color));
            shakeLabel.setTextColor(getResources().getColor(R.color.common_fade_text_color));
            commentLabel.setTextColor(getResources().getColor(R.color.common_fade_text_color));
            atMeLabel.setTextColor(getResources().getColor(R.color.common_fade_text_color));
            systemLabel.setTextColor(getResources().getColor(R.color.common_fade_text_color));
            gprsLabel.setTextColor(getResources().getColor(R.color.common_fade_text_color));
            extraLabel.setTextColor(getResources().getColor(R.color.common_fade_text_color));
            extraHint.setTextColor(getResources().getColor(R.color.common_fade_text_color));

            listenersEnabled = false;
            pushSwitch.setChecked(isChecked);
            soundSwitch.setChecked(isChecked);
            shakeSwitch.setChecked(isChecked);
            commentSwitch.setChecked(isChecked);
            atMeSwitch.setChecked(isChecked);
            systemSwitch.setChecked(isChecked);
            gprsSwitch.setChecked(isChecked);
            // Set back to true so that later taps by the user on enabled switches are saved again.
            listenersEnabled = true;
        }

    }
}
