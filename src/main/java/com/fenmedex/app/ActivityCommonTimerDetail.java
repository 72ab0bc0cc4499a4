/*
 * Edits one timer entry: it reads an hour, a minute and a weekday flag array from the launching
 * Intent, lets the user change them, and returns them to the caller. The time picker holds the
 * hour and minute until OK is pressed. The weekday flags live in the days field, which the weekday
 * dialog updates in place only on confirmation. The OK button packs the picker's time and days
 * into a result Intent under the same keys it was read from, sets RESULT_OK and finishes.
 */
package com.fenmedex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.WeekdayNames;

public class ActivityCommonTimerDetail extends BaseActivity {

     private Button buttonOk;
     private TimePicker timePicker = null;
     private TextView dayText;
     private View dayRow;

     private boolean[] days;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          // findViews has to run before bindListeners and loadTimerSettings, because both use the
          // view fields it assigns.
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_common_timer_detail);
          setupToolbar();
          findViews();
          bindListeners();
          loadTimerSettings();
     }

     private void loadTimerSettings() {
          Intent intent = getIntent();
          // A missing hour or minute extra falls back to 0, so the picker starts at 00:00.
          int hour = intent.getIntExtra("hour", 0);
          int minute = intent.getIntExtra("minute", 0);
          // The caller supplies this array, and the dialog and the result both use it.
          days = intent.getBooleanArrayExtra("day");

          timePicker.setCurrentHour(hour);
          timePicker.setCurrentMinute(minute);
          dayText.setText(WeekdayNames.describeWeekdays(days));
     }

     private void findViews() {
          buttonOk = findViewById(R.id.button_ok);
          timePicker = findViewById(R.id.timePicker);
          dayText = findViewById(R.id.textViewDay);
          dayRow = findViewById(R.id.tableRowDay);
     }

     private void bindListeners() {
          buttonOk.setOnClickListener(confirmClickListener);
          // With the 24-hour view the picker's hour matches the 0 to 23 value read from and
          // returned in the "hour" extra.
          timePicker.setIs24HourView(true);
          // Blocking descendant focus keeps the picker's inner number fields from taking focus, so
          // values change by scrolling rather than typing.
          timePicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
          UiUtils.setTimePickerDividerColor(timePicker, ContextCompat.getColor(this, R.color.theme_color_primary));
          dayRow.setOnClickListener(dayClickListener);
     }

     /**
      * 设置toolbar
      */
     private void setupToolbar() {
          UiUtils.setStatusBarColor(this, Color.TRANSPARENT);
          Toolbar toolbar = findViewById(R.id.tb);
          toolbar.setTitle(getString(R.string.title_timer_setting));
          setSupportActionBar(toolbar);
     }

     /**
      * Opens a multi-choice dialog over the long weekday names, with each entry ticked according
      * to the matching days flag.
      */
     private final View.OnClickListener dayClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
               AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCommonTimerDetail.this);
               // Ticks go to a copy, which OK writes into days, so a dismissed dialog changes
               // nothing.
               final boolean[] picked = days.clone();
               builder.setMultiChoiceItems(WeekdayNames.LONG_WEEKDAYS, picked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                         picked[which] = isChecked;
                    }
               });
               builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         // Copies into the existing days array instead of replacing it, so
                         // confirmClickListener sends these values.
                         System.arraycopy(picked, 0, days, 0, days.length);
                         dayText.setText(WeekdayNames.describeWeekdays(days));
                    }
               });
               builder.show();
          }
     };

     /**
      * Reads the picker's current time at the moment OK is pressed, so time changes need no
      * separate confirmation.
      */
     private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               int hour = timePicker.getCurrentHour();
               int minute = timePicker.getCurrentMinute();
               Intent intent = new Intent();
               intent.putExtra("hour", hour);
               intent.putExtra("minute", minute);
               // Sends back the whole weekday array, with the changes confirmed in the dialog.
               intent.putExtra("day", days);
               // Without RESULT_OK the caller would not treat the returned extras as an accepted
               // edit.
               ActivityCommonTimerDetail.this.setResult(Activity.RESULT_OK, intent);
               ActivityCommonTimerDetail.this.finish();
          }
     };

}
