package com.belvalin.background;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalin.TestHosts;
import com.belvalin.beans.comment.Comment;
import com.belvalin.data.dao.CommentDraftTable;
import com.belvalin.dialog.MobileNetDialog;
import com.belvalin.mvp.ui.comments.presenter.CommentNetPresenter;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.simple.database.task.DatabaseProxy;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import java.util.List;

import server.NewsServer;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connection changes as the network monitor sees them: switching to mobile data offers the
 * image-size choice (once), and getting back online resends the comment left as a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    private NewsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = startServer();
        registeredEnglishUser();
    }

    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    /** The connection as a device reports it: a type name, connected; null is no connection. */
    private void connect(String typeName) throws Exception {
        // Left null, the device reports no connection.
        NetworkInfo info = null;
        if (typeName != null) {
            // Any name other than "WIFI" is treated as mobile data.
            int type = "WIFI".equals(typeName) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            // The host's network info has no type name; a device's has.
            Field name = NetworkInfo.class.getDeclaredField("mTypeName");
            // mTypeName is a private field of the platform class, so it is reached by reflection.
            name.setAccessible(true);
            name.set(info, typeName);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The monitor ignores a change within 3 s of the one before.
        settle(3200);
    }

    private boolean imageChoiceShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissing it means a later check only succeeds if a new dialog was shown.
        if (dialog instanceof MobileNetDialog && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private static int drafts() {
        return TestHosts.<List>answer(DatabaseProxy.create(CommentDraftTable.class)::getAll).size();
    }

    @Test
    public void mobileDataOffersTheImageChoiceOnceAndReconnectingResendsDrafts() throws Exception {
        // A comment that could not be posted earlier waits as a draft.
        Comment draft = CommentNetPresenter.prepareComment(null, new Comment());
        draft.newsId = "a1";
        draft.template = "article";
        draft.draftContent = "Good to see the rain arrive early";
        DatabaseProxy.create(CommentDraftTable.class).save(draft);
        // Exactly one draft before the reconnect, so the zero checked later means it was sent.
        assertEquals(1, drafts());

        Intent settings = new Intent(app, SettingActivity.class);
        settings.putExtra("ignore_status", true);
        Robolectric.buildActivity(SettingActivity.class, settings).setup();

        // Start with no connection, so the switch to WIFI is a return online.
        connect(null);
        connect("WIFI");
        // Exactly one post: reconnecting sends the draft once.
        waitUntil("the resent comment", () -> requests(server, "POST", "/articles/article/a1/comments").size() == 1);
        assertTrue(String.valueOf(requests(server, "POST", "/articles/article/a1/comments").get(0).get("body"))
                .contains("Good to see the rain arrive early"));
        waitUntil("the sent draft gone", () -> drafts() == 0);
        // A WIFI connection offers no image choice.
        assertTrue(!imageChoiceShown());

        int shown = 0;
        // Four mobile reports in a row, each past the 3 s window; the choice must appear for
        // exactly one of them.
        for (int i = 0; i < 4; i++) {
            connect("MOBILE");
            shown += imageChoiceShown() ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
