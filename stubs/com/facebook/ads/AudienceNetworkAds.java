// Stand-in for the ad SDK, which no registry reachable here serves: nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
