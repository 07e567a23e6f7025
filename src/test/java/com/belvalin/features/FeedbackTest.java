package com.belvalin.features;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import server.Json;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.server;
import static com.belvalin.features.FeaturesTestSupport.settle;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback with a text and a screenshot reaches the stand-in (the screenshot is
 * uploaded first); an empty feedback is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Runs once after every test of the class; the server itself is started inside the test, not
     * in a setup method.
     */
    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    @Test
    public void feedbackWithTextAndPictureIsSentAndEmptyIsRefused() throws Exception {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // Submitting before any text is typed must only raise the empty-feedback toast; the check
        // below proves nothing was posted.
        activity.findViewById(R.id.feedback_submit).performClick();
        // A fixed pause rather than a wait, because the expected outcome is that no request ever
        // arrives.
        settle(200);
        assertEquals(activity.getString(R.string.feedback_empty), FeaturesTestSupport.latestToast());
        assertTrue(requests("POST", "apps/feedback").isEmpty());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("The weather card shows an old city");
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("reader@example.com");
        // A real JPEG in the activity's cache dir, so the picked file URI points to a readable
        // image of 120 by 200 pixels.
        File shot = new File(activity.getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        activity.findViewById(R.id.feedback_add_image).performClick();
        // The add-image click must start a pick intent for a result. That result is then handed
        // back as if the picker had returned the file URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        final LinearLayout images = (LinearLayout) activity.findViewById(R.id.feedback_images);
        // The upload count is checked only after the image row holds two children.
        waitUntil("the screenshot to be uploaded", () -> images.getChildCount() == 2);
        assertEquals(1, requests("POST", "users/upload").size());

        activity.findViewById(R.id.feedback_submit).performClick();
        // The activity finishing is taken as the end of the send; the toast and the server state
        // are read only after it.
        waitUntil("the feedback to be sent", activity::isFinishing);
        assertEquals(activity.getString(R.string.ct), FeaturesTestSupport.latestToast());
        List<Object> feedback = Json.list(Json.parseObject(server.stateJson()).get("feedback"));
        assertEquals(1, feedback.size());
        Map<String, Object> sent = Json.map(feedback.get(0));
        assertEquals("The weather card shows an old city", sent.get("content"));
        assertEquals("reader@example.com", sent.get("contact"));
        // The path is the one the server gave the first upload, so the upload must come before the
        // submit.
        assertTrue(String.valueOf(sent.get("images")).contains("/uploads/1.jpg"));
    }
}
