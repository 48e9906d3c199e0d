/*
 * Holds app-wide settings as mutable public static fields that other classes read directly. For
 * example, StarterApplication checks adsEnabled before starting the ad SDK.
 */
package com.telvavia.berceuses_africain_enfant.config;

public class AppConfig {

    public static int splashDelay = 3000;

    public static boolean adsEnabled = true;

    public static int adFrequency = 2;

    /**
     * Audience Network placement ids, one each for the splash, main, list and exit placements.
     */
    public static String
            fbAdIdSplash = "YOUR_PLACEMENT_ID_1",
            fbAdIdMain = "YOUR_PLACEMENT_ID_2",
            fbAdIdList = "YOUR_PLACEMENT_ID_3",
            fbAdIdExit = "YOUR_PLACEMENT_ID_4";

    public static String baseUrl = "http://media.example";

    public static String appsJsonUrl =
            "https://apps.example/android/dev/child/json/apps.json";


    public static String boldFontPath = "fonts/HighlandGothicFLF-Bold.ttf";


}
