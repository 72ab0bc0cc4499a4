/*
 * Collects static UI helpers that keep no state: input checks, an update check whose listener goes
 * quiet once the activity is going away, launching the SMS code page and reading its result
 * extras, view-tree search, keyboard and status bar control, drawable tinting, and reflective
 * tweaks to platform widgets. Handlers and listeners are created per call. DeviceApi names its
 * requests through getCurrentMethodName.
 */
package com.fenmedex.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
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
     * Turns clicks off at once and back on after millis, using a Handler on the calling thread's
     * Looper, which must exist. Taps in between are ignored. The one-argument form uses 300 ms.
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
        Logger.d("检查更新");
        UpdateChecker checker = new UpdateChecker(activity);
        UpdateRequest request = new UpdateRequest.UpdateRequestBuilder(activity)
                .setUrl(activity.getResources().getString(R.string.update_xml_url))
                .setSource(UpdateSource.XML)
                .setOption(new UpdateOption(UpdateOption.ASK))
                .setCancelable(true)
                .setShowFeedback(showFeedbackUi)
                .setForceCheck(forceCheck)
                .setShowProgress(showFeedbackUi)
                .build();

        // onUpdateResult, onNoUpdate and onProgress return early once the activity is finishing or
        // destroyed. onCheckStart does nothing. The no-update and download notices appear only
        // when showFeedbackUi is set.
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
                // Other codes fall back to the unknown error message.
                ErrorCode errorCode = ErrorCode.common_unknown;
                switch (e.getCode()) {
                    case UpdateException.OPTION_NOT_VALID:
                        errorCode = ErrorCode.app_option_not_valid;
                        break;
                    case UpdateException.PARSE_ERROR:
                        errorCode = ErrorCode.app_parse_config_error;
                        break;
                    case UpdateException.NETWORK_ERROR:
                        errorCode = ErrorCode.app_network_error;
                        break;
                }

                // Errors are always mapped but shown only with showFeedbackUi, so a silent check
                // never displays them.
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
        // A null or blank username is not passed, so the page gets no "username" extra at all.
        if (username != null && !TextUtils.isEmpty(username.trim())) {
            intent.putExtra("username", username);
        }
        // The result returns to the activity's onActivityResult under requestCode. getPhoneExtra
        // and getSmsCodeExtra read its "phone" and "smsCode" extras.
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
        // Null or empty text leaves the field unchanged. Otherwise focus moves to the layout and
        // the cursor goes to the end of the new text.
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
            // The search is depth-first in child order. A ViewGroup that itself matches is added,
            // but its children are not searched.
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
        // Returns the method name at a fixed depth of the current stack, so the result depends on
        // how many frames sit between the stack query and the caller. Wrapping this call in
        // another helper shifts which method gets named.
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    public static String getCurrentLanguage() {
        // Returns the default locale's language code, such as "en", and logs it.
        String lang = Locale.getDefault().getLanguage();
        Logger.d("current lang = " + lang);
        return lang;
    }

    //隐藏键盘
    public static void hideKeyboard(Activity activity) {
        // Uses the decor view's window token, so it targets whichever view in that window holds
        // the keyboard.
        hideSoftInput(activity, activity.getWindow().getDecorView().getWindowToken());
    }

    public static void hideSoftInput(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
        imm.hideSoftInputFromWindow(token, 0);
    }

    public static void adjustSoftInput(Dialog dialog) {
        // Asks for the keyboard to be shown when the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent flag is set before the tint manager is built, because
            // SystemBarTintManager reads the window's translucent flags in its constructor.
            setTranslucentStatusBar(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }

    public static void setStatusBarColorRes(Activity activity, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        // Same as setStatusBarColor, but it takes a color resource id.
        tintManager.setStatusBarTintResource(color);
    }

    @TargetApi(19)
    private static void setTranslucentStatusBar(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Callers guard this with KITKAT checks, since FLAG_TRANSLUCENT_STATUS exists only from
        // API 19. on=false clears the flag.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static int translucentColor(int color) {
        // Drops the input alpha and uses 150. Example: 0xFF336699 gives r 0x33, g 0x66 and b 0x99,
        // and returns 0x96336699.
        int alpha = 150;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;
        return Color.argb(alpha, r, g, b);
    }

    public static void setDividerColor(NumberPicker picker, int color) {
        // Reaches the private mSelectionDivider field by reflection. If the field is absent
        // nothing happens, and a failed set is printed and ignored.
        for (Field pf : NumberPicker.class.getDeclaredFields()) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    Drawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public static void setTimePickerDividerColor(TimePicker tp, int color) {
        // Applies the divider color to every NumberPicker inside the TimePicker, found through
        // findChildrenOfType.
        for (NumberPicker np : findChildrenOfType(tp, NumberPicker.class)) {
            setDividerColor(np, color);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate gives the wrapper its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static void tintCompoundDrawables(TextView view) {
        ColorStateList tintList = ContextCompat.getColorStateList(view.getContext(), R.color.app_button_image_tint);

        // The relative order is start, top, end, bottom, which is the order passed back below.
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        // Null slots stay null. The tinted wrappers are new objects, so they must be set back
        // below to take effect.
        for (int i = 0; i < drawables.length; i += 1) {
            if (drawables[i] != null) {
                drawables[i] = tintDrawable(drawables[i], tintList);
            }
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public static void setButtonDrawableLevel(Button button, int level) {
        // Levels select states in level-aware drawables. Each non-null drawable gets the same
        // level, and all four are set back with intrinsic bounds.
        Drawable[] drawables = button.getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    //让系统认为设备没有实体菜单键
    public static void disablePermanentMenuKey(Context context) {
        try {
            // Sets the private sHasPermanentMenuKey on the configuration that
            // ViewConfiguration.get returns, so its hasPermanentMenuKey reports false. Any
            // reflection failure is printed and leaves the configuration unchanged.
            ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
