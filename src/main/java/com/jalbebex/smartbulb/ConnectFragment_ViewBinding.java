/*
 * Fills the two view fields of ConnectFragment by looking up their ids in the inflated view, and
 * unbind sets them back to null. A second unbind throws IllegalStateException because the target
 * has already been cleared.
 */
package com.jalbebex.smartbulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConnectFragment_ViewBinding implements Unbinder {
  private ConnectFragment target;

  @UiThread
  public ConnectFragment_ViewBinding(ConnectFragment target, View source) {
    this.target = target;

    target.connectionList = Utils.findRequiredViewAsType(source, R.id.connection_list, "field 'connectionList'", ListView.class);
    target.connectRefresh = Utils.findRequiredViewAsType(source, R.id.connect_refresh, "field 'connectRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields are, so a repeated call fails at the check above instead
    // of running the unbind twice.
    ConnectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionList = null;
    target.connectRefresh = null;
  }
}
