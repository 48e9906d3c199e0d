// Stand-in for the ad SDK: what a listener is told about.
package com.facebook.ads;

public interface Ad {
}
