package com.telvavia.berceuses_africain_enfant.application;

import a.m.b_2;

import b.a.b.o;
import b.a.b.w.n;

import com.facebook.ads.AudienceNetworkAds;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;
import com.telvavia.berceuses_africain_enfant.util.FontsOverride;

public class StarterApplication extends b_2 {

    public static final String TAG = StarterApplication.class.getSimpleName();

    private o requestQueue;

    private static StarterApplication instance;

    /**
     * Returns the object stored in onCreate, so it is null until onCreate has run.
     */
    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    public o getRequestQueue() {
        // The queue is created on first use and then reused, so every request added here goes to
        // the same queue.
        if (requestQueue == null) {
            requestQueue = n.a(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(b.a.b.n<T> req) {
        // Each request is tagged with TAG before it is queued, so all requests added here carry
        // the same tag.
        req.b(TAG);
        getRequestQueue().a(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first so that getInstance already works for anything that runs later in
        // onCreate.
        instance = this;

        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Tajawal-Light.ttf");

        if (AppConfig.adsEnabled) {
            AudienceNetworkAds.initialize(this);
        }
    }
}
