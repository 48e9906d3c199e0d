/*
 * Adapts RecyclerView's ItemTouchHelper to a two-method Listener. A long press on a row starts a
 * vertical drag. Each step of the drag reports the from and to adapter positions to the listener,
 * which must reorder its own data.
 */
package com.telvavia.berceuses_africain_enfant.callback;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TouchCallback extends ItemTouchHelper.Callback {
    private final Listener listener;

    public TouchCallback(Listener listener)
    {
        this.listener=listener;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe directions are still declared in getMovementFlags, but returning false here stops
        // a touch from starting a swipe.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
       // Either position can be RecyclerView.NO_POSITION (-1) while a layout is pending.
       this.listener.onItemMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move was accepted, so dragging continues
        // from the target slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
       this.listener.onItemSwipe(direction,viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    public static interface Listener
    {
        public void onItemMove(int fromPosition, int toPosition);

        public void onItemSwipe(int direction, int position);
    }
}
