/*
 * Shows live readings for one thermostat device and hosts hour, day, month and year history tabs.
 * onCreate finds the views, wires the tab listener, restores the selected tab and starts polling.
 * Each poll sends a get request through ApiClient, and a successful reply fills in the power,
 * energy and voltage text, with the power reading coloured by level. The device taken from the
 * launching Intent is used both by polling and by each tab's fragment. onPause stops the poll
 * loop, onResume restarts it, and onDestroy asks ApiClient to cancel its requests.
 */
package com.fenmedex.app;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.callback.DeviceCallback;
import com.fenmedex.app.component.ApiException;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.component.BaseFragment;
import com.fenmedex.app.devicelist.DeviceInfo;
import com.fenmedex.app.util.ApiClient;
import com.fenmedex.app.util.UiUtils;
import com.fenmedex.app.widget.LoadingHelper;
import com.fenmedex.app.widget.SnackbarHelper;

import org.json.JSONObject;

public class ActivityDeviceThermostatDataShow extends BaseActivity {

    /**
     * Starts true so only the first reply of a polling run shows the loading indicator; onResume
     * sets it back to true after a pause.
     */
    private boolean firstResponse = true;
    private TabLayout tabLayout;
    private TextView instanceText;
    private TextView totalText;
    private TextView voltageText;

    private DeviceInfo device;
    private ApiClient httpRequester;
    private Handler handler;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_thermostat_data_show);
        bindViews();
        bindListeners();
        // initTabs must run after bindListeners so that the initial tab selection reaches
        // tabListener and loads a fragment.
        initTabs(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar() {
        UiUtils.setStatusBarColor(this, Color.TRANSPARENT);

        Toolbar toolbar = findViewById(R.id.tb);
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        tabLayout = findViewById(R.id.tabLayout);
        instanceText = findViewById(R.id.textViewInstance);
        totalText = findViewById(R.id.textViewTotal);
        voltageText = findViewById(R.id.textViewVoltage);
    }

    private void bindListeners() {
        tabLayout.setOnTabSelectedListener(tabListener);
    }

    private void initTabs(Bundle savedInstanceState) {
        // Read once here; refreshData dereferences it on every poll and showFragment passes it to
        // each fragment.
        device = getIntent().getParcelableExtra("device");

        httpRequester = new ApiClient();

        // Tabs are added unselected so no fragment is shown until the restored position is
        // selected below; positions 0 to 3 match the cases in showFragment.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_hour_view), false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_day_view), false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_month_view), false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_year_view), false);

        // Uses the position stored by onSaveInstanceState, or the hour tab on a fresh start.
        int initPosition = savedInstanceState != null ? savedInstanceState.getInt("position", 0) : 0;
        TabLayout.Tab initTab = tabLayout.getTabAt(initPosition);
        if (initTab != null) {
            initTab.select();
        }


        handler = new Handler();
        // One request goes out at once, then pollRunnable repeats it every 5 seconds on this
        // handler's thread.
        refreshData();
        handler.postDelayed(pollRunnable, 5 * 1000);
    }

    // Polls the device status every 5 seconds
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
            // Re-posts itself, so the loop keeps running until onPause removes it.
            handler.postDelayed(this, 5 * 1000);
        }
    };


    private void refreshData() {
        // Sends a get command with an empty JSON body for the device's serial number; the reply
        // comes back through the callback below.
        httpRequester.send(
                device.serialNumber,
                "get",
                new JSONObject(),
                UiUtils.getCurrentMethodName(),
                new DeviceCallback() {
                    @Override
                    public void onStart() {
                        // The loading indicator is tied to onStart and dismissed in onFinish.
                        showLoadingIfFirst();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after every request, including polls that never showed the
                        // indicator.
                        LoadingHelper.dismissLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject status) {
                        showData(status);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        // An error only shows a message; the poll loop is not stopped and tries
                        // again 5 seconds later.
                        SnackbarHelper.showMessage(self, ex.getLocalizedMessage());
                    }
                });
    }


    private void showLoadingIfFirst() {
        if (firstResponse) {
            LoadingHelper.showLoading(self);
            firstResponse = false;
        }
    }


    @SuppressLint("DefaultLocale")
    private void showData(JSONObject status) {

        // A reply without key_P shows 0 and the lowest colour band instead of keeping the last
        // reading.
        int instantVal;
        if (status.has("key_P")) {
            instantVal = status.optInt("key_P");
            Log.d("ThermostatDataShow", "success: this is success to instantValue="+ instantVal );
        }
        else {
            instantVal = 0;
            Log.d("ThermostatDataShow", "success: this is error to instantValue");
        }
        instanceText.setText(String.format("%d",instantVal));

        applyLevelColor(instantVal);


        // E_stats is in hundredths: 1234 is shown as 12.34, and a missing key gives 0.00.
        int totalVal = status.optInt("E_stats");
        totalText.setText(String.format("%.2f",(float)totalVal/100));

        // Without key_V the previous voltage text is left as it was.
        if(status.has("key_V")) {
            voltageText.setText(String.format("%d", status.optInt("key_V")));
        }


    }

    /**
     * Picks one of four bands: below 1000, below 2000, below 4000, and 4000 or more; a reading of
     * 2500 falls in the third. The same colour goes to the reading, its unit label and the divider
     * view.
     */
    private void applyLevelColor(int nowRealPower){
        int color;
        if(nowRealPower < 1000){
            color = Color.parseColor("#baffffff");
        }
        else if(nowRealPower < 2000){
            color = Color.parseColor("#baffff66");
        }
        else if(nowRealPower < 4000){
            color = Color.parseColor("#baff9933");
        }
        else{
            color = Color.parseColor("#baff3333");
        }

        instanceText.setTextColor(color);

        TextView text = findViewById(R.id.textViewInstanceUnit);
        assert text != null;
        text.setTextColor(color);

        View view = findViewById(R.id.textViewInstanceDliver);
        assert view != null;
        view.setBackgroundColor(color);
    }

    @Override
    protected void onPause() {
        super.onPause();

        firstResponse = false;

        handler.removeCallbacks(pollRunnable);
        // Once paused there is no handler until onResume creates a new one and restarts polling
        // after 5 seconds.
        handler = null;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has started polling already for the first resume.
        if (handler == null) {
            firstResponse = true;

            handler = new Handler();
            handler.postDelayed(pollRunnable, 5 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks ApiClient to cancel the requests it still has pending when the activity is
        // destroyed.
        httpRequester.cancelAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initTabs reads this back when the activity is recreated.
        outState.putInt("position", tabLayout.getSelectedTabPosition());
    }

    /**
     * Builds a new fragment on every selection, with the device in its arguments, and replaces
     * whatever the container holds; a position outside 0 to 3 leaves the container unchanged.
     */
    private void showFragment(int tabPosition) {
        Bundle args = new Bundle();
        args.putParcelable("device", device);

        BaseFragment fragment = null;
        switch (tabPosition) {
            case 0:
                fragment = HourDataFragment.newInstance(args);
                break;
            case 1:
                fragment = DayDataFragment.newInstance(args);
                break;
            case 2:
                fragment = MonthDataFragment.newInstance(args);
                break;
            case 3:
                fragment = YearDataFragment.newInstance(args);
                break;
            default:
                break;
        }
        if (fragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        }

    }

    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            showFragment(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab rebuilds its fragment from scratch.
            showFragment(tab.getPosition());
        }
    };


}
