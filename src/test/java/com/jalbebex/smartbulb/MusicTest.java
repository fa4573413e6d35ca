/*
 * Robolectric tests of the music tab of MainActivity, fed by a fake media store. Before each test,
 * start fills a static cursor with five song rows, serves it through MediaStoreRows under the
 * media store authority, gives every MediaPlayer a 215000 ms length, launches the activity and
 * checks the music button. Most tests then call grantStorage, which waits until the activity's
 * scan has filled the list. They then drive playback through clicks, the seek bar, media-key
 * broadcasts, audio-focus calls or playMusic, and read the static MainActivity.play_id. finish
 * resets that static state, because it outlives each activity.
 */
package com.jalbebex.smartbulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Song sizes in bytes. "Too small" is exactly 1 MB and "Noon" is 1 MB + 1, and only Noon is
     * expected in the list, so the pair brackets the size limit the list applies.
     */
    private static final long MB = 1024 * 1024;
    /**
     * Static because Robolectric creates MediaStoreRows itself, so the provider has no other way
     * to reach the test's rows; start replaces it before every test.
     */
    private static MatrixCursor songs;

    /**
     * Gives each test real files, so rows made with newFile point at paths that exist on disk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The application context, used for the AudioManager and for sending media-key broadcasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The media store's audio table, as the host's provider answers it. */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return songs;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void start() throws IOException {
        // Columns are named with the real MediaStore constants, so the activity's column lookups
        // find them.
        songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA});
        songs.addRow(new Object[]{"Morning", "Ann", 215000, 3 * MB, folder.newFile().getPath()});
        songs.addRow(new Object[]{"Too small", "Ann", 1000, MB, folder.newFile().getPath()});
        // Unlike the other rows, this path is never created, so the file does not exist on disk;
        // this row is also expected to be left out of the list.
        songs.addRow(new Object[]{"Gone", "Ann", 1000, 3 * MB, new File(folder.getRoot(), "gone.mp3").getPath()});
        songs.addRow(new Object[]{"Noon", "Bob", 125000, MB + 1, folder.newFile().getPath()});
        songs.addRow(new Object[]{"Night", "Cy", 60000, 9 * MB, folder.newFile().getPath()});
        // Registering under MediaStore.AUTHORITY routes the activity's media store queries to
        // MediaStoreRows.
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
        // Every source reports 215000 ms (3 min 35 s), whatever its row says; this is why the
        // total time and the seek bar maximum later match it even for a 60000 ms row.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(215000, 0));

        // setup runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Switches from the connect screen, the start screen, to the music screen.
        activity.radioGroup.check(R.id.main_music);
        idle();
    }

    @After
    public void finish() {
        // Skips the teardown when a test has already destroyed the activity itself, as
        // closingTheScreenReleasesPlayerBulbAndConnector does.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Static fields survive the activity, so leaving them changed would set the starting song
        // and play order of the next test.
        MainActivity.play_id = -1;
        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList;
    }

    @Test
    public void grantedStorageListsSongsOverTheSizeLimit() throws InterruptedException {
        grantStorage();

        // Three of the five rows are kept, in cursor order: Morning, Noon, Night.
        assertEquals(3, list().getCount());
        // The index label is 1-based and zero-padded to two digits.
        assertEquals("01", row(0, R.id.index_textView));
        assertEquals("Morning", row(0, R.id.music_list_item_name));
        assertEquals("Ann", row(0, R.id.music_list_item_author));
        // Taken from the row's duration: 215000 ms = 215 s = 3 min 35 s.
        assertEquals("03:35", row(0, R.id.music_list_item_time));
        assertEquals("Noon", row(1, R.id.music_list_item_name));
        assertEquals("Night", row(2, R.id.music_list_item_name));
    }

    @Test
    public void playPauseNextPreviousAndTapDriveThePlayer() throws InterruptedException {
        grantStorage();

        click(R.id.play_button);
        // With nothing played yet (play_id -1), the first press is expected to land on index 2,
        // Night.
        assertEquals(2, MainActivity.play_id);
        assertTrue(activity.mMediaPlayer.isPlaying());
        // Night's row says 60000 ms, yet this shows 03:35, so the label follows the player's
        // 215000 ms length, not the cursor.
        assertEquals("03:35", ((TextView) activity.findViewById(R.id.total_Time)).getText().toString());
        // A fresh row view for the playing position shows the red background and the visible
        // marker.
        View playing = list().getAdapter().getView(2, null, list());
        assertEquals(Color.parseColor("#e62129"), ((ColorDrawable) playing.getBackground()).getColor());
        assertEquals(View.VISIBLE, playing.findViewById(R.id.music_item_log).getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.play_SeekBar);
        assertEquals(215000, seekBar.getMax());
        seekBar.setProgress(60000);
        // setProgress alone does not call the listener, so the test calls onStopTrackingTouch by
        // hand, as a finger lifting off would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(60000, activity.mMediaPlayer.getCurrentPosition());

        // The same button pauses and then resumes.
        click(R.id.play_button);
        assertFalse(activity.mMediaPlayer.isPlaying());
        click(R.id.play_button);
        assertTrue(activity.mMediaPlayer.isPlaying());

        click(R.id.next_button);
        // In list order, next from the last index, 2, wraps to 0 because there are three rows.
        assertEquals(0, MainActivity.play_id);
        click(R.id.previous_button);
        // Previous from 0 wraps back to 2.
        assertEquals(2, MainActivity.play_id);
        // Clicking the row at position 1 plays it.
        list().performItemClick(null, 1, 1);
        assertEquals(1, MainActivity.play_id);
        // Finishing a song moves to the next one in list order, from 1 to 2.
        shadowOf(activity.mMediaPlayer).invokeCompletionListener();
        assertEquals(2, MainActivity.play_id);
    }

    @Test
    public void playOrdersDecideTheNextSong() throws InterruptedException {
        grantStorage();
        MainActivity.play_id = 1;
        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicSingle;
        activity.playMusic(MainActivity.MusicPlayState.MusicPlayStateNext);
        // Single mode keeps the same song on next.
        assertEquals(1, MainActivity.play_id);

        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicRandom;
        // The random choice is not fixed, so 20 draws only check that each stays within the three
        // rows.
        for (int i = 0; i < 20; i++) {
            activity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePrevious);
            assertTrue(MainActivity.play_id >= 0 && MainActivity.play_id < 3);
        }

        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList;
        MainActivity.play_id = -1;
        // With no player and no song chosen, playing starts from index 0.
        activity.mMediaPlayer = null;
        activity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePlaying);
        assertEquals(0, MainActivity.play_id);
        activity.playMusic(MainActivity.MusicPlayState.MusicPlayStatePrevious);
        // Previous from 0 wraps to the last index, 2.
        assertEquals(2, MainActivity.play_id);
    }

    @Test
    public void withoutSongsEachButtonShowsNoMusic() {
        for (int button : new int[]{R.id.play_button, R.id.previous_button, R.id.next_button}) {
            // Clears earlier toasts, so the assertion reads the toast from this button's click.
            ShadowToast.reset();
            click(button);
            assertEquals("No music found", ShadowToast.getTextOfLatestToast());
        }
        activity.playMusic(MainActivity.MusicPlayState.MusicPlayStateNext);
        // playMusic on an empty list leaves play_id unchanged.
        assertEquals(-1, MainActivity.play_id);
    }

    @Test
    public void bulbMediaKeysPlayPauseAndChangeSong() throws InterruptedException {
        grantStorage();

        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Unlike the play button, which starts at index 2, the play key starts at index 0.
        assertEquals(0, MainActivity.play_id);
        assertTrue(activity.mMediaPlayer.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(activity.mMediaPlayer.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        // From 0, next gives 1 and previous returns to 0.
        assertEquals(1, MainActivity.play_id);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, MainActivity.play_id);
    }

    @Test
    public void losingAudioFocusPausesAndRegainingItResumes() throws InterruptedException {
        grantStorage();
        click(R.id.play_button);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // The last focus request comes from the activity itself, which shows that playing asked
        // for audio focus.
        assertSame(activity, focus);
        // A short loss pauses, and gaining focus again resumes the same player.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(activity.mMediaPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.mMediaPlayer.isPlaying());
        assertNotEquals(-1, MainActivity.play_id);
    }

    @Test
    public void closingTheScreenReleasesPlayerBulbAndConnector() throws InterruptedException {
        grantStorage();
        click(R.id.play_button);
        // Kept before destroy, so its state can still be read afterwards.
        MediaPlayer player = activity.mMediaPlayer;
        BluetoothDevice bulb = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bulb).setName("Bulb");
        // The stub connector posts its "connected" step to the main looper; idle runs that step.
        activity.mBluzConnector.connect(bulb);
        idle();

        controller.pause().stop().destroy();
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(MainActivity.mBluzManager);
        assertNull(activity.mBluzConnector);
    }

    private void grantStorage() throws InterruptedException {
        // Grants the permission in the shadow, then calls the result callback directly, as the
        // system would after the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The scan runs on a worker thread and ends by posting 1004 to the main thread.
        for (int i = 0; i < 500 && list().getCount() == 0; i++) {
            // Polls at most 500 times 10 ms, about 5 s, and runs posted messages each round; it
            // returns quietly if the list is still empty, so the caller's assertions fail instead.
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Sends only a key-down event. idle lets the activity's receiver handle it before the test
     * reads the player.
     */
    private void mediaKey(int keyCode) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.music_listView);
    }

    /**
     * Passing no view to reuse makes the adapter build a new row that reflects its current state.
     */
    private String row(int position, int viewId) {
        return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(viewId)).getText().toString();
    }

    /**
     * Runs the click's posted work before the caller asserts.
     */
    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /**
     * Runs every task now due on the main looper; without it, posted messages would wait.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
