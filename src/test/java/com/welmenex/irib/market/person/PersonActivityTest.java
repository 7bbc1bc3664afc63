/*
 * Opens PersonActivity for a personID against one ServerProcess shared by the class, pumping so
 * the person request answers before visible texts are read. The first test checks the header and
 * bio, then switches pager pages to read the activities and the photos, and taps a photo to open
 * ImageGalleryActivity at that photo. The second stops the screen while it loads and checks the
 * data appears after it returns. The third likes a person first as a guest, which sends them to
 * ProfileActivity, and then signed in, which hides the like button and raises the count.
 */
package com.welmenex.irib.market.person;

import static com.welmenex.irib.AppStart.next;
import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.all;
import static com.welmenex.irib.ScreenHelp.shown;
import static com.welmenex.irib.ScreenHelp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.ImageGalleryActivity;
import com.welmenex.irib.profile.ProfileActivity;

import java.util.Calendar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ServerProcess;

/** A person's screen, liking the person, and the photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    /**
     * The ClassRule keeps one server for every test in the class.
     */
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    private static PersonActivity open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("personID", id);
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        // Two seconds lets the person request answer so the caller can read the header at once.
        pump(2000);
        return person;
    }

    @Test
    public void personShowsBioPhotosAndActivitiesAndAPhotoOpensTheGalleryThere() throws Exception {
        PersonActivity person = open(2);
        String texts = visibleTexts(person.getWindow().getDecorView());
        // Name, likes, then the bio tab with the age (this year - 1985).
        assertTrue(texts, texts.contains("سارا احمدی\nSara Ahmadi\n۳۴۰\n"));
        // The age is computed from the device calendar and converted to local digits, so the check
        // holds in any year.
        String age = AppUtils.toLocalDigits(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1985));
        assertTrue(texts, texts.contains(person.getString(R.string.person_bio_age) + " " + age + "\n"));
        assertTrue(texts, texts.contains("Shiraz\nStage and screen actress.\n"));
        assertEquals(View.VISIBLE, person.findViewById(R.id.person_like_btn).getVisibility());

        ViewPager pager = person.findViewById(R.id.view_pager);
        // Page 2 of the pager lists the person's activities; shown returns the page currently
        // displayed.
        pager.setCurrentItem(2);
        pump(2000);
        assertEquals("Blue Window\nبازیگر\nThe Quiet Road\nبازیگر\n", visibleTexts(shown(pager)));

        pager.setCurrentItem(1);
        pump(2000);
        // Page 1 holds the photos; all collects every view with the person_photo id on that page.
        java.util.List<View> photos = all(shown(pager), R.id.person_photo);
        assertEquals(3, photos.size());
        ((View) photos.get(1).getParent()).performClick();
        ImageGalleryActivity gallery = next(person, ImageGalleryActivity.class);
        ScrollGalleryView view = gallery.findViewById(R.id.scroll_gallery_view);
        assertEquals(3, view.mListOfMedia.size());
        assertEquals(1, view.viewPager.getCurrentItem());
    }

    @Test
    public void aPersonLeftWhileLoadingShowsOnReturn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("personID", 2);
        // The screen is created, started and stopped before any pump, so the person request
        // answers while it is stopped.
        ActivityController<PersonActivity> screen = Robolectric.buildActivity(PersonActivity.class, intent).create().start().stop();
        pump(1000);
        // After restart, start and resume, the data loaded while stopped must show.
        screen.restart().start().resume();
        pump(1000);
        assertTrue(visibleTexts(screen.get().getWindow().getDecorView()).contains("Sara Ahmadi\n"));
    }

    @Test
    public void likeSendsAGuestToLoginAndAUsersLikeHidesTheButtonAndCountsUp() throws Exception {
        PersonActivity person = open(3);
        // As a guest the like button opens ProfileActivity instead of sending a like.
        person.findViewById(R.id.person_like_btn).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());

        signIn(server, "09127770003");
        // Reopened after sign-in, the screen shows the count before the like, in local digits.
        person = open(3);
        assertTrue(visibleTexts(person.getWindow().getDecorView()).contains("Reza Moradi\n۱۸۰\n"));
        person.findViewById(R.id.person_like_btn).performClick();
        pump(2000);
        // After the like, the button turns INVISIBLE rather than GONE, keeping its space, and the
        // count rises by one.
        assertEquals(View.INVISIBLE, person.findViewById(R.id.person_like_btn).getVisibility());
        assertTrue(visibleTexts(person.getWindow().getDecorView()).contains("Reza Moradi\n۱۸۱\n"));
    }
}
