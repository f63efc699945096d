/*
 * Lets a grid reorder adapter items and read the column count.
 */
package com.brimevo.browser.view.dynamic_grid;

public interface DynamicGridAdapterInterface {
    void moveItem(int oldPosition, int newPosition);
    int getNumColumns();
}
