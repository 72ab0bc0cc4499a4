/*
 * Runs the app's screens on one Robolectric thread as a phone would. A stack of activity
 * controllers stands for the task; step runs the main looper, turns each start the app requested
 * into a new top activity (or records it when it names another package), and tears down finished
 * ones, handing results back to their callers. settle and waitFor repeat step with short real
 * sleeps while advancing the looper's clock, so that work from background threads arrives. The
 * user actions find a view by id or text, looking in a showing dialog first, act on it, then step
 * once.
 */
package com.fenmedex.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.TextView;

import com.fenmedex.app.component.MyApplication;
import com.fenmedex.app.service.BluetoothLeService;
import com.fenmedex.app.service.LocalDiscoverService;
import com.fenmedex.stubs.BleLamp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the host's part for the app under Robolectric: hands out the app's own service binders,
 * starts the activities the app starts (and delivers their results back), and drives the screen
 * as a user would: typing, clicking, menus, dialogs, back, waiting, screenshots.
 */
public class Host {

    /**
     * The task's activities in start order; the last one is the top screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Who started each activity; null for launch and after a clear-task start, when no result goes
     * back.
     */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /**
     * The request code each activity was started with; -1, as launch passes, means no result is
     * wanted.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    /** Intents for other apps (for example the installer), in the order the app sent them. */
    public final List<Intent> externalIntents = new ArrayList<>();
    /**
     * The last toast printed, so each new toast text is printed once.
     */
    private String lastToast;
    /** The Bluetooth colour lamp in range of the phone. */
    public final BleLamp lamp;
    /** Any activity of the app, for reading the started intents, which every activity shares. */
    private Activity anyActivity;

    public Host() {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi is connected before the services are created, so it is already up when their
        // onCreate runs.
        connectWifi(app);
        lamp = new BleLamp(app);
        bindOwnService(app, LocalDiscoverService.class);
        bindOwnService(app, BluetoothLeService.class);
    }

