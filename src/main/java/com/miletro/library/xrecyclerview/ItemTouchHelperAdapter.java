package com.miletro.library.xrecyclerview;

/**
 * call ItemTouchHelper.Callback,you can get changement of item
 */
public interface ItemTouchHelperAdapter {

    /**
     *item changement
     * @param fromPosition form
     * @param toPosition To
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     *item dismiss
     * @param position positon of item
     */
    void onItemDismiss(int position);
}
