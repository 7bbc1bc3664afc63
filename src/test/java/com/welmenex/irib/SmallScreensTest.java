/*
 * Robolectric tests that build the feedback, rate, share and install activities and MainActivity's
 * about page, click their buttons by the text shown, and check the intents they start. Most of
 * these intents are wrapped in a chooser. click uses a recursive exact-text search and then climbs
 * to a clickable or listening ancestor; started and chosen consume the next started intent. Tests
 * that need the server start their own on port 8090 in try-with-resources, so it is closed when
 * each test ends.
 */
package com.welmenex.irib;

import static com.welmenex.irib.AppStart.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerProcess;

/** Feedback, rate, share, about and install open what they should. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /** Clicks the view that shows the text (or its clickable parent). */
    private static void click(View root, CharSequence text) {
        // The text is matched exactly, so the CharSequence from getText is compared as a plain
        // String.
        View view = find(root, text.toString());
        while (!view.hasOnClickListeners() && !view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose text equals the given text,
        // checking a view before its children; null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static Intent started(Activity activity) {
        // Consumes the next started intent; null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent a chooser offers. */
    private static Intent chosen(Activity activity) {
        Intent chooser = started(activity);
        // The activity starts a chooser, and the intent it offers travels in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackMailCarriesTheUsersFooterAndRateFollows() throws Exception {
        try (ServerProcess server = ServerProcess.start(8090)) {
            // The uid from the login response is what the mail body must quote.
            String uid = ScreenHelp.signIn(server, "09120000044").getString("uid");

            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            click(feedback.getWindow().getDecorView(), feedback.getText(R.string.label_send_email));
            Intent mail = chosen(feedback);
            assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
            assertEquals(App.getAppLabel(feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            // The body starts with the footer string, followed by uid, AppVer, OS and Brand lines
            // separated by newlines; the model is checked separately, from Build.MODEL.
            assertTrue(body, body.startsWith(feedback.getString(R.string.feedback_email_footer) + "\nuid: " + uid + "\nAppVer: 8.2.2\nOS: 35\nBrand: "));
            assertTrue(body, body.contains("\nModel: " + android.os.Build.MODEL));

            click(feedback.getWindow().getDecorView(), feedback.getText(R.string.label_rate_app));
            // Rate starts RateActivity, and feedback finishes itself right after.
            assertEquals(RateActivity.class.getName(), started(feedback).getComponent().getClassName());
            assertTrue(feedback.isFinishing());
        }
    }

    @Test
    public void rateOpensTheStoresPageWhenInstalledElseTheFallback() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // With no store package installed, the market URI intent has no package, so any handler
        // may take it.
        Intent fallback = started(rate);
        assertEquals(Uri.parse("market://details?id=" + pkg), fallback.getData());
        assertNull(fallback.getPackage());
        assertTrue(rate.isFinishing());

        // Installing a package named com.android.vending in the shadow package manager makes the
        // next RateActivity target that package and show the please-wait toast.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        Intent page = started(rate);
        assertEquals(Uri.parse("market://details?id=" + pkg), page.getData());
        assertEquals("com.android.vending", page.getPackage());
        assertEquals(rate.getString(R.string.toast_please_wait), ScreenHelp.toast());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void shareSendsTheAppLinkAndTheApkThroughTheFileProvider() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        String pkg = share.getPackageName();
        click(share.getWindow().getDecorView(), share.getText(R.string.label_share_link));
        Intent link = chosen(share);
        assertEquals(Intent.ACTION_SEND, link.getAction());
        // The shared text is share_message formatted with the Play details link for this package.
        assertEquals(share.getString(R.string.share_message, "https://play.google.com/store/apps/details?id=" + pkg),
                link.getStringExtra(Intent.EXTRA_TEXT));

        click(share.getWindow().getDecorView(), share.getText(R.string.label_share_apk));
        Intent file = chosen(share);
        // The APK is sent with the application/zip type through a content URI from the app's
        // FileProvider.
        assertEquals("application/zip", file.getType());
        Uri uri = file.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + pkg + ".provider/apk/mediaapp.apk", uri.toString());
        // The chooser's offered intent grants read access to the URI, so the receiving app can
        // open it.
        assertTrue((file.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(share.getApplicationInfo().sourceDir);
        // The installed APK is copied into ExtractedApk in the cache; the copy and the stream
        // behind the URI must both have the source's length.
        assertEquals(apk.length(), new File(share.getCacheDir(), "ExtractedApk/mediaapp.apk").length());
        assertEquals(apk.length(), share.getContentResolver().openInputStream(uri).available());
    }

    @Test
    public void aboutShowsTheVersionAndTheLogoLinksToTheStudio() throws Exception {
        try (ServerProcess server = ServerProcess.start(8090)) {
            // The activity is built without an intent, and one second of looper time lets its
            // first load finish before the drawer is used.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            pump(1000);
            // The about item is clicked inside the navigation view directly, without opening the
            // drawer.
            click(main.findViewById(R.id.navigation_drawer), main.getText(R.string.label_about_us));
            pump(300);
            AboutFragment about = (AboutFragment) main.getSupportFragmentManager().findFragmentByTag("AboutFragment");
            View view = about.getView();
            // The version line is version_text followed by the version name, 8.2.2.
            assertEquals(main.getString(R.string.version_text) + " 8.2.2",
                    ((TextView) view.findViewById(R.id.about_version_text)).getText().toString());
            // Earlier starts are cleared, so the next intent read is the logo's.
            shadowOf(main).clearNextStartedActivities();
            view.findViewById(R.id.about_logo_image).performClick();
            Intent site = started(main);
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(Uri.parse("http://www.studio.example"), site.getData());
        }
    }

    @Test
    public void installOpensEachPlayersStorePage() {
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class).setup().get();
        // Each row pairs the name a button shows with the package whose Play page it should open.
        String[][] players = {{"MX Player", "com.mxtech.videoplayer.ad"}, {"VPlayer", "me.abitno.vplayer.t"},
                {"Daroon Player", "com.daroonsoft.player"}};
        for (String[] player : players) {
            // The same activity stays open across the clicks, and each click's intent is consumed
            // before the next one.
            click(install.getWindow().getDecorView(), player[0]);
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + player[1]), started(install).getData());
        }
    }
}