    /** Wi-Fi is on and connected to the run's LAN, where this machine is Stubs.LAN_APP. */
    private static void connectWifi(Application app) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports SSIDs wrapped in double quotes, so the quotes belong to the value.
        shadowOf(info).setSSID("\"HomeWifi\"");
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        byte[] address = {10, (byte) 231, 7, 1};
        shadowOf(info).setInetAddress(ipOf(address));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static java.net.InetAddress ipOf(byte[] address) {
        try {
            return java.net.InetAddress.getByAddress(address);
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the service, then registers the binder from its onBind for this intent, so a
     * bindService call from the app gets this instance.
     */
    private <S extends android.app.Service> void bindOwnService(Application app, Class<S> cls) {
        ServiceController<S> controller = Robolectric.buildService(cls).create();
        services.add(controller);
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                controller.get().onBind(intent));
    }

    /** Ends the activities and the services. */
    public void shutdown() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            try {
                // Top first, as Android ends a task; one that has already ended throws and is
                // skipped.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already ended
            }
        }
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        services.clear();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return cls.cast(start(new Intent(RuntimeEnvironment.getApplication(), cls), null, -1));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, Activity caller, int requestCode) {
        // A clear-task start ends every activity first, and its result goes nowhere.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            shutdownActivities();
            caller = null;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The old top pauses before the new one is created and stops only after setup has resumed
        // it, the order Android uses.
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        // Keyed by the new instance, so finishAt can route its result back.
        callers.put(controller.get(), caller);
        requestCodes.put(controller.get(), requestCode);
        // Any activity's shadow reads the same record of started intents, so the newest one is
        // enough.
        anyActivity = controller.get();
        controller.setup();
        if (previous != null) {
            previous.stop();
        }
        return controller.get();
    }

    private void shutdownActivities() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread and follows the app's navigation, once. */
    private void step() {
        lamp.tick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Each entry is put at the front, so started holds them in reverse of the order they are
        // read here.
        while (anyActivity != null && (next = shadowOf(anyActivity).getNextStartedActivityForResult()) != null) {
            // Each start read here also takes one entry off the application's record of started
            // activities.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult start : started) {
            Intent intent = start.intent;
            // A start with no component, or with another package's, is kept in externalIntents
            // instead of being run.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                externalIntents.add(intent);
                System.out.println("[host] intent for another app: " + intent);
                continue;
            }
            // The current top becomes the caller, which gets the result once the new activity
            // finishes.
            start(intent, top(), start.requestCode);
            // Runs what the new activity posted before the next start is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walks down from the top, so removing at i leaves the indexes still to visit unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                finishAt(i);
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("[toast] " + toast);
        }
    }

    private void finishAt(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity finished = controller.get();
        // The activity has already been removed, so it was the top when its index now equals the
        // size.
        boolean wasTop = index == stack.size();
        if (!finished.isDestroyed()) {
            controller.pause();
        }
        Activity caller = callers.remove(finished);
        int requestCode = requestCodes.remove(finished);
        // Only a live caller that asked for a result (request code 0 or more) gets one; launched
        // activities pass -1.
        if (caller != null && requestCode >= 0 && !caller.isDestroyed()) {
            deliverResult(caller, requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        // The caller gets its result before it resumes, as on Android, and the finished one is
        // stopped only after that.
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            below.restart().resume();
        }
        if (!finished.isDestroyed()) {
            controller.stop().destroy();
        }
    }

    private static void deliverResult(Activity caller, int requestCode, int resultCode, Intent data) {
        try {
            // onActivityResult is protected, so it is called by reflection.
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(caller, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for about millis of wall time, the app's clock keeping pace. */
    public void settle(long millis) {
        // Runs at least one pass however small millis is, and steps once more at the end, so all
        // that is due gets handled.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            sleep(10);
            // The looper's clock moves 10 ms per pass, so a settle of 1000 ms advances it by at
            // most about 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** Runs the app until the condition holds, for at most timeoutMillis. */
    public boolean waitFor(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            try {
                // A condition that throws, such as find on a view not yet shown, counts as not yet
                // met.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not yet
            }
            // Checked after the condition, so even a zero timeout tests the condition once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until the top activity is of the given class. */
    public <T extends Activity> T waitForActivity(Class<T> cls, long timeoutMillis) {
        waitFor(() -> cls.isInstance(top()), timeoutMillis);
        // Checked again after the wait, so a timeout gives null rather than the wrong screen.
        return cls.isInstance(top()) ? cls.cast(top()) : null;
    }

    /** Waits until a visible view shows the text. */
    public boolean waitForText(String text, long timeoutMillis) {
        return waitFor(() -> findByText(text) != null, timeoutMillis);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The showing dialog's window root, or null. */
    public View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /**
     * A showing dialog is searched instead of the screen under it.
     */
    private View screenRoot() {
        View dialog = dialogRoot();
        return dialog != null ? dialog : top().getWindow().getDecorView();
    }

    public View findById(String idName) {
        View root = screenRoot();
        int id = idOf(idName);
        View view = root.findViewById(id);
        // A view not found in the dialog is looked up on the screen below.
        if (view == null && root != top().getWindow().getDecorView()) {
            view = top().findViewById(id);
        }
        return view;
    }

    private int idOf(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            // Falls back to the platform's own ids, for views that carry android ids.
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            // find catches this to try the name as text instead.
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    public View findByText(String text) {
        View found = findByText(screenRoot(), text);
        if (found == null) {
            // Only when no view shows the text are the lists scrolled to reach rows not yet bound.
            found = scrollToText(screenRoot(), text);
        }
        return found;
    }

    /** Scrolls the lists on the screen row by row until a row shows the text. */
    private View scrollToText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        // A RecyclerView is searched position by position; other groups are only descended into.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                // Lets the list lay out and bind the row it scrolled to before it is searched.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                View found = findByText(list, text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = scrollToText(group.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match whole after trimming, not in part: "OK" does not match "OK!".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A view given by id name, or else by its visible text. */
    public View find(String idOrText) {
        View view = null;
        try {
            view = findById(idOrText);
        } catch (IllegalArgumentException ignored) {
            // not an id
        }
        if (view == null) {
            view = findByText(idOrText);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shows " + idOrText + "\n" + dump());
        }
        return view;
    }

    /** The first visible view of the class on the screen (the dialog's, when one shows). */
    public <T extends View> T first(Class<T> cls) {
        // Collects in depth-first order and takes the first, so an outer view wins over ones
        // nested in it.
        List<T> found = new ArrayList<>();
        collect(screenRoot(), cls, found);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no " + cls.getSimpleName() + " shows\n" + dump());
        }
        return found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> cls, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (cls.isInstance(view)) {
            found.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, found);
            }
        }
    }

    /** Sets a time picker, as a user turning its wheels. */
    public void setTime(String id, int hour, int minute) {
        TimePicker picker = (TimePicker) find(id);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Steps so the app's time-changed listeners run before the next action.
        step();
    }

    /** Sets the number picker on the screen (the dialog's, when one shows) to a value. */
    public void setNumber(int value) {
        first(NumberPicker.class).setValue(value);
        step();
    }

    public void type(String id, String text) {
        View view = find(id);
        EditText edit = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        edit.setText(text);
        step();
    }

    public void click(String idOrText) {
        View view = find(idOrText);
        View target = view;
        // Climbs to the nearest clickable ancestor, as a tap reaches whatever takes it.
        while (target != null && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        // List rows are usually not clickable themselves, so the climb ends on the ListView or
        // reaches the root; either way the row is clicked as an item.
        if (target instanceof ListView || target == null) {
            clickListItem(view);
        } else {
            target.performClick();
        }
        step();
    }

    private void clickListItem(View view) {
        View child = view;
        // Climbs to the list's direct child, the row view getPositionForView expects.
        while (child.getParent() instanceof View && !(child.getParent() instanceof AdapterView)) {
            child = (View) child.getParent();
        }
        if (!(child.getParent() instanceof AdapterView)) {
            return; // as on a phone, a tap on what takes none does nothing
        }
        AdapterView<?> list = (AdapterView<?>) child.getParent();
        int position = list.getPositionForView(child);
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
    }

    public void longClick(String idOrText) {
        View target = find(idOrText);
        while (target != null && !target.isLongClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        target.performLongClick();
        step();
    }

    public void menu(String idName) {
        // Calls the top activity's handler directly, so the item needs no showing menu; only its
        // id is set.
        MenuItem item = new RoboMenuItem(idOf(idName));
        top().onOptionsItemSelected(item);
        step();
    }

    /** The top screen made anew from its saved state, as after a rotation. */
    public void recreate() {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        Activity old = controller.get();
        // recreate replaces the activity instance, so the maps are rekeyed to the new one.
        controller.recreate();
        callers.put(controller.get(), callers.remove(old));
        requestCodes.put(controller.get(), requestCodes.remove(old));
        anyActivity = controller.get();
        step();
    }

    /** A window that is no screen of the app (such as a system prompt) covers the top screen a moment. */
    public void pauseAndResume() {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        // Only the top activity pauses and resumes; it is not stopped.
        controller.pause();
        step();
        controller.resume();
        step();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // cancel rather than dismiss, so the dialog's cancel path runs as with the back key.
            dialog.cancel();
        } else {
            top().onBackPressed();
        }
        step();
    }

    /** Saves the top activity's window (or the dialog over it) as a PNG. */
    public void screenshot(File file) throws IOException {
        View root = screenRoot();
        // A root never laid out is measured at 360 by 640 px so the bitmap has a size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the folders for the file first; mkdirs returning false is not checked.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible screen as an indented tree: class, id, text and state of each view. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        if (top() != null) {
            out.append("== ").append(top().getClass().getSimpleName()).append('\n');
        }
        dump(top().getWindow().getDecorView(), 0, out);
        View dialog = dialogRoot();
        if (dialog != null) {
            out.append("== dialog\n");
            dump(dialog, 0, out);
        }
        return out.toString();
    }

    /**
     * Views with no id, text or state are left out, and their children keep the same indent, so
     * plain containers do not nest the tree.
     */
    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // generated id
            }
        }
        String text = "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            text = " hint=\"" + ((EditText) view).getHint() + "\"";
        }
        String state = (view instanceof Checkable && ((Checkable) view).isChecked() ? " [checked]" : "")
                + (view.isSelected() ? " [selected]" : "") + (!view.isEnabled() ? " [disabled]" : "");
        boolean interesting = !id.isEmpty() || !text.isEmpty() || !state.isEmpty();
        if (interesting) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName()).append(id).append(text).append(state).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children of a listed view are indented one level deeper.
                dump(group.getChildAt(i), interesting ? depth + 1 : depth, out);
            }
        }
    }

    /** Log lines the app wrote since the last call. */
    public static List<String> takeLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            lines.add(item.tag + ": " + item.msg);
        }
        // Clearing also removes these lines from ShadowLog.getLogs(), which other callers search.
        ShadowLog.clear();
        return lines;
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }
}
