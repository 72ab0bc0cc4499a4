/*
 * Shows name/value rows handed over by the launching intent. loadData reads an ArrayList of maps
 * from the "data" extra, and setupAdapter binds each map's "name" and "value" to text1 and text2
 * of item_info_list.
 */
package com.fenmedex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenmedex.Nuandong.R;
import com.fenmedex.app.component.BaseActivity;
import com.fenmedex.app.util.UiUtils;

import java.util.ArrayList;
import java.util.Map;

public class ActivityDeviceInfo extends BaseActivity {

    private ListView listView;
    private ArrayList<Map<String, String>> infoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        // bindViews must run before loadData, because setupAdapter sets the adapter on listView.
        bindViews();
        initData();

        loadData();

        initToolbar();
    }

    private void bindViews() {
        listView = findViewById(R.id.listView);
    }

    private void initData() {
    }

    private void loadData() {
        Intent intent = getIntent();
        // The cast is unchecked; the extra must hold maps of String to String.
        infoList = (ArrayList<Map<String, String>>) intent.getSerializableExtra("data");
        setupAdapter();
    }

    private void initToolbar() {
        UiUtils.setStatusBarColor(this, 0);
        Toolbar toolbar = findViewById(R.id.tb);
        setSupportActionBar(toolbar);
    }

    private void setupAdapter() {
        SimpleAdapter adapter = new SimpleAdapter(this, infoList, R.layout.item_info_list,
                new String[]{"name", "value"},
                new int[]{R.id.text1, R.id.text2});

        listView.setAdapter(adapter);
    }
}
