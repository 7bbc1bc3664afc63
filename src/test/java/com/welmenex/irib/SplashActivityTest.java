/*
 * Drives SplashActivity under Robolectric against a local ServerProcess on port 8090, advancing
 * time with pump between steps. The first test starts the splash with no server running and checks
 * the error text and retry button. It then starts the server inside the try block, so the retry
 * click finishes the splash and hands over to MainActivity, whose visible texts must include home
 * content. The second test tears the splash down right after setup, with the server up, and checks
 * that nothing was started once its pending work had time to run.
 */
package com.welmenex.irib;

import static com.welmenex.irib.AppStart.next;
import static com.welmenex.irib.AppStart.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ServerProcess;

/** The splash loads the profile and hands over to MainActivity; without the server it offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsConnectionErrorThenRetryReachesMainWithHomeSections() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds gives the failed profile load time to report back before the error views are
        // read.
        pump(2000);
        TextView error = splash.findViewById(R.id.splash_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(splash.getString(R.string.connection_error_no_internet), error.getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_retry_btn).getVisibility());
        // A null next activity shows that the failed load started nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // The server runs only inside this block, and try-with-resources closes it when the block
        // ends, even if an assertion fails.
        try (ServerProcess server = ServerProcess.start(8090)) {
            splash.findViewById(R.id.splash_retry_btn).performClick();
            pump(1500);
            assertTrue(splash.isFinishing());
            MainActivity main = next(splash, MainActivity.class);
            String texts = AppStart.visibleTexts(main.getWindow().getDecorView());
            assertTrue(texts, texts.contains("Newest") && texts.contains("Desert Chase"));
        }
    }

    @Test
    public void splashLeftWithinItsFirstSecondOpensNothing() throws Exception {
        try (ServerProcess server = ServerProcess.start(8090)) {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // Pausing, stopping and destroying before any pump means the splash is gone before its
            // delayed handoff could run, so a later start would show up below as a non-null
            // intent.
            splash.pause().stop().destroy();
            pump(2000);
            assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        }
    }
}
