/*
 * Callbacks a view holder gets when it is selected and cleared.
 */
package jalberex.com.jalberex.interfaces;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
