/*
 * Connects an ActivitySmartClothesHangers to its inflated layout. The constructor looks up each
 * required view by id in source, casts it to the field's type and stores it in the target. Four
 * buttons also get debouncing click listeners, and all four forward to the target's single
 * onClick(View) handler. unbind() nulls each of the 14 fields the constructor set and then drops
 * target, so a second call fails. The constructor runs on the UI thread once the layout exists,
 * before the activity reads those fields.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

public class ActivitySmartClothesHangers_ViewBinding<T extends ActivitySmartClothesHangers> implements Unbinder {
    protected T target;
    /**
     * Hold the raw clickable views found in the constructor, kept alongside the cast Button fields
     * stored on the target.
     */
    private View viewButtonPower;
    private View viewKeyTimer;
    private View viewButtonStoving;
    private View viewButtonAntivirus;

    @UiThread
    public ActivitySmartClothesHangers_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from source or the view has another
        // type; the quoted description is what the error message names.
        target.tb = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tb'", Toolbar.class);
        target.imageViewClothes = Utils.findRequiredViewAsType(source, R.id.imageViewClothes, "field 'imageViewClothes'", ImageView.class);
        target.textStovingOn = Utils.findRequiredViewAsType(source, R.id.textStovingOn, "field 'textStovingOn'", TextView.class);
        target.onStoving = Utils.findRequiredViewAsType(source, R.id.onStoving, "field 'onStoving'", TextView.class);
        target.textStovingOff = Utils.findRequiredViewAsType(source, R.id.textStovingOff, "field 'textStovingOff'", TextView.class);
        target.offStoving = Utils.findRequiredViewAsType(source, R.id.offStoving, "field 'offStoving'", TextView.class);
        target.textAntivirusOn = Utils.findRequiredViewAsType(source, R.id.textAntivirusOn, "field 'textAntivirusOn'", TextView.class);
        target.onAntivirus = Utils.findRequiredViewAsType(source, R.id.onAntivirus, "field 'onAntivirus'", TextView.class);
        target.textAntivirusOff = Utils.findRequiredViewAsType(source, R.id.textAntivirusOff, "field 'textAntivirusOff'", TextView.class);
        target.offAntivirus = Utils.findRequiredViewAsType(source, R.id.offAntivirus, "field 'offAntivirus'", TextView.class);
        // The lookup and the cast are split here because the uncast View is needed both for the
        // kept reference and for attaching the click listener.
        view = Utils.findRequiredView(source, R.id.buttonPower, "field 'buttonPower' and method 'onClick'");
        target.buttonPower = Utils.castView(view, R.id.buttonPower, "field 'buttonPower'", Button.class);
        viewButtonPower = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
        // been dispatched, so a double tap yields one doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // All four buttons call the same onClick(View), so the activity must tell them
                // apart by the passed view's id.
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_timer, "field 'keyTimer' and method 'onClick'");
        target.keyTimer = Utils.castView(view, R.id.key_timer, "field 'keyTimer'", Button.class);
        viewKeyTimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonStoving, "field 'buttonStoving' and method 'onClick'");
        target.buttonStoving = Utils.castView(view, R.id.buttonStoving, "field 'buttonStoving'", Button.class);
        viewButtonStoving = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonAntivirus, "field 'buttonAntivirus' and method 'onClick'");
        target.buttonAntivirus = Utils.castView(view, R.id.buttonAntivirus, "field 'buttonAntivirus'", Button.class);
        viewButtonAntivirus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind() already ran, so calling it twice throws instead of silently
        // succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tb = null;
        target.imageViewClothes = null;
        target.textStovingOn = null;
        target.onStoving = null;
        target.textStovingOff = null;
        target.offStoving = null;
        target.textAntivirusOn = null;
        target.onAntivirus = null;
        target.textAntivirusOff = null;
        target.offAntivirus = null;
        target.buttonPower = null;
        target.keyTimer = null;
        target.buttonStoving = null;
        target.buttonAntivirus = null;

        // Dropping target marks this binding as spent; the check at the top of unbind() relies on
        // it.
        this.target = null;
    }
}
