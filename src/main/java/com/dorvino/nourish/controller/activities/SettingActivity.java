package com.dorvino.nourish.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.TempConstant;

/**
 * The user's switches: imperial units, the new eating-in recipes alert, voice output during live
 * tracking, and the automatic two-hour meal time. Each switch shows the stored value and writes a
 * change straight to the preferences. Below the switches come the sleep times
 * (UserSleepTimeListActivity), the profile form (AboutFragment) and the password change
 * (UpdatePasswordFragment).
 */
public class SettingActivity extends HomeUpActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        showHomeUp("  Settings");

        initSwitch(R.id.setting_imperial_system, NourishPreferences.isImperialSystemActivated(this));
        initSwitch(R.id.setting_eating_in_alert, NourishPreferences.isEatingInAlertOn(this));
        initSwitch(R.id.setting_voice_output, NourishPreferences.isLiveDiaryVoiceOutputActivated(this));
        initSwitch(R.id.setting_auto_two_hours, NourishPreferences.isAutoTwoHoursTime(this));

        // The day's sleep slots, which a wake-up time may not fall into.
        findViewById(R.id.setting_sleep_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, UserSleepTimeListActivity.class));
            }
        });
    }

    /**
     * The stored value is set before the listener, so showing it writes nothing back.
     */
    private void initSwitch(int id, boolean checked) {
        SwitchCompat switchCompat = findViewById(id);
        switchCompat.setChecked(checked);
        switchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_imperial_system:
                NourishPreferences.setImperialSystemActivated(this, isChecked);
                // Open tracking screens redraw their distances and speeds in the new units.
                sendBroadcast(new Intent(NourishConstants.INTENT_UNIT_SYSTEM_CHANGED).setPackage(getPackageName()));
                break;
            case R.id.setting_eating_in_alert:
                NourishPreferences.setEatingInAlertOn(this, isChecked);
                break;
            case R.id.setting_voice_output:
                NourishPreferences.setLiveDiaryVoiceOutputActivated(this, isChecked);
                // The tracking service reads the flag, so a running activity follows the switch.
                TempConstant.is_voice_output_activated = isChecked;
                break;
            case R.id.setting_auto_two_hours:
                NourishPreferences.saveAutoTwoHoursTime(this, isChecked);
                break;
        }
    }
}
