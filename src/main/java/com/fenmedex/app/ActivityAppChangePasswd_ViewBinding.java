/*
 * Binds the password-change screen's views and listeners. The constructor looks up the three
 * password fields and the toolbar into the activity. It routes editor actions from the repeat
 * field to onEditorAction, and clicks on the sign-in button to attemptDone. unbind reverses all of
 * it.
 */
package com.fenmedex.app;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenmedex.Nuandong.R;

public class ActivityAppChangePasswd_ViewBinding<T extends ActivityAppChangePasswd> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listeners set in the constructor.
   */
  private View newPassword2View;

  private View signInButtonView;

  @UiThread
  public ActivityAppChangePasswd_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mPasswordOldView = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'mPasswordOldView'", EditText.class);
    target.mPasswordNewView = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'mPasswordNewView'", EditText.class);
    // Only the repeat field gets the editor-action listener, so Done on the other two fields does
    // not submit.
    view = Utils.findRequiredView(source, R.id.new_password2, "field 'mPasswordNew2View' and method 'onEditorAction'");
    target.mPasswordNew2View = Utils.castView(view, R.id.new_password2, "field 'mPasswordNew2View'", EditText.class);
    newPassword2View = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.phone_sign_in_button, "method 'attemptDone'");
    signInButtonView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, which limits duplicate submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attemptDone();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding works once; a second call throws, because target was cleared at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPasswordOldView = null;
    target.mPasswordNewView = null;
    target.mPasswordNew2View = null;
    target.mToolbar = null;

    ((TextView) newPassword2View).setOnEditorActionListener(null);
    newPassword2View = null;
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;

    this.target = null;
  }
}
