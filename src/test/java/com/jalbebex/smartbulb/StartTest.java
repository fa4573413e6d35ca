/*
 * Checks what MainActivity shows and asks for right after launch. One test checks that the connect
 * screen comes first and that both permissions are requested together. The other marks both
 * permissions as denied before, and checks that the activity then requests them under its storage
 * request code.
 */
package com.jalbebex.smartbulb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsConnectScreenAndAsksForPermissions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The title and the checked radio button both show the connect screen.
        assertEquals("Connect", activity.titleTextView.getText().toString());
        assertEquals(R.id.main_connect, activity.radioGroup.getCheckedRadioButtonId());
        assertTrue(activity.findViewById(R.id.connection_list) instanceof ListView);
        // One request carries both permissions, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deniedEarlierAsksAgainInsteadOfScanning() {
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}) {
            // A rationale for both permissions is what the platform reports after the user has
            // denied them before.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The request code shows the permissions were requested again, under the storage code,
        // rather than the list being scanned.
        assertEquals(MainActivity.REQUEST_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
