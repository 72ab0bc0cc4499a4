/*
 * Butter Knife binding for the auto-config activity that looks up the toolbar, three list views,
 * the tab layout and the done button, and routes done-button clicks to onButtonDone. unbind clears
 * those fields and detaches the click listener, and may run only once.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

public class ActivityDeviceThermostatK5C4AutoConfig_ViewBinding<T extends ActivityDeviceThermostatK5C4AutoConfig> implements Unbinder {
    protected T target;
    private View buttonDoneView;

    @UiThread
    public ActivityDeviceThermostatK5C4AutoConfig_ViewBinding(final T target, View source) {
        this.target = target;
        target.tb = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tb'", Toolbar.class);
        target.mListView1 = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'mListView1'", ListView.class);
        target.mListView2 = Utils.findRequiredViewAsType(source, R.id.listView2, "field 'mListView2'", ListView.class);
        target.mListView3 = Utils.findRequiredViewAsType(source, R.id.listView3, "field 'mListView3'", ListView.class);
        // The button is looked up once as a plain View, so the same reference can be cast into the
        // field, kept for unbind and given the click listener.
        View view = Utils.findRequiredView(source, R.id.buttonDone, "field 'mButtonDone' and method 'onButtonDone'");
        target.mButtonDone = Utils.castView(view, R.id.buttonDone, "field 'mButtonDone'", Button.class);
        buttonDoneView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // re-armed, then calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonDone();
            }
        });
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tb = null;
            target.mListView1 = null;
            target.mListView2 = null;
            target.mListView3 = null;
            target.mButtonDone = null;
            target.mTabLayout = null;
            // Removing the listener releases its reference to target; the saved view is needed
            // because the field itself was already nulled above.
            this.buttonDoneView.setOnClickListener(null);
            this.buttonDoneView = null;
        }
    }
}
