/*
 * Binds SettingFragment's TimePicker and timer label by id and sends clicks on the rename, set and
 * cancel buttons, debounced, to target.onViewClicked with the clicked view. unbind() clears both
 * fields and detaches the listener, throwing if run twice.
 */
package com.jalbebex.smartbulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  private View[] clickedViews;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    target.mTimePicker = Utils.findRequiredViewAsType(source, R.id.clock_close_time, "field 'mTimePicker'", TimePicker.class);
    target.timerSetText = Utils.findRequiredViewAsType(source, R.id.timer_set_text, "field 'timerSetText'", TextView.class);
    // These three buttons are not stored in fields; this array is the only handle on them, and
    // unbind needs it to remove the listener.
    clickedViews = new View[]{
        Utils.findRequiredView(source, R.id.Setting_Rename_Button, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.setting_Button, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.cancel_Button, "method 'onViewClicked'")};
    View.OnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    };
    for (View view : clickedViews) {
      view.setOnClickListener(click);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // Reached on a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimePicker = null;
    target.timerSetText = null;

    for (View view : clickedViews) {
      view.setOnClickListener(null);
    }
    clickedViews = null;
  }
}
