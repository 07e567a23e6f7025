package com.belvalin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.simple.database.listener.ResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import server.TlsTunnel;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of every area share, and the start runner: pointing the app's hosts at the stand-in
 * server through the JVM's proxy settings, starting the app from the launcher, and reading and
 * tapping a screen's text.
 */
public final class TestHosts {

    private static final long TIMEOUT_MS = 60000;

    private TestHosts() {
    }

    /**
     * Sends every host the app names, http and https, to the stand-in listening on this port, and
     * trusts the certificate its tunnel made for the https hosts.
     */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // The tunnel's certificate is trusted only through this trust store; without it https
        // calls fail the handshake.
        System.setProperty("javax.net.ssl.trustStore", TlsTunnel.trustStore(port).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TlsTunnel.PASSWORD);
    }

    /**
     * Only the proxy settings are cleared; the trust store settings from proxyTo stay as they
     * were.
     */
    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Starts the app the way a phone does: the launcher intent opens the splash, the phone
     * permission is granted, a first run picks the language, each screen it opens follows (the
     * interests screen skipped) until the main screen, which is returned.
     */
    public static MainActivity launch(String language) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash starts, so it never stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The picker's button for "en" is looked for; when it is there, the language picker is
        // showing and gets answered.
        if (screen.findViewById(R.id.o4) != null) {
            pickLanguage(screen, language);
        }
        while (!(screen instanceof MainActivity)) {
            // An effectively final copy, as the lambda can't capture the reassigned screen.
            Activity current = screen;
            waitFor("the screen after " + current.getClass().getName(),
                    () -> shadowOf(current).peekNextStartedActivity() != null);
            // peek leaves the intent in place; get takes it off, so the next pass waits for a new
            // one.
            Intent next = shadowOf(screen).getNextStartedActivity();
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("-> " + type.getSimpleName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            // Skips the interests screen, so the loop moves on to the next started screen.
            if (screen instanceof ChooseCateActivity) {
                screen.findViewById(R.id.d1).performClick();
            }
        }
        return (MainActivity) screen;
    }

    private static void pickLanguage(Activity splash, String language) {
        // Codes and ids pair by index; both arrays must keep the same length and order.
        String[] codes = {"hi", "en", "ta", "te", "ml", "kn", "pa", "mr"};
        int[] ids = {R.id.nx, R.id.o4, R.id.ny, R.id.nz, R.id.o0, R.id.o1, R.id.o2, R.id.o3};
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(language)) {
                splash.findViewById(ids[i]).performClick();
                return;
            }
        }
        // An unknown code fails here rather than leaving the picker open until the wait times out.
        throw new IllegalArgumentException("no such language: " + language);
    }

    /** Lets background work arrive and the main looper's clock move on, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition is checked first, so nothing runs when it already holds; the limit is 60 s
        // of wall time.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs what is due now, the sleep lets background threads post, then the clock moves
            // 100 ms so delayed posts fall due.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** What a query of the app's database hands its callback on the main looper, once it has. */
    @SuppressWarnings("unchecked")
    public static <T> T answer(Consumer<ResultCallback<T>> query) {
        // The result is wrapped in an array so a null result still counts as an answer.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        query.accept(result -> answer.set(new Object[] {result}));
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (answer.get() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the database");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return (T) answer.get()[0];
    }

    /** Taps the shown text as a finger would: the view around it that takes clicks gets the click. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown in\n" + visibleText(root));
        }
        // Climbs to the nearest ancestor with a click listener; when there is none, the topmost
        // view gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Invisible and gone views hide their whole subtree; the first exact match in depth-first
        // order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the visible text views under the view, one per line, in layout order. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so no blank lines appear.
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
