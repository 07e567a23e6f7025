package com.belvalin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.mvp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.NewsServer;

import static com.belvalin.TestHosts.visibleText;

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

    @Test
    public void start() throws Exception {
        NewsServer server = null;
        // When -Dhttp.proxyPort is given, that server is used as it is; otherwise a server is
        // started on a free port (0).
        Integer port = Integer.getInteger("http.proxyPort");
        if (port == null) {
            server = NewsServer.start(0);
            port = server.getPort();
        }
        TestHosts.proxyTo(port);
        try {
            MainActivity screen = TestHosts.launch(System.getProperty("language", "en"));
            View decor = screen.getWindow().getDecorView();
            TestHosts.waitFor("the news", () -> showsNews(decor));

            System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
            System.out.print(visibleText(decor));
            File png = new File(System.getProperty("screenshot", "target/start-app.png"));
            save(decor, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Only a server started here is stopped; one given by -Dhttp.proxyPort keeps running.
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * A list on screen (not a neighbouring page) whose rows have text: the channel page has its news
     * (not its placeholders).
     */
    private static boolean showsNews(View view) {
        // isShown is false under a hidden parent, and the visible rect is empty for a page laid
        // out beside the current one in a pager.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (view instanceof RecyclerView) {
            // A list ends the descent: its own text decides, so placeholder rows without text
            // don't count.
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

    private static void save(View view, File file) throws Exception {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The absolute file, so a bare relative name still has a parent folder to create.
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
