/*
 * Starts the app in Robolectric and records what its first screen shows. The local info server
 * must be running, and DownloadData pointed at it, before the activity is built, so the app's
 * first requests go to this machine. The screen is drawn at a fixed 480 × 800 size into a PNG.
 * Then the title, any activity the launch opened and each visible text or hint is printed.
 */
package lanrofen.pro.prodl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import infoserver.InfoServer;
import lanrofen.pro.prodl.ui.activity.MainActivity;

/**
 * The start example, not a test (README: `mvn -B test -Dtest=StartApp`): Robolectric plays the host.
 * It starts the download-info stand-in on this machine and points DownloadData's bases at it, lets
 * Android create the manifest's Application, launches the launcher activity from a launcher intent,
 * then saves the screen to target/start/home.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl carries the port that was picked.
        InfoServer server = InfoServer.start(0);
        Host.pointDownloadDataAt(server.getBaseUrl());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("lanrofen.pro.prodl", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the work that the activity's startup posted to the main thread, so the screen is
        // drawn after it.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // With no real display, the view tree is measured and laid out at exactly 480 × 800 by
        // hand, so drawing has a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/home.png");
        // Creates target/start if it is missing, or FileOutputStream would fail.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
        System.out.println("Title: " + activity.getTitle());
        // Shows whether the launch started another activity.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("Also opened: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // Any view that is not VISIBLE (INVISIBLE or GONE) is skipped with all its children, so
        // only texts a user could see are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, so the address bar's empty search view shows
            // its query hint.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
