package com.dorvino.nourish.controller.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.SleepTimeListAdapter;
import com.dorvino.nourish.model.bean.SleepTimeContent;
import com.dorvino.nourish.model.bean.SleepTimeSection;
import com.dorvino.nourish.model.provider.UserSleepTime;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserSleepTimeListActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sleep_time_list);

        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("  Sleep Time");
        }

        /* Initialize ListView */
        mListView = (ListView) findViewById(android.R.id.list);
        View emptyView = findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(new SleepTimeListAdapter(this, new ArrayList<>(),
                deleteClickLister));
        mListView.setOnItemClickListener(this);
    }

    private View.OnClickListener deleteClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = mListView.getPositionForView(v);
            if (position != ListView.INVALID_POSITION) {
                int type = ((SleepTimeListAdapter) mListView.getAdapter()).getItemViewType(position);
                if (type == ViewType.SECTION) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserSleepTimeListActivity.this);
                    builder.setTitle("Delete Log");
                    builder.setMessage("Are you sure you want to delete?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UserSleepTime sleepTime = UserSleepTime.findById(UserSleepTime.class,
                                    ((SleepTimeSection) ((SleepTimeListAdapter) mListView.getAdapter()).getItem(position)).sleepId);
                            sleepTime.delete();
                            updateListView();
                        }
                    });
                    builder.setNegativeButton("No", null);
                    builder.create().show();
                }


            }
        }
    };

    public static class ViewType {
        public static final int SECTION = 0;
        public static final int CONTENT = 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sleep_time_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                addAlerm();
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void addAlerm() {
        Intent mIntent = new Intent(this, AddSleepTimeActivity.class);
        startActivity(mIntent);
    }

    public void updateListView() {
        SleepTimeListAdapter adapter = (SleepTimeListAdapter) mListView.getAdapter();
        adapter.clear();
        List<UserSleepTime> sleepTime = UserSleepTime.find(UserSleepTime.class, "clinic_id = ? and date = ?",
                NourishPreferences.getUserId(this), NourishPreferences.getCurrentDate(this));
        List<Long> ids = new ArrayList<>();
        for (UserSleepTime timeObj : sleepTime) {
            ids.add(timeObj.getId());
        }
        if (ids.size() > 0) {
            for (UserSleepTime timeObj : sleepTime) {
                if (timeObj.starttime != null) {
                    ArrayList<SleepTimeContent> contents = new ArrayList<>();
                    contents.add(new SleepTimeContent(timeObj.getId(), timeObj.starttime, "0", 1));
                    contents.add(new SleepTimeContent(timeObj.getId(), timeObj.endtime, "0", 2));
                    adapter.add(new SleepTimeSection(timeObj.getId(), timeObj.sleeplabel, timeObj.starttime + " - " +
                            timeObj.endtime, contents));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = parent.getAdapter().getItemViewType(position);
        if (type == ViewType.SECTION) {
            SleepTimeListAdapter adapter = ((SleepTimeListAdapter) parent.getAdapter());
            SleepTimeSection section = (SleepTimeSection) parent.getItemAtPosition(position);
            if (!section.isCellExpanded()) {
                int i = position + 1;
                for (SleepTimeContent obj : section.contents) {
                    adapter.addAt(obj, i);
                    i++;
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(true);
            } else {
                int i = position + 1;
                for (int j = 0; j < section.contents.size(); j++) {
                    adapter.remove(adapter.getItem(i));
                }
                adapter.notifyDataSetChanged();
                section.setCellExpanded(false);
            }
        } else if (type == ViewType.CONTENT) {
            SleepTimeListAdapter adapterContent = ((SleepTimeListAdapter) parent.getAdapter());
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    String sTime = selectedHour + ":" + selectedMinute;
                    String timeFormat = DateFormatOperation.converDateTimeFormat(sTime,
                            DateFormatOperation.TIME_FORMAT_24_HOURS,
                            DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    SleepTimeContent obj = (SleepTimeContent) parent.getItemAtPosition(position);
                    if (obj.position == 1) {
                        if (!StringUtil.isNullOrEmpty(timeFormat)) {
                            UserSleepTime timeValue = UserSleepTime.findById(UserSleepTime.class, obj.sleepId);
                            if (UserSleepTime.cheEntryAllowed(timeFormat, timeValue.endtime, getApplicationContext(), timeValue.getId())) {
                                if (DateFormatOperation.checkSleepTimeValid(timeFormat, timeValue.endtime)) {
                                    timeValue.starttime = timeFormat;
                                    timeValue.save();
                                } else {
                                    ToastHelper.showLongMessage(getApplicationContext(), getString(R.string.Alarm_Add_Validation_Message1));
                                }
                            } else {
                                ToastHelper.showLongMessage(getApplicationContext(), "Start time not correct");
                            }
                        }
                    }
                    if (obj.position == 2) {
                        if (!StringUtil.isNullOrEmpty(timeFormat)) {

                            UserSleepTime timeValue = UserSleepTime.findById(UserSleepTime.class, obj.sleepId);
                            if (UserSleepTime.cheEntryAllowed(timeValue.starttime, timeFormat, getApplicationContext(), timeValue.getId())) {
                                if (DateFormatOperation.checkSleepTimeValid(timeValue.starttime, timeFormat)) {
                                    timeValue.endtime = timeFormat;
                                    timeValue.save();
                                } else {
                                    ToastHelper.showLongMessage(getApplicationContext(), getString(R.string.Alarm_Add_Validation_Message1));
                                }
                            } else {
                                ToastHelper.showLongMessage(getApplicationContext(), "End time not correct");
                            }
                        }
                    }
                    adapterContent.notifyDataSetChanged();
                    updateListView();
                }
            }, hour, minute, DateFormat.is24HourFormat(this));
            mTimePicker.show();
        }
    }
}
