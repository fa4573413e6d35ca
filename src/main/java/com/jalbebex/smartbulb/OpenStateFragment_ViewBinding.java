/*
 * Binds OpenStateFragment's two image views from the inflated layout in the constructor, failing
 * if either view is missing or has another type. unbind clears both fields and the stored target.
 */
package com.jalbebex.smartbulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OpenStateFragment_ViewBinding implements Unbinder {
  private OpenStateFragment target;

  @UiThread
  public OpenStateFragment_ViewBinding(OpenStateFragment target, View source) {
    this.target = target;

    target.stateImageView = Utils.findRequiredViewAsType(source, R.id.state_imageView, "field 'stateImageView'", ImageView.class);
    target.openButtonView = Utils.findRequiredViewAsType(source, R.id.open_buttonView, "field 'openButtonView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenStateFragment target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stateImageView = null;
    target.openButtonView = null;
  }
}
