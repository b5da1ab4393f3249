/*
 * Checks that the app's and the SDK's resources resolve as one table. The app name loads, and the
 * SDK's R holds the same id for it. The app theme's colorPrimary attribute resolves to the app's
 * colorPrimary color.
 */
package com.belrazo.mepwl;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesLoadUnderOnePackageForEveryRClass() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Belrazo", context.getString(R.string.app_name));
        // The SDK's R classes come from the same table as the app's.
        assertEquals(R.string.app_name, com.belrazo.mepsdk.R.string.app_name);
        TypedValue value = new TypedValue();
        context.setTheme(R.style.AppTheme);
        // With resolveRefs set to true, value.data holds the resolved color itself, which is
        // compared with getColor.
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        assertEquals(context.getResources().getColor(R.color.colorPrimary), value.data);
    }
}
