/*
 * A time-picker screen started for a result. newInstance packs a title, an int tag, a time in
 * milliseconds and an optional section time into the intent, and onCreate reads them back and
 * presets the picker to that time's hour and minute. Set returns the picked time, the unchanged
 * tag and section time, and the checkbox state with RESULT_OK. Cancel finishes without a result,
 * which reaches the caller as RESULT_CANCELED.
 */
package com.dorvino.nourish.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.StringUtil;

import java.util.Calendar;

public class NourishClockActivity extends AppCompatActivity {
    private static final String TAG = "NourishClockActivity";
    /**
     * Defaults kept when the activity is started without an intent; onCreate overwrites them from
     * the extras.
     */
    String title = "";
    int tag = -1;
    long date = -1;
    String eodSectionTime = "";

    public static final int EOD_MAKE_PLAN_FRAGMENT = 0x01;
    public static final int EOD_DIRECT_PLAN_ACTIVITY = 0x02;
    public static final int EOD_FILL_PLAN_FRAGMENT = 0x03;
    public static final int EOD_FILL_WITHOUT_PLAN_FRAGMENT = 0x04;

    public static Intent newInstance(final Context context,
                                     final String title,
                                     final int tag,
                                     final long date,
                                     final String eodSectionTime) {
        final Intent intent = new Intent(context, NourishClockActivity.class);
        intent.putExtra("extra_clock_title", title);
        intent.putExtra("extra_clock_tag", tag);
        intent.putExtra("extra_clock_date", date);
        // A null section time is stored as "", so the value returned with the result is never null
        // when the intent came from here.
        intent.putExtra("extra_clock_eodsection_time", eodSectionTime == null ? "" : eodSectionTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nourish_clock);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("extra_clock_title");
            tag = intent.getIntExtra("extra_clock_tag", -1);
            date = intent.getLongExtra("extra_clock_date", -1);
            eodSectionTime = intent.getStringExtra("extra_clock_eodsection_time");
        }
        final TimePicker timePicker = findViewById(R.id.timePicker);
        final CheckBox allMealUpdateCB = findViewById(R.id.update_mealtime_cb);
        final Button setButton = findViewById(R.id.time_set_button);
        final Button cancelButton = findViewById(R.id.time_cancel_button);
        final TextView titleTV = findViewById(R.id.titleTV);

        // An empty section time means one meal time is being set, so the caller's title is shown.
        // A non-empty one means the section time itself is changing, and the checkbox lets the
        // caller apply the change to all meals.
        if (StringUtil.isNullOrEmpty(eodSectionTime)) {
            // eod section time is empty for all others
            allMealUpdateCB.setVisibility(View.GONE);
            titleTV.setText(title);
        } else {
            // only visible for eod section time
            allMealUpdateCB.setVisibility(View.VISIBLE);
            titleTV.setText("Change below all meal times");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no date extra the value is -1, so the picker shows the local time of one
        // millisecond before the epoch.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // setHour and setMinute exist only from API 23; older versions use the older setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hour and minute are joined without padding (07:05 becomes "7:5") and
                // rewritten by converDateTimeFormat, with TIME_FORMAT_24_HOURS as both input and
                // output pattern.
                final String pickedTime = DateFormatOperation.converDateTimeFormat(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute(),
                        DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_24_HOURS);
                final Intent intent = new Intent();
                intent.putExtra("extra_clock_time", pickedTime);
                // The tag is echoed back so the caller can match the result to the request it
                // made.
                intent.putExtra("extra_clock_tag", tag);
                intent.putExtra("extra_clock_eodsection_time", eodSectionTime);
                intent.putExtra("extra_clock_eodsection_change_global", allMealUpdateCB.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
