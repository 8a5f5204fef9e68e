/*
 * Routes ItemTouchHelper's gesture callbacks to two interfaces. A swipe to either side calls
 * adapter.onItemDismiss with the row's position. The row's holder, when it implements
 * ItemTouchHelperViewHolder, hears onItemSelected when a gesture takes it and onItemClear once its
 * view has been reset.
 */
package jalberex.com.jalberex.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import jalberex.com.jalberex.interfaces.ItemTouchHelperAdapter;
import jalberex.com.jalberex.interfaces.ItemTouchHelperViewHolder;

/**
 * Hands a list's swipes to its adapter's onItemDismiss, and tells a row when it is taken and let
 * go. Rows are not dragged.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Passes zero drag directions and swipes toward START or END. These are relative to layout
        // direction, so both horizontal swipes also work in right-to-left layouts.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Together with the zero drag flags, a long press never starts a drag.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes, so the adapter receives the row's current
        // place and not the one it had when it was bound.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper also calls this with a null holder when a gesture ends. instanceof is
        // false for null, so only a real selection reaches the holder.
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super first resets the swiped view's translation, so onItemClear runs on a row that is
        // back in place.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
