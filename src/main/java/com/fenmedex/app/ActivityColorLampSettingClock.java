/*
 * Lets the user edit three timed lamp schedules and one shared settings row, all kept as byte
 * arrays taken from the launching intent. onCreate finds the views, attaches the listeners, then
 * loads the arrays and fills the views from them. The time, colour, weekday, radio and switch
 * listeners write their results straight into clockSettings, which is the one state they all
 * share. The OK button then asks which schedules to send, copies the shared row and the chosen
 * schedules into resultIntent, and finishes with result code 18.
 */
package com.fenmedex.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.util.WeekdayNames;
import com.fenmedex.app.widget.ColorPickView;

public class ActivityColorLampSettingClock extends BaseActivity {

    /**
     * Written only by the time dialog's OK handler, which copies the chosen hour and minute into
     * bytes 2 and 3.
     */
    private byte[] settingBytes =        new byte[20];
    /**
     * Row 0 holds the shared switches (byte 8 open, byte 9 close). Rows 1 to 3 hold one schedule
     * each: byte 0 flag, byte 1 index, bytes 2 and 3 hour and minute, byte 5 weekday mask, byte 6
     * open/close action, and bytes 7, 8, 9 red, blue, green. readIntentSettings replaces all four
     * rows with the arrays from the intent.
     */
    private byte[][] clockSettings =  new byte[4][20];//定时信息

    /**
     * Index 0 to 6 is one weekday each, matching bit 0 to 6 of the byte 5 mask. Each weekday
     * dialog replaces this array with one decoded from that slot.
     */
    private boolean[] weekDays =new boolean[]{true, true, true, true, true, true, true};

    /**
     * Created in refreshUi. Filled by the save dialog, then returned through setResult.
     */
    private Intent resultIntent;

    private View time1View, time2View, time3View;
    private View color1View, color2View, color3View;
    private View week1View, week2View, week3View;

    private TextView timeText1, timeText2, timeText3;

    private  View colorSwatch1,colorSwatch2,colorSwatch3;

    private TextView weekText1, weekText2, weekText3;

    private RadioGroup clockGroup1, clockGroup2, clockGroup3;
    private RadioButton openRadio1, openRadio2, openRadio3;
    private RadioButton closeRadio1, closeRadio2, closeRadio3;

    /**
     * Read only at save time. An unchecked switch makes applySelection send that slot with flag
     * 0x3.
     */
    private Switch clockSwitch1,clockSwitch2,clockSwitch3;
    private Switch openSwitch,closeSwitch;

    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: listeners are attached before refreshUi, so the setChecked calls
        // there fire them. They write back the values that were just read, which leaves
        // clockSettings unchanged.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_color_lamp_setting_clock);

