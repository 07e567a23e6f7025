package com.belvalin.mvp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.belvalin.config.PermissionConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.permissions.PermissionActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belvalin.mvp.StartTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runtime permissions: the splash asks for the phone permission through the invisible
 * PermissionActivity and goes on (to the language picker) whether it is granted or denied for good.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @AfterClass
    public static void stopServer() {
        StartTestSupport.stopServer();
    }

    /**
     * Drives the whole round trip: the splash, the relay it starts for the request, and one answer
     * for every permission asked.
     */
    private SplashActivity answerPhonePermission(int result) {
        StartTestSupport.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                StartTestSupport.launcherIntent()).setup().get();
        // nextStarted only peeks, so the intent is still queued for the next line.
        assertEquals(PermissionActivity.class.getName(), nextStarted(splash));
        Intent request = shadowOf(splash).getNextStartedActivity();
        PermissionActivity relay = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] permissions = request.getStringArrayExtra("request_permission");
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        relay.onRequestPermissionsResult(17, permissions, results);
        // The relay finishes whether the answer was a grant or a denial.
        assertTrue(relay.isFinishing());
        return splash;
    }

    @Test
    public void grantedGoesOn() {
        SplashActivity splash = answerPhonePermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.o4).getVisibility());
        // After a grant the flag stays false; only the denial test expects it set.
        assertFalse(PermissionConfig.getInstance().isPhonePermission());
    }

    @Test
    public void deniedForGoodIsRememberedAndGoesOn() {
        SplashActivity splash = answerPhonePermission(PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.o4).getVisibility());
        assertTrue(PermissionConfig.getInstance().isPhonePermission());
    }
}
