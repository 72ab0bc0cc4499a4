/*
 * Process-wide setup and shared services. onCreate stores the instance, then loads default
 * preferences, registers activity lifecycle callbacks and starts the logging, crash reporting,
 * statistics and push SDKs. A cached thread pool and a Volley request queue are created lazily and
 * shared through static getters. A count of started activities marks the move to foreground and
 * background: the LAN discovery service is bound when the first activity starts and unbound when
 * the last one stops, with localBinder and serviceConnection holding that binding's state.
 */
package com.fenmedex.app.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.service.LocalDiscoverService;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
    /**
     * Set in onCreate and null before it, so getInstance and getRequestQueue must not be called
     * earlier.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application instance = null;

    private static ExecutorService executorService = null;
    private static RequestQueue requestQueue = null;
    /**
     * Number of activities that are started but not yet stopped, across the whole process; only
     * the lifecycle callbacks below change it.
     */
    private static int activityCount = 0;
    /**
     * Non-null only while the discovery service is connected; cleared on disconnect and when the
     * app goes to the background.
     */
    private LocalDiscoverService.LocalBinder localBinder = null;
    private ServiceConnection serviceConnection = null;

    public static Application getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before initComponents so that code run during initialisation can already use
        // getInstance.
        instance = this;

        initComponents();
    }

    private void initComponents() {
        initPreferences();
        registerLifecycleCallbacks();
        initThirdPartySdks();
    }


    /**
     * 请求线程池
     */
    public static synchronized ExecutorService getExecutor() {
        // Synchronized, so concurrent first calls still create one pool; a cached pool adds
        // threads on demand and reuses idle ones.
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    /**
     * 请求队列
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context, so the queue does not hold on to any activity.
            requestQueue = Volley.newRequestQueue(instance.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * 取消所有请求
     */
    public static void cancelAllRequests() {
        Logger.v("取消所有http请求");
        // Does nothing if no queue was ever created; the filter accepts every request, so all
        // pending requests are cancelled whatever their tag.
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(final Request<?> request) {
                    return true;
                }
            });
        }
    }

    private void initThirdPartySdks() {
        // Logger tags output, shows one method line and hides thread info; LogLevel.NONE
        // suppresses all Logger output, so the debug messages in this class print nothing.
        Logger.init("Nuandong").methodCount(1).hideThreadInfo()
            .logLevel(LogLevel.NONE);

        //bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("Nuandong");
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);

        // 腾讯移动统计
        StatConfig.setDebugEnable(false);
        StatConfig.setInstallChannel("Nuandong");
        StatConfig.setAutoExceptionCaught(false);
        StatConfig.setEnableSmartReporting(true);
        StatConfig.setEnableStatService(true);
        // A failure to start statistics is logged and swallowed so that push setup below still
        // runs.
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.2.0");
        } catch (Exception e) {
            Logger.w("init MTA error ");
        }

        //信鸽推送
        /***** 初始化信鸽推送 *****/
        XGPushConfig.enableDebug(this, false);
        // The push access id and key come from app resources.
        XGPushConfig.setAccessId(this, getResources().getInteger(R.integer.app_xg_access_id));
        XGPushConfig.setAccessKey(this, getResources().getString(R.string.app_xg_access_key));
        XGPushManager.registerPush(this);
        XGPushManager.setTag(this, "Nuandong");
    }

    private void initPreferences() {
        // With false, defaults are written only the first time, and values the user has already
        // changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.xml_app_settings, false);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The check comes before the increment, so it fires once per move to the
                // foreground. Example: A starts (0 to 1, foreground), A opens B, B starts (1 to
                // 2), A stops (2 to 1), B stops (1 to 0, background); because Android starts the
                // new activity before stopping the old one, the count stays above 0 during a
                // switch.
                if (activityCount == 0) {
                    onEnterForeground();
                }
                activityCount++;
                Logger.d("showingActivityNum = %d", activityCount);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                Logger.d("showingActivityNum = %d", activityCount);

                if (activityCount <= 0) {
                    onEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 切换到前台
     */
    private void onEnterForeground() {
        Logger.d("切换到前台");

        bindDiscoverService();
    }

    /**
     * 切换到后台
     */
    private void onEnterBackground() {
        Logger.d("切换到后台");

        unbindDiscoverService();
    }

    /**
     * 绑定局域网发现服务
     */
    private void bindDiscoverService() {
        // A new connection object is made on each entry to the foreground and kept so that
        // unbindService can be given the same object.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.d("onServiceDisconnected");
                localBinder = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.d("onServiceConnected");
                localBinder = (LocalDiscoverService.LocalBinder) service;
            }
        };

        Intent intent = new Intent(this, LocalDiscoverService.class);
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding exists.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 解绑局域网发现服务
     */
    private void unbindDiscoverService() {
        // The binder is dropped first so nothing uses it after unbinding.
        if (localBinder != null) {
            localBinder = null;
        }
        // The null check and reset keep unbindService from being called twice for one connection,
        // which Android rejects with an IllegalArgumentException.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
}
