/*
 * Shows one shared, non-cancelable spinner dialog for any screen that calls showProgress, with a
 * delayed show and a minimum display time. showProgress and hideProgress only post work to a
 * single Handler, clearing anything pending first, so the latest call decides the outcome. shownAt
 * links the two by recording when the dialog appeared.
 */
package com.fenmedex.app.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ProgressDialogFragment extends DialogFragment {

    private static final Long SHOW_DELAY_MS = 500L;
    private static final Long MIN_SHOW_MS = 500L;

    /**
     * A single static fragment serves every caller, so two screens showing progress at the same
     * time share one dialog.
     */
    private static final ProgressDialogFragment INSTANCE = createInstance();

    // 记录进度对话框显示的时间
    private Long shownAt = -1L;

    private final Handler handler = new Handler();

    public static void showProgress(FragmentManager fm, String msg) {
        // Arguments are replaced only while the fragment is not added. Once it is shown, a new
        // message reaches the dialog through showOrUpdate.
        if (!INSTANCE.isAdded()) {
            Bundle args = new Bundle();
            args.putString("msg", msg);
            INSTANCE.setArguments(args);
        }
        INSTANCE.scheduleShow(fm, msg);
    }

    public static void hideProgress() {
        INSTANCE.scheduleHide();
    }

    @NonNull
    private static ProgressDialogFragment createInstance() {
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.setCancelable(false);
        return f;
    }

    private void scheduleShow(final FragmentManager fm, final String msg) {
        // The show is posted 500 ms out, so work that finishes sooner never shows a dialog.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrUpdate(fm, msg);
            }
        }, SHOW_DELAY_MS);
    }

    private void scheduleHide() {
        handler.removeCallbacksAndMessages(null);
        // A hide that arrives before the delayed show ran has already cancelled it above and finds
        // shownAt at -1, so nothing appears.
        if (shownAt <= 0 || !isAdded()) {
            // 没有显示或者还没添加,什么也不做
            return;
        }
        long now = SystemClock.uptimeMillis();

        long elapsed = now - shownAt;
        // Example: shown at uptime 1000 and hidden at 1200, elapsed is 200, so the dismissal is
        // posted for uptime 1500.
        if (elapsed < MIN_SHOW_MS) {
            // 还没达到最小显示时长,计划等待后再隐藏
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    dismissNow();
                }
            }, shownAt + MIN_SHOW_MS);
        } else {
            // 都达到最小时长了,隐藏前面显示,这里延时下,防止画面太生硬
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissNow();
                }
            }, 50);
        }
    }

    private void showOrUpdate(FragmentManager fm, String msg) {
        if (!isAdded()) {
            // 还没添加呢,直接显示
            show(fm, "progressing");
        } else {
            // 已经显示了,更新下内容了
            ProgressDialog dialog = (ProgressDialog) getDialog();
            if (dialog != null) {
                dialog.setMessage(msg);
            }
        }
        shownAt = SystemClock.uptimeMillis();
    }

    private void dismissNow() {
        handler.removeCallbacksAndMessages(null);
        // Reset so that a later hide with no new show returns early.
        shownAt = -1L;
        // 这个可能是 handler 里面调用的,状态可能已保存,所以允许状态丢失
        dismissAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping pending posts here keeps them from running after the fragment has left its
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg = getArguments().getString("msg");
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(msg);
        return dialog;
    }
}
