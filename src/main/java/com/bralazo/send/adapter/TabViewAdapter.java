/*
 * Declares the count, per-position item and per-position view that an implementing adapter must
 * supply.
 */
package com.bralazo.send.adapter;

import android.view.View;
import android.view.ViewGroup;

public abstract class TabViewAdapter {

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(ViewGroup parent, int position);
}
