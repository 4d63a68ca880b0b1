/*
 * Callback for a WheelView value change, given the old and new values.
 */
package com.bralazo.send.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
