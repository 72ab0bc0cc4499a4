/*
 * Drives a play button for a thermostat and keeps it in step with status reports handled by the
 * DeviceControlActivity base class. The button stays disabled until a status arrives that marks
 * the device as not closed, and its selected state mirrors whether playback is running. A click
 * sends a command whose is_stop_play flag is the button's current selected state.
 */
package com.fenmedex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.DeviceControlActivity;
import com.fenmedex.app.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceThermostatPlayControl extends DeviceControlActivity {
    private ImageButton playButton;
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiUtils.debounceClick(playButton);
            JSONObject args = new JSONObject();

            try {
                // Selected means playing, so a click while selected sends is_stop_play true and a
                // click while unselected sends false; on a JSON error nothing is sent.
                args.put("is_stop_play", v.isSelected());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            sendCommand(args);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_play_control);
        findViews();
        initPlayButton();
        switchToLocalMode();
        initToolbar();
    }

    private void findViews() {
        playButton = findViewById(R.id.ButtonPlay);
    }

    private void initPlayButton() {
        playButton.setOnClickListener(playClickListener);
        playButton.setSoundEffectsEnabled(false);
        // Stays disabled until onStatusUpdated enables it.
        playButton.setEnabled(false);
    }

    private void switchToLocalMode() {
    }

    private void initToolbar() {
        UiUtils.setStatusBarColor(this, 0);
        setSupportActionBar((Toolbar) findViewById(R.id.tb));
    }

    @Override
    protected void onStatusUpdated(JSONObject status) {
        super.onStatusUpdated(status);
        // A status without k_close counts as closed and disables the button; a missing
        // is_stop_play reads as false and selects it.
        setPlayEnabled(!status.optBoolean("k_close", true));
        boolean stopPlay = status.optBoolean("is_stop_play");
        playButton.setSelected(!stopPlay);
    }

    private void setPlayEnabled(boolean networkEnabled) {
        // The button is enabled only while the thermostat is open, and its selection is reset
        // before onStatusUpdated sets it again.
        playButton.setEnabled(networkEnabled);
        playButton.setSelected(false);
    }
}