        initViews();
        bindListeners();
        refreshUi();
        initToolbar();
    }

    private void initViews(){// 绑定组件
        time1View =findViewById(R.id.setTime1);
        time2View =findViewById(R.id.setTime2);
        time3View =findViewById(R.id.setTime3);

        color1View=findViewById(R.id.setColor1);
        color2View=findViewById(R.id.setColor2);
        color3View=findViewById(R.id.setColor3);

        week1View =findViewById(R.id.setWeek1);
        week2View =findViewById(R.id.setWeek2);
        week3View =findViewById(R.id.setWeek3);

        clockGroup1=findViewById(R.id.radioGroupClock1);
        clockGroup2=findViewById(R.id.radioGroupClock2);
        clockGroup3=findViewById(R.id.radioGroupClock3);

        openRadio1 =findViewById(R.id.radioButtonOpen1);
        openRadio2 =findViewById(R.id.radioButtonOpen2);
        openRadio3 =findViewById(R.id.radioButtonOpen3);

        closeRadio1 =findViewById(R.id.radioButtonClose1);
        closeRadio2 =findViewById(R.id.radioButtonClose2);
        closeRadio3 =findViewById(R.id.radioButtonClose3);

        clockSwitch1=findViewById(R.id.switchClock1);
        clockSwitch2=findViewById(R.id.switchClock2);
        clockSwitch3=findViewById(R.id.switchClock3);

        timeText1 =findViewById(R.id.textTime1);
        timeText2 =findViewById(R.id.textTime2);
        timeText3 =findViewById(R.id.textTime3);

        colorSwatch1=findViewById(R.id.color1);
        colorSwatch2=findViewById(R.id.color2);
        colorSwatch3=findViewById(R.id.color3);

        weekText1=findViewById(R.id.textWeek1);
        weekText2=findViewById(R.id.textWeek2);
        weekText3=findViewById(R.id.textWeek3);

        openSwitch=findViewById(R.id.switchOpen);
        closeSwitch=findViewById(R.id.switchClose);
        okButton=findViewById(R.id.buttonOk);







    }

    private void bindListeners(){

        time1View.setOnClickListener(timeClickListener);//定时设置:1
        time2View.setOnClickListener(timeClickListener);
        time3View.setOnClickListener(timeClickListener);

        color1View.setOnClickListener(colorClickListener);
        color2View.setOnClickListener(colorClickListener);
        color3View.setOnClickListener(colorClickListener);

        week1View.setOnClickListener(weekClickListener);//星期设置:1
        week2View.setOnClickListener(weekClickListener);
        week3View.setOnClickListener(weekClickListener);

        clockGroup1.setOnCheckedChangeListener(clockCheckListener);//定时开/关
        clockGroup2.setOnCheckedChangeListener(clockCheckListener);
        clockGroup3.setOnCheckedChangeListener(clockCheckListener);

        openSwitch.setOnCheckedChangeListener(switchCheckListener);
        closeSwitch.setOnCheckedChangeListener(switchCheckListener);

        okButton.setOnClickListener(saveClickListener);

    }


    /**
     * resultIntent must exist before the save dialog runs, and readIntentSettings must run before
     * any view reads clockSettings.
     */
    private void refreshUi(){
         resultIntent = new Intent();
         readIntentSettings();//读取Intent中的Setting值

         //赋值后应该刷新 UI
        openSwitch.setChecked(clockSettings[0][8] == 1);
        // These setChecked calls go through switchCheckListener, which stores the same 0 or 1 back
        // into row 0.
        closeSwitch.setChecked(clockSettings[0][9] == 1);

        // Each slot's hour is byte 2 and its minute is byte 3, so 7 and 5 display as "07:05".
        timeText1.setText(formatTime(clockSettings[1][2],clockSettings[1][3]));
        timeText2.setText(formatTime(clockSettings[2][2],clockSettings[2][3]));
        timeText3.setText(formatTime(clockSettings[3][2],clockSettings[3][3]));

        // The radio buttons show byte 6 (on/off action) as received in the intent.
        (clockSettings[1][6] == 1 ? openRadio1 : closeRadio1).setChecked(true);
        (clockSettings[2][6] == 1 ? openRadio2 : closeRadio2).setChecked(true);
        (clockSettings[3][6] == 1 ? openRadio3 : closeRadio3).setChecked(true);


        // Byte 5 is widened to int before decoding, so a value with the top bit set decodes as no
        // days at all (see toWeekFlags).
        weekText1.setText(WeekdayNames.describeWeekdaysCompact(toWeekFlags(clockSettings[1][5])));
        weekText2.setText(WeekdayNames.describeWeekdaysCompact(toWeekFlags(clockSettings[2][5])));
        weekText3.setText(WeekdayNames.describeWeekdaysCompact(toWeekFlags(clockSettings[3][5])));
    }

    /**
     * Pads each part to two digits by hand: formatTime(9, 30) gives "09:30" and formatTime(14, 5)
     * gives "14:05". Values of 100 or more, or negative values, are printed unpadded as they are.
     */
    private String formatTime(int hours,int minutes){
        String hoursText;
        String minutesText;
        if(hours < 10){
            hoursText = String.format("0%d",hours);
        }else{
            hoursText = String.format("%d",hours);
        }

        if(minutes < 10){
            minutesText = String.format("0%d",minutes);
        }else{
            minutesText = String.format("%d",minutes);
        }

        return String.format("%s:%s",hoursText,minutesText);
    }

    private void initToolbar() {
        Toolbar toolbar = this.findViewById(R.id.tb);
        this.setSupportActionBar(toolbar);

        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);
    }

    // 读取Intent中的定时数据
    private void readIntentSettings(){
        // Each of the four extras must be present and hold at least 10 bytes. getByteArrayExtra
        // returns null for a missing key, and indexing that null would throw here or in refreshUi.
        clockSettings[0]= getIntent().getByteArrayExtra("setting_clock0");
        clockSettings[1]= getIntent().getByteArrayExtra("setting_clock1");
        clockSettings[2]= getIntent().getByteArrayExtra("setting_clock2");
        clockSettings[3]= getIntent().getByteArrayExtra("setting_clock3");

        //定时1-3的标志位与序号
        clockSettings[1][0]=0x1;clockSettings[2][0]=0x1;clockSettings[3][0]=0x1;
        // The slot index stored in byte 1 is zero-based (0, 1, 2), while the clockSettings row is
        // one-based (1, 2, 3).
        clockSettings[1][1]=0x0;clockSettings[2][1]=0x1;clockSettings[3][1]=0x2;

    }

    /**
     * One instance serves all three time rows. selectedId records which row opened the dialog, so
     * the OK handler can tell where to write.
     */
    View.OnClickListener timeClickListener=new View.OnClickListener() {
        LinearLayout pickerView;
        TimePicker timePicker;

        private int selectedId;
        // Holds the hour and minute being edited. The picker listener overwrites it, and the OK
        // handler reads it.
        private byte[] timeBytes =new byte[2];

        @Override
        public void onClick(View view) {
            inflateView();
            selectedId = view.getId();
            timePicker.setIs24HourView(true);
            timePicker.setOnTimeChangedListener(timeChangedListener);
            // The picker starts at the slot's stored time, so OK without a change keeps it.
            int slot = selectedId == R.id.setTime1 ? 1 : selectedId == R.id.setTime2 ? 2 : 3;
            // Any id other than setTime1 or setTime2 maps to slot 3. The stored bytes seed both
            // timeBytes and the picker.
            timeBytes[0] = clockSettings[slot][2];
            timeBytes[1] = clockSettings[slot][3];
            // The change listener is already attached, so these calls also rewrite timeBytes with
            // the same values.
            timePicker.setCurrentHour((int) timeBytes[0]);
            timePicker.setCurrentMinute((int) timeBytes[1]);

            AlertDialog.Builder builder=new AlertDialog.Builder(ActivityColorLampSettingClock.this);
            builder.setTitle("定时");
            builder.setView(pickerView);
            builder.setPositiveButton("确定", confirmListener);
            builder.setNegativeButton("取消", null);
            builder.show();
        }

        private void inflateView(){
            // A fresh layout is inflated on every click, so each dialog gets its own picker with
            // no state carried over.
            pickerView = (LinearLayout) LayoutInflater.from(ActivityColorLampSettingClock.this).inflate(R.layout.view_app_color_lamp_time_picker, null);
            timePicker = pickerView.findViewById(R.id.timeStart);
        }

        TimePicker.OnTimeChangedListener timeChangedListener=new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker picker, int hour, int minute) {
                // The picker supplies hour 0 to 23 and minute 0 to 59, so the byte cast keeps the
                // value exact.
                timeBytes[0] = (byte) hour;
                timeBytes[1] = (byte) minute;
            }

        };

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {
                String hoursText;//时
                String minutesText;//分
                // Repeats formatTime's padding: hour 8 and minute 0 become "08" and "00".
                if(timeBytes[0] < 10){
                    hoursText = String.format("0%d",timeBytes[0]);
                }else{
                    hoursText = String.format("%d",timeBytes[0]);
                }

                if(timeBytes[1] < 10){
                    minutesText = String.format("0%d",timeBytes[1]);
                }else{
                    minutesText = String.format("%d",timeBytes[1]);
                }

                // Only the row that opened the dialog is updated. Cancel has no listener, so a
                // cancelled dialog leaves the stored time as it was.
                switch (selectedId){
                    case R.id.setTime1:
                        clockSettings[1][2] = timeBytes[0];
                        clockSettings[1][3] = timeBytes[1];
                        timeText1.setText(String.format("%s:%s",hoursText,minutesText));
                        break;

                    case R.id.setTime2:
                        clockSettings[2][2] = timeBytes[0];
                        clockSettings[2][3] = timeBytes[1];
                        timeText2.setText(String.format("%s:%s",hoursText,minutesText));

                        break;

                    case R.id.setTime3:
                        clockSettings[3][2] = timeBytes[0];
                        clockSettings[3][3] = timeBytes[1];
                        timeText3.setText(String.format("%s:%s",hoursText,minutesText));
                        break;
                }
                settingBytes[2]=timeBytes[0];//选择时间的同时,记录下选择的时间.
                settingBytes[3]=timeBytes[1];
            }
        };


    };

    /**
     * Shares one dialog for the three colour rows. The picker sets the base hue, the light bar
     * scales the result toward black, and the saturation bar mixes it toward white.
     */
    View.OnClickListener colorClickListener=new View.OnClickListener() {
        private RelativeLayout dialogView;
        private ColorPickView colorPicker;
        private SeekBar lightSeekBar;
        private SeekBar saturationSeekBar;
        private View colorPreview;
        private GradientDrawable gradient;

        // The colour that OK will store. It is recomputed after every picker or seek change.
        private int currentColor = 0xFFFFFFFF;
        // The saturation bar's gradient, drawn from the base colour at index 0 to opaque white at
        // index 1.
        private int[] gradientColors = {0x00000000, 0xFFFFFFFF};
        private int light;
        private int saturation;
        private int selectedId;

        @Override
        public void onClick(View view) {
            // Each dialog starts at full light and zero saturation, on the slot's stored colour,
            // so pressing OK without touching anything keeps it.
            light = 255;
            saturation = 0;
            selectedId = view.getId();
            int slot = selectedId == R.id.setColor1 ? 1 : selectedId == R.id.setColor2 ? 2 : 3;
            // Reads the bytes in the order red, green, blue from indexes 7, 9, 8. The & 0xFF stops
            // stored values of 128 to 255 from turning negative when widened.
            currentColor = Color.rgb(clockSettings[slot][7] & 0xFF, clockSettings[slot][9] & 0xFF, clockSettings[slot][8] & 0xFF);
            // The stored colour becomes the base, so later light or saturation moves adjust it
            // rather than white.
            gradientColors[0] = currentColor;
            inflateView();
            setupGradient();

            colorPicker.setOnColorChangedListener(colorListener);
            lightSeekBar.setOnSeekBarChangeListener(seekListener);
            saturationSeekBar.setOnSeekBarChangeListener(seekListener);

            AlertDialog.Builder builder=new AlertDialog.Builder(ActivityColorLampSettingClock.this);
            builder.setView(dialogView);
            builder.setPositiveButton("确定", confirmListener);
            builder.setNegativeButton("取消", null);
            builder.show();
        }

        private void inflateView() {
            dialogView = (RelativeLayout) LayoutInflater.from(ActivityColorLampSettingClock.this).inflate(R.layout.activity_color_lamp_setting_color, null);
            colorPicker = dialogView.findViewById(R.id.color_picker);
            lightSeekBar = dialogView.findViewById(R.id.seekBarLight);
            saturationSeekBar = dialogView.findViewById(R.id.seekBarSaturation);
            colorPreview = dialogView.findViewById(R.id.color);

            gradient = new GradientDrawable();
        }

        // Repaints the saturation bar so it runs from the current base colour to white.
        private void setupGradient() {
            gradient.setOrientation(GradientDrawable.Orientation.BL_TR);
            gradient.setColors(gradientColors);
            gradient.setCornerRadius(50);
            saturationSeekBar.setProgressDrawable(gradient);
        }

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Color.rgb gives channels 0 to 255. The byte casts keep the low 8 bits, which the
                // & 0xFF read in onClick turns back into the same values.
                int[] rgb ={Color.red(currentColor),Color.green(currentColor),Color.blue(currentColor)};

                switch (selectedId){
                    case R.id.setColor1:
                        // Green goes to byte 9 and blue to byte 8, matching how onClick reads
                        // them.
                        clockSettings[1][9] = (byte)rgb[1];
                        clockSettings[1][8] = (byte)rgb[2];
                        clockSettings[1][7] = (byte)rgb[0];
                        colorSwatch1.setBackgroundColor(currentColor);

                    break;

                    case R.id.setColor2:
                        clockSettings[2][9] = (byte)rgb[1];
                        clockSettings[2][8] = (byte)rgb[2];
                        clockSettings[2][7] = (byte)rgb[0];
                        colorSwatch2.setBackgroundColor(currentColor);

                    break;

                    case R.id.setColor3:
                        clockSettings[3][9] = (byte)rgb[1];
                        clockSettings[3][8] = (byte)rgb[2];
                        clockSettings[3][7] = (byte)rgb[0];
                        colorSwatch3.setBackgroundColor(currentColor);

                    break;
                }
            }
        };

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both bars share this listener, so the view id tells which value to update.
                if (seekBar.getId() == R.id.seekBarLight) {
                    light = progress;
                }
                if (seekBar.getId() == R.id.seekBarSaturation) {
                    saturation = progress;
                }

                // Always works from gradientColors[0], the current base colour, so earlier
                // adjustments are not compounded.
                currentColor = adjustColor(gradientColors[0], light, saturation);
                colorPreview.setBackgroundColor(currentColor);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        ColorPickView.OnColorChangedListener colorListener = new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanging(int color) {
                // A new hue resets the base colour and repaints the saturation gradient, keeping
                // the current light and saturation values.
                gradientColors[0] = color;
                gradient.setColors(gradientColors);
                saturationSeekBar.setProgressDrawable(gradient);
                currentColor = adjustColor(color, light, saturation);
                colorPreview.setBackgroundColor(currentColor);
            }

            @Override
            public void onColorPicked(int color) {

            }
        };

    };
        /**
         * Lightening comes first, then darkening. With saturation 51 and light 128, base
         * (200,100,0) first becomes (211,131,51), then (105,65,25). With light 255 and saturation
         * 0 the colour comes back unchanged.
         */
        private int adjustColor(int color, int light, int saturation) {
        color = lightenColor(color, saturation);
        color = darkenColor(color, light);
        return color;
    }

    /**
     * Multiplies each channel by light/255 and truncates. The result is always opaque, because
     * Color.rgb sets full alpha.
     */
    private int darkenColor(int color, int light) {
        float factor = light * 1f / 255f;
        return Color.rgb((int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    /**
     * Moves each channel toward 255 by saturation/255 of the gap: red 200 with saturation 51 gives
     * 200 + (int)(55 × 0.2) = 211.
     */
    private int lightenColor(int color, int saturation) {
        float factor = saturation * 1f / 255f;
        return Color.rgb(
                Color.red(color) + (int) ((255 - Color.red(color)) * factor),
                Color.green(color) + (int) ((255 - Color.green(color)) * factor),
                Color.blue(color) + (int) ((255 - Color.blue(color)) * factor));
    }



    /**
     * Decodes the clicked slot's mask into weekDays, shows the weekday dialog, and on OK encodes
     * the result back into that slot's byte 5.
     */
    View.OnClickListener weekClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
              // Final, so the OK handler below can tell which slot opened the dialog.
              final int id = view.getId();
              switch (id) {
                  case R.id.setWeek1:{
                      if(toWeekFlags(clockSettings[1][5])!=null){
                          // toWeekFlags is called once for the test and again to get a new array.
                          // The dialog works on that new array.
                          weekDays = toWeekFlags(clockSettings[1][5]);
                      }
                  }break;
                  case R.id.setWeek2:{
                      if(toWeekFlags(clockSettings[2][5])!=null){
                          weekDays = toWeekFlags(clockSettings[2][5]);
                      }
                  }break;
                  case R.id.setWeek3:{
                      if(toWeekFlags(clockSettings[3][5])!=null){
                          weekDays = toWeekFlags(clockSettings[3][5]);
                      }
                  }break;
              }

            // Uses the support-library AlertDialog, unlike the time and colour dialogs.
            android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(ActivityColorLampSettingClock.this);
            // The dialog edits the shared weekDays array directly. The mask is written back only
            // on OK, so a cancelled dialog leaves clockSettings as it was.
            builder.setMultiChoiceItems(WeekdayNames.LONG_WEEKDAYS, weekDays,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position, boolean b) {
                        // Keeps weekDays in step with each tick, which updateWeek then encodes.
                        weekDays[position] = b;
                    }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The mask must be stored before the label is redrawn, though both come from
                    // the same weekDays array.
                    updateWeek(id);
                    switch (id) {
                        case R.id.setWeek1:{
                            weekText1.setText(WeekdayNames.describeWeekdaysCompact(weekDays));
                        }
                        break;
                        case R.id.setWeek2:{
                            weekText2.setText(WeekdayNames.describeWeekdaysCompact(weekDays));
                        }
                        break;
                        case R.id.setWeek3:{
                            weekText3.setText(WeekdayNames.describeWeekdaysCompact(weekDays));
                        }
                        break;
                    }
                }
            });
            builder.show();
        }
    };


    /**
     * Bit i of the value sets flags[i]. For 5, the binary string is "101", so flags[0] and
     * flags[2] are true. Any value whose binary form is longer than seven digits, including every
     * negative byte widened to int, gives all false.
     */
    private boolean[] toWeekFlags(int week) {
        boolean flags[] = {false, false, false, false, false, false, false};
        String weekStr = Integer.toBinaryString(week);
        if (weekStr.length() <= 7) {
            for (int k = 0; k < weekStr.length(); k++) {
                if (weekStr.charAt(k) == '1') {
                    // The string lists the highest bit first, so character k stands for bit length
                    // - 1 - k.
                    flags[weekStr.length() - 1 - k] = true;
                }
            }
        }
        return flags;
    }

    /**
     * Encodes weekDays as a mask, with bit i set for each true entry.
     */
    private void updateWeek(int id) {
        int i, week = 0;
        for (i = 0; i < weekDays.length; i++) {
            if (weekDays[i] == true) {
                // Math.scalb(2, i) is 2 × 2^i, so halving it gives 2^i. Monday and Wednesday
                // (index 0 and 2) give 1 + 4 = 5, and all seven days give 127, which still fits in
                // a positive byte.
                week += (int) (Math.scalb(2, i) / 2);
            }
        }
        Log.d("ColorLampSettingClock", "setWeek: week=" + week);

        switch(id){
            case R.id.setWeek1:{
                // An id other than the three week rows stores nothing. The mask is still logged.
                clockSettings[1][5] = (byte) week;
            }
            break;
            case R.id.setWeek2:{
                clockSettings[2][5] = (byte) week;
            }
            break;
            case R.id.setWeek3:{
                clockSettings[3][5] = (byte) week;
            }
            break;

        }

    }

    /**
     * Byte 6 becomes 1 when the group's open button is chosen, and 0 for any other checked id.
     */
    RadioGroup.OnCheckedChangeListener clockCheckListener =new  RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
            switch (radioGroup.getId()){

                case R.id.radioGroupClock1:{
                    clockSettings[1][6] =(byte)(radioButtonId ==R.id.radioButtonOpen1?1:0);
                }break;

                case R.id.radioGroupClock2:{
                    clockSettings[2][6] =(byte)(radioButtonId ==R.id.radioButtonOpen2?1:0);
                }break;

                case R.id.radioGroupClock3:{
                    clockSettings[3][6] =(byte)(radioButtonId ==R.id.radioButtonOpen3?1:0);
                }break;
            }
        }
    };

    //选择要修改的定时项,并将数据作为结果返回
    View.OnClickListener saveClickListener =new View.OnClickListener() {
        private LinearLayout dialogView;

        private CheckBox clockBox1;
        private CheckBox clockBox2;
        private CheckBox clockBox3;
        // Reused on every save dialog. confirmListener fully rewrites it before use.
        private boolean[] selected =new boolean[]{false,false,false};
        private AlertDialog.Builder builder;

        @Override
        public void onClick(View view) {
            inflateView();
            // The shared row is added as soon as the dialog opens, before any slot is chosen.
            resultIntent.putExtra("clock0",clockSettings[0]);//打包全局数据[0]
            builder.setView(dialogView);
            builder.setTitle("请选择要修改的定时项：");
            builder.setPositiveButton("确定", confirmListener);
            builder.show();
        }

        private void inflateView(){
            // Each click inflates a new layout and builder, with all three boxes unchecked.
            dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_dialog_bluetooth_set_clock, null);

            clockBox1 = dialogView.findViewById(R.id.checkBoxClock1);
            clockBox2 = dialogView.findViewById(R.id.checkBoxClock2);
            clockBox3 = dialogView.findViewById(R.id.checkBoxClock3);

            clockBox1.setChecked(false);
            clockBox2.setChecked(false);
            clockBox3.setChecked(false);

            builder = new AlertDialog.Builder(ActivityColorLampSettingClock.this);

        }

        // Sends only the ticked slots. A slot whose clock switch is off is still sent, but with
        // byte 0 set to 0x3 in place of 0x1.
        private void applySelection(boolean[] selected){ //当定时开关无效的时候,确保输出为 (0x03)

            if(selected[0]){
                if(clockSwitch1.isChecked()){
                    resultIntent.putExtra("clock1",clockSettings[1]);
                }else{
                    // This changes clockSettings itself, not a copy, so the 0x3 flag remains in
                    // the stored row.
                    clockSettings[1][0]=0x3;
                    resultIntent.putExtra("clock1",clockSettings[1]);
                }
            }

            if(selected[1]){
                if(clockSwitch2.isChecked()){
                    resultIntent.putExtra("clock2",clockSettings[2]);
                }else{
                    clockSettings[2][0]=0x3;
                    resultIntent.putExtra("clock2",clockSettings[2]);
                }
            }

            if(selected[2]){
                if(clockSwitch3.isChecked()){
                    resultIntent.putExtra("clock3",clockSettings[3]);
                }else{
                    clockSettings[3][0]=0x3;
                    resultIntent.putExtra("clock3",clockSettings[3]);
                }
            }

        }

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected[0] = clockBox1.isChecked();
                selected[1] = clockBox2.isChecked();
                selected[2] = clockBox3.isChecked();
                applySelection(selected);
                // The caller gets result code 18 with "clock0" plus one "clockN" extra for each
                // ticked slot. Ticking nothing returns only "clock0".
                setResult(18, resultIntent);
                finish();
            }
        };
    };

    /**
     * Stores the two shared switches in row 0 as 1 for on and 0 for off: open in byte 8, close in
     * byte 9.
     */
    CompoundButton.OnCheckedChangeListener switchCheckListener=new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch(compoundButton.getId()){
                case R.id.switchOpen:{
                    clockSettings[0][8]=(byte)(!isChecked?0:1);
                }break;
                case R.id.switchClose:{
                    clockSettings[0][9]=(byte)(!isChecked?0:1);
                }break;
            }
        }
    };

}
