// Stand-in for the ad SDK: the error every load reports, since no ad ever fills.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();
}
