/*
 * Wires ColorFragment's views with Butter Knife: the constructor finds the picker, both seek bars
 * and the two mode buttons by id, stores them in the fragment, and gives nine views one shared
 * debouncing listener that passes the clicked view to target.onViewClicked. unbind() undoes all of
 * this once; a second call throws.
 */
package com.jalbebex.smartbulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ColorFragment_ViewBinding implements Unbinder {
  private ColorFragment target;

  private View[] clickedViews;

  @UiThread
  public ColorFragment_ViewBinding(final ColorFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent from source or the view has another type; the
    // quoted text names the field in that error.
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.colorPicker, "field 'colorPicker'", ColorPicker.class);
    target.colorSeekBar = Utils.findRequiredViewAsType(source, R.id.color_seekBar, "field 'colorSeekBar'", ColorSeekBar.class);
    target.whiteSeekBar = Utils.findRequiredViewAsType(source, R.id.white_seekBar, "field 'whiteSeekBar'", ColorYellowSeekBar.class);
    target.customControl = Utils.findRequiredViewAsType(source, R.id.burner_custom_control, "field 'customControl' and method 'onViewClicked'", Button.class);
    target.autoControl = Utils.findRequiredViewAsType(source, R.id.burner_auto_control, "field 'autoControl' and method 'onViewClicked'", Button.class);
    // customControl and autoControl sit both in fields and here, so onViewClicked must tell all
    // nine apart by the view it gets.
    clickedViews = new View[]{
        Utils.findRequiredView(source, R.id.button_01, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.button_02, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.button_03, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.button_04, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.button_05, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.button_06, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.button_07, "method 'onViewClicked'"),
        target.customControl,
        target.autoControl};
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
    ColorFragment target = this.target;
    // Nulling this.target first makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorPicker = null;
    target.colorSeekBar = null;
    target.whiteSeekBar = null;
    target.customControl = null;
    target.autoControl = null;

    // The listener captures target, so detaching it drops the views' hold on the fragment.
    for (View view : clickedViews) {
      view.setOnClickListener(null);
    }
    clickedViews = null;
  }
}
