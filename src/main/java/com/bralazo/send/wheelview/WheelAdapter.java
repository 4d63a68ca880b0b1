/*
 * Supplies a wheel's string items by index, plus their count and maximum length.
 */
package com.bralazo.send.wheelview;

public interface WheelAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}
