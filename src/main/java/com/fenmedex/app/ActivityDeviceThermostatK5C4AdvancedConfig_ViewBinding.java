/*
 * Butter Knife view binding that looks up the toolbar, list view and done button in an inflated
 * layout and stores them in the activity's fields. unbind clears them again and may run only once
 * per binding.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

public class ActivityDeviceThermostatK5C4AdvancedConfig_ViewBinding<T extends ActivityDeviceThermostatK5C4AdvancedConfig> implements Unbinder {
    protected T target;

    @UiThread
    public ActivityDeviceThermostatK5C4AdvancedConfig_ViewBinding(T target, View source) {
        this.target = target;
        target.tb = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tb'", Toolbar.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
        target.mButtonDone = Utils.findRequiredViewAsType(source, R.id.buttonDone, "field 'mButtonDone'", Button.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so the fields are cleared exactly
        // once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tb = null;
            target.mListView = null;
            target.mButtonDone = null;
        }
    }
}
