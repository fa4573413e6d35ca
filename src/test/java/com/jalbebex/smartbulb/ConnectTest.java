/*
 * Runs MainActivity under Robolectric with Bluetooth on, GPS enabled and coarse location granted,
 * so the connect tab starts a discovery; devices then reach it as ACTION_FOUND broadcasts sent by
 * found. The tests read the connect list by building fresh row views from its adapter, tap rows
 * with performItemClick, and check discovery, the connect and disconnect flow, and how a status
 * reply updates the activity's colour, level, mode and light state. The static manager is cleared
 * after each test.
 */
package com.jalbebex.smartbulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startWithBluetoothOnAndLocationGranted() {
        shadowOf(bluetooth).setEnabled(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission result is delivered by hand after granting, with the activity's own
        // request code, so the activity reacts as if the user had allowed it.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
        MainActivity.mBluzManager = null;
    }

    @Test
    public void findListsNamedBulbs() {
        // Discovery is running once setup is done.
        assertTrue(bluetooth.isDiscovering());
        found("00:11:22:33:44:55", "Bulb");
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Bulb", row(0, R.id.name_textView));
        assertEquals("Not connected", row(0, R.id.state_textView));
    }

    @Test
    public void findSkipsNamelessAndRepeatedDevicesAndFollowsBluetoothState() {
        found("00:11:22:33:44:55", "Bulb");
        // A repeated address and a device with no name both leave the list at one row.
        found("00:11:22:33:44:55", "Bulb");
        found("00:11:22:33:44:66", null);
        assertEquals(1, list().getAdapter().getCount());

        // State 10 is STATE_OFF, which empties the list; 12 is STATE_ON, which starts a new
        // search, checked after cancelling the old one.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, 10));
        assertEquals(0, list().getAdapter().getCount());
        bluetooth.cancelDiscovery();
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, 12));
        assertTrue(bluetooth.isDiscovering());
    }

    @Test
    public void turningLocationOnInItsSettingsStartsTheSearch() {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bluetooth.cancelDiscovery();
        ((ConnectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // With GPS off, a refresh opens the location settings for a result instead of searching.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Even a CANCELED result starts discovery once GPS is on.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(bluetooth.isDiscovering());
    }

    @Test
    public void stateOfAnUnlistedDeviceWithABlankNameThrowsNothing() {
        BluetoothDevice blank = bluetooth.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(blank).setName("");
        // Connecting to a device that is not in the list and has an empty name must still set the
        // manager.
        activity.mBluzConnector.connect(blank);
        idle();
        assertNotNull(MainActivity.mBluzManager);
    }

    @Test
    public void tappingBulbConnectsAndReadsItsState() {
        found("00:11:22:33:44:55", "Bulb");
        // Values set before the tap that the connect is expected to overwrite with the bulb's
        // state.
        activity.mColor = Color.RED;
        activity.isOpenLight = false;

        tap(0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // While the dialog is up the row reads Connecting; draining the looper finishes the
        // connect.
        assertEquals("Connecting", row(0, R.id.state_textView));
        idle();

        assertFalse(connecting.isShowing());
        assertNotNull(MainActivity.mBluzManager);
        // In the foreground a successful connect switches to the music tab and resets colour to
        // white, mode to 0x50 and the light to on.
        assertEquals(R.id.main_music, activity.radioGroup.getCheckedRadioButtonId());
        assertEquals(Color.WHITE, activity.mColor);
        assertEquals(0x50, activity.lightMode);
        assertTrue(activity.isOpenLight);
        assertEquals("Connected", connectTab().row(0, R.id.state_textView));

        // Refreshing while connected only toasts Connected and starts no search.
        bluetooth.cancelDiscovery();
        ((ConnectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertFalse(bluetooth.isDiscovering());
    }

    @Test
    public void connectingInBackgroundClosesDialogAndListsBulbAsConnected() {
        found("00:11:22:33:44:55", "Bulb");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The app's only process is reported as background importance.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        tap(0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        idle();

        assertFalse(connecting.isShowing());
        // In the background the connect closes the dialog but stays on the connect tab.
        assertEquals(R.id.main_connect, activity.radioGroup.getCheckedRadioButtonId());
        assertEquals("Connected", row(0, R.id.state_textView));
    }

    @Test
    public void statusReplyGivesColourModeAndLight() {
        found("00:11:22:33:44:55", "Bulb");
        tap(0);
        idle();
        activity.isOpenLight = false;

        // A status of colour 0 leaves isOpenLight false.
        bulbSays(0, 0x0050);
        assertFalse(activity.isOpenLight);
        // arg1 0xFF8040 unpacks red 0xFF, blue 0x80, green 0x40, so rgb(255, 64, 128); word 0x3251
        // gives level 0x32 from the high byte and mode 0x51 from the low byte, and the light
        // counts as on.
        bulbSays(0xFF8040, 0x3251);
        assertEquals(Color.rgb(255, 64, 128), activity.mColor);
        assertEquals(0x32, activity.Progress);
        assertEquals(0x51, activity.lightMode);
        assertTrue(activity.isOpenLight);
    }

    @Test
    public void tappingConnectedBulbDisconnectsAfterConfirming() {
        found("00:11:22:33:44:55", "Bulb");
        tap(0);
        idle();
        connectTab();

        tap(0);
        // Tapping the connected row asks first; pressing the positive button disconnects, clears
        // the manager and empties the list.
        click((MaterialDialog) ShadowDialog.getLatestDialog());

        assertNull(MainActivity.mBluzManager);
        assertEquals(0, list().getAdapter().getCount());
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("The bulb has disconnected", notice.getContentView().getText().toString());
        // Moving to the music tab before pressing the notice's button shows that the button
        // returns to the connect tab.
        activity.radioGroup.check(R.id.main_music);
        idle();
        click(notice);
        assertEquals(R.id.main_connect, activity.radioGroup.getCheckedRadioButtonId());
    }

    private void bulbSays(int colour, int word) {
        // Feeds a status through the manager: a type-4 0x83 command with colour and word, then a
        // type-3 key 130 (0x82).
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 0x83), colour, word, new byte[0]);
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 130), 0, 0, new byte[0]);
    }

    private void found(String address, String name) {
        BluetoothDevice device = bluetooth.getRemoteDevice(address);
        shadowOf(device).setName(name);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        idle();
    }

    private ConnectTest connectTab() {
        activity.radioGroup.check(R.id.main_connect);
        idle();
        return this;
    }

    private ListView list() {
        return activity.findViewById(R.id.connection_list);
    }

    private String row(int position, int viewId) {
        // A fresh row view is built with no convertView, so its text reflects the adapter's
        // current entry.
        return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(viewId)).getText().toString();
    }

    private void tap(int position) {
        // The row's position doubles as its id.
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
    }

    private void click(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
