/*
 * Exercises the main screen's lullaby list and player through Robolectric. Tests click on
 * RecyclerView rows and player buttons, then read state back from views, from MainActivity's
 * private MediaPlayer and from the PrefsManager counters. ShadowMediaPlayer reports every source
 * as lasting the static duration field, which a test may change before pressing play. Time
 * advances only when the main looper is idled. Each test gets a fresh activity with ads off and
 * playlist mode cleared, because both flags are static and would otherwise carry over between
 * tests.
 */
package com.telvavia.berceuses_africain_enfant;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavia.berceuses_africain_enfant.callback.TouchCallback;
import com.telvavia.berceuses_africain_enfant.config.AppConfig;
import com.telvavia.berceuses_africain_enfant.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Registering the custom shadow for the whole class gives the playback-speed calls of every test a
 * place to keep their value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.ShadowSpeedMediaPlayer.class)
public class PlayerTest {

    /** The device's part that Robolectric's MediaPlayer lacks: it keeps the playback params set. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1, so reading the params before any speed button is pressed gives normal
         * speed.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /**
     * Static so the media-info lambda reads whatever the test set before pressing play; setUp
     * resets it to 10 s so one test's value does not leak into the next.
     */
    private static int duration = 10_000;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppConfig.adsEnabled = false;
        MainActivity.playlistMode = false;
        duration = 10_000;
        // Every source gets the same MediaInfo: its length in ms from duration and a preparation
        // delay of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.rvAudios);
    }

    /**
     * Measuring at exactly 480×2000 px and laying out binds the visible rows; without this,
     * findViewHolderForAdapterPosition can return null and itemView would throw.
     */
    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads MainActivity's private player field by reflection; the stop and back tests expect it
     * to be null once playback has been stopped.
     */
    private MediaPlayer player() throws Exception {
        Field field = MainActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    private int drawable(View row, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was created from,
        // which tells which icon the button currently shows.
        return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int background(int viewId) {
        return ((ColorDrawable) activity.findViewById(viewId).getBackground()).getColor();
    }

    private int color(int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void listShowsEachLullabyWithItsTitleAuthorAndLyrics() {
        // The adapter is expected to hold one item per entry of the audios_files array.
        assertEquals(activity.getResources().getStringArray(R.array.audios_files).length, list.getAdapter().getItemCount());
        View first = row(0), second = row(1);
        assertEquals("Berceuse du soir", text(first, R.id.tvTitle));
        assertEquals("Traditionnel", text(first, R.id.tvAuthor));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ibLyrics).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.containerLyrics).getVisibility());
        // The second lullaby has neither lyrics nor author, so both views are expected to be gone
        // rather than left blank.
        assertEquals(View.GONE, second.findViewById(R.id.ibLyrics).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tvAuthor).getVisibility());
    }

    @Test
    public void playShowsTheTrackAndItsProgressAndTheSameButtonStopsIt() throws Exception {
        tap(0, R.id.ibPlay);
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals("Berceuse du soir", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        // The 10,000 ms from the media info is shown as minutes and seconds: 00:10.
        assertEquals("00:10", text(activity.getWindow().getDecorView(), R.id.tvDuration));
        assertEquals(R.drawable.ic_stop_medium, drawable(row(0), R.id.ibPlay));
        assertEquals(color(R.color.item_audio_selected_bg), ((CardView) row(0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(R.drawable.ic_play_arrow_medium, drawable(row(1), R.id.ibPlay));

        // After 2.1 s of play the label shows whole seconds, 00:02; the seek bar is only required
        // to have reached at least 1500 ms.
        idle(2100);
        assertEquals("00:02", text(activity.getWindow().getDecorView(), R.id.tvProgress));
        assertTrue(((SeekBar) activity.findViewById(R.id.sbTime)).getProgress() >= 1500);

        tap(0, R.id.ibPlay);
        assertEquals(activity.getString(R.string.label_main), text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_medium, drawable(row(0), R.id.ibPlay));
        // Both presses count; the count starts at 2.
        assertEquals(4, new PrefsManager(activity).getTotalItemClickInMain());
    }

    @Test
    public void durationFromAnHourShowsHours() {
        // 3,725,000 ms is 3725 s, or 1 h 2 min 5 s, so a duration of an hour or more gains an
        // hours field: 01:02:05.
        duration = 3_725_000;
        tap(1, R.id.ibPlay);
        assertEquals("01:02:05", text(activity.getWindow().getDecorView(), R.id.tvDuration));
    }

    @Test
    public void pauseResumeSeekAndStop() throws Exception {
        tap(0, R.id.ibPlay);
        idle(1100);
        Button pause = activity.findViewById(R.id.btnPause);
        pause.performClick();
        assertFalse(player().isPlaying());
        assertEquals(activity.getString(R.string.play), pause.getText().toString());
        SeekBar seekBar = activity.findViewById(R.id.sbTime);
        assertFalse(seekBar.isEnabled());

        // Three paused seconds must not move the position; after resume it is still the 1100 ms
        // played before the pause.
        idle(3000);
        pause.performClick();
        idle(0);
        assertTrue(player().isPlaying());
        assertEquals(1100, player().getCurrentPosition());
        // 1100 + 2100 = 3200 ms of play shows as 00:03.
        idle(2100);
        assertEquals("00:03", text(activity.getWindow().getDecorView(), R.id.tvProgress));

        // setProgress alone does not seek the player; the seek is made when tracking stops, so the
        // listener's onStopTrackingTouch is called directly, as a finger lift would.
        seekBar.setProgress(6000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(6000, player().getCurrentPosition());

        activity.findViewById(R.id.btnStop).performClick();
        assertEquals(null, player());
        assertEquals(View.GONE, activity.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_medium, drawable(row(0), R.id.ibPlay));
        assertEquals(activity.getString(R.string.label_main), text(activity.getWindow().getDecorView(), R.id.tvTitle));
    }

    @Test
    public void repeatTurnsLoopingOnAndOff() throws Exception {
        tap(0, R.id.ibPlay);
        activity.findViewById(R.id.btnRepeat).performClick();
        assertTrue(player().isLooping());
        assertEquals(color(R.color.player_btn_selected_bg), background(R.id.btnRepeat));
        activity.findViewById(R.id.btnRepeat).performClick();
        assertFalse(player().isLooping());
        assertEquals(color(R.color.player_btn_bg), background(R.id.btnRepeat));
    }

    @Test
    public void speedButtonsSetTheSpeedAndPressedAgainGoBackToNormal() throws Exception {
        tap(0, R.id.ibPlay);
        // Slow sets speed 0.75. Pressing fast then switches to 1.25 and deselects slow. Pressing
        // the selected fast button again returns to 1.0 with no button highlighted.
        activity.findViewById(R.id.btnSpeedSlow).performClick();
        assertEquals(0.75f, player().getPlaybackParams().getSpeed(), 0);
        assertEquals(color(R.color.player_btn_selected_bg), background(R.id.btnSpeedSlow));
        activity.findViewById(R.id.btnSpeedFast).performClick();
        assertEquals(1.25f, player().getPlaybackParams().getSpeed(), 0);
        assertEquals(color(R.color.player_btn_bg), background(R.id.btnSpeedSlow));
        assertEquals(color(R.color.player_btn_selected_bg), background(R.id.btnSpeedFast));
        activity.findViewById(R.id.btnSpeedFast).performClick();
        assertEquals(1f, player().getPlaybackParams().getSpeed(), 0);
        assertEquals(color(R.color.player_btn_bg), background(R.id.btnSpeedFast));
    }

    @Test
    public void lyricsButtonShowsCapitalisedLinesInAlternatingColours() {
        tap(0, R.id.ibLyrics);
        View first = row(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.containerLyrics).getVisibility());
        assertEquals(R.drawable.ic_receipt_small_selected, drawable(first, R.id.ibLyrics));
        TextView lyrics = first.findViewById(R.id.tvLyrics);
        // Split on newlines, the first two lines must start with capitals and the third is an
        // empty line.
        String[] lines = lyrics.getText().toString().split("\n");
        assertEquals("Dors, mon enfant, le soleil se couche", lines[0]);
        assertEquals("Le vent chante dans les palmiers", lines[1]);
        assertEquals("", lines[2]);
        Spanned spanned = (Spanned) lyrics.getText();
        int even = color(R.color.item_audio_lyrics_even_color), odd = color(R.color.item_audio_lyrics_odd_color);
        assertEquals(even, colourAt(spanned, 0));
        assertEquals(odd, colourAt(spanned, lines[0].length() + 1));
        assertEquals(even, colourAt(spanned, spanned.length() - 1));

        tap(0, R.id.ibLyrics);
        assertEquals(View.GONE, row(0).findViewById(R.id.containerLyrics).getVisibility());
    }

    /**
     * Uses the last of the spans covering the character, so where several spans overlap, the one
     * returned last decides.
     */
    private int colourAt(Spanned text, int index) {
        ForegroundColorSpan[] spans = text.getSpans(index, index + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void playlistModeNumbersRowsAndPlaysOnToTheLast() throws Exception {
        ImageButton playlist = activity.findViewById(R.id.ibPlaylist);
        playlist.performClick();
        // Entering playlist mode removes the list's one item decoration, prefixes titles with
        // their 1-based number, shows the lock icon and hides the lyrics button.
        assertEquals(0, list.getItemDecorationCount());
        View first = row(0);
        assertEquals("1. Berceuse du soir", text(first, R.id.tvTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ibLyrics).getVisibility());

        tap(1, R.id.ibPlay);
        // Completing the track at position 1 starts position 2 on its own. Completing that one,
        // the last, stops playback and hides the player.
        shadowOf(player()).invokeCompletionListener();
        assertTrue(player().isPlaying());
        assertEquals("Berceuse du baobab", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(R.drawable.ic_stop_medium, drawable(row(2), R.id.ibPlay));
        assertEquals(R.drawable.ic_play_arrow_medium, drawable(row(1), R.id.ibPlay));

        shadowOf(player()).invokeCompletionListener();
        assertEquals(View.GONE, activity.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals(activity.getString(R.string.label_main), text(activity.getWindow().getDecorView(), R.id.tvTitle));

        tap(0, R.id.ibPlay);
        // In playlist mode, back leaves the mode, releases the player and restores the decoration
        // and plain titles without finishing the activity.
        activity.onBackPressed();
        assertFalse(MainActivity.playlistMode);
        assertFalse(activity.isFinishing());
        assertEquals(null, player());
        assertEquals(1, list.getItemDecorationCount());
        assertEquals("Berceuse du soir", text(row(0), R.id.tvTitle));
    }

    @Test
    public void playlistButtonPressedAgainLeavesTheMode() {
        ImageButton playlist = activity.findViewById(R.id.ibPlaylist);
        playlist.performClick();
        playlist.performClick();
        assertFalse(MainActivity.playlistMode);
        assertEquals(View.GONE, row(0).findViewById(R.id.ivLock).getVisibility());
        assertEquals(R.drawable.ic_subscriptions_medium, shadowOf(playlist.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dragMovesARowAndNumbersTheRowsAgain() {
        row(0);
        // The adapter itself serves as the TouchCallback.Listener. Moving position 0 to 2 changes
        // MainActivity's static audioList: the moved item lands at index 2, and positionIndex is
        // renumbered 1, 2, 3 by the new order.
        TouchCallback callback = new TouchCallback((TouchCallback.Listener) list.getAdapter());
        assertTrue(callback.isLongPressDragEnabled());
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals("Berceuse du soir", MainActivity.audioList.get(2).getSongTitle());
        assertEquals("Berceuse de la lune", MainActivity.audioList.get(0).getSongTitle());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, MainActivity.audioList.get(i).getPositionIndex());
        }
        // Playlist numbering follows the reordered list, so the item now first is numbered 1.
        activity.findViewById(R.id.ibPlaylist).performClick();
        assertEquals("1. Berceuse de la lune", text(row(0), R.id.tvTitle));
    }

    @Test
    public void backOutsidePlaylistModeStopsAndReturnsToTheSplash() throws Exception {
        // Outside playlist mode, back releases the player, finishes the activity and starts
        // SplashActivity.
        tap(0, R.id.ibPlay);
        activity.onBackPressed();
        assertEquals(null, player());
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
