/*
 * Holds one row's inflated view so the row can be reused when BaseListAdapter recycles it.
 */
package com.talretix.lexuelibrary;

import android.view.View;

public class ItemViewHolder {

    private View view;

    public ItemViewHolder(View view) {
        this.view = view;
    }

    public View getItemView() {
        return view;
    }
}
