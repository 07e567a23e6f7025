package com.belvalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvalin.account.UserSession;
import com.belvalin.channel.ChannelConfig;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.quickread.QuickReadSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks that the Application's start-up under Robolectric leaves its singletons created and
 * usable.
 */
@RunWith(RobolectricTestRunner.class)
public class BelvaLinAppTest {

    @Test
    public void startUpLeavesItsConfigsUsable() {
        BelvaLinApp app = (BelvaLinApp) RuntimeEnvironment.getApplication();
        assertSame(app, BelvaLinApp.getInstance());
        // Set during start-up, so a zero means it never ran.
        assertTrue(BelvaLinApp.launchTimeMillis > 0);

        // No device id before a language is chosen; the configs AppConfig.init starts are there.
        assertEquals("", AppConfig.getInstance().getDeviceUniqueId());
        assertNotNull(DynamicConfig.getInstance().getPreferences());
        assertNotNull(QuickReadSettings.getInstance());
        assertNotNull(PushPreferences.getInstance());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNotNull(com.belvalin.app.config.ConfigManager.getInstance().getConfig());
        // The channel expected when none is configured.
        assertEquals("others", ChannelConfig.getInstance().channel);
        // The image loader must be initialised at start-up, or the first image load throws.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.getPushManager());
    }
}
