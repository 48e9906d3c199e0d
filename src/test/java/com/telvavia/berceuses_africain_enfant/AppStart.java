/*
 * Drives a full start of the app under Robolectric and prints what the screens show instead of
 * asserting on it. A local HTTP server answers each request with the file of the same path under
 * stubs/. AppConfig.appsJsonUrl is pointed at that server before any activity is built, so the
 * promoted-apps request reaches the stub. The splash is created and its countdown run out. Start
 * is then pressed, and the intent the splash launched is used to build the main activity.
 */
package com.telvavia.berceuses_africain_enfant;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app under Robolectric: the manifest's Application and launcher, the splash countdown,
 * Start, then the main screen, and prints what the two screens show. Serves stubs/ on 127.0.0.1,
 * standing for the promoted-apps server. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 8089 is fixed and must match the URL set below; create throws if that port is
        // already bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/, so /apps.json is read from
            // stubs/apps.json; a missing file throws before any response headers are sent.
            byte[] body = Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppConfig.appsJsonUrl = "http://127.0.0.1:8089/apps.json";

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView copyright = splash.findViewById(R.id.tvCopyright);
        System.out.println("Splash: " + copyright.getText());
        // Advancing the looper by the whole splash delay lets the countdown finish, so the second
        // print shows the text after the countdown has ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(AppConfig.splashDelay));
        System.out.println("Splash: " + copyright.getText());
        splash.findViewById(R.id.btnStart).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView apps = main.findViewById(R.id.rvApps);
        // The promoted-apps list is filled from a network request, so this waits up to 100 × 50 ms
        // = 5 s, idling the looper each round so posted results reach the adapter.
        for (int i = 0; i < 100 && apps.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("Main: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
        print("Lullaby", main.findViewById(R.id.rvAudios));
        print("Promoted app", apps);
        server.stop(0);
    }

    /**
     * Prints only the rows the RecyclerView currently has as child views, not every adapter item.
     */
    private static void print(String label, RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = ((ViewGroup) list.getChildAt(i)).findViewById(R.id.tvTitle);
            System.out.println(label + ": " + ((TextView) title).getText());
        }
    }
}
