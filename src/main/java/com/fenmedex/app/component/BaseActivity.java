/*
 * Base class for the app's screens: it locks them to portrait, turns on the action bar's up arrow,
 * reports each resume and pause to Tencent's statistics service, and closes the screen when the up
 * arrow is tapped.
 */
package com.fenmedex.app.component;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.tencent.stat.StatService;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Holds this activity, so nested or anonymous classes in subclasses can reach it as self.
     */
    protected final AppCompatActivity self = this;

    protected ActionBar actionBar;


    /**
     * Runs after onCreate, so getSupportActionBar sees whatever bar the subclass set up there; it
     * returns null for themes without an action bar, which the check below allows for.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //获取Action Bar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            //使能返回图标
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the onPause call below so the statistics service can time each visit to the
        // page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @CallSuper
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        final int id = item.getItemId();
        // The up arrow finishes this activity rather than navigating to a parent screen; every
        // other item goes to the superclass, and its result is returned.
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
