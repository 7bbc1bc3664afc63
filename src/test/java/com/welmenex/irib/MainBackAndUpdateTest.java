/*
 * Robolectric tests of MainActivity's back handling and of the update dialogs driven by the
 * server's version data. The back test runs without a server, so the home screen's error fragment
 * sits on the back stack, and it checks the order: drawer, then back stack, then a double press
 * within two seconds to exit. The update tests start a server per test on port 8090, once with the
 * default data and once with a copy whose forced version is raised, and inspect the dialogs
 * through ShadowDialog.
 */
package com.welmenex.irib;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.MainDrawerTest.startMain;
import static com.welmenex.irib.ScreenHelp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import server.ServerProcess;

/** Back on MainActivity and the update prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainBackAndUpdateTest {

    /**
     * Each press is followed by 200 ms of pumping so posted work such as fragment pops and toasts
     * completes.
     */
    private static void back(MainActivity main) throws InterruptedException {
        main.onBackPressed();
        pump(200);
    }

    @Test
    public void backClosesTheDrawerThenPopsTheBackStackThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        // Without the server the home's error screen lies on the back stack.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the failed home request time to push its error screen.
        pump(1500);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        MainDrawerTest.openDrawer(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The first press only closes the drawer; the back stack still holds one entry.
        back(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // The second press pops the error screen without finishing.
        back(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());

        String hint = main.getString(R.string.main_double_back_exit_hint);
        // With an empty back stack, a first press only shows the exit hint.
        back(main);
        assertEquals(hint, toast());
        assertFalse(main.isFinishing());
        // Sleeping 2.1 s, past the two-second window, makes the next press a first press again;
        // resetting ShadowToast lets the next assert see only the new toast.
        Thread.sleep(2100);
        ShadowToast.reset();
        back(main);
        assertEquals(hint, toast());
        assertFalse(main.isFinishing());
        // A press within two seconds of the previous one finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDialogShowsOnceADayAndYesOpensTheUpdateLink() throws Exception {
        try (ServerProcess server = ServerProcess.start(8090)) {
            MainActivity main = startMain();
            // The update check on start shows exactly one dialog.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.dialog_update_notify), shadowOf(dialog).getMessage().toString());
            // Yes starts a view intent for the update link from the server data.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            pump(200);
            assertEquals(server.baseUrl + "files/app/irib-823.apk", shadowOf(main).getNextStartedActivity().getDataString());

            // The same day: no dialog. On another day it shows again.
            ShadowDialog.reset();
            // The LastUpdateDay preference written when the dialog first showed keeps it hidden
            // for the rest of that day.
            startMain();
            assertNull(ShadowDialog.getLatestDialog());
            // Rewinding LastUpdateDay by one makes the stored day differ; for example, a stored 99
            // against today's 100 lets the dialog show again.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("LastUpdateDay", AppUtils.getDayOfYear() - 1).apply();
            startMain();
            assertEquals(main.getString(R.string.dialog_update_notify), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        }
    }

    @Test
    public void aForcedVersionShowsADialogThatCannotBeCancelledWithDownloadAndExit() throws Exception {
        // The server forces every version up to the data's force_update_version: make it the installed one.
        Path data = Files.createTempDirectory("forced");
        // Copies the default data into a temp directory so that the edit below leaves the shared
        // files alone.
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), data.resolve(f.getName()));
        Path service = data.resolve("service.json");
        // Raising force_update_version from 800 to 822 forces the installed version; if the data
        // lacks this exact text, replace changes nothing and the forced dialog never appears.
        Files.writeString(service, Files.readString(service).replace("\"force_update_version\":800", "\"force_update_version\":822"));
        try (ServerProcess server = ServerProcess.start(8090, data.toFile())) {
            MainActivity main = startMain();
            AlertDialog forced = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
            assertEquals(main.getString(R.string.dialog_update_force), shadowOf(forced).getMessage().toString());
            // Not cancelable, so back or a touch outside cannot dismiss it.
            assertFalse(shadowOf(forced).isCancelable());
            assertEquals(main.getString(R.string.dialog_update_exit), forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // After the positive click the dialog stays with a Download button, the update link is
            // opened and the process is killed.
            forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            pump(200);
            assertEquals(main.getString(R.string.dialog_update_download), forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals(server.baseUrl + "files/app/irib-823.apk", shadowOf(main).getNextStartedActivity().getDataString());
            // ShadowProcess records the kill instead of ending the test JVM.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }
}
