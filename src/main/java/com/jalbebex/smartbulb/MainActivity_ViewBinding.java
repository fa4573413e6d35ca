/*
 * Binds MainActivity's radioGroup and titleTextView by id; a click on the radio group itself,
 * debounced, calls target.onViewClicked() with no argument. unbind() clears both fields and that
 * listener, and throws if run twice.
 */
package com.jalbebex.smartbulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove the listener.
   */
  private View view_radioGroup;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // One lookup serves both the field and the click, so the cast view and the listened view are
    // the same object.
    View view = Utils.findRequiredView(source, R.id.radioGroup, "field 'radioGroup' and method 'onViewClicked'");
    target.radioGroup = Utils.castView(view, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    view_radioGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_textView, "field 'titleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.titleTextView = null;

    view_radioGroup.setOnClickListener(null);
    view_radioGroup = null;
  }
}
