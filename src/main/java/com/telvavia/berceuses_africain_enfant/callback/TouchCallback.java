package com.telvavia.berceuses_africain_enfant.callback;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f;

/**
 * Passes drags and swipes to the Listener given at construction and keeps no list data of its own.
 */
public class TouchCallback extends f.f_2 {
    private final Listener listener;

    public TouchCallback(Listener listener)
    {
        this.listener=listener;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.d0 d0, RecyclerView.d0 d01) {
       // Sends the start and target positions for every move step and always returns true, so each
       // step is accepted.
       this.listener.onItemMove(d0.f(),d01.f());
        return true;
    }

    @Override
    public void b(RecyclerView.d0 viewHolder, int direction) {
       // The listener receives the direction first and the position second, which is the reverse
       // of this method's arguments.
       this.listener.onItemSwipe(direction,viewHolder.f());
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.d0 d0) {
        // drag flags 3 (up and down), swipe flags 48 (start and end)
        return d(3, 48);
    }
    @Override
    public boolean c() {
        return true;
    }

    /**
     * Implementers must update their own data for both moves and swipes, because this callback
     * only reports them.
     */
    public static interface Listener
    {
        public void onItemMove(int fromPosition, int toPosition);

        public void onItemSwipe(int direction, int position);
    }
}
