/*
 * Adapter for the audio list. Its data is the static `MainActivity.audioList`, not a field, and
 * each bind also reads the static `MainActivity.playlistMode`, so rows always reflect that shared
 * state. Each row shows a title, a play/stop button, an optional author and an expandable lyrics
 * panel with alternating line colors. Taps on the lyrics or play button go to `AudioClickListener`
 * with the position and the tapped view, which tells the two apart. As a `TouchCallback.Listener`
 * it reorders the shared list on drag, renumbers `positionIndex` from 1 and notifies the moves.
 * Swipes are ignored.
 */
package com.telvavia.berceuses_africain_enfant.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavia.berceuses_africain_enfant.MainActivity;
import com.telvavia.berceuses_africain_enfant.R;
import com.telvavia.berceuses_africain_enfant.callback.TouchCallback;
import com.telvavia.berceuses_africain_enfant.model.PlayerState;

import java.util.Collections;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder>
implements TouchCallback.Listener
{
    private AudioClickListener clickListener;
    private Context context;
    private Typeface font;

    public AudioListAdapter(Context context) {
        this.context = context;
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Bold.ttf");
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView card;
        private TextView title, lyrics, author;
        private ImageButton lyricsButton, playButton;
        private LinearLayout lyricsContainer;
        private ImageView lockIcon;

        AudioViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.containerAudio);
            lockIcon = view.findViewById(R.id.ivLock);
            title = view.findViewById(R.id.tvTitle);
            lyricsButton = view.findViewById(R.id.ibLyrics);
            lyricsContainer = view.findViewById(R.id.containerLyrics);
            lyrics = view.findViewById(R.id.tvLyrics);
            author = view.findViewById(R.id.tvAuthor);
            playButton = view.findViewById(R.id.ibPlay);

            lyricsButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The receiving handler tells the lyrics and play buttons apart by the view passed.
            // The listener must be set with `setClickListener` first.
            clickListener.onItemAction(getAdapterPosition(), v);
        }
    }

    @Override
    public int getItemCount() {
        return MainActivity.audioList.size();
    }

    public interface AudioClickListener {
        void onItemAction(int position, View view);
    }

    @Override
    public void onItemMove(int from, int to) {
        // Adjacent swaps carry the item step by step, so the rows in between each shift one place.
        // Moving from 1 to 4 swaps (1,2), (2,3), (3,4), leaving the old rows 2–4 at 1–3.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(MainActivity.audioList, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(MainActivity.audioList, i, i - 1);
            }
        }
        // Renumbers the whole list from 1, matching the "N. title" text shown in playlist mode.
        for (int i = 0; i < MainActivity.audioList.size(); i++) {
            MainActivity.audioList.get(i).setPositionIndex(i + 1);
        }
        notifyItemMoved(from, to);
        // Rebinds the renumbered rows; the payload keeps the dragged row's holder in place.
        notifyItemRangeChanged(Math.min(from, to), Math.abs(to - from) + 1, "number");
    }

    @Override
    public void onItemSwipe(int direction, int position) {}

    public void setClickListener(AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, int position) {
        // Guards against binding with `NO_POSITION` (-1), which would make `get` throw.
        if (position != RecyclerView.NO_POSITION) {
            PlayerState audio = MainActivity.audioList.get(position);
            holder.title.setTypeface(font);
            // In playlist mode the lock icon shows and the title is prefixed with the stored
            // position number.
            if (MainActivity.playlistMode) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.title.setText(String.format("%s. %s", audio.getPositionIndex(), audio.getSongTitle()));
            } else {
                holder.lockIcon.setVisibility(View.GONE);
                holder.title.setText(audio.getSongTitle());
            }

            if (audio.isPlaying()) {
                holder.playButton.setImageResource(R.drawable.ic_stop_medium);
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.item_audio_selected_bg));
            } else {
                holder.playButton.setImageResource(R.drawable.ic_play_arrow_medium);
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.item_audio_bg));
            }

            if (audio.getLyrics() != null && !audio.getLyrics().equals("")) {
                // Even when lyrics exist, the lyrics button stays hidden in playlist mode.
                if (MainActivity.playlistMode) {
                    holder.lyricsButton.setVisibility(View.GONE);
                } else {
                    holder.lyricsButton.setVisibility(View.VISIBLE);
                }

                int count = 0;
                String lyricsText = audio.getLyrics();
                // Carriage returns are removed first, so text with "\r\n" line endings splits on
                // "\n" without a stray "\r" on each line.
                lyricsText = lyricsText.replaceAll("\r", "");
                String[] lines = lyricsText.split("\n");
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                for (int i = 0; i < lines.length; i++) {
                    // Only non-blank lines advance the count, so blank lines do not flip the
                    // colors. For the lines "a", "", "b" the counts are 1, 1, 2: "a" and the blank
                    // line get the even-color resource, and "b" gets the odd-color resource.
                    if (lines[i].trim().length() > 0) {
                        count++;
                    }
                    if (lines[i].length() > 0) {
                        // Upper-cases the first character of each non-empty line and appends the
                        // rest unchanged.
                        spannable.append(lines[i].substring(0, 1).toUpperCase()).append(lines[i].substring(1));
                    }
                    if (count % 2 == 0) {
                        // The span covers the last `lines[i].length()` characters, which is the
                        // line just appended. For an empty line the span is zero-length.
                        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_audio_lyrics_odd_color)), spannable.length() - lines[i].length(), spannable.length(), 0);
                    } else {
                        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_audio_lyrics_even_color)), spannable.length() - lines[i].length(), spannable.length(), 0);
                    }
                    // A newline goes between lines but not after the last one.
                    if (i < lines.length - 1) {
                        spannable.append("\n");
                    }
                }
                // Lets any clickable spans in the lyrics respond to taps.
                holder.lyrics.setMovementMethod(LinkMovementMethod.getInstance());
                holder.lyrics.setText(spannable, TextView.BufferType.SPANNABLE);
            } else {
                holder.lyricsButton.setVisibility(View.GONE);
            }

            // The lyrics panel is forced closed in playlist mode. Otherwise it follows the item's
            // own `isLyricsShown` flag, so a recycled row opens or closes according to its new
            // item.
            if (MainActivity.playlistMode || !audio.isLyricsShown()) {
                holder.lyricsButton.setImageResource(R.drawable.ic_receipt_small);
                holder.lyricsContainer.setVisibility(View.GONE);
            } else {
                holder.lyricsButton.setImageResource(R.drawable.ic_receipt_small_selected);
                holder.lyricsContainer.setVisibility(View.VISIBLE);
            }

            // The author line is hidden when the author is null or empty.
            if (audio.getAuthor() != null && !audio.getAuthor().equals("")) {
                holder.author.setText(audio.getAuthor());
                holder.author.setVisibility(View.VISIBLE);
            } else {
                holder.author.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false));
    }
}
