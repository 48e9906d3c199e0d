/*
 * Sets up process-wide state when the app starts. It records itself as a static singleton, passes
 * a SERIF family name and a font asset path to FontsOverride, and starts the Audience Network SDK
 * when ads are on. It also lazily creates one shared Volley request queue, which callers reach
 * through getInstance.
 */
package com.telvavia.berceuses_africain_enfant.application;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.facebook.ads.AudienceNetworkAds;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;
import com.telvavia.berceuses_africain_enfant.util.FontsOverride;

public class StarterApplication extends MultiDexApplication {

    public static final String TAG = StarterApplication.class.getSimpleName();

    private RequestQueue requestQueue;

    private static StarterApplication instance;

    /**
     * Returns null until onCreate has run and set the instance.
     */
    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the queue, which lives as long as the process,
            // does not hold on to an activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Tajawal-Light.ttf");

        if (AppConfig.adsEnabled) {
            AudienceNetworkAds.initialize(this);
        }
    }
}
