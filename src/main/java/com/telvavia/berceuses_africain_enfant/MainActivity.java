/*
 * Plays audio tracks bundled as raw resources, listed from parallel string arrays in a
 * RecyclerView, through one MediaPlayer at a time that row taps and a player card (pause, stop,
 * repeat, speed, seek) control. The static fields audioList, currentAudio, playlistMode and
 * speedMode connect the adapter callbacks to the player. onItemAction picks a track, and
 * stopPlayback releases the old player and nulls the field, because startPlayback only builds a
 * player when that field is null. A half-second Handler loop copies the playback position into the
 * current track and the seek bar, and in playlist mode the completion listener moves on to the
 * next index stored in prefs. The activity also loads banner and interstitial ads, fetches a
 * promoted-apps JSON list with Volley and filters it by network country, and shows install/open
 * and rating dialogs that lead to the Play Store.
 */
package com.telvavia.berceuses_africain_enfant;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvavia.berceuses_africain_enfant.adapter.AppListAdapter;
import com.telvavia.berceuses_africain_enfant.adapter.AudioListAdapter;
import com.telvavia.berceuses_africain_enfant.application.StarterApplication;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;
import com.telvavia.berceuses_africain_enfant.callback.TouchCallback;
import com.telvavia.berceuses_africain_enfant.model.PlayerState;
import com.telvavia.berceuses_africain_enfant.model.Track;
import com.telvavia.berceuses_africain_enfant.util.PrefsManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the player-card buttons, as the row-action listener for the
 * audio list, as the item listener for the promoted-apps list, and as the seek bar listener. All
 * of these share the player state held in the fields below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AudioListAdapter.AudioClickListener, AppListAdapter.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    private RelativeLayout appsContainer;
    private CardView playerCard;
    private SeekBar seekBar;
    private TextView titleView, progressView, durationView;
    private Button repeatButton, stopButton, fastButton, slowButton, pauseButton;
    private ImageButton appsButton, playlistButton;
    private FloatingActionButton fab;
    private Typeface typeface;
    private RecyclerView audioRecycler;
    private AudioListAdapter audioAdapter;
    private Runnable progressUpdater;
    private PrefsManager prefs;
    /**
     * Track that the player card, the repeat button and the completion listener act on. The
     * completion listener sets it to null and it stays null until a track is picked again. While
     * it is null, stopPlayback does nothing.
     */
    private static PlayerState currentAudio;
    private RecyclerView appsList;
    private LinearLayoutManager audioLayoutManager;
    private AppListAdapter appsAdapter;
    /**
     * Read by the completion listener to chain tracks. While it is on, the item touch helper is
     * detached from the audio list and the repeat button is hidden.
     */
    public static boolean playlistMode = false;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Static, so it outlives a recreated activity. setupAds reuses an already filled list and only
     * fetches again while it is empty, and loadPromoApps appends to it.
     */
    private static ArrayList<Track> promoApps = new ArrayList<>();
    private NumberFormat timeFormat;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * Starts as a new, unprepared instance rather than null, so startPlayback does nothing until
     * stopPlayback has released and nulled it. In onItemAction that happens because currentAudio
     * is set just before stopPlayback runs.
     */
    private MediaPlayer player = new MediaPlayer();
    private Handler handler = new Handler();
    /**
     * Rows in display order. The positions passed to onItemAction and the last-audio index kept in
     * prefs both index into this list. onCreate replaces it with the result of loadAudios.
     */
    public static ArrayList<PlayerState> audioList = new ArrayList<>();
    /**
     * In this code 1008 goes with speed 1, 1007 with 0.75 and 1009 with 1.25. stopPlayback puts it
     * back to 1008.
     */
    private static int speedMode = 1008;

    static {
        // Lets vector drawable resources, such as the compound drawables set on the pause button,
        // load through AppCompat on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Removes whole hours and whole minutes from the millisecond total and keeps the rest, so the
     * result is 0 to 59. Example: 3,725,000 ms gives 1 hour, then 62 - 60 = 2 minutes, then 3725 -
     * 3600 - 120 = 5 seconds.
     */
    private int getSecondsPart(long total) {

        int hours = (int) (total / (1000 * 60 * 60));
        int minutes = (int) ((total / (1000 * 60)) - (hours * 60));
        return (int) ((total / 1000) - (hours * 3600) - (minutes * 60));
    }

    /**
     * Minutes left after whole hours are removed, 0 to 59. Example: 3,725,000 ms gives 62 total
     * minutes, minus 60, which is 2.
     */
    private int getMinutesPart(long total) {

        int hours = (int) (total / (1000 * 60 * 60));
        int minutes = (int) ((total / (1000 * 60)) - (hours * 60));

        return minutes;
    }

    /**
     * Integer division truncates, so 3,725,000 ms gives 1 and anything under 3,600,000 gives 0.
     */
    private int toHours(long total) {

        return (int) (total / (1000 * 60 * 60));
    }

    /**
     * Builds one PlayerState per entry of the file-name array, which sets the count. The id and
     * position index are 1-based, while list positions are 0-based.
     */
    private ArrayList<PlayerState> loadAudios(Context context) {

        ArrayList<PlayerState> list = new ArrayList<>();

        String[] names = getResources().getStringArray(R.array.audios_files), titles = getResources().getStringArray(R.array.audios_titles), lyrics = getResources().getStringArray(R.array.audios_lyrics), authors = getResources().getStringArray(R.array.audios_authors);
        for (int i = 0; i < names.length; i++) {

            PlayerState audio = new PlayerState();
            audio.setId(i + 1);
            audio.setFileName(names[i]);
            audio.setPositionIndex(i + 1);

            // The length check comes first, so a shorter titles array is never indexed. When the
            // arrays differ in length, every title falls back to the placeholder plus the 1-based
            // number; for example, i = 2 gives "<placeholder> 3".
            if (names.length != titles.length || titles[i] == null || titles[i].equals("")) {
                audio.setSongTitle(String.format("%s %s", context.getString(R.string.title_audio_if_null), i + 1));
            } else {
                audio.setSongTitle(titles[i]);
            }

            // Lyrics and author are only set when their array has the same length as the file-name
            // array and the entry is non-empty. Otherwise they are left as the model's default.
            if (names.length == lyrics.length && lyrics[i] != null && !lyrics[i].equals(""))
                audio.setLyrics(lyrics[i]);
            if (names.length == authors.length && authors[i] != null && !authors[i].equals(""))
                audio.setAuthor(authors[i]);

            list.add(audio);
        }
        return list;
    }

    /**
     * true shows the pause label and icon, used while audio is playing or about to play; false
     * shows play.
     */
    private void setPlayIcon(boolean onPlayMode) {
        if (onPlayMode) {
            pauseButton.setText(R.string.pause);
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pause_small, 0, 0);
        } else {
            pauseButton.setText(R.string.play);
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_arrow_small, 0, 0);
        }
    }

    /**
     * A null name, or a package the PackageManager cannot find, gives false. Any found package
     * gives true.
     */
    private boolean isAppInstalled(String packageName) {
        if (packageName != null) {
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Acts only when the player field is null, which callers ensure by calling stopPlayback first.
     * It resolves the raw resource by its file name, prepares synchronously, starts playback,
     * resets the speed to 1 and attaches the buffering and completion listeners. It then starts
     * the progress loop.
     */
    private void startPlayback() {
        if (player == null) {

            seekBar.setEnabled(true);

            player = new MediaPlayer();
            try {
                // getIdentifier returns 0 for an unknown name. openRawResourceFd then throws
                // Resources.NotFoundException, which the generic catch below shows as a toast.
                AssetFileDescriptor afd = getResources().openRawResourceFd(getResources().getIdentifier("raw/" + currentAudio.getFileName(), null, getPackageName()));
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();
                afd.close();

                playerCard.setVisibility(View.VISIBLE);
                // The seek bar is counted in milliseconds, so its progress can go straight to
                // seekTo and a position can go straight to setProgress.
                seekBar.setMax(player.getDuration());

                player.start();

                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                // PlaybackParams only exist from API 23. Below that onCreate hides the speed
                // buttons, so the speed stays at normal.
                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(1));

                // Under one hour (3,600,000 ms) the format is mm:ss; 185,000 ms shows "03:05".
                // Longer tracks get hh:mm:ss, padded to two digits by timeFormat.
                if (player != null)
                    if (player.getDuration() < 3600000)
                        durationView.setText(String.format("%s:%s", timeFormat.format(getMinutesPart(player.getDuration())), timeFormat.format(getSecondsPart(player.getDuration()))));
                    else
                        durationView.setText(String.format("%s:%s:%s", timeFormat.format(toHours(player.getDuration())), timeFormat.format(getMinutesPart(player.getDuration())), timeFormat.format(getSecondsPart(player.getDuration()))));

            } catch (IllegalStateException e) {
                // Only the stack trace is printed; other exceptions show their message in a toast.
                // In both cases the listeners below are still attached if the player exists.
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (player != null)
                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Writes the buffering percentage reported by MediaPlayer as the seek
                        // bar's secondary progress.
                        seekBar.setSecondaryProgress(percent);
                    }
                });

            // On completion the UI and the finished row are reset first. Then, only in playlist
            // mode, the next track is played.
            if (player != null)
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        seekBar.setProgress(0);
                        playerCard.setVisibility(View.GONE);
                        currentAudio.setPlaying(false);
                        audioAdapter.notifyDataSetChanged();

                        titleView.setText(getString(R.string.label_main));
                        repeatButton.setVisibility(View.GONE);


                        // Releases the finished player while it is still current, then clears it
                        // before the playlist check so that when the playlist has no next track,
                        // nothing is left marked as current.
                        stopPlayback();
                        currentAudio = null;


                        // Moves on only while an index after the stored one exists. With 5 tracks,
                        // a stored index of 3 plays index 4; a stored index of 4 stops, since 5 <
                        // 5 is false.
                        if (playlistMode && prefs.getLastAudio() + 1 < audioList.size()) {
                            currentAudio = audioList.get(prefs.getLastAudio() + 1);
                            if (currentAudio != null) {

                                // The stored index moves forward before playback, so the next
                                // completion continues from the new track.
                                prefs.setLastAudio(prefs.getLastAudio() + 1);
                                // The finished player is already released and null, which
                                // startPlayback needs before it builds a new one.
                                stopPlayback();

                                repeatButton.setVisibility(View.VISIBLE);
                                currentAudio.setPlaying(true);

                                titleView.setText(currentAudio.getSongTitle());
                                startPlayback();

                                repeatButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, currentAudio.isLooping() ? R.color.player_btn_selected_bg : R.color.player_btn_bg));
                                // This branch is only reached in playlist mode, so the repeat
                                // button is hidden and the playlist icon shows as selected.
                                if (playlistMode) {
                                    repeatButton.setVisibility(View.GONE);
                                    playlistButton.setImageResource(R.drawable.ic_subscriptions_medium_selected);
                                } else {
                                    playlistButton.setImageResource(R.drawable.ic_subscriptions_medium);
                                }

                                // Clears the playing flag on every row except the new one, then
                                // scrolls the list so that row is visible.
                                for (int i = 0; i < audioList.size(); i++) {
                                    if (i != prefs.getLastAudio()) {
                                        audioList.get(i).setPlaying(false);
                                    }
                                }
                                audioAdapter.notifyDataSetChanged();
                                audioLayoutManager.scrollToPosition(prefs.getLastAudio());
                            }
                        }
                    }
                });

            scheduleProgressUpdate();
        }
    }

    /**
     * Starts the progress loop only while the player is playing. Each call stores a new Runnable
     * in progressUpdater, the one that stopPlayback removes. The Runnable calls this method again
     * first, so ticks repeat every 500 ms until the player is no longer playing or the callbacks
     * are removed.
     */
    private void scheduleProgressUpdate() {
        if (player != null && player.isPlaying()) {
            this.progressUpdater = new Runnable() {
                @Override
                public void run() {
                    scheduleProgressUpdate();

                    // Updates only while more than 999 ms remain. Example: a duration of 180,000
                    // ms at position 179,200 leaves 800 ms, so that tick skips the update.
                    if (currentAudio != null && player != null && player.getCurrentPosition() < player.getDuration() && player.getDuration() - player.getCurrentPosition() > 999) {

                        // The saved position is what the pause button seeks back to on resume. It
                        // can be up to one tick old.
                        currentAudio.setPlaybackPosition(player.getCurrentPosition());

                        if (player.getDuration() < 3600000)
                            progressView.setText(String.format("%s:%s", timeFormat.format(getMinutesPart(player.getCurrentPosition())), timeFormat.format(getSecondsPart(player.getCurrentPosition()))));
                        else
                            progressView.setText(String.format("%s:%s:%s", timeFormat.format(toHours(player.getCurrentPosition())), timeFormat.format(getMinutesPart(player.getCurrentPosition())), timeFormat.format(getSecondsPart(player.getCurrentPosition()))));
                    }
                }
            };
            // Runs once per scheduling call, so on each tick of the loop the seek bar follows the
            // current position in milliseconds.
            seekBar.setProgress(player.getCurrentPosition());

            handler.postDelayed(progressUpdater, 500);
        }
    }

    /**
     * Loads a banner when its id is non-empty and shows its container only after a successful
     * load. It sets up the promoted-apps list when a URL is configured. The early returns skip the
     * final hide line, which runs only when no URL is set or when a cached list exists but the
     * user chose to hide it.
     */
    private void setupAds() {
        if (!AppConfig.fbAdIdList.equals("")) {
            final RelativeLayout adsContainer = findViewById(R.id.containerAds);

            bannerAd = new AdView(this, AppConfig.fbAdIdList, AdSize.BANNER_HEIGHT_50);
            adsContainer.addView(bannerAd);

            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    adsContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adsContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            AdView.AdViewLoadConfig loadAdConfig = bannerAd.buildLoadAdConfig().withAdListener(adListener).build();
            bannerAd.loadAd(loadAdConfig);
        }

        if (!AppConfig.appsJsonUrl.equals("")) {
            // The adapter is created here, before any fetch, so loadPromoApps can fill the shared
            // static list and then refresh this same adapter.
            appsList.setHasFixedSize(true);
            appsAdapter = new AppListAdapter(promoApps, this);
            appsList.setAdapter(appsAdapter);
            appsAdapter.setOnItemClickListener(this);
            final LinearLayoutManager appsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            appsList.setLayoutManager(appsLayoutManager);

            // A list cached from an earlier run is reused as is. Its visibility follows the saved
            // show-other-apps preference.
            if (promoApps.size() > 0) {

                appsButton.setVisibility(View.VISIBLE);

                if (prefs.isShowOtherApps()) {
                    appsButton.setImageResource(R.drawable.ic_apps_medium_selected);
                    appsContainer.setVisibility(View.VISIBLE);
                    appsAdapter.notifyDataSetChanged();
                    return;
                } else {
                    appsButton.setImageResource(R.drawable.ic_apps_medium);
                    appsContainer.setVisibility(View.GONE);
                }

            } else {
                // The fetch's callbacks decide the container and button visibility, so the method
                // returns without hiding anything.
                loadPromoApps();
                return;
            }
        } else {
            appsButton.setVisibility(View.GONE);
        }
        appsContainer.setVisibility(View.GONE);
    }

    /**
     * The counter persists in prefs across launches. On every sixth call (6, 12, 18, …) the
     * interstitial is shown if one is loaded; if not, that turn passes without an ad.
     */
    private void countAdTrigger() {

        prefs.setTotalItemClickInMain(prefs.getTotalItemClickInMain() + 1);

        if (prefs.getTotalItemClickInMain() % 6 == 0 && interstitialAd != null && interstitialAd.isAdLoaded())
            interstitialAd.show();
    }

    /**
     * Does nothing at all while currentAudio is null, including leaving any player unreleased.
     * Otherwise it clears the track's looping flag, sets the pause icon and normal speed mode, and
     * releases and nulls the player so startPlayback can build a new one. It also removes the
     * pending progress tick.
     */
    private void stopPlayback() {

        if (currentAudio != null) {

            currentAudio.setLooping(false);
            setPlayIcon(true);
            speedMode = 1008;

            if (player != null) {
                seekBar.setProgress(0);
                playerCard.setVisibility(View.GONE);
                player.stop();
                player.release();
                player = null;
            }

            handler.removeCallbacks(progressUpdater);
        }

    }

    /**
     * Stops playback, then clears the looping and playing flags on every row, so no row shows as
     * active after stop or after leaving playlist mode.
     */
    private void resetPlayer() {

        stopPlayback();

        if (currentAudio != null)
            currentAudio.setPlaying(false);

        titleView.setText(getString(R.string.label_main));

        for (int i = 0; i < audioList.size(); i++) {
            audioList.get(i).setLooping(false);
            audioList.get(i).setPlaying(false);
        }
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the promoted-apps JSON array through the application's Volley queue and keeps only
     * the entries that pass the filter. It then sets the apps button and container visibility.
     * requireNonNull throws if the device gives no telephony service.
     */
    private void loadPromoApps() {

        final String userCountry = Objects.requireNonNull((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(AppConfig.appsJsonUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // Each object must have all five keys. getString throws JSONException
                            // on a missing key, which ends the loop; entries already added stay in
                            // the list and the container is hidden.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject resp = (JSONObject) response.get(i);
                                Track app = new Track();
                                app.setTitle(resp.getString("title"));
                                app.setDescription(resp.getString("description"));
                                app.setImage(resp.getString("image"));
                                app.setPackageName(resp.getString("package"));
                                app.setDenyCountry(resp.getString("deny_country"));

                                // Keeps an entry whose four fields are all non-empty and that is
                                // not this app. The country must also be unknown, or the deny list
                                // empty, or the country absent from it. Example: deny_country
                                // "fr,be" with network country "fr" is skipped. contains is a
                                // case-sensitive substring test.
                                if (!app.getTitle().equals("") && !app.getDescription().equals("") && !app.getPackageName().equals("") && !app.getImage().equals("") && !getApplicationContext().getPackageName().equalsIgnoreCase(app.getPackageName()) && (userCountry == null || userCountry.equalsIgnoreCase("") || app.getDenyCountry() == null || app.getDenyCountry().equalsIgnoreCase("") || !app.getDenyCountry().contains(userCountry)))
                                    promoApps.add(app);
                            }


                            if (promoApps.size() > 0) {
                                appsButton.setVisibility(View.VISIBLE);

                                if (prefs.isShowOtherApps()) {
                                    appsButton.setImageResource(R.drawable.ic_apps_medium_selected);
                                    appsContainer.setVisibility(View.VISIBLE);
                                    appsAdapter.notifyDataSetChanged();
                                } else {
                                    appsButton.setImageResource(R.drawable.ic_apps_medium);
                                    appsContainer.setVisibility(View.GONE);
                                }

                            } else {
                                appsContainer.setVisibility(View.GONE);
                                appsButton.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appsContainer.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        appsContainer.setVisibility(View.GONE);
                    }
                }
        );

        StarterApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * For the play button it counts an ad trigger, makes the row current, stores its index and
     * stops any player. It then either stops, if the row was already playing, or starts the row.
     * Finally it clears looping on every row and the playing flag on all other rows. The lyrics
     * button toggles the row's lyrics flag. Other views return without refreshing the adapter.
     */
    @Override
    public void onItemAction(int position, View view) {

        if (audioList.get(position) != null) {

            switch (view.getId()) {
                case R.id.ibPlay:
                    countAdTrigger();
                    currentAudio = audioList.get(position);

                    prefs.setLastAudio(position);
                    stopPlayback();

                    // isPlaying is the row's flag from before the stop above, so tapping the play
                    // button of the playing row acts as a stop toggle.
                    if (currentAudio.isPlaying()) {
                        // only stop playing
                        currentAudio.setPlaying(false);
                        titleView.setText(getString(R.string.label_main));
                        repeatButton.setVisibility(View.GONE);
                    } else {
                        // start playing
                        repeatButton.setVisibility(View.VISIBLE);
                        currentAudio.setPlaying(true);

                        titleView.setText(currentAudio.getSongTitle());
                        startPlayback();

                        // stopPlayback has already cleared this track's looping flag, so the
                        // repeat button gets the unselected colour here.
                        repeatButton.setBackgroundColor(ContextCompat.getColor(this, currentAudio.isLooping() ? R.color.player_btn_selected_bg : R.color.player_btn_bg));
                        if (playlistMode) {
                            repeatButton.setVisibility(View.GONE);
                            playlistButton.setImageResource(R.drawable.ic_subscriptions_medium_selected);
                        } else {
                            playlistButton.setImageResource(R.drawable.ic_subscriptions_medium);
                        }
                    }

                    for (int i = 0; i < audioList.size(); i++) {
                        audioList.get(i).setLooping(false);

                        if (i != position) {
                            audioList.get(i).setPlaying(false);
                        }
                    }

                    break;
                case R.id.ibLyrics:
                    // Flips the lyrics-shown flag on the row; the adapter refresh below makes it
                    // visible.
                    if (audioList.get(position).isLyricsShown())
                        audioList.get(position).setLyricsShown(false);
                    else
                        audioList.get(position).setLyricsShown(true);
                    break;
                default:
                    return;
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position, View view) {

        // Opens a non-cancelable dialog, so only its two buttons dismiss it. The dialog offers to
        // open the app if it is installed, or to get it from the store if not.
        final Track app = promoApps.get(position);


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);

        TextView tvContent = dialog.findViewById(R.id.tvConfirm);
        Button btnExit = dialog.findViewById(R.id.btnExit);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

        if (isAppInstalled(app.getPackageName())) {

            tvContent.setText(getString(R.string.run_app_message));
        } else {

            SpannableStringBuilder sb = new SpannableStringBuilder();

            ForegroundColorSpan fcs;

            if (app.getDescription() != null && !app.getDescription().equals("")) {
                String titleApp = app.getDescription();

                // The description is known to be non-empty here, so its last character can be
                // read. A period is added if missing; "Fun game" becomes "Fun game.", coloured
                // with the accent.
                if (!titleApp.substring(titleApp.length() - 1).equalsIgnoreCase("."))
                    titleApp = titleApp + ".";
                sb.append(titleApp);

                // Span to set text color to some RGB value
                ForegroundColorSpan fcsAccent = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color));
                sb.setSpan(fcsAccent, sb.length() - titleApp.length(), sb.length(), 0);

                sb.append(String.format("\n%s", getString(R.string.install_app_message)));
                fcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color));
            } else {
                sb.append(getString(R.string.install_app_message));
                fcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color));
            }
            // Colours the last N characters, where N is the length of the install message, which
            // covers the message appended just above in either branch.
            sb.setSpan(fcs, sb.length() - getString(R.string.install_app_message).length(), sb.length(), 0);

            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(sb, TextView.BufferType.SPANNABLE);
        }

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

                // Installation is checked again when the button is tapped. An installed app opens
                // through its launch intent; otherwise the store is opened.
                if (isAppInstalled(app.getPackageName())) {
                    Intent openUrl = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    startActivity(openUrl);
                } else {
                    final Uri uri = Uri.parse("market://details?id=" + app.getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // The extra flags are added only on API 21 and up, where
                    // FLAG_ACTIVITY_NEW_DOCUMENT exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName())));
                    }
                }
            }
        });

        // Showing a dialog on a finishing activity would fail, so it is skipped.
        if (!isFinishing())
            dialog.show();

    }

    /**
     * Does not call super. In playlist mode the first back press turns the playlist off,
     * reattaches the item touch helper and resets the player. Otherwise it stops playback, opens
     * SplashActivity and finishes this activity.
     */
    @Override
    public void onBackPressed() {

        if (playlistMode) {
            itemTouchHelper.attachToRecyclerView(audioRecycler);
            playlistMode = false;
            repeatButton.setVisibility(View.VISIBLE);
            playlistButton.setImageResource(R.drawable.ic_subscriptions_medium);
            Toast.makeText(this, getResources().getString(R.string.playlist_off), Toast.LENGTH_LONG).show();
            resetPlayer();

        } else {
            stopPlayback();

            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Chooses the branch by comparing the clicked view with the stored widget references.
     */
    @Override
    public void onClick(View view) {

        if (view == playlistButton) {

            if (playlistMode) {
                itemTouchHelper.attachToRecyclerView(audioRecycler);
                playlistMode = false;
                repeatButton.setVisibility(View.VISIBLE);
                playlistButton.setImageResource(R.drawable.ic_subscriptions_medium);
                Toast.makeText(this, getResources().getString(R.string.playlist_off), Toast.LENGTH_LONG).show();
            } else {
                // Detaching the item touch helper disables the TouchCallback gestures on the audio
                // list while the playlist runs in order. Looping is turned off so that completion
                // events fire and advance the playlist.
                itemTouchHelper.attachToRecyclerView(null);
                playlistMode = true;
                repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                repeatButton.setVisibility(View.GONE);
                if (player != null && currentAudio != null) {
                    currentAudio.setLooping(false);
                    player.setLooping(false);
                }

                playlistButton.setImageResource(R.drawable.ic_subscriptions_medium_selected);
                Toast.makeText(this, getResources().getString(R.string.playlist_on), Toast.LENGTH_LONG).show();
            }
            audioAdapter.notifyDataSetChanged();

        } else if (view == appsButton) {
            // The choice is saved in prefs, so setupAds and loadPromoApps restore it on the next
            // launch.
            if (prefs.isShowOtherApps()) {
                appsContainer.setVisibility(View.GONE);
                prefs.setShowOtherApps(false);
                appsButton.setImageResource(R.drawable.ic_apps_medium);
            } else {
                appsContainer.setVisibility(View.VISIBLE);
                prefs.setShowOtherApps(true);
                appsButton.setImageResource(R.drawable.ic_apps_medium_selected);
            }

        } else if (view == seekBar) {
            if (player.isPlaying())
                player.seekTo(seekBar.getProgress());

        } else if (view == repeatButton) {

            // Looping is set on both the track and the live player. The track flag drives the
            // button colour, and the player flag makes MediaPlayer restart the track instead of
            // calling the completion listener.
            if (currentAudio.isLooping()) {
                currentAudio.setLooping(false);
                repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                player.setLooping(false);
                Toast.makeText(this, getResources().getString(R.string.repeat_off), Toast.LENGTH_LONG).show();

            } else {
                currentAudio.setLooping(true);
                Toast.makeText(this, getResources().getString(R.string.repeat_on), Toast.LENGTH_LONG).show();
                currentAudio.setLooping(true);
                repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));
                player.setLooping(true);
            }
            audioAdapter.notifyDataSetChanged();

        } else if (view == stopButton) {
            resetPlayer();
        } else if (view == slowButton) {
            // A non-zero speed in setPlaybackParams also resumes a paused MediaPlayer, so the seek
            // bar is enabled and the pause icon set first, and the progress loop is restarted
            // below.
            seekBar.setEnabled(true);
            setPlayIcon(true);

            // Toggles slow speed. From 1007 it returns to 1008 at speed 1. From 1008 or 1009 it
            // goes to 1007 at 0.75 and takes the highlight off the fast button.
            if (speedMode == 1007) {
                speedMode = 1008;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = player.getPlaybackParams().setSpeed(1);
                    player.setPlaybackParams(params);
                }
            } else {
                speedMode = 1007;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = player.getPlaybackParams().setSpeed(0.75f);
                    player.setPlaybackParams(params);
                }
            }

            scheduleProgressUpdate();

        } else if (view == fastButton) {
            seekBar.setEnabled(true);
            setPlayIcon(true);

            // Mirror of the slow branch. From 1009 it returns to 1008 at speed 1; otherwise it
            // goes to 1009 at 1.25. Example: while slow (1007), one tap goes straight to fast.
            if (speedMode == 1009) {
                speedMode = 1008;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = player.getPlaybackParams().setSpeed(1);
                    player.setPlaybackParams(params);
                }
            } else {
                speedMode = 1009;
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams params = player.getPlaybackParams().setSpeed(1.25f);
                    player.setPlaybackParams(params);
                }
            }

            scheduleProgressUpdate();

        } else if (view == pauseButton) {


            if (player != null && currentAudio != null) {

                // Pausing disables the seek bar. Resuming seeks to the position saved by the
                // progress loop, starts the player and restarts the loop, since the loop stopped
                // posting while paused.
                if (player.isPlaying()) {
                    seekBar.setEnabled(false);
                    player.pause();

                    setPlayIcon(false);
                } else {
                    seekBar.setEnabled(true);
                    player.seekTo(currentAudio.getPlaybackPosition());
                    player.start();
                    setPlayIcon(true);
                    scheduleProgressUpdate();
                }
            }
        } else if (view == fab) {

            // Rating dialog. Tapping a star only changes the star icons and the label text, and
            // confirming opens this app's store page whatever rating is shown.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_vote);

            TextView tvContent = dialog.findViewById(R.id.tvContent);
            ImageButton ibStar1 = dialog.findViewById(R.id.ibStar1);
            ImageButton ibStar2 = dialog.findViewById(R.id.ibStar2);
            ImageButton ibStar3 = dialog.findViewById(R.id.ibStar3);
            ImageButton ibStar4 = dialog.findViewById(R.id.ibStar4);
            ImageButton ibStar5 = dialog.findViewById(R.id.ibStar5);
            TextView tvResult = dialog.findViewById(R.id.tvResult);
            Button btnExit = dialog.findViewById(R.id.btnExit);
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

            tvResult.setTypeface(typeface);

            tvResult.setText(R.string.excellent);
            ibStar5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibStar1.setImageResource(R.drawable.ic_star_big);
                    ibStar2.setImageResource(R.drawable.ic_star_big);
                    ibStar3.setImageResource(R.drawable.ic_star_big);
                    ibStar4.setImageResource(R.drawable.ic_star_big);
                    ibStar5.setImageResource(R.drawable.ic_star_big);

                    tvResult.setText(R.string.excellent);
                }
            });

            ibStar4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibStar1.setImageResource(R.drawable.ic_star_big);
                    ibStar2.setImageResource(R.drawable.ic_star_big);
                    ibStar3.setImageResource(R.drawable.ic_star_big);
                    ibStar4.setImageResource(R.drawable.ic_star_big);

                    ibStar5.setImageResource(R.drawable.ic_star_border_big);

                    tvResult.setText(R.string.very_good);
                }
            });
            ibStar3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibStar1.setImageResource(R.drawable.ic_star_big);
                    ibStar2.setImageResource(R.drawable.ic_star_big);
                    ibStar3.setImageResource(R.drawable.ic_star_big);

                    ibStar4.setImageResource(R.drawable.ic_star_border_big);
                    ibStar5.setImageResource(R.drawable.ic_star_border_big);

                    tvResult.setText(R.string.quite_ok);
                }
            });
            ibStar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibStar1.setImageResource(R.drawable.ic_star_big);
                    ibStar2.setImageResource(R.drawable.ic_star_big);

                    ibStar3.setImageResource(R.drawable.ic_star_border_big);
                    ibStar4.setImageResource(R.drawable.ic_star_border_big);
                    ibStar5.setImageResource(R.drawable.ic_star_border_big);

                    tvResult.setText(R.string.not_good);
                }
            });
            ibStar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibStar1.setImageResource(R.drawable.ic_star_big);

                    ibStar2.setImageResource(R.drawable.ic_star_border_big);
                    ibStar3.setImageResource(R.drawable.ic_star_border_big);
                    ibStar4.setImageResource(R.drawable.ic_star_border_big);
                    ibStar5.setImageResource(R.drawable.ic_star_border_big);

                    tvResult.setText(R.string.very_bad);
                }
            });

            SpannableStringBuilder sb = new SpannableStringBuilder();
            ForegroundColorSpan fcs;
            // Fills the app name into the vote message and finds where it lands, so its characters
            // can get the accent colour.
            String content = String.format(getString(R.string.vote_message), getString(R.string.app_name));
            int posAccentStart = content.indexOf(getString(R.string.app_name));
            // The end index is inclusive. For a name at index 5 with length 9 it is 13, so
            // characters 5 to 13 get the accent. If indexOf returns -1, the range becomes 0 to
            // length - 2.
            int posAccentEnd = getString(R.string.app_name).length() + posAccentStart - 1;

            char[] chars = content.toCharArray();
            // Appends the text one character at a time and gives each character its own colour
            // span, accent inside the name range and dialog colour elsewhere.
            for (int i = 0; i < chars.length; i++) {
                sb.append(chars[i]);
                // Span to set text color to some RGB value
                if (i >= posAccentStart && i <= posAccentEnd) {
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color));
                    sb.setSpan(fcs, sb.length() - 1, sb.length(), 0);
                } else {
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color));
                    sb.setSpan(fcs, sb.length() - 1, sb.length(), 0);
                }
            }
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(sb, TextView.BufferType.SPANNABLE);


            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same store lookup as in the promoted-app dialog, but for this app's own
                    // package. The dialog is dismissed after the store intent has been started.
                    final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dialog.dismiss();
                }
            });

            if (!isFinishing())
                dialog.show();
        }
    }

    /**
     * Sets up prefs, views and listeners before loading ads, because setupAds and the apps toggle
     * read prefs. The audio list is loaded before the adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        prefs = new PrefsManager(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Tajawal-Bold.ttf");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // initialize
        timeFormat = NumberFormat.getInstance(Locale.ENGLISH);
        timeFormat.setMinimumIntegerDigits(2);
        timeFormat.setGroupingUsed(false);

        appsContainer = findViewById(R.id.containerApps);
        appsList = findViewById(R.id.rvApps);
        playerCard = findViewById(R.id.containerPlayerParent);
        seekBar = findViewById(R.id.sbTime);
        titleView = findViewById(R.id.tvTitle);
        progressView = findViewById(R.id.tvProgress);
        durationView = findViewById(R.id.tvDuration);
        audioRecycler = findViewById(R.id.rvAudios);

        playlistButton = findViewById(R.id.ibPlaylist);
        appsButton = findViewById(R.id.ibApps);
        fab = findViewById(R.id.fab);
        repeatButton = findViewById(R.id.btnRepeat);
        stopButton = findViewById(R.id.btnStop);
        fastButton = findViewById(R.id.btnSpeedFast);
        slowButton = findViewById(R.id.btnSpeedSlow);
        pauseButton = findViewById(R.id.btnPause);

        playlistButton.setOnClickListener(this);
        appsButton.setOnClickListener(this);
        fab.setOnClickListener(this);

        repeatButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        slowButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);


        // Speed control relies on PlaybackParams, available only from API 23, so the speed buttons
        // are hidden on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fastButton.setVisibility(View.GONE);
            slowButton.setVisibility(View.GONE);
        }


        playerCard.setVisibility(View.GONE);

        titleView.setTypeface(typeface);
        titleView.setText(getString(R.string.label_main));
        audioList = loadAudios(this);
        audioRecycler.setHasFixedSize(true);
        audioAdapter = new AudioListAdapter(this);
        audioRecycler.setAdapter(audioAdapter);
        audioAdapter.setClickListener(this);
        audioLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        audioRecycler.setLayoutManager(audioLayoutManager);

        // The callback receives the adapter and is attached while playlist mode is off; the
        // playlist toggle detaches it and attaches it again.
        itemTouchHelper = new ItemTouchHelper(new TouchCallback(audioAdapter));
        itemTouchHelper.attachToRecyclerView(audioRecycler);


        seekBar.setOnSeekBarChangeListener(this);

        if (AppConfig.adsEnabled) {
            if (!AppConfig.fbAdIdMain.equals("")) {
                // The interstitial is only created when ads are enabled and its id is non-empty.
                // Otherwise the field stays null and countAdTrigger never shows an ad.
                interstitialAd = new InterstitialAd(this, AppConfig.fbAdIdMain);
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Loads the next ad after each dismissal, so a later sixth click has one
                        // ready.
                        interstitialAd.loadAd();
                    }
                });
                // load the interstitial ad
                interstitialAd.loadAd();
            }

            setupAds();
        } else {
            // With ads off, the promoted-apps feature is hidden as well, since setupAds is never
            // called.
            appsButton.setVisibility(View.GONE);
            appsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player only if a track is current, as stopPlayback needs, and then destroys
        // both ad views if they were created.
        stopPlayback();
        if (interstitialAd != null)
            interstitialAd.destroy();
        if (bannerAd != null)
            bannerAd.destroy();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.isPlaying())
            player.seekTo(seekBar.getProgress());
    }
}
