package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.DeviceApi;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the alarm messages of the thermostat socket whose "sn" is passed in, fetched with
 * DeviceApi.getErrorMessage: a reply {"messages": [{"time": seconds, "text": ...}]}. Clearing
 * returns result code 3 with "h_s" = 0, which the socket screen sends to the device.
 */
public class ActivityAppThermostatSocketAlarmMsg extends BaseActivity {

    private static final int resultClear = 3;

    private final DeviceApi deviceApi = new DeviceApi();
    private final ArrayList<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_thermostat_socket_alarm_msg);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
        UiUtils.setStatusBarColorRes(this, R.color.theme_color_primary_dark);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        ((Button) findViewById(R.id.buttonClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("h_s", 0);
                setResult(resultClear, intent);
                finish();
            }
        });

        deviceApi.getErrorMessage(getIntent().getStringExtra("sn"), new DeviceCallback() {
            @Override
            public void onStart() {
                LoadingHelper.showLoading(ActivityAppThermostatSocketAlarmMsg.this);
            }

            @Override
            public void onFinish() {
                LoadingHelper.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject status) {
                showMessages(status.optJSONArray("messages"));
            }

            @Override
            public void onError(ApiException exception) {
                SnackbarHelper.showMessage(ActivityAppThermostatSocketAlarmMsg.this, exception.getLocalizedMessage());
            }
        });
    }

    private void showMessages(JSONArray list) {
        messages.clear();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                messages.add(format.format(new Date(item.optLong("time") * 1000)) + "  " + item.optString("text"));
            }
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.textViewEmpty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        deviceApi.cancelAll();
        super.onDestroy();
    }
}
