/*
 * Drives the music player screen by showing MainActivity's shared song list and passing list taps
 * and the play, previous and next buttons to MainActivity.playMusic. It also mirrors player
 * progress on a seek bar and two time labels. onCreateView registers with EventBus and installs
 * musicChangeListener on the activity, and onDestroyView undoes both, so neither calls into
 * unbound views. A runnable that reposts itself polls the player once a second between onResume
 * and onPause. The seek bar max is reset to the track duration whenever a new track starts.
 */
package com.jalbebex.smartbulb;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends Fragment {

    @BindView(R.id.music_listView)
    ListView musicListView;
    @BindView(R.id.current_Time)
    TextView currentTime;
    @BindView(R.id.play_SeekBar)
    SeekBar playSeekBar;
    @BindView(R.id.total_Time)
    TextView totalTime;
    @BindView(R.id.play_button)
    ImageView playButton;

    Unbinder unbinder;

    public ScaleInAnimationAdapter mMusicListAdapter;
    private MainActivity mainActivity;
    /**
     * Created with no explicit looper, so it uses the looper of the thread that builds the
     * fragment; it only repeats the progress runnable.
     */
    private Handler handler = new Handler();
    /**
     * Updates the elapsed time and seek bar only while playing, but always reposts itself after
     * 1000 ms, so polling continues while paused until onPause removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mainActivity.mMediaPlayer != null && mainActivity.mMediaPlayer.isPlaying()) {
                int time = mainActivity.mMediaPlayer.getCurrentPosition();
                currentTime.setText(MusicBean.showTime(time));
                playSeekBar.setProgress(time);
            }
            handler.postDelayed(runnable, 1000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        // The fragment expects MainActivity as its host, and the cast fails for any other
        // activity.
        mainActivity = (MainActivity) getActivity();
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        mainActivity.setMusicChangeListener(musicChangeListener);
        // The adapter keeps a reference to the activity's musicList, so list changes appear once
        // notifyDataSetChanged runs, as it does on the MusicListUpdate event and on each track
        // change.
        MusicListAdapter baseAdapter = new MusicListAdapter(mainActivity.musicList);
        // The scale-in wrapper animates rows as they appear; it is given the list view and then
        // set as the list's adapter in place of the base adapter.
        mMusicListAdapter = new ScaleInAnimationAdapter(baseAdapter);
        mMusicListAdapter.setAbsListView(musicListView);
        musicListView.setAdapter(mMusicListAdapter);
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is stored in the static play_id before a new track is
                // requested, and the adapter highlights the row at that same index.
                MainActivity.play_id = position;
                mainActivity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePlayNew);
            }
        });
        playSeekBar.setThumbOffset(0);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only while playing; a drag while paused or stopped moves the bar but not
                // the player, and the poll corrects the bar only after playback resumes.
                if (mainActivity.mMediaPlayer != null && mainActivity.mMediaPlayer.isPlaying()) {
                    // progress is in milliseconds, the seek bar's max is the track duration
                    mainActivity.mMediaPlayer.seekTo(seekBar.getProgress());
                    mainActivity.mMediaPlayer.start();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending poll; onResume posts it again, so one loop runs per resume.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        // Clears the activity's listener so track changes no longer touch this fragment's unbound
        // views.
        mainActivity.setMusicChangeListener(null);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        if (busMessage.getMessageCode() == BusMessage.MusicListUpdate) {
            // refresh the song list
            mMusicListAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.play_button, R.id.previous_button, R.id.next_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.play_button:
                // Each button only shows a toast when the activity's list is empty.
                if (mainActivity.musicList.size() == 0) {
                    Toast.makeText(mainActivity, getString(R.string.no_music), Toast.LENGTH_SHORT).show();
                    break;
                }
                // With no player a new track is requested; otherwise the button toggles between
                // pause and resume according to the current playing state.
                if (mainActivity.mMediaPlayer != null) {
                    if (mainActivity.mMediaPlayer.isPlaying()) {
                        mainActivity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePause);
                    } else {
                        mainActivity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePlaying);
                    }
                } else {
                    mainActivity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePlayNew);
                }
                break;
            case R.id.previous_button:
                if (mainActivity.musicList.size() == 0) {
                    Toast.makeText(mainActivity, getString(R.string.no_music), Toast.LENGTH_SHORT).show();
                    break;
                }
                mainActivity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePrevious);
                break;
            case R.id.next_button:
                if (mainActivity.musicList.size() == 0) {
                    Toast.makeText(mainActivity, getString(R.string.no_music), Toast.LENGTH_SHORT).show();
                    break;
                }
                mainActivity.playMusic(MainActivity.MusicPlayState.MusicPlayStateNext);
                break;
        }
    }

    /**
     * Callbacks that MainActivity invokes on track and play-state changes, installed in
     * onCreateView and removed in onDestroyView.
     */
    private MainActivity.MusicChangeListener musicChangeListener = new MainActivity.MusicChangeListener() {
        @Override
        public void musicPlayChangeListener(MusicBean musicBean) {
            // On a new track it shows the pause icon, redraws the list so the highlight moves, and
            // sets the total label and seek bar max from the player's duration, e.g. 215000 ms
            // shows 03:35.
            playButton.setImageResource(R.drawable.pause_image);
            mMusicListAdapter.notifyDataSetChanged();
            int duration = mainActivity.mMediaPlayer.getDuration();
            totalTime.setText(MusicBean.showTime(duration));
            playSeekBar.setMax(duration);
        }

        @Override
        public void musicPlayStateChangeListener() {
            // Picks the icon from the player's current state; with no player the icon is left
            // unchanged.
            if (mainActivity.mMediaPlayer != null) {
                if (mainActivity.mMediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.pause_image);
                } else {
                    playButton.setImageResource(R.drawable.play_image);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Starts the polling loop and redraws the play icon, since playback may have changed while
        // the fragment was paused.
        handler.post(runnable);
        if (mainActivity.mMediaPlayer != null) {
            if (mainActivity.mMediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.pause_image);
            } else {
                playButton.setImageResource(R.drawable.play_image);
            }
        }
    }
}
