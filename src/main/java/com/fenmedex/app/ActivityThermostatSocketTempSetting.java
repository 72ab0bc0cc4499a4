/*
 * Lets the user set two temperatures, labelled month and sun, on a DoubleSemicircleSeekBView and
 * return them to the caller. The intent's int array "data" holds month at index 0, sun at index 1
 * and, at index 2, 0 to start on the month arc. The month and sun buttons choose which arc the
 * dial edits. Dial callbacks update the text while dragging and store both values on release. OK
 * returns the same array with result code 2. onCreate binds views before attaching listeners and
 * loading values, since both use the fields.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.DoubleSemicircleSeekBView;

public class ActivityThermostatSocketTempSetting extends BaseActivity {

    private TextView monthTempText;
    private TextView sunTempText;
    private Button monthButton;
    private Button sunButton;
    private Button okButton;
    private DoubleSemicircleSeekBView semicircleSeekBar;

    private boolean monthSelected = true;
    /**
     * Replaced by the intent's array in initValues; index 2 is passed back unchanged, since
     * switching arcs never writes it.
     */
    private int[] tempValues = new int[3];

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonMonth:
                    monthSelected = true;
                    break;
                case R.id.buttonSun:
                    monthSelected = false;
                    break;
                case R.id.buttonOk:
                    Intent data = new Intent();
                    data.putExtra("data", tempValues);
                    // Result code 2 is not RESULT_OK (-1), so the caller must test for 2 to accept
                    // the values.
                    setResult(2, data);
                    finish();
                    // Returning skips the arc and button refresh below, since the screen is
                    // closing.
                    return;
            }

            // Redraws the chosen arc and keeps exactly one of the two buttons selected.
            semicircleSeekBar.setDrawMonthArc(monthSelected);
            monthButton.setSelected(monthSelected);
            sunButton.setSelected(!monthSelected);
        }
    };

    DoubleSemicircleSeekBView.OnValueChangedListener valueChangeListener = new DoubleSemicircleSeekBView.OnValueChangedListener() {

        @Override
        public void onPress() {
        }

        // Only a release stores into tempValues, so pressing OK returns the last released values,
        // not a value still shown mid-drag.
        @Override
        public void onReleased(int month, int sun) {
            monthTempText.setText(String.format("%d℃", month));
            sunTempText.setText(String.format("%d℃", sun));
            tempValues[0] = month;
            tempValues[1] = sun;
        }

        @Override
        public void onSweepChanged(int val) {

            // While dragging, only the label of the arc currently drawn is updated.
            if (semicircleSeekBar.getDrawMonthArc()) {
                monthTempText.setText(String.format("%d℃", val));
            } else {
                sunTempText.setText(String.format("%d℃", val));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermostat_socket_temp_setting);

        this.bindViews();
        this.setListeners();
        this.initValues();
        this.setupToolbar();
    }

    private void bindViews() {
        semicircleSeekBar = findViewById(R.id.doubleSemicircle);
        monthTempText = findViewById(R.id.textMonth);
        sunTempText = findViewById(R.id.textSun);
        monthButton = findViewById(R.id.buttonMonth);
        sunButton = findViewById(R.id.buttonSun);
        okButton = findViewById(R.id.buttonOk);
    }

    private void setListeners() {
        monthButton.setOnClickListener(this.buttonClickListener);
        sunButton.setOnClickListener(this.buttonClickListener);
        okButton.setOnClickListener(this.buttonClickListener);

        semicircleSeekBar.setOnValueChangedListener(this.valueChangeListener);
    }

    private void initValues() {
        // The caller must supply a non-null int array of at least three entries, or the indexing
        // below throws.
        tempValues = getIntent().getIntArrayExtra("data");
        semicircleSeekBar.setSun(tempValues[1]);
        semicircleSeekBar.setMonth(tempValues[0]);
        // Example: [22, 18, 1] sets month 22 and sun 18 and starts with the sun arc selected.
        monthSelected = tempValues[2] == 0;
        semicircleSeekBar.setOpen(true);
        semicircleSeekBar.setDrawMonthArc(monthSelected);
        semicircleSeekBar.setFocusable(true);
        monthButton.setSelected(monthSelected);
        sunButton.setSelected(!monthSelected);
        monthTempText.setText(String.format("%d℃", tempValues[0]));
        sunTempText.setText(String.format("%d℃", tempValues[1]));
    }

    private void setupToolbar() {
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
    }
}
