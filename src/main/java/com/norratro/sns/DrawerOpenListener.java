package com.norratro.sns;

import android.widget.SlidingDrawer;

/**
 * Told when the menu drawer has opened.
 */
public interface DrawerOpenListener extends SlidingDrawer.OnDrawerOpenListener {
}
