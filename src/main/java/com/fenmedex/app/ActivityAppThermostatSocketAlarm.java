package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;

/**
 * Edits the thermostat socket's alarm limits. The "data" extra is int[]{max_I, min_V, max_P,
 * max_temp_i, std_type}; the four limits are edited and the array goes back under "data" with
 * result code 1, which the socket screen checks.
 */
public class ActivityAppThermostatSocketAlarm extends BaseActivity {

    private static final int resultAlarm = 1;

    private final int[] fieldIds = {R.id.editMaxCurrent, R.id.editMinVoltage, R.id.editMaxPower, R.id.editMaxTemperature};
    private int[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_thermostat_socket_alarm);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        values = getIntent().getIntArrayExtra("data");
        if (values == null || values.length < 5) {
            values = new int[5];
        }
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) findViewById(fieldIds[i])).setText(String.valueOf(values[i]));
        }

        ((Button) findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < fieldIds.length; i++) {
                    EditText field = findViewById(fieldIds[i]);
                    String text = field.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        field.setError(getString(R.string.msg_error_cannot_be_empty));
                        return;
                    }
                    values[i] = Integer.parseInt(text);
                }
                Intent intent = new Intent();
                intent.putExtra("data", values);
                setResult(resultAlarm, intent);
                finish();
            }
        });
    }
}
