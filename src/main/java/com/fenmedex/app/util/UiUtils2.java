package com.fenmedex.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.f.a.a_2;
import com.fenmedex.Nuandong.R;

import java.lang.reflect.Field;

public class UiUtils2 {

    //隐藏键盘
    public static void hideKeyboard(Activity activity) {
        // Uses the decor view's token, so this works whichever view in the window has focus.
        hideSoftInput(activity, activity.getWindow().getDecorView().getWindowToken());
    }

    public static void hideSoftInput(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    public static void adjustSoftInput(Dialog dialog) {
        // Opens the keyboard as soon as the dialog window shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        // The translucent status bar flag only exists from API 19, the level
        // setTranslucentStatusBar targets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UiUtils2.setTranslucentStatusBar(activity, true);
        }
        a_2 tintManager = new a_2(activity);
        tintManager.a(true);
        tintManager.a(color);
    }

    public static void setStatusBarColorRes(Activity activity, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UiUtils2.setTranslucentStatusBar(activity, true);
        }
        a_2 tintManager = new a_2(activity);
        tintManager.a(true);
        tintManager.b(color);
    }

    @TargetApi(19)
    private static void setTranslucentStatusBar(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static int translucentColor(int color) {
        // Alpha 150 of 255 is about 59% opaque. The incoming alpha byte is discarded.
        int alpha = 150;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;
        return Color.argb(alpha, r, g, b);
    }

    public static void setDividerColor(NumberPicker picker, int color) {
        for (Field pf : NumberPicker.class.getDeclaredFields()) {
            // The divider is a private field reached by reflection. If it is renamed, nothing
            // happens and no error is raised.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    Drawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field, even if setting it failed.
                break;
            }
        }
    }

    public static void setTimePickerDividerColor(TimePicker tp, int color) {
        for (NumberPicker np : UiUtils.findChildrenOfType(tp, NumberPicker.class)) {
            setDividerColor(np, color);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate() keeps the tint from spreading to other users of the same shared drawable state.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static void tintCompoundDrawables(TextView view) {
        ColorStateList tintList = ContextCompat.getColorStateList(view.getContext(), R.color.app_button_image_tint);

        // The relative order is start, top, end, bottom, which is the order passed back on line
        // 610.
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        for (int i = 0; i < drawables.length; i += 1) {
            if (drawables[i] != null) {
                drawables[i] = UiUtils2.tintDrawable(drawables[i], tintList);
            }
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public static void setButtonDrawableLevel(Button button, int level) {
        Drawable[] drawables = button.getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Changes the level in place; setting the drawables again afterwards makes the
                // button refresh.
                drawable.setLevel(level);
            }
        }
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    //让系统认为设备没有实体菜单键
    public static void disablePermanentMenuKey(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Setting the cached flag to false makes the action bar show an overflow menu button
            // on devices that have a hardware menu key.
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
