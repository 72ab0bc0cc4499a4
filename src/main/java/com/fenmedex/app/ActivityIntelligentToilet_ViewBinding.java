/*
 * Connects the toilet activity's annotated fields and click handlers to views in its layout. The
 * constructor looks up each required view by id, casts it to the field's type and stores it in the
 * activity, and for the up, power, stop and down buttons also attaches a listener that forwards
 * clicks to the matching activity method. unbind reverses this by nulling every bound field and
 * dropping the target, after which a second call throws.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

import me.relex.circleindicator.CircleIndicator;

public class ActivityIntelligentToilet_ViewBinding<T extends ActivityIntelligentToilet> implements Unbinder {
    /**
     * Held until unbind; the four View fields below keep the button views that received click
     * listeners.
     */
    protected T target;

    private View upButtonView;

    private View powerButtonView;

    private View stopButtonView;

    private View downButtonView;

    @UiThread
    public ActivityIntelligentToilet_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing or the view has another type, so a layout mismatch shows up at bind time instead
        // of as a later null.
        target.tb = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tb'", Toolbar.class);
        target.viewpagerMessage = Utils.findRequiredViewAsType(source, R.id.viewpagerMessage, "field 'viewpagerMessage'", ViewPager.class);
        target.indicatorMessage = Utils.findRequiredViewAsType(source, R.id.indicatorMessage, "field 'indicatorMessage'", CircleIndicator.class);
        // Buttons with handlers are found as plain views first and cast afterwards, so a missing
        // view's error message names both the field and the method.
        View buttonUp = Utils.findRequiredView(source, R.id.buttonUp, "field 'buttonUp' and method 'clickButtonUp'");
        target.buttonUp = Utils.castView(buttonUp, R.id.buttonUp, "field 'buttonUp'", ImageButton.class);
        upButtonView = buttonUp;
        // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick, so a
        // double tap reaches clickButtonUp once.
        upButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickButtonUp();
            }
        });
        View buttonPower = Utils.findRequiredView(source, R.id.buttonPower, "field 'buttonPower' and method 'clickButtonPower'");
        target.buttonPower = Utils.castView(buttonPower, R.id.buttonPower, "field 'buttonPower'", ImageButton.class);
        powerButtonView = buttonPower;
        powerButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickButtonPower();
            }
        });
        View buttonStop = Utils.findRequiredView(source, R.id.buttonStop, "field 'buttonStop' and method 'clickButtonStop'");
        target.buttonStop = Utils.castView(buttonStop, R.id.buttonStop, "field 'buttonStop'", ImageButton.class);
        stopButtonView = buttonStop;
        stopButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickButtonStop();
            }
        });
        View buttonDown = Utils.findRequiredView(source, R.id.buttonDown, "field 'buttonDown' and method 'clickButtonDown'");
        target.buttonDown = Utils.castView(buttonDown, R.id.buttonDown, "field 'buttonDown'", ImageButton.class);
        downButtonView = buttonDown;
        downButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickButtonDown();
            }
        });
        // The remaining views have no click handlers and are only looked up and cast into their
        // fields.
        target.viewpagerButton = Utils.findRequiredViewAsType(source, R.id.viewpagerButton, "field 'viewpagerButton'", ViewPager.class);
        target.indicatorButton = Utils.findRequiredViewAsType(source, R.id.indicatorButton, "field 'indicatorButton'", CircleIndicator.class);
        target.imageWash = Utils.findRequiredViewAsType(source, R.id.imageWash, "field 'imageWash'", ImageView.class);
        target.imageRinse = Utils.findRequiredViewAsType(source, R.id.imageRinse, "field 'imageRinse'", ImageView.class);
        target.imageStoving = Utils.findRequiredViewAsType(source, R.id.imageStoving, "field 'imageStoving'", ImageView.class);
        target.imageSave = Utils.findRequiredViewAsType(source, R.id.imageSave, "field 'imageSave'", ImageView.class);
        target.imageLight = Utils.findRequiredViewAsType(source, R.id.imageLight, "field 'imageLight'", ImageView.class);
        target.imageDeodorization = Utils.findRequiredViewAsType(source, R.id.imageDeodorization, "field 'imageDeodorization'", ImageView.class);
        target.imageClean = Utils.findRequiredViewAsType(source, R.id.imageClean, "field 'imageClean'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, and a second call is reported as a state error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tb = null;
        target.viewpagerMessage = null;
        target.indicatorMessage = null;
        target.buttonUp = null;
        target.buttonPower = null;
        target.buttonStop = null;
        target.buttonDown = null;
        target.viewpagerButton = null;
        target.indicatorButton = null;
        target.imageWash = null;
        target.imageRinse = null;
        target.imageStoving = null;
        target.imageSave = null;
        target.imageLight = null;
        target.imageDeodorization = null;
        target.imageClean = null;

        this.target = null;
    }
}
