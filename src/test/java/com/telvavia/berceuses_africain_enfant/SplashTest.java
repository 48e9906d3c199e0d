package com.telvavia.berceuses_africain_enfant;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;
import com.telvavia.berceuses_africain_enfant.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private SplashActivity activity;

    @Before
    public void setUp() {
        AppConfig.adsEnabled = true;
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Dialog open(int buttonId) {
        activity.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void countdownShowsTheSecondsLeftAndStartWaitsForIt() {
        String name = activity.getString(R.string.app_name);
        String first = text(R.id.tvCopyright);
        // The line is the app name, version 1.0 and the seconds left in parentheses; the seconds
        // are parsed out so the check after one idled second does not depend on splashDelay's
        // value.
        assertTrue(first, first.matches(name + " 1\\.0 \\( \\d+s \\)"));
        int seconds = Integer.parseInt(first.substring(first.lastIndexOf("( ") + 2, first.lastIndexOf("s )")));
        idle(1000);
        assertEquals(name + " 1.0 ( " + (seconds - 1) + "s )", text(R.id.tvCopyright));
        assertEquals(activity.getString(R.string.btn_wait), text(R.id.btnStart));
        // While the countdown runs, the button reads btn_wait and pressing it starts nothing.
        activity.findViewById(R.id.btnStart).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Idling for the full delay ends the countdown: the seconds are replaced by app_is_ready
        // and the button text by btn_start.
        idle(AppConfig.splashDelay);
        assertEquals(name + " 1.0 ( " + activity.getString(R.string.app_is_ready) + " )", text(R.id.tvCopyright));
        assertEquals(activity.getString(R.string.btn_start), text(R.id.btnStart));
    }

    @Test
    public void startOpensTheMainScreenAndCountsThePress() {
        idle(AppConfig.splashDelay);
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A single press after the countdown leaves the splash counter at 1.
        assertEquals(1, new PrefsManager(activity).getTotalItemClickInSplash());
    }

    @Test
    public void privacyConfirmOpensTheSiteAndExitOnlyCloses() {
        Dialog dialog = open(R.id.btnPrivacy);
        assertEquals(activity.getString(R.string.visit_privacy_message),
                ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        open(R.id.btnPrivacy).findViewById(R.id.btnConfirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppConfig.baseUrl, intent.getDataString());
        // Only these three flags are compared, masking out any other flags the intent carries.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void shareConfirmOffersTheStoreLinkAndExitOnlyCloses() {
        Dialog dialog = open(R.id.btnShare);
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog = open(R.id.btnShare);
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.send_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps a plain-text ACTION_SEND whose text is send_content, a colon and the
        // store details address for this package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.send_content) + " : https://play.google.com/store/apps/details?id="
                + activity.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedBannerHidesItsContainerOnlyWithAdsOn() {
        ViewGroup ads = activity.findViewById(R.id.containerAds);
        // With ads on, the container holds an AdView and is expected to end up gone, the state
        // left when the banner fails to load.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, ads.getVisibility());

        // With ads off, no banner is added and the container keeps its visible state.
        AppConfig.adsEnabled = false;
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ads = activity.findViewById(R.id.containerAds);
        assertEquals(0, ads.getChildCount());
        assertEquals(View.VISIBLE, ads.getVisibility());
    }
}
