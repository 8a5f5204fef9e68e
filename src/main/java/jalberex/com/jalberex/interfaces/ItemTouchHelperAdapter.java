/*
 * Callbacks an adapter gets when an item is moved or dismissed.
 */
package jalberex.com.jalberex.interfaces;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
