/*
 * Binds MusicFragment's list, time labels, seek bar and play button by id, then routes clicks on
 * play, previous and next through one debouncing listener to target.onViewClicked, passing the
 * clicked view. unbind() clears the fields and detaches the listener from those three views;
 * calling it twice throws.
 */
package com.jalbebex.smartbulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  private View[] clickedViews;

  @UiThread
  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    // Each required lookup fails at once when the id is missing or the view's class does not
    // match, naming the quoted field in the error.
    target.musicListView = Utils.findRequiredViewAsType(source, R.id.music_listView, "field 'musicListView'", ListView.class);
    target.currentTime = Utils.findRequiredViewAsType(source, R.id.current_Time, "field 'currentTime'", TextView.class);
    target.playSeekBar = Utils.findRequiredViewAsType(source, R.id.play_SeekBar, "field 'playSeekBar'", SeekBar.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.total_Time, "field 'totalTime'", TextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.play_button, "field 'playButton' and method 'onViewClicked'", ImageView.class);
    // playButton is both a field and a click target; the other two buttons are reached only
    // through this array, so onViewClicked tells them apart by the view.
    clickedViews = new View[]{
        target.playButton,
        Utils.findRequiredView(source, R.id.previous_button, "method 'onViewClicked'"),
        Utils.findRequiredView(source, R.id.next_button, "method 'onViewClicked'")};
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
    MusicFragment target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.musicListView = null;
    target.currentTime = null;
    target.playSeekBar = null;
    target.totalTime = null;
    target.playButton = null;

    for (View view : clickedViews) {
      view.setOnClickListener(null);
    }
    clickedViews = null;
  }
}
