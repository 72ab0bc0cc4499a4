package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

/**
 * Binds the seven day buttons into one list.
 */
public class FragmentThermostatSocketAuto_ViewBinding<T extends FragmentThermostatSocketAuto> implements Unbinder {
    protected T target;

    @UiThread
    public FragmentThermostatSocketAuto_ViewBinding(T target, View source) {
        this.target = target;

        // The list order is check7 first, then check1 through check6. Code that indexes checkBox
        // relies on this order, so check7 sits at index 0.
        target.checkBox = Utils.listOf(new Button[]{
                Utils.findRequiredViewAsType(source, R.id.check7, "field 'checkBox'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.check1, "field 'checkBox'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.check2, "field 'checkBox'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.check3, "field 'checkBox'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.check4, "field 'checkBox'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.check5, "field 'checkBox'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.check6, "field 'checkBox'", Button.class)
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.checkBox = null;

        this.target = null;
    }
}
