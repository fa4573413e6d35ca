/*
 * Drives MainActivity under Robolectric, usually with a bulb connected through
 * activity.mBluzConnector, and checks what each control sends and shows. Commands reaching the
 * bulb appear as log lines under the tag BluzBulb, so lastCommand reads the newest and light
 * builds the expected text of a type-4 0x83 command from a packed colour and a word. Every step
 * goes through tab, click or touch, which drain the main looper before the asserts; idleFor also
 * advances the clock for delayed work.
 */
package com.jalbebex.smartbulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BulbControlTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
        // mBluzManager is static and outlives the destroyed activity, so it is cleared to keep the
        // next test unconnected.
        MainActivity.mBluzManager = null;
    }

    @Test
    public void colourControlsSendToTheBulbAndRestyleTheModeButtons() {
        connect();
        tab(R.id.main_color);

        ColorPicker picker = activity.findViewById(R.id.colorPicker);
        // A touch three quarters across the picker at mid height lands on a colour whose red is
        // full.
        touch(picker, picker.getWidth() * 3 / 4, picker.getHeight() / 2);
        int touched = picker.getColor();
        assertEquals(0xFF, Color.red(touched));
        // Picking a colour sends it packed red, blue, green in arg1, with 0x50 in arg2.
        assertEquals(light(redBlueGreen(touched), 0x50), lastCommand());
        View brightness = activity.findViewById(R.id.color_seekBar);
        touch(brightness, brightness.getWidth() / 2, brightness.getHeight() / 2);
        // The dimmed colour is read only after 800 ms of delayed main-thread work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        int dimmed = activity.mColor;
        // A touch at half the bar's width halves red from 0xFF to about 0x80; one step either way
        // is allowed.
        assertEquals(0x80, Color.red(dimmed), 1);
        assertEquals(light(redBlueGreen(dimmed), 0x50), lastCommand());

        click(R.id.burner_auto_control);
        // Auto sends colour 0 with word 0x51 and turns its own text white; custom resends the
        // dimmed colour with 0x50.
        assertEquals(light(0, 0x51), lastCommand());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.burner_auto_control)).getCurrentTextColor());
        click(R.id.burner_custom_control);
        assertEquals(light(redBlueGreen(dimmed), 0x50), lastCommand());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.burner_custom_control)).getCurrentTextColor());

        // Preset 4 sends 0x0000FF, which packed red, blue, green is pure green, and the picker
        // shows it again after leaving and re-entering the colour tab.
        click(R.id.button_04);
        tab(R.id.main_open);
        tab(R.id.main_color);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.GREEN, ((ColorPicker) activity.findViewById(R.id.colorPicker)).getColor());
    }

    @Test
    public void presetsPackRedBlueGreenAndWhiteBarSendsItsLevelWord() {
        connect();
        tab(R.id.main_color);

        int[] buttons = {R.id.button_01, R.id.button_02, R.id.button_03, R.id.button_04, R.id.button_05, R.id.button_06, R.id.button_07};
        // Expected arg1 per preset, packed red<<16 | blue<<8 | green; for example 0xFF0080 is red
        // 0xFF, blue 0, green 0x80.
        int[] packed = {0xFF0000, 0xFF0080, 0xFF00FF, 0x0000FF, 0x00FFFF, 0x00FF00, 0x80FF00};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(light(packed[i], 0x50), lastCommand());
        }
        View white = activity.findViewById(R.id.white_seekBar);
        ColorPicker picker = activity.findViewById(R.id.colorPicker);
        touch(picker, picker.getWidth() * 3 / 4, picker.getHeight() / 2);
        // The white bar at mid width sends colour 0 and word 0x7F50: level 0x7F (127) in the high
        // byte, 0x50 in the low byte.
        touch(white, white.getWidth() / 2, white.getHeight() / 2);
        assertEquals(light(0, 0x7F50), lastCommand());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(light(0, 0x7F50), lastCommand());
        assertEquals(127, activity.Progress);
        // Going to auto and back to custom resends the white word, not the picked colour.
        click(R.id.burner_auto_control);
        click(R.id.burner_custom_control);
        assertEquals(light(0, 0x7F50), lastCommand());
    }

    @Test
    public void leavingTheColourTabBeforeTheRestoreThrowsNothing() {
        tab(R.id.main_color);
        tab(R.id.main_open);
        // 600 ms lets delayed work the colour tab posted run after the tab is gone; the test
        // passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * NATIVE graphics lets the final draw render into a real bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickerLeftBeforeItsLayoutOrAttachedAgainThrowsNothing() {
        // Checking the colour tab without idling, then leaving it, removes the colour tab before
        // it is ever laid out.
        activity.radioGroup.check(R.id.main_color);
        tab(R.id.main_open);

        ViewGroup frame = activity.findViewById(R.id.content_frame);
        ColorPicker picker = new ColorPicker(activity);
        frame.addView(picker);
        idle();
        // Removing and re-adding after layout runs detach and re-attach before the picker draws at
        // its laid-out size.
        frame.removeView(picker);
        frame.addView(picker);
        idle();
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void coloursSetBeforeLayoutKeepTheirPlace() {
        ViewGroup frame = activity.findViewById(R.id.content_frame);
        // early gets its colour before layout, late after it; both pairs must then draw their dot
        // or thumb at the same places.
        View[] early = {new ColorPicker(activity), new ColorSeekBar(activity)};
        View[] late = {new ColorPicker(activity), new ColorSeekBar(activity)};
        int dimGreen = Color.rgb(0, 64, 0);
        ((ColorPicker) early[0]).setColor(dimGreen);
        ((ColorSeekBar) early[1]).setColor(dimGreen);
        for (View view : new View[]{early[0], early[1], late[0], late[1]}) {
            frame.addView(view, new ViewGroup.LayoutParams(300, 40 + (view instanceof ColorPicker ? 260 : 0)));
        }
        idle();
        ((ColorPicker) late[0]).setColor(dimGreen);
        ((ColorSeekBar) late[1]).setColor(dimGreen);

        for (int i = 0; i < 2; i++) {
            assertEquals(drawnAt(late[i]), drawnAt(early[i]));
        }
    }

    @Test
    public void restoredWhiteLevelDrawsTheThumbInItsGray() {
        connect();
        tab(R.id.main_color);
        View white = activity.findViewById(R.id.white_seekBar);
        float half = white.getHeight() / 2f;
        // The track is taken to run from half the bar's height to the width minus that; 200.5/255
        // of its length aims at the middle of level 200, so the word is 0xC850.
        touch(white, half + (white.getWidth() - 2 * half) * 200.5f / 255, half);
        assertEquals(light(0, 0xC850), lastCommand());

        tab(R.id.main_set);
        tab(R.id.main_color);
        // 500 ms lets the re-entered colour tab restore its bars from the saved level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final List<Integer> circles = new ArrayList<>();
        // A canvas that only records the paint colour of each circle drawn; the second is expected
        // to be the thumb in gray 200.
        activity.findViewById(R.id.white_seekBar).draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                circles.add(paint.getColor());
            }
        });
        assertEquals(Color.rgb(200, 200, 200), (int) circles.get(1));
    }

    @Test
    public void switchTogglesTheBulbAndItsImages() {
        connect();
        tab(R.id.main_open);
        assertEquals(R.drawable.light_on_image, image(R.id.state_imageView));

        click(R.id.open_buttonView);
        assertFalse(activity.isOpenLight);
        // Off sends colour 0 with word 80, which is 0x50; on sends 0xFFFFFF with the same word.
        assertEquals(light(0, 80), lastCommand());
        assertEquals(R.drawable.light_off_image, image(R.id.state_imageView));
        click(R.id.open_buttonView);
        assertEquals(light(0xFFFFFF, 80), lastCommand());
        assertEquals(R.drawable.light_on_image, image(R.id.state_imageView));

        // Setting the flag directly and re-showing the tab shows the image follows isOpenLight
        // when the tab is built again.
        activity.isOpenLight = false;
        tab(R.id.main_set);
        tab(R.id.main_open);
        assertEquals(R.drawable.light_off_image, image(R.id.state_imageView));
    }

    @Test
    public void renameOffersTheNameAndSendsItPadded() {
        connect();
        tab(R.id.main_set);

        // The dialog offers the connected device's name, set to Bulb in connect.
        assertEquals("Bulb", rename("abc"));
        // Expected rename data: 57 bytes, the length 3, then abc plus four spaces, then zeros.
        byte[] data = new byte[57];
        data[0] = 3;
        System.arraycopy("abc    ".getBytes(), 0, data, 1, 7);
        assertEquals("command type 4, 0x80: arg1 0x000000, arg2 0x0000, data " + Arrays.toString(data), lastCommand());
        assertEquals("The bulb is renamed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRefusesEmptyAndTooLongNames() {
        connect();
        tab(R.id.main_set);
        // Log count before the refusals; it must be unchanged after them, so nothing was sent.
        int sent = ShadowLog.getLogsForTag("BluzBulb").size();

        rename("");
        assertEquals("Please enter a new name", ShadowToast.getTextOfLatestToast());
        // 56 characters are refused and 55 accepted, so 55 is the longest name.
        rename(new String(new char[56]).replace('\0', 'x'));
        assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, ShadowLog.getLogsForTag("BluzBulb").size());
        rename(new String(new char[55]).replace('\0', 'x'));
        assertEquals("The bulb is renamed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerSendsTheWaitAndCancelClearsIt() {
        connect();
        tab(R.id.main_set);

        assertEquals("02:30 until the bulb turns off", setTimerIn(150));
        // 150 minutes is 9000 seconds, 0x2328, sent in both arg1 and arg2 of command 0x81.
        assertEquals("command type 4, 0x81: arg1 0x002328, arg2 0x2328, data []", lastCommand());
        click(R.id.cancel_Button);
        // Cancel sends command 0x84 with zero arguments and resets the label.
        assertEquals("command type 4, 0x84: arg1 0x000000, arg2 0x0000, data []", lastCommand());
        assertEquals("No sleep timer set", ((TextView) activity.findViewById(R.id.timer_set_text)).getText().toString());
    }

    @Test
    public void timerWrapsPastMidnightAndBorrowsAnHour() {
        connect();
        tab(R.id.main_set);

        // A time already past today counts to tomorrow: 10 minutes ago is 1430 minutes, 23:50; 70
        // minutes ago is 1370, 22:50; now itself gives 00:00.
        assertEquals("23:50 until the bulb turns off", setTimerIn(-10));
        assertEquals("22:50 until the bulb turns off", setTimerIn(-70));
        assertEquals("00:00 until the bulb turns off", setTimerIn(0));
    }

    @Test
    public void volumePopupSetsTheBulbVolumeAndShowsItsReport() {
        connect();
        // Clicking the radio group itself opens the volume controls.
        activity.radioGroup.performClick();
        idle();

        TextView label = activity.findViewById(R.id.volume_textView);
        SeekBar volume = activity.findViewById(R.id.volume_seekBar);
        // Volume shows two digits and the bar runs 0 to 31.
        assertEquals("Volume: 00", label.getText().toString());
        assertEquals(31, volume.getMax());
        volume.setProgress(12);
        // setProgress does not call onStopTrackingTouch, so the test calls it to trigger the send.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals("set volume 12", lastCommand());
        assertEquals(12, activity.Volume);
        assertEquals("Volume: 12", label.getText().toString());
    }

    /**
     * With no bulb, the touches, preset, mode, switch, settings buttons and volume click each open
     * the hint dialog, and no command is logged.
     */
    @Test
    public void withoutBulbEveryControlShowsTheHint() {
        tab(R.id.main_color);
        for (int bar : new int[]{R.id.colorPicker, R.id.color_seekBar, R.id.white_seekBar}) {
            View view = activity.findViewById(bar);
            touch(view, view.getWidth() / 3, view.getHeight() / 2);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int control : new int[]{R.id.button_01, R.id.burner_auto_control}) {
            click(control);
            assertHint();
        }
        tab(R.id.main_open);
        click(R.id.open_buttonView);
        assertHint();
        tab(R.id.main_set);
        for (int control : new int[]{R.id.Setting_Rename_Button, R.id.setting_Button, R.id.cancel_Button}) {
            click(control);
            assertHint();
        }
        activity.radioGroup.performClick();
        idle();
        assertHint();
        assertTrue(ShadowLog.getLogsForTag("BluzBulb").isEmpty());
    }

    @Test
    public void backOnceAsksAgainAndMenuIsSwallowed() {
        // The first back press is not consumed and only asks for a second press; menu is consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    /**
     * Connects straight through mBluzConnector to a device named Bulb, bypassing the connect list.
     */
    private void connect() {
        BluetoothDevice bulb = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bulb).setName("Bulb");
        activity.mBluzConnector.connect(bulb);
        idle();
    }

    private String rename(String name) {
        click(R.id.Setting_Rename_Button);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String offered = dialog.getInputEditText().getText().toString();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        return offered;
    }

    /** Picks the time so many minutes from now and presses set, again if the minute turned meanwhile. */
    private String setTimerIn(int minutes) {
        TimePicker picker = activity.findViewById(R.id.clock_close_time);
        Calendar now;
        // Retries when the clock minute changed between picking and pressing, since the expected
        // text assumes both fell in one minute.
        do {
            now = Calendar.getInstance();
            Calendar picked = (Calendar) now.clone();
            picked.add(Calendar.MINUTE, minutes);
            picker.setCurrentHour(picked.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(picked.get(Calendar.MINUTE));
            click(R.id.setting_Button);
        } while (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
        return ((TextView) activity.findViewById(R.id.timer_set_text)).getText().toString();
    }

    /**
     * Packs red, then blue, then green, the order the light commands use here, so Color.GREEN
     * gives 0x0000FF.
     */
    private static int redBlueGreen(int colour) {
        return Color.red(colour) << 16 | Color.blue(colour) << 8 | Color.green(colour);
    }

    private static String light(int colour, int word) {
        return String.format("command type 4, 0x83: arg1 0x%06X, arg2 0x%04X, data []", colour, word);
    }

    private static String lastCommand() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BluzBulb");
        return logs.get(logs.size() - 1).msg;
    }

    private void assertHint() {
        // Dismissing after the check makes the next hint a new latest dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No bulb is connected", dialog.getContentView().getText().toString());
        dialog.dismiss();
    }

    /** Where the view draws its dot or thumb: the places of the bitmaps and circles it draws. */
    private static List<Float> drawnAt(View view) {
        final List<Float> places = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                places.addAll(Arrays.asList(left, top));
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                places.addAll(Arrays.asList(x, y));
            }
        });
        return places;
    }

    private int image(int viewId) {
        // The drawable's source resource id, read through its Robolectric shadow.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private void tab(int tabId) {
        activity.radioGroup.check(tabId);
        idle();
    }

    private void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no up event; the controls under test react to the down
        // alone.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
