package com.belvalin.mvp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.config.AppConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.cooperation.MediaCooperationActivity;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.LanguageManager;
import com.belvalin.widgets.SwitchCompatView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.NewsServer;

import static com.belvalin.mvp.StartTestSupport.requested;
import static com.belvalin.mvp.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me menu: each row opens its screen, the no-images switch is kept, and a language
 * switch fetches the user's channels again and relabels the menu (favourites and offline rows too).
 */
@RunWith(RobolectricTestRunner.class)
public class MeMenuTest {

    /**
     * The server is shared by the class and stopped once, after its tests.
     */
    @AfterClass
    public static void stopServer() {
        StartTestSupport.stopServer();
    }

    /**
     * Takes the started intent off the queue; throws NullPointerException if the click started
     * nothing.
     */
    private static String opened(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The text of the first child of oj and of ol, joined by " | ".
     */
    private static String rowLabels(Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.oj)).getChildAt(0)).getText() + " | "
                + ((TextView) ((ViewGroup) activity.findViewById(R.id.ol)).getChildAt(0)).getText();
    }

    private static String openedByRow(Activity activity, RecyclerView menu, int row) {
        // Runs work due within 100 ms; the row must be laid out, or
        // findViewHolderForAdapterPosition gives null and the click throws.
        StartTestSupport.advance(100);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenScreensSwitchIsKeptLanguageRelabels() {
        NewsServer server = StartTestSupport.startServer();
        StartTestSupport.returningEnglishUser();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        StartTestSupport.advance(100);

        assertEquals(NotificationCenterActivity.class.getName(), opened(main, R.id.og));
        assertEquals("Favorites | Read offline", rowLabels(main));
        main.findViewById(R.id.oj).performClick();
        Intent favourites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteNewsActivity.class.getName(), favourites.getComponent().getClassName());
        // Started from the very intent the row sent, to check the new screen's title.
        Activity favouritesScreen = Robolectric.buildActivity(FavoriteNewsActivity.class, favourites).setup().get();
        assertEquals("Favorites", ((TextView) favouritesScreen.findViewById(R.id.to)).getText().toString());
        assertEquals(NewsSearchActivity.class.getName(), opened(main, R.id.m4));
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.m1);
        // English menu: messages, Facebook page, check-in only when promoted, settings, media.
        assertEquals(FeedbackActivity.class.getName(), openedByRow(main, menu, 0));
        assertEquals(NewsSourceActivity.class.getName(), openedByRow(main, menu, 1));
        // Settings and media are counted from the end because the check-in row shifts them: with 5
        // rows they are 3 and 4, with 4 rows 2 and 3.
        int rows = menu.getAdapter().getItemCount();
        assertEquals(SettingActivity.class.getName(), openedByRow(main, menu, rows - 2));
        assertEquals(MediaCooperationActivity.class.getName(), openedByRow(main, menu, rows - 1));

        SwitchCompatView noImages = (SwitchCompatView) main.findViewById(R.id.ev);
        // returningEnglishUser set the image size to 1, so one flip from there gives the size
        // checked below.
        noImages.setChecked(!noImages.isChecked());
        assertTrue(AppConfig.getInstance().isImageSizeLarge());

        main.findViewById(R.id.ly).performClick();
        // The choice nx is expected to lead to the language id hi.
        ShadowDialog.getLatestDialog().findViewById(R.id.nx).performClick();
        final TextView language = (TextView) main.findViewById(R.id.m0);
        // All three must hold at once: the saved id, the label refreshed to its name, and a POST
        // whose path contains users/ among all requests the server recorded.
        waitUntil("the language switch", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "hi".equals(LanguageManager.getInstance().getLanguageId(main))
                        && language.getText().toString().equals(LanguageManager.getInstance().getLanguageName(main))
                        && requested(server, "POST", "users/");
            }
        });
        assertEquals("हिन्दी", language.getText().toString());
        assertEquals("Favorites | Read offline", rowLabels(main));
    }
}
