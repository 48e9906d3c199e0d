/*
 * RecyclerView adapter that lists `Track` items as rows with a bold title and a thumbnail. Rows
 * are inflated from `item_app` and bound by position from the list given to the constructor. A tap
 * on a row goes to the listener set with `setOnItemClickListener`, along with the holder's adapter
 * position. Thumbnails are loaded with Glide when the track has a non-empty image address.
 * Otherwise any image request on that view is cleared.
 */
package com.telvavia.berceuses_africain_enfant.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.telvavia.berceuses_africain_enfant.R;
import com.telvavia.berceuses_africain_enfant.model.Track;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * Assigned from the constructor argument without copying, so the caller's later changes to
     * that list appear after a notify call.
     */
    private List<Track> items;
    private Context context;
    private OnItemClickListener itemClickListener;
    private Typeface font;

    public AppListAdapter(ArrayList<Track> items, Context context) {
        this.items = items;
        this.context = context;
        // The font is loaded from assets once per adapter, not once per row.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Bold.ttf");
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private TextView title;

        AppViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivApp);
            title = view.findViewById(R.id.tvTitle);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // `setOnItemClickListener` must be called before rows can be tapped.
            // `getAdapterPosition` can return `NO_POSITION` while a row is being removed.
            itemClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        Track app = items.get(position);
        holder.title.setTypeface(font);
        holder.title.setText(app.getTitle());
        holder.title.setVisibility(View.VISIBLE);

        // Null and empty image strings both take the clear branch.
        if(app.getImage() != null && !app.getImage().equals("")) {
            RequestBuilder<?> requestBuilder = Glide.with(context).asDrawable();
            requestBuilder.load(app.getImage());
            requestBuilder.placeholder(R.drawable.no_image_thumbnail).centerCrop().into(holder.thumbnail);
        } else {
            // Clearing cancels any pending load, so a recycled holder does not keep showing the
            // previous row's image.
            Glide.with(context).clear(holder.thumbnail);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is reported.
        return 0;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }
}
