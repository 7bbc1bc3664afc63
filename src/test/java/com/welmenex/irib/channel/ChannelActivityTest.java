/*
 * Opens MainActivity either plainly or from a VIEW deep link, waits for the sections to load from
 * a ServerProcess on port 8090, and compares the text visible under the container view. The find
 * helper walks the visible view tree for an exact text, and the test climbs from that text to the
 * nearest clickable ancestor to tap a channel card and check the extras PlayerActivity receives.
 * Both the custom-scheme link and the http link must reach their sections.
 */
package com.welmenex.irib.channel;

import static com.welmenex.irib.AppStart.next;
import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welmenex.irib.MainActivity;
import com.welmenex.irib.R;
import com.welmenex.irib.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerProcess;

/** Channels: the webcam tab, and tv and radio from their deep links, list each section's own channels; a channel plays. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    private static MainActivity open(String link) throws InterruptedException {
        // A null link gives an empty intent, which opens the default tab; any other string becomes
        // an ACTION_VIEW intent with that URI as its data.
        Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The two-second pump lets the section requests answer before callers read the texts.
        pump(2000);
        return main;
    }

    private static String texts(MainActivity main) {
        return visibleTexts(main.findViewById(R.id.container));
    }

    /** The visible view showing the text, or null. */
    private static View find(View view, String text) {
        // Invisible or gone views end the search for their whole subtree, so text on hidden pages
        // of the pager can never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // The loop condition is false at once for a leaf view, so only a ViewGroup is descended;
        // the search is depth-first and the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void sectionTabsListTheirOwnChannelsAndAChannelPlays() throws Exception {
        try (ServerProcess server = ServerProcess.start(8090)) {
            MainActivity main = open(null);
            main.findViewById(R.id.tab_ziarat).performClick();
            pump(2000);
            String webcam = texts(main);
            // startsWith pins the section heading as the first visible line of the webcam tab.
            assertTrue(webcam, webcam.startsWith(main.getString(R.string.webcam_section_relegious) + "\n"));
            assertTrue(webcam, webcam.contains("Shrine Courtyard") && webcam.contains("Mosque Square"));

            main = open("boushraa://channels/tv");
            String national = texts(main);
            assertTrue(national, national.contains(main.getString(R.string.tv_section_ostani))
                    && national.contains("Channel One") && national.contains("Kids TV"));
            // The tv link must show only its own section's channels, with neither provincial nor
            // webcam channels mixed in.
            assertFalse(national, national.contains("Isfahan TV") || national.contains("Shrine Courtyard"));
            ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
            // After switching to page index 2, the pump lets that page load before its texts are
            // compared.
            pump(1500);
            String provincial = texts(main);
            assertTrue(provincial, provincial.contains("Isfahan TV"));
            assertFalse(provincial, provincial.contains("Channel One") || provincial.contains("World News"));

            // find returns the TextView itself, so the loop below climbs parents until it reaches
            // the card view that carries the click listener.
            View card = find(main.findViewById(R.id.container), "Isfahan TV");
            while (!card.hasOnClickListeners()) card = (View) card.getParent();
            card.performClick();
            PlayerActivity player = next(main, PlayerActivity.class);
            assertEquals("Isfahan TV", player.getIntent().getStringExtra("caption"));
            // Only the end of the stream link is checked, so the test does not depend on the
            // server's host or port.
            assertTrue(player.getIntent().getStringExtra("streamLink").endsWith("/files/stream/channel9.m3u8"));

            // The http form of the link must open the radio section just as the custom scheme
            // opens tv.
            String radio = texts(open("http://mediaapp.example/channels/radio"));
            assertTrue(radio, radio.contains("Radio Payam") && !radio.contains("Radio Fars") && !radio.contains("Channel One"));
        }
    }
}
