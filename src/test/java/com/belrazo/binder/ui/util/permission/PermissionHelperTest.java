/*
 * Checks that the permission helper asks the activity for the permission tied to a request code,
 * and passes that code to its callback only on a grant, whether the grant comes from a result or
 * the permission is already held.
 */
package com.belrazo.binder.ui.util.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void asksForTheRequestsPermissionAndReportsOnlyAGrant() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity);
        StringBuilder granted = new StringBuilder();

        // Request code 20170 makes the helper ask for CAMERA, as the shadow's last recorded
        // request shows.
        helper.requestPermission(activity, 20170, code -> granted.append(code).append(';'));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        helper.onRequestPermissionsResult(20170, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result calls nothing, so the builder stays empty.
        assertEquals("", granted.toString());

        helper.requestPermission(activity, 20170, code -> granted.append(code).append(';'));
        helper.onRequestPermissionsResult(20170, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // With RECORD_AUDIO already granted, request 20190 calls back at once with no result round
        // trip, which is why 20190 follows 20170 in the builder.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        helper.requestPermission(activity, 20190, code -> granted.append(code).append(';'));
        assertEquals("20170;20190;", granted.toString());
    }
}
