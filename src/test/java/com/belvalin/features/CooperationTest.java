package com.belvalin.features;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.cooperation.MediaCooperationActivity;
import com.belvalin.mvp.ui.cooperation.PartnershipActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.Json;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.server;
import static com.belvalin.features.FeaturesTestSupport.settle;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media cooperation screen shows the statement and opens the two forms; both
 * forms are sent to their endpoints (an invalid email is refused first).
 */
@RunWith(RobolectricTestRunner.class)
public class CooperationTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    /**
     * The -1 default makes a missing type extra fail. The form is built from the same intent, so
     * it sees the type that was checked.
     */
    private static PartnershipActivity openForm(MediaCooperationActivity screen, int entryId, int type) {
        screen.findViewById(entryId).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PartnershipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type_cooperation", -1));
        return Robolectric.buildActivity(PartnershipActivity.class, intent).setup().get();
    }

    private static void send(final PartnershipActivity form, String email) {
        ((EditText) form.findViewById(R.id.fj)).setText("dailyherald.example");
        ((EditText) form.findViewById(R.id.fl)).setText(email);
        ((EditText) form.findViewById(R.id.fn)).setText("9812345678");
        ((EditText) form.findViewById(R.id.fo)).setText("9876543210");
        form.findViewById(R.id.fp).performClick();
    }

    @Test
    public void statementShownAndBothFormsSent() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        MediaCooperationActivity screen = Robolectric.buildActivity(MediaCooperationActivity.class).setup().get();
        final TextView statement = (TextView) screen.findViewById(R.id.ew);
        waitUntil("the statement", () -> statement.getText().length() > 0);

        final PartnershipActivity cooperation = openForm(screen, R.id.ex, 0);
        // A refused address must show the error view and send nothing; settle gives any request
        // time to arrive.
        send(cooperation, "not-an-email");
        settle(200);
        assertTrue(cooperation.findViewById(R.id.fm).isShown());
        assertTrue(requests("POST", "apps/media_cooperation").isEmpty());
        // The second send uses the same screen with a valid address.
        send(cooperation, "editor@dailyherald.example");
        waitUntil("the cooperation form to be sent", () -> requests("POST", "apps/media_cooperation").size() == 1
                && cooperation.getString(R.string.h9).equals(FeaturesTestSupport.latestToast()));
        // Moving the looper clock two seconds on runs the form's delayed finish after the success
        // toast.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(cooperation.isFinishing());

        final PartnershipActivity issue = openForm(screen, R.id.ey, 1);
        send(issue, "editor@dailyherald.example");
        // Waits on the server's kept feedback, two entries by now: the cooperation form and this
        // one.
        waitUntil("the issue form to be kept", () -> Json.list(Json.parseObject(server.stateJson()).get("feedback")).size() == 2);

        List<Object> feedback = Json.list(Json.parseObject(server.stateJson()).get("feedback"));
        assertEquals(1, requests("POST", "apps/media_feedback").size());
        // Feedback is kept in arrival order, so the cooperation form is first.
        Map<String, Object> first = Json.map(feedback.get(0));
        assertEquals("media_cooperation", first.get("kind"));
        // The content lists website, WhatsApp, then phone, which is not the order the fields are
        // filled in.
        assertEquals("website:dailyherald.example,whatsapp:9876543210,phone:9812345678", first.get("content"));
        assertEquals("editor@dailyherald.example", first.get("contact"));
        assertEquals("media_feedback", Json.map(feedback.get(1)).get("kind"));
    }
}
