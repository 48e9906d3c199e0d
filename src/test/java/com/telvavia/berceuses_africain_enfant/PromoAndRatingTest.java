/*
 * Tests the main screen's promoted-apps list and rating dialog against a local HTTP server, whose
 * status and JSON body each test sets before building the activity. setUp turns ads on and empties
 * MainActivity's static promoApps list by reflection, so entries loaded by an earlier test cannot
 * show. It also points AppConfig.appsJsonUrl at the server's free port. The network country is set
 * on the TelephonyManager shadow before each activity is built, because entries are filtered by
 * it. Clicks on rows and dialog buttons are checked through Robolectric's records of started
 * intents and shown dialogs.
 */
package com.telvavia.berceuses_africain_enfant;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;
import com.telvavia.berceuses_africain_enfant.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromoAndRatingTest {

    private HttpServer server;
    /**
     * The handler reads status and body on every request, so changing them between start calls
     * changes what the next load receives.
     */
    private int status = 200;
    private String body = "[" + app("Contes", "Des contes", "com.example.contes", "") + "]";
    private MainActivity activity;

    /**
     * Builds one JSON entry, using the package both as the image file name and as the package
     * field; the image URL uses port 1, not the test server. Values are inserted unescaped, so
     * they must not contain quotes.
     */
    private static String app(String title, String description, String pkg, String denyCountry) {
        return String.format("{\"title\":\"%s\",\"description\":\"%s\",\"image\":\"http://127.0.0.1:1/%s.png\","
                + "\"package\":\"%s\",\"deny_country\":\"%s\"}", title, description, pkg, pkg, denyCountry);
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.adsEnabled = true;
        Field promoApps = MainActivity.class.getDeclaredField("promoApps");
        promoApps.setAccessible(true);
        ((List<?>) promoApps.get(null)).clear();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AppConfig.appsJsonUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void start(String country) throws InterruptedException {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso(country);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 200 × 20 ms = 4 s while the container is still shown but has no rows; it
        // stops early once titles appear or once the container is hidden.
        for (int i = 0; i < 200 && container().getVisibility() == View.VISIBLE && titles().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private View container() {
        return activity.findViewById(R.id.containerApps);
    }

    private ImageButton appsButton() {
        return activity.findViewById(R.id.ibApps);
    }

    /**
     * Measuring and laying out at 480×800 px creates the row child views that titles() and
     * openEntry read.
     */
    private RecyclerView laidOutList() {
        RecyclerView list = activity.findViewById(R.id.rvApps);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private List<String> titles() {
        RecyclerView list = laidOutList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    private int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private int accent() {
        return ContextCompat.getColor(activity, R.color.dialog_accent_color);
    }

    private int colourAt(CharSequence text, int index) {
        // Reads the first span covering the character.
        return ((Spanned) text).getSpans(index, index + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void loadKeepsOnlyCompleteEntriesOfOtherAppsNotDeniedHere() throws Exception {
        // Only the first of these six entries should survive with country fr; it denies only us
        // and ca. Of the others, one has an empty package, one an empty title and one an empty
        // description. Another is this app's own package, and the last lists fr in deny_country.
        body = "[" + app("Contes", "Des contes", "com.example.contes", "us,ca") + ","
                + app("Sans image", "x", "", "") + "," + app("", "x", "com.example.a", "") + ","
                + app("Sans texte", "", "com.example.b", "") + "," + app("Moi", "x", "com.telvavia.berceuses_africain_enfant", "") + ","
                + app("Interdite", "x", "com.example.c", "fr,be") + "]";
        start("fr");
        assertEquals(List.of("Contes"), titles());
        assertEquals(View.VISIBLE, container().getVisibility());
        assertEquals(View.VISIBLE, appsButton().getVisibility());
        assertEquals(R.drawable.ic_apps_medium_selected, icon(appsButton()));
    }

    @Test
    public void emptyCountryLetsDeniedEntriesThrough() throws Exception {
        body = "[" + app("Interdite", "x", "com.example.c", "fr") + "]";
        // With an empty network country, the entry denied for fr is still shown.
        start("");
        assertEquals(List.of("Interdite"), titles());
    }

    @Test
    public void noEntriesHideTheButtonAndTheList() throws Exception {
        // The only entry is this app itself, so nothing remains after filtering and both the
        // button and the list are expected to be gone.
        body = "[" + app("Moi", "x", "com.telvavia.berceuses_africain_enfant", "") + "]";
        start("fr");
        assertEquals(View.GONE, container().getVisibility());
        assertEquals(View.GONE, appsButton().getVisibility());
    }

    @Test
    public void failedRequestOrBadEntryHidesTheList() throws Exception {
        // Both a 500 response and, on a second activity, a 200 body whose only entry lacks most
        // fields end with the list container gone.
        status = 500;
        start("fr");
        assertEquals(View.GONE, container().getVisibility());

        status = 200;
        body = "[{\"title\":\"Incomplète\"}]";
        start("fr");
        assertEquals(View.GONE, container().getVisibility());
    }

    @Test
    public void appsButtonTogglesTheListAndTheChoiceIsKept() throws Exception {
        start("fr");
        appsButton().performClick();
        assertEquals(View.GONE, container().getVisibility());
        assertEquals(R.drawable.ic_apps_medium, icon(appsButton()));
        assertFalse(new PrefsManager(activity).isShowOtherApps());

        // A new activity reads the stored choice: the button stays visible but the list starts
        // hidden, and pressing the button shows the list and stores true.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, appsButton().getVisibility());
        assertEquals(View.GONE, container().getVisibility());
        appsButton().performClick();
        assertEquals(View.VISIBLE, container().getVisibility());
        assertEquals(R.drawable.ic_apps_medium_selected, icon(appsButton()));
        assertTrue(new PrefsManager(activity).isShowOtherApps());
    }

    @Test
    public void keptChoiceHidesTheLoadedList() throws Exception {
        // The stored false choice hides the list even though the load succeeds.
        new PrefsManager(RuntimeEnvironment.getApplication()).setShowOtherApps(false);
        start("fr");
        assertEquals(View.VISIBLE, appsButton().getVisibility());
        assertEquals(View.GONE, container().getVisibility());
    }

    private Dialog openEntry(int position) {
        laidOutList().getChildAt(position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void entryNotInstalledOffersTheStorePage() throws Exception {
        body = "[" + app("Contes", "Des contes", "com.example.contes", "") + ","
                + app("Comptines", "Des comptines.", "com.example.comptines", "") + "]";
        start("fr");
        Dialog dialog = openEntry(0);
        CharSequence text = ((TextView) dialog.findViewById(R.id.tvConfirm)).getText();
        // A description without a final period gets one ("Des contes" becomes "Des contes."), then
        // a newline and the install message. The second entry already ends in a period and keeps a
        // single one.
        assertEquals("Des contes.\n" + activity.getString(R.string.install_app_message), text.toString());
        assertEquals(accent(), colourAt(text, 0));
        dialog.findViewById(R.id.btnConfirm).performClick();
        // For a package that is not installed, confirming opens the market details URI for that
        // package.
        assertEquals("market://details?id=com.example.contes", shadowOf(activity).getNextStartedActivity().getDataString());

        text = ((TextView) openEntry(1).findViewById(R.id.tvConfirm)).getText();
        assertTrue(text.toString().startsWith("Des comptines.\n"));
    }

    @Test
    public void installedEntryRunsTheApp() throws Exception {
        // Registering an activity with a MAIN/LAUNCHER filter for the entry's package makes the
        // dialog offer to run it, and confirming starts exactly that component.
        ComponentName launcher = new ComponentName("com.example.contes", "com.example.contes.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        start("fr");
        Dialog dialog = openEntry(0);
        assertEquals(activity.getString(R.string.run_app_message), ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void voteDialogRatesWithTheStarsAndOpensTheStorePage() throws Exception {
        start("fr");
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = activity.getString(R.string.app_name);
        CharSequence content = ((TextView) dialog.findViewById(R.id.tvContent)).getText();
        assertEquals(String.format(activity.getString(R.string.vote_message), name), content.toString());
        // The app name inside the vote message is in the accent colour; the rest, checked at the
        // last character, is in the dialog colour.
        assertEquals(accent(), colourAt(content, content.toString().indexOf(name)));
        assertEquals(ContextCompat.getColor(activity, R.color.dialog_color), colourAt(content, content.length() - 1));

        int[] stars = {R.id.ibStar1, R.id.ibStar2, R.id.ibStar3, R.id.ibStar4, R.id.ibStar5};
        int[] results = {R.string.very_bad, R.string.not_good, R.string.quite_ok, R.string.very_good, R.string.excellent};
        // Pressing star n fills stars 1 to n, leaves the rest outlined and shows the nth rating
        // text; for example, pressing the third star fills three and shows quite_ok.
        for (int pressed = 0; pressed < 5; pressed++) {
            dialog.findViewById(stars[pressed]).performClick();
            assertEquals(activity.getString(results[pressed]), ((TextView) dialog.findViewById(R.id.tvResult)).getText().toString());
            for (int i = 0; i < 5; i++) {
                assertEquals(i <= pressed ? R.drawable.ic_star_big : R.drawable.ic_star_border_big,
                        icon(dialog.findViewById(stars[i])));
            }
        }
        // Confirming closes the dialog and opens this app's own store page; a second dialog closed
        // with exit starts nothing.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
