/*
 * Checks the free app's About dialog, its banner and interstitial ads, and the analytics lines it
 * writes to the Robolectric log. Each test starts the activity first. It then reads dialogs and
 * views, and the "Analytics" and "InterstitialAd" log tags, through ShadowLog and the base class's
 * logged helper.
 */
package com.telvaza.multitallycounterfree;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telvaza.multitallycounterfree.Variables.Ad;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 16 and 18: About, the ads; and what the app logs for its analytics. */
public class AboutAdsTest extends FreeAppBase {

    @Test
    public void aboutShowsItsDialogAndLogsTheScreenView() {
        start();
        menu(R.id.action_about);
        assertEquals("About", title());
        assertTrue(message().contains("Free"));
        // A null class makes logged match on the message text alone, whatever throwable the entry
        // carries.
        assertTrue(logged("Analytics", "Screen view: Action About", null));
        press(Dialog.BUTTON_NEUTRAL);
    }

    @Test
    public void bannerIsShownAndTenSummariesShowTheInterstitialAndRestartThePoints() {
        start();
        View banner = activity.findViewById(R.id.ad_view);
        assertTrue(banner instanceof AdView);
        assertTrue(banner.isShown());
        assertEquals("Ad", ((TextView) banner).getText().toString());

        // Each summary adds 10 to Ad.clickedAction, so it reads 10 after the first press and 90
        // after the ninth. The tenth press shows the interstitial and sets it back to 0, so the
        // expected value is i * 10 except at i == 10.
        for (int i = 1; i <= 10; i++) {
            // Checked before every click, so no interstitial is shown during the first nine
            // summaries.
            assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
            activity.findViewById(R.id.btSummary).performClick();
            press(Dialog.BUTTON_NEUTRAL);
            assertEquals(i == 10 ? 0 : i * 10, Ad.clickedAction);
        }
        // Exactly one interstitial is shown after ten summaries, and its log line begins with
        // "show ".
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.startsWith("show "));
    }

    /** A first start (no saved file) and a non-number in Add several run on, and both are tracked. */
    @Test
    public void missingSaveFileAndNonNumberInputAreTrackedWithoutACrash() {
        start();
        // The first start finds no save file, and the FileNotFoundException is expected in the
        // analytics log rather than as a crash.
        assertTrue(logged("Analytics", "Exception", FileNotFoundException.class));
        addSeveral("abc");
        assertEquals("Error!", toast());
        // Still one counter, so the bad input added nothing.
        assertEquals(1, counters());
        assertTrue(logged("Analytics", "Exception", NumberFormatException.class));
    }
}
