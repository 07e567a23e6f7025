package com.belvalin.mvp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.belvalin.config.AppConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.MobileNetDialog;
import com.belvalin.dialog.feedback.RatingDialog;
import com.belvalin.dialog.feedback.ShareDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.PreferencesHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static com.belvalin.mvp.StartTestSupport.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rating prompt at the 4th launch and the share prompt at the 2nd, the image choice
 * when the phone moves to mobile data, and leaving with back pressed twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    @AfterClass
    public static void stopServer() {
        StartTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        StartTestSupport.startServer();
        StartTestSupport.returningEnglishUser();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
    }

    /** Opens the main screen after launchesBefore earlier launches and waits the prompts' 10 s. */
    private Dialog promptAfter(int launchesBefore) {
        Context app = RuntimeEnvironment.getApplication();
        // Both counts hold the launches before this one: with 3 this launch is the 4th (rating),
        // with 1 it is the 2nd (share).
        PreferencesHelper.getPreferences(app, ShareRatingPresenter.RATING_PREF_FILE).edit()
                .putInt(ShareRatingPresenter.RATING_APP_START_COUNT, launchesBefore).commit();
        PreferencesHelper.getPreferences(app, ShareRatingPresenter.SHARE_PREF_FILE).edit()
                .putInt(ShareRatingPresenter.SHARE_APP_STRAT_COUNT, launchesBefore).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        advance(10000);
        // The dialog is read before teardown, which ends this launch before the next call builds a
        // new one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        return dialog;
    }

    @Test
    public void ratingAtFourthLaunchShareAtSecond() {
        assertTrue(promptAfter(3) instanceof RatingDialog);
        assertTrue(promptAfter(1) instanceof ShareDialog);
    }

    @Test
    public void mobileDataAsksHowImagesLoad() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TipsConfig.getInstance().setMobileNetCount(2);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName() returns mTypeName, which ShadowNetworkInfo.newInstance leaves unset.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // What the app's network monitor sends when the connection changes.
        main.sendBroadcast(new Intent("net.change.action"));
        // Runs the posted broadcast delivery without moving the clock.
        advance(0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MobileNetDialog);
        dialog.findViewById(R.id.j3).performClick();
        assertTrue(AppConfig.getInstance().isImageSizeLarge());
    }

    @Test
    public void backTwiceQuits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both presses come at the same looper time, so the second falls within any window the
        // first opens.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
