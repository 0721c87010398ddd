/*
 * Caches one list row's three views and is stored as the row's tag.
 */
package com.norratro.purchase;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
    ImageView icon;
    TextView itemName;
    TextView coinQuantity;
}
