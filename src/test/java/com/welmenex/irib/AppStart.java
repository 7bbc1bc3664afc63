/*
 * Runs the app's start in Robolectric with native graphics. The test launches SplashActivity
 * against a local server on port 8090, pumps the main looper so network answers arrive, moves to
 * the activity the splash started, then draws it to a PNG and prints its texts. pump, next,
 * visibleTexts and screenshot are static so that other tests reuse them; next fails unless the
 * previous activity started the requested class.
 */
package com.welmenex.irib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ServerProcess;

/**
 * The start: does the host's part. It starts the stand-in server, runs the app from App and the
 * launcher (SplashActivity), lets the splash hand over to MainActivity, writes a PNG of the screen
 * reached (target/start.png) and prints its visible texts. Run by the README's start command; the
 * static helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Runs the main looper for a while, letting answers from the network threads arrive. */
    public static void pump(long millis) throws InterruptedException {
        // Each round advances the main looper's clock by 100 ms and sleeps 20 ms of real time,
        // giving background threads wall time to post answers; pump(3000) runs for about 3 s of
        // real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one started last, and lets it load. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // getNextStartedActivity consumes the intent, so a later call sees the activity started
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent or a different class fails with a message naming what was started.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent + ", not " + type.getName());
        }
        // The started intent is passed on, so the new activity sees its extras; setup() drives it
        // through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pump(3000);
        return activity;
    }

    /** The texts of the visible text views below the view, in order. */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing; each text gets its own line, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays the activity's window out on a phone-sized screen and writes it as a PNG. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures exactly 1080 by 1920 pixels whatever the emulated display is, then lays out at
        // the origin so drawing has real sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Quality 100 does not matter for lossless PNG; the stream is closed even if compress
        // throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        // try-with-resources stops the server when the run ends.
        try (ServerProcess server = ServerProcess.start(8090)) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Two seconds for the splash to do its work before the activity it started is read.
            pump(2000);
            // Fails if the splash started anything other than MainActivity.
            MainActivity main = next(splash, MainActivity.class);
            screenshot(main, "target/start.png");
            System.out.println("Screen reached: " + main.getClass().getName() + ", written to target/start.png");
            System.out.println(visibleTexts(main.getWindow().getDecorView()));
        }
    }
}
