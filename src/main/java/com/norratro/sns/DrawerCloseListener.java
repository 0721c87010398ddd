package com.norratro.sns;

import android.widget.SlidingDrawer;

/**
 * Told when the menu drawer has closed.
 */
public interface DrawerCloseListener extends SlidingDrawer.OnDrawerCloseListener {
}
