/*
 * Splash screen with Start, Privacy and Share buttons. `onCreate` makes the window fullscreen,
 * styles the buttons and, when ads are enabled and their ids are non-empty, loads a banner and an
 * interstitial. It then starts a countdown of `AppConfig.splashDelay`. Start gets its click
 * listener only when the countdown finishes, so tapping it earlier does nothing. Start opens
 * `MainActivity`, finishes this screen and shows the interstitial every `adFrequency` clicks,
 * counted through `PrefsManager`. Privacy and Share each open a confirmation dialog that leads to
 * a web page or a share chooser. `onDestroy` cancels the timer and destroys the ad objects.
 */
package com.telvavia.berceuses_africain_enfant;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;
import com.telvavia.berceuses_africain_enfant.util.PrefsManager;

import java.util.Objects;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    static {
        // The static block runs once when the class loads, before any instance exists, so
        // AppCompat can inflate vector drawables from resources on every screen created
        // afterwards.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private PrefsManager preferences;
    private Button startButton, privacyButton, shareButton;
    private TextView copyrightText;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Kept as a field so `onDestroy` can cancel it; otherwise `onFinish` could touch views of a
     * destroyed activity.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onClick(View v) {
        // Compares by identity against the button fields, so only these three views are handled
        // here.
        if(v == startButton) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
            // The counter is read before it is incremented, so the ad is due at stored counts 0,
            // `adFrequency`, 2×`adFrequency` and so on. With a frequency of 3 that is the first,
            // fourth and seventh click.
            if (preferences.getTotalItemClickInSplash() % AppConfig.adFrequency == 0) {
                // The interstitial is null when ads are off or its id is empty, and may not have
                // loaded yet. In either case nothing is shown, but the counter still advances.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
            preferences.setTotalItemClickInSplash(preferences.getTotalItemClickInSplash() + 1);
        } else if(v == privacyButton){
            Dialog dialog = new Dialog(SplashActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the two buttons close the dialog.
            dialog.setCancelable(false);
            // A transparent window background lets the layout's own shape show. `requireNonNull`
            // throws if the dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);
            TextView messageTextView = dialog.findViewById(R.id.tvConfirm);
            Button btnExit = dialog.findViewById(R.id.btnExit), btnConfirm = dialog.findViewById(R.id.btnConfirm);
            messageTextView.setText(R.string.visit_privacy_message);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Uri uri = Uri.parse(AppConfig.baseUrl);
                    Intent goToWebsite = new Intent(Intent.ACTION_VIEW, uri);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // These flags open the page as a separate document task and keep it out of
                        // the back stack. They are added only on Lollipop and later.
                        goToWebsite.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                    try {
                        startActivity(goToWebsite);
                    } catch (ActivityNotFoundException e) {
                        // The retry drops those flags but keeps the same address; when no app can
                        // view it either, nothing opens.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.baseUrl)));
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            // Showing a dialog while the activity is finishing can fail with a bad window token,
            // so the dialog is dropped instead.
            if (isFinishing())
                return;
            dialog.show();
        } else if(v == shareButton){
            final Dialog dialog = new Dialog(SplashActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_send);
            Button btnExit = dialog.findViewById(R.id.btnExit), btnConfirm = dialog.findViewById(R.id.btnConfirm);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The shared text is the localized message followed by the store page address
                    // built from this app's own package name.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_content) + " : " +
                            "https://play.google.com/store/apps/details?id=" + getPackageName());
                    // Wrapping the intent in a chooser makes the system ask which app to share
                    // with each time.
                    intent = Intent.createChooser(intent, getString(R.string.send_title));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            if (isFinishing())
                return;
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView`, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_splash);
        Typeface boldFont = Typeface.createFromAsset(getAssets(), AppConfig.boldFontPath);
        preferences = new PrefsManager(this);
        copyrightText = findViewById(R.id.tvCopyright);
        startButton = findViewById(R.id.btnStart);
        privacyButton = findViewById(R.id.btnPrivacy);
        shareButton = findViewById(R.id.btnShare);
        // Start shows the waiting label until `onFinish` swaps in the start label and attaches the
        // listener.
        startButton.setText(R.string.btn_wait);
        privacyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        startButton.setTypeface(boldFont);
        privacyButton.setTypeface(boldFont);
        shareButton.setTypeface(boldFont);
        startButton.setText(R.string.btn_wait);
        // Shadow radius is 4 with a 2-pixel offset right and down. Start uses its own shadow
        // color, while the other two buttons share one.
        startButton.setShadowLayer(4.0f, 2.0f, 2.0f, ContextCompat.getColor(this, R.color.splash_btn_start_shadow));
        privacyButton.setShadowLayer(4.0f, 2.0f, 2.0f, ContextCompat.getColor(this, R.color.splash_btn_shadow));
        shareButton.setShadowLayer(4.0f, 2.0f, 2.0f, ContextCompat.getColor(this, R.color.splash_btn_shadow));
        // Each ad is created only when its id is non-empty, so clearing an id in `AppConfig` turns
        // off just that ad.
        if(AppConfig.adsEnabled) {
            if (!AppConfig.fbAdIdMain.equals("")) {
                interstitialAd = new InterstitialAd(this, AppConfig.fbAdIdMain);
                interstitialAd.loadAd();
            }
            if (!AppConfig.fbAdIdSplash.equals("")) {
                final RelativeLayout adsContainer = findViewById(R.id.containerAds);
                bannerAd = new AdView(this, AppConfig.fbAdIdSplash, AdSize.BANNER_HEIGHT_50);
                adsContainer.addView(bannerAd);
                AdListener adListener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Hides the container when the banner fails, so no empty strip remains.
                        adsContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        adsContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {}

                    @Override
                    public void onLoggingImpression(Ad ad) {}
                };
                AdView.AdViewLoadConfig loadAdConfig = bannerAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build();
                bannerAd.loadAd(loadAdConfig);
            }
        }
        // Ticks once per second for the total splash delay.
        countDownTimer = new CountDownTimer(AppConfig.splashDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division plus one rounds the remaining time up. For example, 2500 ms
                // left gives 2 + 1 = "3s", so ticks never show "0s". The version text is the fixed
                // string "1.0".
                copyrightText.setText(String.format("%s %s ( %ss )", getString(R.string.app_name), "1.0", String.valueOf((millisUntilFinished / 1000) + 1)));
            }

            @Override
            public void onFinish() {
                copyrightText.setText(String.format("%s %s ( %s )", getString(R.string.app_name), "1.0", getString(R.string.app_is_ready)));
                // The listener is attached only here, which is what keeps Start inactive during
                // the countdown.
                startButton.setOnClickListener(SplashActivity.this);
                startButton.setText(R.string.btn_start);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and releases the ad objects before the activity goes away, to avoid
        // leaking its context.
        countDownTimer.cancel();
        // The ad objects are null when ads are disabled or their ids are empty, hence the checks.
        if (bannerAd != null)
            bannerAd.destroy();
        if (interstitialAd !=null)
            interstitialAd.destroy();
        super.onDestroy();
    }
}
