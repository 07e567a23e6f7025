package com.belvalin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.NewsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does: the Application, then the launcher activity from its launcher
 * intent, then each screen it opens, until the main screen shows the news. The phone permission is
 * granted, and on a first run the language picker is answered with -Dlanguage (default en) and the
 * interests screen is skipped. The app reaches its servers through the stand-in news server: the one
 * given by -Dhttp.proxyPort (started with the README's server command), or one started here. Prints
 * the main screen's visible text and saves a screenshot to -Dscreenshot (default
 * target/start-app.png).
 *
 * Not part of the default test run; start it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final long TIMEOUT_MS = 60000;

    @Test
    public void start() throws Exception {
        NewsServer server = null;
        if (System.getProperty("http.proxyPort") == null) {
            server = NewsServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            if (screen.findViewById(R.id.o4) != null) {
                pickLanguage(screen, System.getProperty("language", "en"));
            }
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (!(screen instanceof MainActivity)) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    step();
                    if (System.currentTimeMillis() > end) {
                        throw new AssertionError("stuck on " + screen.getClass().getName());
                    }
                    continue;
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("-> " + type.getSimpleName());
                screen = Robolectric.buildActivity(type, next).setup().get();
                if (screen instanceof ChooseCateActivity) {
                    screen.findViewById(R.id.d1).performClick();
                }
            }
            View decor = screen.getWindow().getDecorView();
            while (!showsNews(decor) && System.currentTimeMillis() < end) {
                step();
            }
            step();

            System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
            System.out.print(visibleText(decor));
            File png = new File(System.getProperty("screenshot", "target/start-app.png"));
            save(decor, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void pickLanguage(Activity splash, String language) {
        String[] codes = {"hi", "en", "ta", "te", "ml", "kn", "pa", "mr"};
        int[] ids = {R.id.nx, R.id.o4, R.id.ny, R.id.nz, R.id.o0, R.id.o1, R.id.o2, R.id.o3};
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(language)) {
                splash.findViewById(ids[i]).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no such language: " + language);
    }

    /** Lets background work arrive and the main looper's clock move on a little. */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A shown list whose rows have text: the channel page has its news (not its placeholders). */
    private static boolean showsNews(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof RecyclerView) {
            return visibleText(view).trim().length() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsNews(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
