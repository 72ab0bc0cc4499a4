package com.fenmedex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.blankj.utilcode.utils.RegexUtils;
import com.fenmedex.Nuandong.R;
import com.fenmedex.app.ActivityAppSmsInputPhonePage;
import com.fenmedex.app.component.ErrorCode;
import com.fenmedex.app.util.update.UpdateChecker;
import com.fenmedex.app.util.update.UpdateException;
import com.fenmedex.app.util.update.UpdateListener;
import com.fenmedex.app.util.update.UpdateOption;
import com.fenmedex.app.util.update.UpdateRequest;
import com.fenmedex.app.util.update.UpdateResult;
import com.fenmedex.app.util.update.UpdateSource;
import com.fenmedex.app.widget.SnackbarHelper;

import java.util.ArrayList;
import java.util.Locale;

public class UiUtils {

    /**
     * 禁止点击，用与过快的重复点击的问题
     */
    public static void debounceClick(final View view) {
        debounceClick(view, 300);
    }

    /**
     * The view stays disabled for millis; clicks during that window are ignored. Handler() binds
     * to the calling thread's looper.
     */
    public static void debounceClick(final View view, long millis) {
        view.setClickable(false);
        //禁止有效
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, millis);
    }


    /**
     * 检测输入的手机号是否为合法手机号
     */
    public static boolean isMobilePhone(String mobile) {
        return RegexUtils.isMobileExact(mobile);
    }

    /**
     * 检查软件更新
     *
     * @param activity       activity
     * @param forceCheck     是否强制刷新更新配置
     * @param showFeedbackUi 是否显示更新提示框
     */
    public static void checkUpdate(final Activity activity, boolean forceCheck, final boolean showFeedbackUi) {
        com.d.a.d.c("检查更新");
        UpdateChecker checker = new UpdateChecker(activity);
        UpdateRequest request = new UpdateRequest.UpdateRequestBuilder(activity)
                .setUrl(activity.getResources().getString(R.string.update_xml_url))
                .setSource(UpdateSource.XML)
                .setOption(new UpdateOption(0))
                .setCancelable(true)
                .setShowFeedback(showFeedbackUi)
                .setForceCheck(forceCheck)
                .setShowProgress(showFeedbackUi)
                .build();

        // Result and progress callbacks are dropped once the activity is finishing or destroyed,
        // so no UI is shown on a dead window.
        class ActivityUpdateListener extends UpdateListener {

            @Override
            public void onCheckStart() {
            }

            @Override
            public void onUpdateResult(UpdateResult result) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                super.onUpdateResult(result);
            }

            @Override
            public void onNoUpdate() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // A silent check only reports outcomes that need action; "no update" is shown only
                // when feedback was asked for.
                if (showFeedbackUi) {
                    super.onNoUpdate();
                }
            }

            @Override
            public void onProgress(int progress, int max) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                super.onProgress(progress, max);
            }

            @Override
            public void onDownloadStart() {
                if (showFeedbackUi) {
                    super.onDownloadStart();
                }
            }

            @Override
            public void onDownloadComplete() {
                if (showFeedbackUi) {
                    super.onDownloadComplete();
                }
            }

            @Override
            public void onError(UpdateException e) {
                // Codes other than 2, 3 and 4 fall back to the unknown error message.
                ErrorCode errorCode = ErrorCode.common_unknown;
                switch (e.getCode()) {
                    case 2:
                        errorCode = ErrorCode.app_option_not_valid;
                        break;
                    case 3:
                        errorCode = ErrorCode.app_parse_config_error;
                        break;
                    case 4:
                        errorCode = ErrorCode.app_network_error;
                        break;
                }

                if (showFeedbackUi) {
                    SnackbarHelper.showMessage(activity, errorCode.getMessage());
                }
            }
        }

        // 开始检查
        checker.check(activity, request, new ActivityUpdateListener());
    }


    /**
     * 打开短信验证码输入页面
     */
    public static void startSmsInput(Activity activity, @Nullable String username, int requestCode) {
        Intent intent = new Intent(activity, ActivityAppSmsInputPhonePage.class);
        // Blank or whitespace-only names are left out, so the page gets no username extra at all.
        if (username != null && !TextUtils.isEmpty(username.trim())) {
            intent.putExtra("username", username);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从结果中提取手机号
     */
    public static String getPhoneExtra(Intent intent) {
        return intent.getStringExtra("phone");
    }

    /**
     * 从结果中提取短信验证码
     */
    public static String getSmsCodeExtra(Intent intent) {
        return intent.getStringExtra("smsCode");
    }

    /**
     * 输入框设置新内容
     */
    @Deprecated
    public static void setInputText(TextInputLayout textInputLayout, String text) {
        // Null or empty text leaves the current content untouched instead of clearing it.
        if (text == null || text.isEmpty()) {
            return;
        }

        EditText editText = textInputLayout.getEditText();
        if (editText != null) {
            textInputLayout.requestFocus();
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    /**
     * 查找 children 中符合类型的元素
     */
    public static <T> ArrayList<T> findChildrenOfType(ViewGroup container, Class<T> clazz) {
        ArrayList<T> result = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            // A matching ViewGroup is added but not searched further, so matches nested inside a
            // match are not returned.
            if (clazz.isInstance(view)) {
                result.add((T) view);
            } else if (view instanceof ViewGroup) {
                result.addAll(findChildrenOfType((ViewGroup) view, clazz));
            }
        }
        return result;
    }

    /**
     * 获取当前的方法名
     */
    public static String getCurrentMethodName() {
        // Index 3 skips getStackTrace, this method and its direct caller, giving the caller's
        // caller; adding a wrapper level shifts the result.
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    public static String getCurrentLanguage() {
        String lang = Locale.getDefault().getLanguage();
        com.d.a.d.c("current lang = " + lang);
        return lang;
    }
}
